/*
 * Keeps one file per id under the voice-intro directory, using the id as the file name. It can
 * fill that file by download, or by copying a freshly uploaded local recording into it. Both
 * network operations run on the HTTP dispatcher thread. isCached and deleteCached act on the same
 * path that getCachePath produces.
 */
package common.util;

import api.request.ReportFileApi;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;


import java.io.File;

public class ResourceCache {

    public interface DownloadCallback {
        void onDownloadFinished(boolean success, String path);
    }

    /**
     * The path is the voice-intro directory plus "/" plus the id, so id 42 maps to "<dir>/42".
     * Every other method in this class keys its file through this helper.
     */
    public static String getCachePath(int id) {
        return StoragePaths.getVoiceIntroPath() + "/" + id;
    }

    /**
     * The download and the callback both run on the HTTP dispatcher thread, not the caller's
     * thread. A null callback is accepted and simply skipped.
     */
    public static void downloadFile(int userId, int resourceId, DownloadCallback callback) {
        DownloadTask task = new DownloadTask(userId, resourceId, callback);
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {

                // The destination path is derived from task.userId, and that same path is handed
                // to the callback whether or not the download succeeded.
                boolean result = ReportFileApi.downloadFile(0, task.userId, task.resourceId, getCachePath(task.userId));
                if (task.callback != null) {
                    task.callback.onDownloadFinished(result, getCachePath(task.userId));
                }
            }
        });
    }

    /**
     * Describes the file at the fixed upload path as an upload task, then sends it on the HTTP
     * thread.
     */
    public static void uploadLocalFile(final int myUserId, final int assist, final int type) {
        File localFile = new File(StoragePaths.getUploadVoiceIntroPath());
        final common.model.DownloadTask task = new common.model.DownloadTask();
        task.setUserId(myUserId);
        task.setFileName(localFile.getName());
        task.setLocalPath(localFile.getPath());
        // File.length() is 0 for a missing file, and the long is narrowed to int here.
        task.setLength((int) localFile.length());
        task.setType(type);
        task.setAssist(String.valueOf(assist));
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                boolean success = ReportFileApi.uploadAttachment(0, task);
                if(success){
                    task.setCommitDate(System.currentTimeMillis() / 1000);
                    // After a successful upload the file is copied into the user's cache slot, so
                    // isCached can find it without a download. If the copy fails it is only
                    // logged, and the task keeps its original local path.
                    if(StorageUtil.copy(task.getLocalPath(), getCachePath(task.getUserId()))){
                        task.setLocalPath(getCachePath(task.getUserId()));
                    }else{
                        AppLogger.d("Copy file failed");
                    }
                    UserCardManager.requestMasterCard(null);
                }
                // The message is sent on both outcomes: 0 for success, -1 for failure.
                MessageProxy.sendMessage(40030010, success ? 0 : -1);
            }
        });

    }

    public static boolean isCached(int id) {
        return new File(getCachePath(id)).exists();
    }



    public static void deleteCached(int id) {
        StorageUtil.deleteFile(getCachePath(id));
    }

    /**
     * Holds the arguments that the background runnable reads.
     */
    private static class DownloadTask {
        int userId;
        int resourceId;
        DownloadCallback callback;

        public DownloadTask(int userId, int resourceId, DownloadCallback callback) {
            this.userId = userId;
            this.resourceId = resourceId;
            this.callback = callback;
        }
    }
}
