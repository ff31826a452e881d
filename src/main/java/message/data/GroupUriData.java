/*
 * Holds a group id with a URI type and value, three ints serialized to and from a JSON string; the
 * base class receives 6.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUriData extends AbstractMessageData {
	private int groupId;
	private int uriType;
	private int uriValue;

	public GroupUriData() {
		super(6);
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUriType() {
		return uriType;
	}

	public void setUriType(int uriType) {
		this.uriType = uriType;
	}

	public int getUriValue() {
		return uriValue;
	}

	public void setUriValue(int uriValue) {
		this.uriValue = uriValue;
	}

	/**
	 * All three keys are required: a missing or non-numeric one throws, the catch logs it, and
	 * fields read before it keep their new values.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			groupId = object.getInt("");
			uriType = object.getInt("ii");
			uriValue = object.getInt("");
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse GroupUriData Error", false);
		}
	}

	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("", groupId);
			object.put("ii", uriType);
			object.put("", uriValue);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build GroupUriData Error", false);
		}

		// Reached only when put throws, giving an empty string instead of null.
		return "";
	}
}
