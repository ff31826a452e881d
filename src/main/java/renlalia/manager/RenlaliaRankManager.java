/*
 * Holds twelve rank list requests, one for each type from 1 to 12. All of them share a single
 * callback, which forwards each result to the listener registered for that type. Listeners are
 * held weakly, so a collected listener simply stops receiving results, even without
 * removeListener. The class also keeps the current rank key and rank type.
 */
package renlalia.manager;

import android.util.SparseArray;

import cn.velmeria.lmkit.debug.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import renlalia.list.RenlaliaListRequest;
import renlalia.list.RenlaliaListRequest.RenlaliaListCallback;
import renlalia.model.RankUser;

public class RenlaliaRankManager {
	/**
	 * Keyed by rank type. SparseArray.append falls back to put for a key that is not the largest,
	 * so registering again for a type replaces the old listener.
	 */
	private static SparseArray<WeakReference<RenlaliaListCallback>> listeners = new SparseArray<WeakReference<RenlaliaListCallback>>();
	// Forwards each rank result to the listener registered for its type
	private static RenlaliaListCallback listener = new RenlaliaListCallback() {
		@Override
		public void onResult(boolean loadMore, boolean noMoreData, int type, List<RankUser> users) {
			log("type = " + type);
			WeakReference<RenlaliaListCallback> ref = listeners.get(type);
			if (null != ref) {
				RenlaliaListCallback l = ref.get();
				if (null != l) {
					l.onResult(loadMore, noMoreData, type, users);
				}
			}
		}
	};
	private static List<RenlaliaListRequest> rankTypes;
	private static String currentRankKey;
	private static int currentType = 0;
	
	static {
		// Runs once, when the class is initialised, and creates the requests in order so that
		// index type-1 holds type.
		synchronized (RenlaliaRankManager.class) {
			rankTypes = new ArrayList<RenlaliaListRequest>();
			for (int i = 1; i <= 12; ++i) {
				rankTypes.add(new RenlaliaListRequest(i, listener));
			}
		}
	}
	
	public static void log(String log){
		AppLogger.d("RenlaliaRankManager", log, false);
	}
	
	/**
	 * Does nothing itself, but calling it from RenlaliaManager.initManagers triggers class
	 * initialisation, which builds the requests.
	 */
	public static void init() {
	}
	
	public static void addListener(RenlaliaListCallback listener, int type) {
		listeners.append(type, new WeakReference<RenlaliaListCallback>(listener));
	}
	
	public static void removeListener(int type) {
		listeners.remove(type);
	}
	
	public static String getRankKey(){
		return currentRankKey;
	}
	
	/**
	 * A null key is stored but never reported as a change. For example, "a" after null returns
	 * true, and null after "a" returns false.
	 */
	public static boolean setRankKeyIfChanged(String key){
		boolean changed = false;
		if (null != key) {
			changed = !key.equals(currentRankKey);
		}
		currentRankKey = key;
		return changed;
	}
	
	public static int getCurrentType() {
		return currentType;
	}
	
	public static boolean setCurrentTypeIfChanged(int type){
		boolean changed = RenlaliaRankManager.currentType != type;
		RenlaliaRankManager.currentType = type;
		return changed;
	}
	
	public static RenlaliaListRequest getRank(int type) {
		// Type is 1-based. Type 0 or any type above 12 throws IndexOutOfBoundsException.
		return rankTypes.get(type - 1);
	}
}
