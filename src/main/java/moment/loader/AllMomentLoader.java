/*
 * Loads the public moment feed through MomentApi.getPublicMomentList and keeps it in one shared
 * in-memory list. MomentLoader.onLoad builds the params, this class sends the request, and
 * onLoadComplete merges the returned page into the list. Each successful refresh also serializes
 * that page into the default SharedPreferences. This lets getMoments restore it from disk whenever
 * the in-memory list is empty, for example before any network load has finished.
 */
package moment.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

//读取所有人新发布的动态，刷新结果会缓存到本地
public class AllMomentLoader extends MomentLoader {

    /**
     * Preference key for the persisted refresh page; saveToPrefs and loadFromPrefs must use the
     * same key or the cache is never found.
     */
    private final String key = "AllMomentLoader_Name_New_Key_V1";

    /**
     * Evaluated once when the class initializes, so it keeps the master id that was current at
     * that moment.
     */
    public static final String ALL_MOMENT_KEY = MasterManager.getMasterId() + "_getAllMomentList";
    private static volatile AllMomentLoader instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see only a
     * fully constructed instance.
     */
    public static AllMomentLoader getInstance() {
        if (instance == null) {
            synchronized (AllMomentLoader.class) {
                if (instance == null) {
                    instance = new AllMomentLoader();
                }
            }
        }
        return instance;
    }

    private List<MomentInfo> moments;


    private AllMomentLoader() {
        moments = new ArrayList<>();
    }


    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {
    }

    @Override
    protected void requestData(LoadParams params, CompletionCallback<List<MomentInfo>> completeCallback) {
        MomentApi.getPublicMomentList(params.lastMomentId, params.type, params.offset, params.extra,
                completeCallback);
    }

    @Override
    public MomentInfo getLatestMoment() {
        return (moments == null || moments.isEmpty()) ? null : moments.get(moments.size() - 1);
    }

    @Override
    public List<MomentInfo> getMoments() {
        if (moments == null || moments.size() == 0) {
            // Falls back to the persisted page; the raw cast is needed because loadFromPrefs
            // returns a plain Object.
            moments = (List) loadFromPrefs(AppUtils.getContext(), key);
            // loadFromPrefs gives null when nothing is stored or reading fails, so an empty list
            // is used instead.
            if (moments == null) {
                moments = new ArrayList<>();
            }
        }
        return moments;
    }

    @Override
    public int getLoaderId() {
        return 1;
    }

    @Override
    public void onLoadComplete(boolean isRefresh, boolean isSuccess, List<MomentInfo> momentList, String pageKey) {
        AppLogger.e("AllMomentLoader", "load more over：isSuccess:" + isSuccess + ", isRefresh:" + isRefresh);
        if (!isSuccess) {
            return;
        }
        if (isRefresh) {
            if (moments != null) {
                moments.clear();
                // Only the refreshed page is written, and before it is appended, so pages added
                // later by load-more are not persisted.
                saveToPrefs(AppUtils.getContext(), momentList, key);
            }
        }
        if (moments != null) {
            AppLogger.e("AllMomentLoader", "moment callback over:数据添加成功 momentList.size(): " + momentList.size());
            moments.addAll(momentList);
        }
    }

    @Override
    public String getTransactionKey() {
        return ALL_MOMENT_KEY;
    }

    @Override
    public void onReset() {
        moments.clear();
    }


    /**
     * Serializes the object with Java serialization, Base64-encodes the bytes and commits the
     * string synchronously; a null object removes the key instead. Returns false when
     * serialization throws, for instance when an element is not Serializable.
     */
    private boolean saveToPrefs(Context context, Object object, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (object == null) {
            return sp.edit().remove(key).commit();
        }

        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // SharedPreferences stores strings, not byte arrays, so the binary stream is turned into
        // Base64 text.
        String objectString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        try {
            baos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, objectString);
        return editor.commit();
    }

    /**
     * Reverses saveToPrefs: reads the string, Base64-decodes it and deserializes a single object;
     * any exception, including a missing class, yields null.
     */
    private Object loadFromPrefs(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        try {
            String objectString = sp.getString(key, "");
            // The empty default means the key is absent, so null is returned without decoding.
            if (objectString.equals("")){
                return null;
            }
            byte[] data = Base64.decode(objectString.getBytes(), Base64.DEFAULT);
            bais = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bais);
            Object object = ois.readObject();
            bais.close();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
