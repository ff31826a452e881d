/*
 * Tip-board message of type 8 saying a user was silenced, carrying the user id, name and sender
 * rank. fromJson and toJson extend the base JSON with the keys i, n and sr. setUserName also
 * rebuilds the title, but fromJson assigns the name directly without touching the title.
 */
package zalvira.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import message.data.TipsBoardData;

import org.json.JSONException;
import org.json.JSONObject;

public class SilenceUserTipsData extends TipsBoardData {
	private int userId;
	private String userName;
	private int senderRank;

	public SilenceUserTipsData() {
		setTipsType(8);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return DataUtils.ensureStrNonNull(userName);
	}

	public void setUserName(String userName) {
		this.userName = userName;
		this.setTipsTitle(userName + " 已被管理员禁言");
	}

	@Override
	public void fromJson(String messageData) {
		// Base fields are parsed first. A missing or wrongly typed key stops parsing at that key,
		// leaves later fields unchanged and only logs the error.
		super.fromJson(messageData);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(messageData);
			userId = jsonObject.getInt("i");
			userName = jsonObject.getString("n");
			senderRank = jsonObject.getInt("sr");
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse SilenceUserTipsData Error", false);
		}

	}

	@Override
	public String toJson() {
		JSONObject jsonObject;
		// Adds the fields to the base JSON. On a JSON error the whole result becomes an empty
		// string, not the base output. The name is written through getUserName rather than from
		// the raw field.
		String result = super.toJson();
		try {
			jsonObject = new JSONObject(result);
			jsonObject.put("i", userId);
			jsonObject.put("n", getUserName());
			jsonObject.put("sr", senderRank);
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build SilenceUserTipsData Error", false);
			result = "";
		}
		return result;
	}
}
