/*
 * Uploads movies in two stages linked by blocking queues. addTask feeds the compress queue. A
 * compress thread then skips an item the server already has, or transcodes it into a temp mp4, and
 * moves it on to the upload queue. An upload thread sends one file at a time. Each item's type
 * field marks its stage, and every change is announced through
 * MoviePlaylistManager.notifyMovieChanged. Keys in a cancelled set are skipped by whichever stage
 * meets them next, and cancelAll empties both queues and sends a type -1 marker that ends both
 * loops.
 */
package chatroom.movie.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import api.request.ApiResult2;
import api.request.RoomWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import chatroom.movie.model.MovieItem;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.callbacks.FileuploadProgressListener;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.StoragePaths;

import com.velmeria.videoeditor.clip.FileClipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import moment.data.MomentMediaUtils;

import okhttp3.Headers;

import org.json.JSONObject;

// 上传视频处理类
public class MovieUploader {

    /**
     * Both queues hold at most 99 items: add throws IllegalStateException when full, while put
     * blocks until there is room.
     */
    private BlockingQueue<MovieItem> uploadQueue = new LinkedBlockingQueue<>(99);

    private BlockingQueue<MovieItem> compressQueue = new LinkedBlockingQueue<>(99);

    /**
     * Passed unchanged to RoomWebApi.uploadMovie for every upload.
     */
    private int uploadUrl;

    /**
     * Items still waiting for a thumbnail; every access locks on the list itself, because addTask
     * and createThumbnails run on different threads.
     */
    private List<MovieItem> pendingTasks = new ArrayList<>(99);

    /**
     * A key is removed when a stage skips its item, so one markCancelled skips one item; addTask
     * also removes it, so re-adding a movie brings it back.
     */
    private Set<String> cancelledSessions = new TreeSet<>();

    /**
     * Lets only one transcode run at a time; compressForUpload runs on the compress thread and
     * also from server-check callbacks.
     */
    private Object compressLock = new Object();

    private boolean compressing = false;

    /**
     * Set in start before the thread launches, so a second start does not launch a second upload
     * chain; the chain clears it when it ends.
     */
    private boolean uploading = false;

    private int compressingCount = 0;

