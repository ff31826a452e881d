/*
 * Builds looping frame animations for magic items from files on local storage, fetching an item's
 * files first when its config.json is missing. load moves the work to a common thread. When the
 * config is missing, a download runs under a transaction keyed by magic id, and ending that
 * transaction leads to playAnimation. playAnimation takes the parsed frame list from a shared
 * cache keyed by magic id, or parses config.json, then loads each frame bitmap in sequence into
 * one AnimationDrawable. The drawable reaches the caller's callback on the UI thread only when
 * every frame has loaded.
 */
package chatroom.magic.animation;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import api.request.RoomWebApi;
import api.request.ApiResult2;

import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;
import chatroom.magic.entity.MagicAnimInfo;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.graphics.imagefile.ImageFileManager;

import common.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagicAnimationLoader {
    /**
     * Maps magic id to its parsed frame list. parseConfig fills it after a parse that completes,
     * and playAnimation reads it.
     */
    private static SparseArray<List<MagicAnimInfo>> cache = new SparseArray<>();
    /**
     * Returns at once. The callback fires later, and only when the animation builds successfully.
     */
    public static void load(MagicInfo magicInfo , RoomBackgroundManager.AnimationCallback callback){
        Dispatcher.runOnCommonThread(() -> loadOnThread(magicInfo , callback));
    }

    private static void  loadOnThread(MagicInfo magicInfo , RoomBackgroundManager.AnimationCallback callback){
        if (hasConfig(magicInfo)) {
            playAnimation(magicInfo , callback);
        }else {
            // The key is "downloadMagicById: " plus the id, with a 10000 ms timeout. Completing
            // the transaction runs playAnimation for this magic item.
            ClientTransaction transaction = TransactionManager.newTransaction("downloadMagicById: " + magicInfo.getMagicId(), null, 10000L, new ClientTransaction.SimpleTransactionListener() {
                @Override
                public void onTransactionCompleted(Object watcher, Object result) {
                    playAnimation(magicInfo , callback);
                }
            });
            // A repeated key means a transaction for the same id already exists, so no second
            // download is started.
            if (transaction.isRepeated()) {
                return;
            }
            RoomWebApi.downloadBackground(magicInfo.getMagicId(), result -> onDownloadResult(magicInfo, result));
        }
    }

    /**
     * Only a successful result ends the transaction, which runs the completion listener. A failed
     * download leaves the transaction to its 10000 ms timeout.
     */
    private static void onDownloadResult(MagicInfo magicInfo , ApiResult2 resultHolder){
        if( resultHolder.isSuccess()){
            TransactionManager.endTransaction("downloadMagicById: " + magicInfo.getMagicId(), null);
        }
    }

    public static boolean hasConfig(MagicInfo magicInfo) {
        return StoragePaths.hasMagicFile(magicInfo.getMagicId(), "config.json");
    }

    private static void playAnimation(MagicInfo magicInfo , RoomBackgroundManager.AnimationCallback callback){
        // Looks in the cache first. On a miss it parses the config file for this id, and the parse
        // stores the result in the cache.
        List<MagicAnimInfo> animInfos = cache.get(magicInfo.getMagicId()) != null ? cache.get(magicInfo.getMagicId()) : parseConfig(magicInfo , StoragePaths.getMagicConfigFile(magicInfo.getMagicId()));
        // Null only when the config file does not exist, and then the callback is never called.
        if(animInfos == null){
            return;
        }
        if (!animInfos.isEmpty()) {
            playFrames(animInfos, new Callback<AnimationDrawable>() {
                @Override
                public void onCallback(int srcId, int code, AnimationDrawable result) {
                    handleResult(srcId , code, result);
                }

                public void handleResult(int srcId, int code, AnimationDrawable result){
                    // Code 0 with a drawable means every frame loaded. Any other result is dropped
                    // without calling the callback.
                    if (code == 0 && result != null) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(result);
                            }
                        });
                    }
                }
                @Override
                public void onTimeout(int srcId) {
                }
            });
        }
    }




    /**
     * Reads the whole file in 1024-byte chunks and parses it as a JSON array of objects, each with
     * fileName and duration. For example, {"fileName":"f1.png","duration":80} becomes a frame at
     * the magic item path plus "/f1.png" lasting 80 ms. Any exception is printed, and the list
     * holds only the entries parsed before it.
     */
    public static List<MagicAnimInfo> parseConfig(MagicInfo magicInfo , String path){
        List<MagicAnimInfo> animations = new ArrayList<>();
        try{
            InputStream stream = null;
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            stream = new FileInputStream(file);
            int len;
            byte[] tempbytes = new byte[1024];
            StringBuffer stringBuffer = new StringBuffer();
            while ((len = stream.read(tempbytes)) > 0) {
                String s = new String(tempbytes, 0, len);
                stringBuffer.append(s);
            }
            stream.close();
            String result = stringBuffer.toString();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); ++i) {
                MagicAnimInfo animInfo = new MagicAnimInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    animInfo.setFileName(StoragePaths.getMagicItemPath(magicInfo.getMagicId()) + "/" + jsonObject.getString("fileName"));
                    animInfo.setDuration(jsonObject.getInt("duration"));
                    animations.add(animInfo);
                }
            }

            // Only the first completed parse for an id is stored. A list cut short by an exception
            // is returned but never cached.
            if ( cache.get(magicInfo.getMagicId()) == null) {
                synchronized (cache) {
                    cache.put(magicInfo.getMagicId(), animations);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return animations;

    }

    /**
     * Adds one bitmap-loading action per frame and runs them in sequence, so frames are added in
     * config order. setOneShot(false) makes the result loop.
     */
    public static void playFrames(List<MagicAnimInfo> animInfos, final Callback<AnimationDrawable> callback) {
        final AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        List<ASAction<Object, Object>> actions = new ArrayList<>();
        for (MagicAnimInfo animInfo : animInfos) {
            actions.add(createFrameAction(animation, animInfo));
        }
        // An empty frame list reports code -1 with a null drawable, the same as a failure.
        if (actions.isEmpty()) {
            callback.onCallback(0, -1, null);
        } else {
            ASActionUtils.asSeq(actions).start(new ASCallback<Object>() {
                @Override
                public void onComplete(Object extra) {
                    // The drawable passed here holds every frame that the actions added.
                    callback.onCallback(0, 0, animation);
                }

                @Override
                public void onError(Object extra) {
                    callback.onCallback(0, -1, null);
                }
            });
        }
    }


    /**
     * Each action loads one bitmap by file name and appends it as a frame with its configured
     * duration. It reports to the sequence callback as complete or as an error.
     */
    private static ASAction<Object, Object> createFrameAction(final AnimationDrawable animation, final MagicAnimInfo animInfo) {
        return new ASAction<Object, Object>() {

            @Override
            public void run(final ASCallback<Object> callback, Object extra) {
                ImageFileManager.getImageBitmap(animInfo.getFileName(), new Callback<Bitmap>() {
                    @Override
                    public void onCallback(int srcId, int code, Bitmap result) {
                        handleBitmap(srcId , code, result);
                    }

                    @Override
                    public void onTimeout(int srcId) {
                        // A bitmap timeout is reported to the sequence as an error.
                        callback.onError("");
                    }

                    public void handleBitmap(int srcId, int code, Bitmap result){
                        if (result != null) {
                            // Target density is set to the bitmap's own density, so the frame is
                            // not scaled to the display density.
                            Drawable drawable = new BitmapDrawable(result);
                            ((BitmapDrawable) drawable).setTargetDensity(result.getDensity());

                            animation.addFrame(drawable, animInfo.getDuration());
                            callback.onComplete("");
                        } else {
                            // A null bitmap counts as an error, just like a timeout.
                            callback.onError("");
                        }

                    }
                });
            }
        };
    }





}
