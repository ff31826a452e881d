/*
 * Downloads chat background images and tracks each ChatBackgroundItem through its index: 1 is not
 * downloaded, 2 is downloading and 3 is downloaded. Thumb URLs being fetched are kept in a static
 * list. The list stops a second start for the same URL and feeds refreshState. A download writes
 * to the local path plus "_temp" and is renamed to the local path on completion, so isDownloaded
 * sees only finished files. The file paths come from previewUrl, which refreshState replaces with
 * the key from bgFileKey.
 */
package message.manager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import common.header.ValueCallback;
import common.util.StoragePaths;

import message.data.BackgroundColor;
import message.data.ChatBackgroundItem;

import moment.download.DownloadObserver;
import moment.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    /**
     * Keyed by thumb URL, while the files on disk are named from the preview URL.
     */
    private static List<String> downloadingUrls = new ArrayList<>();
    private static Map<String, ValueCallback> downloadCache = new HashMap<>();
    private static Map<String, ValueCallback> localCache = new HashMap<>();

    public static boolean downloadBackground(ChatBackgroundItem item, DownloadObserver observer) {
        // A download already in progress returns false and changes no state.
        if (downloadingUrls.contains(item.getThumbUrl())) {
            return false;
        }

        String tempPath = toTempPath(item.getPreviewUrl());

        // 重复检查避免重复添加
        if (!downloadingUrls.contains(item.getThumbUrl())) {
            downloadingUrls.add(item.getThumbUrl());
        }

        AppLogger.e("chat bg download url: " + item.getThumbUrl());

        // Clears any callback left on the shared moment downloader before this download is queued.
        moment.download.DownloadManager.getInstance().setCallback(null);

        moment.download.DownloadManager.getInstance()
                .download(item.getThumbUrl(), tempPath, new DownloadObserver() {
                    @Override
                    public void onSubscribe(DownloadTask downloadTask) {
                        super.onSubscribe(downloadTask);
                        if (observer != null) {
                            observer.onSubscribe(downloadTask);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // Removing the URL allows a later retry, and the index goes back to 1.
                        downloadingUrls.remove(item.getThumbUrl());
                        item.setIndex(1);

                        if (observer != null) {
                            observer.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        AppLogger.e("chat bg onComplete");
                        downloadingUrls.remove(item.getThumbUrl());
                        // When the temp file is present, the index becomes 3 and the file is
                        // renamed. When it is absent, the index becomes 1 and an error toast is
                        // shown. The observer is told in both cases.
                        if (isTempExists(item)) {
                            item.setIndex(3);
                            renameFile(toTempPath(item.getPreviewUrl()), toLocalPath(item.getPreviewUrl()));
                        } else {
                            item.setIndex(1);
                            AppUtils.showToast(R.string.common_download_res_error);
                        }

                        if (observer != null) {

                            observer.onComplete();
                        }
                    }
                });

        // Marks the item as downloading once the download has been queued.
        item.setIndex(2);

        return true;
    }

    public static String toLocalPath(String url) {
        return StoragePaths.getChatBackgroundFile(url);
    }

    public static String toTempPath(String url) {
        return StoragePaths.getChatBackgroundFile(url) + "_temp";
    }

    public static boolean isDownloaded(ChatBackgroundItem item) {
        String path = toLocalPath(item.getPreviewUrl());
        return new File(path).exists();
    }


    public static boolean isTempExists(ChatBackgroundItem item) {
        // This is the same path toTempPath produces.
        String path = toLocalPath(item.getPreviewUrl()) + "_temp";
        return new File(path).exists();
    }


    private static void renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        // A missing temp file leaves the disk unchanged.
        if (!oldFile.exists()) {
            return;
        }
        File newFile = new File(newPath);
        oldFile.renameTo(newFile);
    }


    public static Map<String, ValueCallback> getDownloadCache() {
        return downloadCache;
    }

    public static Map<String, ValueCallback> getLocalCache() {
        return localCache;
    }


    public static void refreshState(ChatBackgroundItem item) {
        item.setPreviewUrl(bgFileKey(item.getConfigId()));
        boolean isFileExist = isDownloaded(item);
        boolean isDownloadIng = downloadingUrls.contains(item.getThumbUrl());

        AppLogger.i("chat bg id: " + item.getConfigId() + ",isFileExist: " + isFileExist + ",isDownloadIng: " + isDownloadIng);
        // 3: downloaded, 2: downloading, 1: not downloaded
        item.setIndex(isFileExist ? 3 : isDownloadIng ? 2 : 1);

        if (isFileExist) {
            // The background is set only when the file exists, with type 2 and the file key.
            item.setBackground(new BackgroundColor(2, bgFileKey(item.getConfigId())));
        }
    }


    public static String bgFileKey(int bgId){
        // For example, id 7 gives "c_b_id7".
        return "c_b_id"+bgId;
    }
}
