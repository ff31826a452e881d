/*
 * Keeps one CoupleListLoader per ranking type and routes every loader's completion, through one
 * shared callback, to the listener registered under the same number. initLoaders must run before
 * getLoader returns these shared loaders; before that, getLoader hands out a new unshared loader.
 */
package couple.relation;

import android.util.SparseArray;

import couple.model.CpValueRecord;

import java.util.List;

/**
 * 情侣榜单列表加载管理器
 */
public class CoupleListManager {

    private static final SparseArray<CoupleListLoader> loaders = new SparseArray<>(3);
    private static final SparseArray<CoupleListLoader.OnLoadCompleteListener> listeners = new SparseArray<>();

    /**
     * The listener is found by type, so a page must register with a pageId equal to its ranking
     * type; when none is registered the result is dropped.
     */
    private static CoupleListLoader.OnLoadCompleteListener internalCallback = new CoupleListLoader.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(boolean result, boolean loadResult, int type, int pageNo, List<CpValueRecord> items) {
            if (listeners.get(type) != null) {
                listeners.get(type).onLoadComplete(result, loadResult, type, pageNo, items);
            }
        }
    };

    public static void initLoaders() {
        // Creates loaders for types 1, 2 and 3; calling it again replaces them with fresh ones.
        for(int i = 1; i <= 3; i++) {
            switch (i) {
                case 1:
                case 2:
                case 3:
                    loaders.put(i, new CoupleListLoader(i, internalCallback));
                    break;
            }
        }
    }

    public static CoupleListLoader getLoader(int type) {
        if(loaders != null && loaders.size() > 0) {
            return loaders.get(type);
        }
        // With no loaders at all, a new type-2 loader is returned whatever type was asked for and
        // it is not stored. With loaders present, a type other than 1 to 3 gives null.
        return new CoupleListLoader(2, internalCallback);
    }

    /**
     * 注册加载完成监听
     */
    public static void registerListener(CoupleListLoader.OnLoadCompleteListener listener, int pageId) {
        // A second registration under the same pageId replaces the first.
        listeners.append(pageId, listener);
    }

    /**
     * 反注册加载完成监听
     */
    public static void unregisterListener(int pageId) {
        listeners.remove(pageId);
    }

}
