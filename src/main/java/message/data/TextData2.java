/*
 * Holds text with color and style ints, filled by a constructor or fromJson and written by toJson;
 * there are no setters. The base class receives 39.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TextData2 extends AbstractMessageData {
	private String text;
	private int textColor;
	private int textStyle;

	public TextData2() {
		super(39);
	}

	public TextData2(String text, int textColor, int textStyle) {
		super(39);
		this.text = text;
		this.textColor = textColor;
		this.textStyle = textStyle;
	}

	/**
	 * All three keys are required; on a missing key the exception is logged and the fields after
	 * it keep their earlier values.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			text = object.getString("");
			textColor = object.getInt("");
			textStyle = object.getInt("");
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse TextData Error", false);
		}
	}

	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("", text);
			object.put("", textColor);
			object.put("", textStyle);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build TextData Error", false);
		}

		// Reached only when put fails, giving an empty string.
		return "";
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextStyle() {
		return textStyle;
	}
}
