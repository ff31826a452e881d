/*
 * Resolves the stored list order and the display mode. Order 3 needs a non-empty current key and
 * order 4 needs a known location; otherwise the stored order reverts to 0. The key is kept only in
 * memory and starts empty, so a saved order 3 falls back on the first resolve after the process
 * starts.
 */
package renlalia.manager;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.location.LocationHelper;
import common.prefs.UserSettings;

public class RenlaliaStatus {
	private static String currentKey = "";
	
	public static int resolveMode(){
		int type = UserSettings.getRenlaliaOrderType();
		if (type == 3) {
			if (TextUtils.isEmpty(currentKey)) {
				UserSettings.setRenlaliaOrderType(0);
				// Before returning 0, every cache's load time is cleared and an empty message is
				// sent through MessageProxy.
				RenlaliaManager.resetAll();
				MessageProxy.sendEmptyMessage(40160009);
				type = 0;
			}
		} else if (type == 4) {
			if (TextUtils.isEmpty(LocationHelper.getInstance().getLocation())) {
				UserSettings.setRenlaliaOrderType(0);
				RenlaliaManager.resetAll();
				MessageProxy.sendEmptyMessage(40160009);
				type = 0;
			}
		}
		return type;
	}
	
	/**
	 * Applies the same fallback rules but only rewrites the setting. It neither resets caches nor
	 * sends a message.
	 */
	public static int resolveModeSilently(){
		int type = UserSettings.getRenlaliaOrderType();
		if (type == 3) {
			if (TextUtils.isEmpty(currentKey)) {
				UserSettings.setRenlaliaOrderType(0);
				type = 0;
			}
		} else if (type == 4) {
			if (TextUtils.isEmpty(LocationHelper.getInstance().getLocation())) {
				UserSettings.setRenlaliaOrderType(0);
				type = 0;
			}
		}
		return type;
	}
	
	public static String getCurrentKey(){
		return currentKey;
	}
	
	public static boolean setModeIfChanged(int orderType){
		if (orderType != UserSettings.getRenlaliaOrderType()) {
			UserSettings.setRenlaliaOrderType(orderType);
			return true;
		}
		return false;
	}
	
	public static boolean setKeyIfChanged(String key){
		if(!currentKey.equals(key)){
			currentKey = key;
			return true;
		}
		return false;
	}
	
	public static int getLastMode(){
		return UserSettings.getRenlaliaDisplayType();
	}
	
	public static void toggleMode(){
		// Display type 2 becomes 1. Any other value, including one never set, becomes 2.
		if(UserSettings.getRenlaliaDisplayType() == 2) {
			UserSettings.setRenlaliaDisplayType(1);
		}else{
			UserSettings.setRenlaliaDisplayType(2);
		}
	}
	
	// Rounds up to the next kilometre, or below 1 km to the next 100 m
	public static String formatDistance(int distance){
		// Worked values: 2300 gives "≤3km", 2000 gives "≤2km", 450 gives "≤500m", 900 gives
		// "≤900m", 950 gives "≤1km" and 0 gives "≤100m". Distances of -1000 or less make km
		// negative and return an empty string.
		int km = distance / 1000;
		int m = distance % 1000;
		int n = m / 100;
		int p = m % 100;
		String distanceS = "";
		if(km > 0){
			if(m != 0){
				km++;
			}
			distanceS = "≤" + km + "km";
		}else if(km == 0){
			if(p == 0 && n == 0){
				n = 1;
			}else if(p != 0){
				n++;
			}
			
			// Reaching 10 means the value rounded up to a full kilometre, so "≤1km" is shown
			// instead of "≤1000m".
			if(n == 10){
				distanceS = "≤1km";
			}else{
				distanceS = "≤" +  n + "00m" ;
			}
		}
		return distanceS;
	}
}
