/*
 * Holds an emoji id and count, converts them to and from a JSON string, and gives value equality
 * over those two numbers; the base class receives 4.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiData extends AbstractMessageData {
	private int emojiId;
	private int emojiCount;

	public EmojiData() {
		super(4);
	}

	public int getEmojiId() {
		return emojiId;
	}

	public void setEmojiId(int emojiId) {
		this.emojiId = emojiId;
	}

	public int getEmojiCount() {
		return emojiCount;
	}

	public void setEmojiCount(int emojiCount) {
		this.emojiCount = emojiCount;
	}

	/**
	 * optInt yields 0 for an absent or non-numeric key, so only text that is not a JSON object
	 * reaches the catch, and then both fields keep their previous values.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			emojiId = object.optInt("");
			emojiCount = object.optInt("");
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse EmojiData Error", false);
		}
	}

	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("", emojiId);
			object.put("", emojiCount);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build EmojiData Error", false);
		}

		// Reached only after put fails, so callers get an empty string rather than null.
		return "";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof EmojiData)) {
			return false;
		}

		EmojiData that = (EmojiData) obj;

		if (emojiId != that.emojiId) return false;
		return emojiCount == that.emojiCount;

	}

	/**
	 * Combines the same two fields that equals compares, so equal objects hash alike; for example
	 * id 2 and count 3 give 31 * 2 + 3 = 65.
	 */
	@Override
	public int hashCode() {
		int result = emojiId;
		result = 31 * result + emojiCount;
		return result;
	}
}
