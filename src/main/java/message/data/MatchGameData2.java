/*
 * Holds a match game record (user id, game name, game title and product id) serialized through
 * JSON; the base class receives 33. The user id can be set and carried through JSON but has no
 * getter here.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchGameData2 extends AbstractMessageData {
	private int userId;
	private String gameName;
	private int productId;
	private String gameTitle;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getGameTitle() {
		return gameTitle;
	}

	public void setGameTitle(String gameTitle) {
		this.gameTitle = gameTitle;
	}

	public MatchGameData2() {
		super(33);
	}

	/**
	 * Every key is required, because getInt and getString throw on a missing key and the catch
	 * leaves later fields untouched. For example, a missing pid keeps the new user id and game
	 * name but the old productId and gameTitle.
	 */
	@Override
	public void fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			userId = object.getInt("uid");
			gameName = object.getString("");
			productId = object.getInt("pid");
			gameTitle = object.getString("");
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: parse MatchGame Error", false);
		}
	}

	@Override
	public String toJson() {
		try {
			JSONObject object = new JSONObject();
			object.put("uid", userId);
			object.put("", gameName);
			object.put("pid", productId);
			object.put("", gameTitle);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.d("Message.Data: Build MatchGame Error", false);
		}

		// Reached only when put throws.
		return "";
	}
}
