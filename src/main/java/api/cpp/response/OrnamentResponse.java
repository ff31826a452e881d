/*
 * Static handlers that parse ornament responses and forward the values, with the unchanged result
 * code, to one OrnamentMessageHandler. Every field is read with an opt* getter, so missing keys
 * become 0 and a missing _list becomes an empty list. A JSONException then arises only from data
 * that does not parse or a list entry that is not an object, and is printed without calling the
 * listener.
 */
package api.cpp.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ornament.manager.OrnamentListener;
import ornament.manager.OrnamentMessageHandler;
import ornament.model.OrnamentItem;
import ornament.model2.ProductOrnament;

/**
 * ornament response for cmd from jni
 * 
 */
public class OrnamentResponse {

	/**
	 * Private and never reassigned here, so every handler reports to this one instance.
	 */
	private static OrnamentListener sOrnamentResponse = new OrnamentMessageHandler();

	public static void onBuyOrnament(int result, String data) {
		try {
			JSONObject object = new JSONObject(data);
			int ornamentId = object.optInt("_ornamentID");
			int ornamentType = object.optInt("_ornamentType");
			int payType = object.optInt("_payType");
			int userId = object.optInt("_peerID");
			
			// The listener receives 0 for any of these four keys that is absent.
			sOrnamentResponse.onBuyOrnament(result, ornamentId, ornamentType, payType, userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onSetOrnament(int result, String data) {
		try {
			JSONObject object = new JSONObject(data);
			int ornamentId = object.optInt("_ornamentID");
			int ornamentType = object.optInt("_ornamentType");
			
			sOrnamentResponse.onSetOrnament(result, ornamentId, ornamentType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one ProductOrnament per _list entry, carrying its start, end and expiry length and,
	 * in its level slot, the _getType value.
	 */
	public static void onGetOrnamentList(int result, String data) {
		try {
			JSONObject object = new JSONObject(data);
			// optJSONArray returns null when _list is missing, so an empty array is used in its place.
			JSONArray ornamentArr = object.optJSONArray("_list");
			if (ornamentArr == null) ornamentArr = new JSONArray();
			List<OrnamentItem> list = new ArrayList<OrnamentItem>();
			
			for(int i=0; i<ornamentArr.length(); i++){
				JSONObject obj = ornamentArr.getJSONObject(i);
				
				// ornament record info
				int ornamentId = obj.optInt("_ornamentID");
				int ornamentType = obj.optInt("_ornamentType");
				long endTime = obj.optLong("_endDT");
				long startTime = obj.optLong("_startDT");
				// Read as a long and widened to float, so the division below is not integer
				// division.
				float duration = obj.optLong("_duration");
				// Divides by 86400 (3600*24) and rounds up: 86400 gives 1, 90000 gives 1.04 and so
				// 2, and 0 or a missing _duration gives 0.
				long expireLength = (long)Math.ceil(duration/(3600*24));
				int obtainType = obj.optInt("_getType");
				ProductOrnament ornament = new ProductOrnament(ornamentId, ornamentType, endTime, startTime, expireLength);
				ornament.setLevel(obtainType);
				
				list.add(ornament);
			}
			sOrnamentResponse.onGetOrnamentList(result, list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Current ornaments carry only id and type; start, end and expiry length are passed as 0.
	 */
	public static void onQueryCurOrnament(int result, String data) {
		try {
			JSONObject object = new JSONObject(data);
			int userId = object.optInt("_peerID");
			JSONArray ornamentArr = object.optJSONArray("_list");
			if (ornamentArr == null) ornamentArr = new JSONArray();
			List<OrnamentItem> list = new ArrayList<OrnamentItem>();
			
			for(int i=0; i<ornamentArr.length(); i++){
				int ornamentId = ornamentArr.getJSONObject(i).optInt("_ornamentID");
				int ornamentType = ornamentArr.getJSONObject(i).optInt("_ornamentType");
				ProductOrnament record = new ProductOrnament(ornamentId, ornamentType, 0, 0, 0);
				
				list.add(record);
			}
			sOrnamentResponse.onQueryCurOrnament(result, userId, list);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * A missing id or type is forwarded as 0.
	 */
	public static void onGetOrnamentInfo(int result, String data) {
		try {
			JSONObject object = new JSONObject(data);
			int ornamentId = object.optInt("_ornamentID");
			int type = object.optInt("_ornamentType");
			// Every ornament-info response, whatever its result, goes to onGetOrnamentInfo.
			sOrnamentResponse.onGetOrnamentInfo(result, ornamentId, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