    public MovieUploader(int uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Only queues the item; nothing runs until start is called.
     */
    public void addTask(MovieItem movie) {
        cancelledSessions.remove(movie.getKey());

        compressQueue.add(movie);

        synchronized (pendingTasks) {
            pendingTasks.add(movie);
        }
    }

    /**
     * Does nothing with an empty queue. An upload thread and a compress thread are each started
     * only when none is running.
     */
    public void start() {
        if(compressQueue.isEmpty()) {
            return;
        }

        // Each start runs a thumbnail pass, even while the loops are running.
        Dispatcher.runOnNewThread(this::createThumbnails);

        // compressing is set by compressLoop itself once its thread is running.
        if (!compressing) {
            startCompressing();
        }

        if (!uploading) {
            uploading = true;
            startUploading();
        }
    }

    /**
     * Copies the list under the lock and writes thumbnails without holding it, then clears the
     * list and sends a change notice with null.
     */
    private void createThumbnails() {
        List<MovieItem> copy;
        synchronized (pendingTasks) {
            copy = new ArrayList<>(pendingTasks);
        }
        for (MovieItem movie : copy) {
            createThumb(movie.getTitle(), movie.getKey());
        }

        synchronized (pendingTasks) {
            pendingTasks.clear();
        }

        MoviePlaylistManager.getInstance().notifyMovieChanged(null);
    }

    /**
     * If either loop is running, a type -1 marker is queued: the compress loop passes it on and
     * stops, and the upload loop stops when it takes it. Items already transcoding or uploading
     * carry on. The cancelled set is cleared because nothing queued remains.
     */
    public void cancelAll() {
        MoviePlaylistManager.logMessage("cancelUploadAll");

        if (!compressQueue.isEmpty()) {
            compressQueue.clear();
        }
        if (!uploadQueue.isEmpty()) {
            uploadQueue.clear();
        }

        if (compressing || uploading) {
            compressQueue.add(new MovieItem("", 0, -1));
        }

        cancelledSessions.clear();
    }

    public void markCancelled(MovieItem movie) {
        cancelledSessions.add(movie.getKey());
    }

    private void startCompressing() {
        Dispatcher.runOnNewThread(this::compressLoop);
    }

    /**
     * take blocks, so the thread lives until a -1 marker or an interrupt. Items with a path are
     * first checked against the server, and their compressForUpload runs in that API callback.
     * Items without a path are compressed here on this thread.
     */
    private void compressLoop() {
        compressing = true;

        MovieItem item;
        try {
            item = compressQueue.take();
            while (item != null) {
                if (item.getType() == -1) {
                    // Forwarding the marker lets the upload loop stop after everything queued
                    // before it.
                    uploadQueue.put(item);
                    break;
                }

                if (cancelledSessions.contains(item.getKey())) {
                    cancelledSessions.remove(item.getKey());
                    MoviePlaylistManager.logMessage("movie compressIfNotUploaded cancel: " + item.getSubtitle() + " " + item.getKey());
                    item = compressQueue.take();
                    continue;
                }


                if (!TextUtils.isEmpty(item.getPath())) {
                    String mPath = item.getPath();
                    MovieItem copy = item;
                    RoomWebApi.checkMovieUpload(item.getPath(), apiResult -> handleServerCheck(mPath, copy, apiResult));
                } else {
                    compressForUpload(item);
                }

                item = compressQueue.take();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            compressing = false;
            MoviePlaylistManager.logMessage("compress complete!");
        }
    }

    /**
     * Treats the movie as already on the server when the call succeeds and returns the same name,
     * ignoring case. It then becomes type 0 with no upload; any other result goes on to compress
     * and upload.
     */
    private void handleServerCheck(String mdFileName, MovieItem item, ApiResult2 apiResult) {
        if (apiResult.isSuccess() && mdFileName.equalsIgnoreCase((String) apiResult.getData())) {
            MoviePlaylistManager.logMessage("movie exists on file server: " + mdFileName);
            item.setType(0);
            MoviePlaylistManager.getInstance().notifyMovieChanged(item);
        } else {
            compressForUpload(item);
        }
    }

    /**
     * Refuses to run on the UI thread. The thumbnail is named by the key in the thumb directory
     * and written as JPEG at quality 25 only if it is missing; always returns true.
     */
    private boolean createThumb(String moviePath, String key) {
        if (Dispatcher.isOnUiThread()) {
            throw new IllegalThreadStateException("don't createThumb on main thread");
        }
        String thumbPath = StoragePaths.getMovieThumbPath() + "/" + key;
        if (!new File(thumbPath).exists()) {
            Bitmap bitmap = MomentMediaUtils.extractVideoFrame(moviePath);
            ImageUtil.writeBitmapToFile(thumbPath, bitmap, Bitmap.CompressFormat.JPEG, 25);
        }
        return true;
    }

    /**
     * Type 1 marks compressing, 3 compressed and queued, and 2 failed. If the title already equals
     * the key's temp path, transcoding is skipped and counted as result 5.
     */
    private void compressForUpload(MovieItem item) {
        if (cancelledSessions.contains(item.getKey())) {
            cancelledSessions.remove(item.getKey());
            MoviePlaylistManager.logMessage("movie compressForUpload cancel: " + item.getSubtitle() + " " + item.getKey());
            return;
        }

        item.setType(1);
        int result;
        MoviePlaylistManager.logMessage("compress: " + item.getSubtitle() + " " + item.getKey());
        // Example: key k gives StoragePaths.getMovieTmpPath() + "/k.mp4".
        String pathTmp = getVideoPath(item.getKey());

        if(!pathTmp.equalsIgnoreCase(item.getTitle())) {

            synchronized (compressLock) {
                // 获取锁后再次检查是否已取消
                if (cancelledSessions.contains(item.getKey())) {
                    cancelledSessions.remove(item.getKey());
                    MoviePlaylistManager.logMessage("movie compressForUpload cancel after synchronized: " + item.getSubtitle() + " " + item.getKey());
                    return;
                }

                AppLogger.e("room_movie", "MediaFileClip.compressVideoFile begin: " + pathTmp);
                compressingCount++;
                MoviePlaylistManager.getInstance().notifyMovieChanged(item);
                result = FileClipper.transcodeFile(item.getTitle(), pathTmp);
                compressingCount--;
                AppLogger.e("room_movie", "MediaFileClip.compressVideoFile end! result = " + result);
            }
        } else {
            result = 5;
        }

        MoviePlaylistManager.logMessage("compress result: " + result);

        // Only results 0 and 5 go on to upload, and only 0 swaps the title for the new temp file,
        // so the upload sends the transcoded copy.
        if (result == 0 || result == 5) {
            item.setType(3);
            MoviePlaylistManager.getInstance().notifyMovieChanged(item);

            if(result == 0) {
                item.setTitle(pathTmp);
            }

            try {
                // Blocks while the upload queue holds 99 items.
                uploadQueue.put(item);
            } catch (InterruptedException e) {
                e.printStackTrace();
                MoviePlaylistManager.logMessage("mUploadQueue.put InterruptedException! " + e.toString());
            }
        } else {
            item.setType(2);
            MoviePlaylistManager.getInstance().notifyMovieChanged(item);
        }
    }

    private void startUploading() {
        Dispatcher.runOnNewThread(this::startUploadLoop);
    }

    private void startUploadLoop() {
        uploading = true;
        uploadNext();
    }

    private String getVideoPath(String md) {
        return StoragePaths.getMovieTmpPath() + "/" + md + ".mp4";
    }

    /**
     * Handles one item per call. The response or failure callback then calls again, and a
     * cancelled item recurses at once, so uploads run one after another. When called from a
     * callback, that thread waits on take until an item arrives. A null or -1 item ends the chain
     * and clears uploading.
     */
    private void uploadNext() {
        try {
            MovieItem movieItem = uploadQueue.take();
            if (movieItem != null && movieItem.getType() != -1) {

                if (cancelledSessions.contains(movieItem.getKey())) {
                    uploadNext();
                    cancelledSessions.remove(movieItem.getKey());
                    MoviePlaylistManager.logMessage("movie upload cancel: " + movieItem.getSubtitle() + " " + movieItem.getKey());
                    return;
                }
                MoviePlaylistManager.logMessage("uploadMovie: " + movieItem.getSubtitle());
                // Type 4 means uploading; the first notice comes from the progress listener.
                movieItem.setType(4);

                RoomWebApi.uploadMovie(
                        uploadUrl
                        , movieItem.getTitle()
                        , new JsonCallback() {
                            @Override
                            public void onResponse(Object t, Headers headers) {
                                handleResponse((JSONObject) t, headers);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                AppLogger.e("room_movie", "onUploadError sessionId: "
                                        + movieItem.getKey() + ", exception: " + e.toString());
                                movieItem.setType(5);
                                MoviePlaylistManager.getInstance().notifyMovieChanged(movieItem);
                                uploadNext();
                            }

                            // Type 5 is set first and stays unless the code is 0. On success the
                            // path becomes the server's file_name, the type becomes 0, the
                            // duration field gets the current epoch seconds, and a temp file under
                            // cache/movie_tmp/ is deleted with the title cleared. The notice and
                            // the next upload happen either way.
                            public void handleResponse(JSONObject jObject, Headers headers) {
                                movieItem.setType(5);
                                if (jObject.optInt("code", -1) == 0) {
                                    // 上传成功后执行
                                    RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
                                    if (roomInfo != null && roomInfo.getRoomId() != 0) {
                                        RoomWebApi.insertShortVideoLog((int) roomInfo.getRoomId(), roomInfo.getOwnerId(), 1);
                                    }

                                    movieItem.setPath(jObject.optString("file_name"));
                                    movieItem.setType(0);
                                    movieItem.setDuration(System.currentTimeMillis() / 1000L);

                                    MoviePlaylistManager.getInstance().addLocalMovie(movieItem);

                                    // 删除视频压缩出来的临时文件
                                    if (movieItem.getTitle().contains("cache/movie_tmp/")) {
                                        MoviePlaylistManager.logMessage("remove file: " + movieItem.getTitle());
                                        StorageUtil.deleteFile(movieItem.getTitle());
                                        movieItem.setTitle("");
                                    }
                                }

                                MoviePlaylistManager.getInstance().notifyMovieChanged(movieItem);
                                uploadNext();
                            }
                        },
                        new FileuploadProgressListener() {
                            @Override
                            public void onProgress(long totalSize, long currentSize, boolean done) {
                                long leftSize = totalSize - currentSize;

                                if (totalSize > 0 && leftSize > 0) {
                                    // Http passes the bytes still to send as currentSize, so
                                    // leftSize is the share sent, and the rank only ever rises.
                                    // Example: 800 of 1000 bytes sent gives 80.
                                    float rate = leftSize * 1.0f / totalSize * 1.0f;
                                    int progress = (int) (rate * 100);
                                    if (movieItem.getRank() < progress) {
                                        movieItem.setRank(progress);
                                        MoviePlaylistManager.getInstance().notifyMovieChanged(movieItem);
                                    }
                                }
                            }
                        }
                );
            } else {
                MoviePlaylistManager.logMessage("All upload task complete!!");
                uploading = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            MoviePlaylistManager.logMessage("uploadMovie InterruptedException " + e.toString());
            uploading = false;
        }
    }
}
