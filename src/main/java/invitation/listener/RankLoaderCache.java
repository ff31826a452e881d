/*
 * Keeps one InvitationRankLoader per rank type and routes their results to a listener registered
 * for that type. Every loader is given the same dispatcher, which looks up the type's current
 * listener when a load completes, so listeners can be swapped without touching loaders. Listeners
 * are held only weakly, so each must be kept alive elsewhere or its results are dropped without
 * notice.
 */
package invitation.listener;

import android.util.SparseArray;

import invitation.listener.InvitationRankLoader.OnLoadCompleteListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class RankLoaderCache {

	private static SparseArray<WeakReference<OnLoadCompleteListener>> listenerRefs = new SparseArray<>();
	private static SparseArray<InvitationRankLoader> loaders = new SparseArray<>();

	/**
	 * The type picks the listener; with none registered, or one already collected, the result goes
	 * nowhere.
	 */
	private static OnLoadCompleteListener dispatcher = (success, complete, type, items) -> dispatchLoadComplete(success, complete, type, items);

	private static void dispatchLoadComplete(boolean success, boolean complete, int type, List items) {
		synchronized (listenerRefs) {
			if (listenerRefs.get(type) != null) {
				OnLoadCompleteListener profileListener = listenerRefs.get(type).get();
				if (profileListener != null) {
					profileListener.onLoadComplete(success, complete, type, items);
				}
			}
		}
	}

	public static void initLoaders() {
		// Clears registered listeners as well, so listeners have to register again after this.
		clearAll();
		synchronized (loaders) {
			InvitationRankLoader loader1 = new InvitationRankLoader(1, dispatcher);
			loaders.put(1, loader1);
			InvitationRankLoader loader2 = new InvitationRankLoader(2, dispatcher);
			loaders.put(2, loader2);
		}
	}

	public static void clearAll() {
		synchronized (listenerRefs) {
			if (listenerRefs != null) {
				listenerRefs.clear();
			}
		}
		synchronized (loaders) {
			if (loaders != null) {
				loaders.clear();
			}
		}
	}

	public static void registerListener(OnLoadCompleteListener listener, int type) {
		WeakReference<OnLoadCompleteListener> ref = new WeakReference<>(listener);
		synchronized (listenerRefs) {
			// A new registration for the same type replaces the previous listener.
			listenerRefs.put(type, ref);
		}
	}

	public static InvitationRankLoader getLoader(int loaderId) {
		synchronized (loaders) {
			InvitationRankLoader loader = loaders.get(loaderId);
			if (loader == null) {
				// Types other than 1 and 2 get a loader on first request, which is then cached
				// under that id.
				loader = new InvitationRankLoader(loaderId, dispatcher);
				loaders.put(loaderId, loader);
			}
			return loader;
		}
	}

	public static void unregisterListener(int loaderId) {
		synchronized (listenerRefs) {
			listenerRefs.remove(loaderId);
		}
	}


}
