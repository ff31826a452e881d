/*
 * Makes sure an expression's files are on disk, downloading and unzipping them when needed, then
 * turns them into a looping animation or a first-frame bitmap. An expression counts as cached when
 * its config.json exists and every frame file it lists exists. parseConfig reads that JSON array
 * into frames and stores them in a static cache shared by all instances. When files are missing, a
 * transaction named after the expression id makes concurrent requests share one download: the
 * first request starts it, and each waiting listener delivers its result once the transaction
 * ends. Frames are then loaded into an AnimationDrawable, or only the first one becomes a
 * BitmapDrawable.
 */
package chatroom.expression.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.expression.model2.ExpressionModel;
import chatroom.expression.entity.ExpressionFrame;
import chatroom.expression.model.AnimationCallback;
import chatroom.expression.model.BitmapCallback;
import chatroom.expression.model.ExpressionItem;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.graphics.imagefile.ImageFileManager;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressionLoader {

    /**
     * Parsed frame lists keyed by expression id. An entry is written once and is never replaced or
     * removed by this class.
     */
    private static final SparseArray<List<ExpressionFrame>> cache = new SparseArray<>();

    /**
     * Each load method uses this to choose between delivering at once and downloading first.
     */
    public boolean isCached(int expressionId) {
        // check config exists
        boolean ok = StoragePaths.hasChatroomExpressionFile(expressionId, "config.json");
        if (!ok) {
            return false;
        }
        // check all files exist
        return hasAllFiles(expressionId);
    }

    /**
     * result starts false, so a config that lists no frames counts as not cached. Frames come from
     * the cache when present, otherwise from parsing the config.
     */
    public boolean hasAllFiles(int expressionId) {
        boolean result = false;
        List<ExpressionFrame> frames = new ArrayList<>();
        if (cache.get(expressionId) != null) {
            // The cached list is copied, so the check loop works on a list of its own.
            frames.addAll(cache.get(expressionId));
        }
        if (frames.size() == 0) {
            frames = parseConfig(expressionId, StoragePaths.getChatroomExpressionConfigFile(expressionId));
        }
        // Stops at the first missing file; for example, frames a, b and c with b missing returns
        // false without checking c.
        for (ExpressionFrame frame : frames) {
            if (StorageUtil.isExists(frame.getFilePath())) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Items other than ExpressionModel, including null, are ignored and the callback is never
     * called.
     */
    public void loadAnimation(final ExpressionItem item, final AnimationCallback callback) {
        final ExpressionModel expression = item instanceof ExpressionModel
                ? (ExpressionModel) item : null;
        if (expression == null) {
            return;
        }
        if (isCached(expression.getExpressionId())) {
            deliverAnimation(expression.getExpressionId(), callback);
        } else {
            // the transaction is ended once the download succeeds; repeated requests only wait for it
            String name = "downloadExpressionById" + ":" + expression.getExpressionId();
            // The name keys the transaction, so a second request for the same id while it is open
            // finds it repeated.
            ClientTransaction tx = TransactionManager.newTransaction(name, null, 10000L, new ClientTransaction.SimpleTransactionListener() {
                @Override
                public void onTransactionCompleted(Object transaction, Object context) {
                    super.onTransactionCompleted(transaction, context);
                    deliverAnimation(expression.getExpressionId(), callback);
                }
            });
            // Only the first request for this name starts the download. The transaction is ended
            // only on success; on failure this code neither ends it nor calls the callback.
            if (!tx.isRepeated()) {
                String expressionFilePath = StoragePaths.getChatroomExpressionItemPath(expression.getExpressionId());
                String downZIPExpressionURL = RoomWebApi.buildMagicUrl(3, expression.getExpressionId());
                AppLogger.d("expressionManager  downZIPExpressionURL", downZIPExpressionURL.toString());
                // The zip is unpacked into the expression's item directory, the same directory
                // that parseConfig joins frame file names to.
                CommonWebApi.downloadAndUnzip(downZIPExpressionURL, expression.getExpressionId(), expressionFilePath, new CompletionCallback<Object>() {
                    @Override
                    public void onCompleted(ApiResult2<Object> response) {
                        if (response.isSuccess()) {
                            TransactionManager.endTransaction(name, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as loadAnimation but keyed directly by id, so no ExpressionModel is needed. Both
     * use the same transaction name, so a download started by either serves the other.
     */
    public void loadAnimationById(final int expressionId, final AnimationCallback callback) {
        if (isCached(expressionId)) {
            deliverAnimation(expressionId, callback);
        } else {
            String name = "downloadExpressionById" + ":" + expressionId;
            ClientTransaction tx = TransactionManager.newTransaction(name, null, 10000L, new ClientTransaction.SimpleTransactionListener() {
                @Override
                public void onTransactionCompleted(Object transaction, Object context) {
                    super.onTransactionCompleted(transaction, context);
                    deliverAnimation(expressionId, callback);
                }
            });
            if (!tx.isRepeated()) {
                String expressionFilePath = StoragePaths.getChatroomExpressionItemPath(expressionId);
                String downZIPExpressionURL = RoomWebApi.buildMagicUrl(3, expressionId);
                AppLogger.d("expressionManager  downZIPExpressionURL", downZIPExpressionURL.toString());
                CommonWebApi.downloadAndUnzip(downZIPExpressionURL, expressionId, expressionFilePath, new CompletionCallback<Object>() {
                    @Override
                    public void onCompleted(ApiResult2<Object> response) {
                        if (response.isSuccess()) {
                            TransactionManager.endTransaction(name, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the cached frames or parses the config. A null result, meaning no config file, or an
     * empty list delivers nothing.
     */
    private void deliverAnimation(final int expressionId, final AnimationCallback callback) {
        List<ExpressionFrame> frames = cache.get(expressionId);
        if (frames == null) {
            frames = parseConfig(expressionId, StoragePaths.getChatroomExpressionConfigFile(expressionId));
        }
        if (frames == null) {
            return;
        }
        if (!frames.isEmpty()) {
            buildAnimation(frames, new Callback<AnimationDrawable>() {
                @Override
                public void onCallback(int id, int code, AnimationDrawable result) {
                    // The callback runs only when every frame loaded, shown by code 0 with a
                    // non-null drawable.
                    if (code == 0 && result != null) {
                        callback.onComplete(result);
                    }
                }

                // A timeout is ignored, so the caller receives nothing.
                @Override
                public void onTimeout(int id) {
                }
            });
        }
    }

    /**
     * Expects a JSON array of objects with fileName and duration; for example, [{fileName: a.png,
     * duration: 100}] gives one frame at itemPath/a.png lasting 100. Returns null only when the
     * file is missing. A read or parse error is printed, and the frames gathered so far are
     * returned without being cached, because the cache write comes after the loop.
     */
    public List<ExpressionFrame> parseConfig(int expressionId, String filePath) {
        List<ExpressionFrame> frames = new ArrayList<ExpressionFrame>();
        try {
            File filePropsFile = new File(filePath);
          if (!filePropsFile.exists()) return null;
            InputStream inputStream = new FileInputStream(filePropsFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            StringBuffer sb = new StringBuffer();
            // The whole file is read into one string before any parsing starts.
            while ((len = inputStream.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, len));
            }
            inputStream.close();
            String jsString = sb.toString();
            JSONArray jsonArray = new JSONArray(jsString);
            for (int i = 0; i < jsonArray.length(); i++) {
                ExpressionFrame frame = new ExpressionFrame();
                JSONObject jsFrame = jsonArray.getJSONObject(i);
                if (jsFrame != null) {
                    frame.setFilePath(StoragePaths.getChatroomExpressionItemPath(expressionId) + "/" + jsFrame.getString("fileName"));
                    frame.setDuration(jsFrame.getInt("duration"));
                    frames.add(frame);
                }
            }
            // The first parse wins: a list already cached for this id is kept, and the freshly
            // parsed list is still returned to the caller.
            if (cache.get(expressionId) == null) {
                synchronized (cache) {
                    cache.put(expressionId, frames);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frames;
    }

    /**
     * Builds one action per frame, in config order, and combines them with asSeq. Completion
     * reports code 0 with the drawable; an empty frame list or an error reports code -1 with null.
     */
    public void buildAnimation(List<ExpressionFrame> frames, final Callback<AnimationDrawable> callback) {
        final AnimationDrawable result = new AnimationDrawable();
        // false makes the animation repeat instead of stopping on its last frame.
        result.setOneShot(false);
        List<ASAction<Object, Object>> actions = new ArrayList<>();
        for (ExpressionFrame frame : frames) {
            actions.add(createFrameAction(result, frame));
        }
        if (actions.isEmpty()) {
            callback.onCallback(0, -1, null);
        } else {
            ASAction<Object, Object> allLoadActions = ASActionUtils.asSeq(actions);
            allLoadActions.start(new ASCallback<Object>() {
                @Override
                public void onComplete(Object data) {
                    callback.onCallback(0, 0, result);
                }

                @Override
                public void onError(Object error) {
                    callback.onCallback(0, -1, null);
                }
            });
        }
    }

    /**
     * Null items are ignored. The transaction name matches the animation loaders', so one download
     * serves both the preview and the animation of the same expression.
     */
    public void loadBitmap(final ExpressionModel item, final BitmapCallback callback) {
        if (item == null) {
            return;
        }
        if (isCached(item.getExpressionId())) {
            postLoadBitmap(item, callback);
        } else {
            final String name = "downloadExpressionById" + ":" + item.getExpressionId();
            ClientTransaction tx = TransactionManager.newTransaction(name, null, 10000L, new ClientTransaction.SimpleTransactionListener() {
                @Override
                public void onTransactionCompleted(Object transaction, Object context) {
                    super.onTransactionCompleted(transaction, context);
                    postLoadBitmap(item, callback);
                }
            });
            if (!tx.isRepeated()) {
                String expressionFilePath = StoragePaths.getChatroomExpressionItemPath(item.getExpressionId());
                String downZIPExpressionURL = RoomWebApi.buildMagicUrl(3, item.getExpressionId());
                AppLogger.d("expressionManager  downZIPExpressionURL", downZIPExpressionURL.toString());
                CommonWebApi.downloadAndUnzip(downZIPExpressionURL, item.getExpressionId(), expressionFilePath, new CompletionCallback<Object>() {
                    @Override
                    public void onCompleted(ApiResult2<Object> response) {
                        if (response.isSuccess()) {
                            TransactionManager.endTransaction(name, null);
                        }
                    }
                });
            }

        }
    }

    /**
     * loadBitmapNow reads the config and image files, so it runs on the common thread. This code
     * does not switch back to the UI thread; callers such as the adapter post the result
     * themselves.
     */
    private void postLoadBitmap(final ExpressionModel item, final BitmapCallback callback) {
        Dispatcher.runOnCommonThread(() -> loadBitmapNow(item, callback));
    }

    /**
     * A missing config makes parseConfig return null, and then nothing is delivered.
     */
    private void loadBitmapNow(ExpressionModel item, final BitmapCallback callback) {
        List<ExpressionFrame> frames = cache.get(item.getExpressionId());
        if (frames == null) {
            frames = parseConfig(item.getExpressionId(), StoragePaths.getChatroomExpressionConfigFile(item.getExpressionId()));
        }
        if (frames == null || frames.isEmpty()) {
            return;
        }
        // Only the first frame is decoded and used as the preview.
        ImageFileManager.getImageBitmap(frames.get(0).getFilePath(), new Callback<Bitmap>() {
            @Override
            public void onCallback(int id, int code, Bitmap bitmap) {
                if (bitmap != null) {
                    // The drawable takes the bitmap's own density, so it is not rescaled to the
                    // screen density.
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    bitmapDrawable.setTargetDensity(bitmap.getDensity());
                    callback.onBitmapLoaded(bitmapDrawable);
                }
            }

            @Override
            public void onTimeout(int id) {

            }
        });
    }

    /**
     * Each action loads one frame file and appends it, with its duration, to the shared drawable.
     * It completes on success and fails on a null bitmap or a timeout; the empty strings passed on
     * are not read by buildAnimation's callback.
     */
    private ASAction<Object, Object> createFrameAction(final AnimationDrawable drawable, final ExpressionFrame frame) {
        return new ASAction<Object, Object>() {
            @Override
            public void run(final ASCallback<Object> callback, Object data) {
                ImageFileManager.getImageBitmap(frame.getFilePath(), new Callback<Bitmap>() {
                    @Override
                    public void onCallback(int id, int code, Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                            bitmapDrawable.setTargetDensity(bitmap.getDensity());
                            drawable.addFrame(bitmapDrawable, frame.getDuration());
                            callback.onComplete("");
                        } else {
                            callback.onError("");
                        }
                    }

                    @Override
                    public void onTimeout(int id) {
                        callback.onError("");
                    }
                });
            }
        };
    }

}
