/*
 * Carries a hall name, type, level and duration through JSON, plus a publisher name and start time
 * set locally, and exposes them through Countdown as a timer. The base TipsBoardData receives 35.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import zalvira.data.Countdown;

import org.json.JSONObject;

public class ZalviRaPublishData extends TipsBoardData implements Countdown {
	private String hallName;
	private String publisherName;
	private int duration;
	private int startTime;
	private int hallType;
	private int hallLevel;

	public ZalviRaPublishData() {
		super(35);
	}

	public String getHallName() {
		return hallName;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public int getStartTime() {
		return hallLevel;
	}

	/**
	 * The JSON does not carry publisherName or startTime, which come only from their setters.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			hallName = object.getString("");
			hallType = object.getInt("");
			hallLevel = object.getInt("");
			duration = object.getInt("");
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse ZalviRaPublishData Error", false);
		}
	}

	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("", hallName);
			object.put("", hallType);
			object.put("", hallLevel);
			object.put("", duration);
			return object.toString();
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build ZalviRaPublishData Error", false);
		}

		return "";
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	@Override
	public String getName() {
		return publisherName;
	}

	/**
	 * A start time of 0 yields 0. Otherwise the seconds elapsed since startTime, taken from the
	 * current time cast to int, are subtracted from duration: duration 60, startTime 1000 and a
	 * current time of 1030 s give 60 - 30 = 30. The result goes negative once the duration has
	 * passed and is not clamped.
	 */
	@Override
	public int getRemainingSeconds() {
		if (startTime == 0) {
			return 0;
		}

		return duration - ((int) (System.currentTimeMillis() / 1000) - startTime);
	}

	public int getDisplayType() {
		return 18;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}
}
