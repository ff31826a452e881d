/*
 * Lets the logged-in user pick a new avatar image and uploads it. launchCameraCapture opens the
 * gallery with its output pointed at the upload path. onSelectResult receives the activity's
 * result and, for the matching request, calls clearSession, which uploads that file and, on
 * success, evicts the cached avatars and broadcasts the outcome.
 */
package common.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import api.request.AvatarApi;

import chatroom.core.avatar.RoomAvatarLoader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.util.StoragePaths;
import common.util.UserCardManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传头像相关操作
 */
public class SessionCleaner {

    /**
     * Optional listener notified when clearSession starts; it is reset to null afterwards.
     */
    private static CleanupCallback helper;

    public interface CleanupCallback {

        void onCleared();
    }

    public static void launchCameraCapture(Activity activity) {
        // The picker writes its single, uncropped result to the upload path that clearSession
        // later reads.
        final File file = new File(StoragePaths.getUploadAvatarPath());
        final Uri fileUri = FileUriHelper.getUri(activity, file);

        GalleryBuilder.newBuilder()
                .setSelectedPaths(new ArrayList<String>())
                .setMaxCount(1)
                .setOutputUri(fileUri)
                .setCropEnabled(false)
                .start(activity);
    }

    public static void onSelectResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);

        // A cancelled or failed pick does nothing.
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 20088) {
            clearSession();
        }
    }

    public static void clearSession() {
        if (helper != null) {
            helper.onCleared();
        }
        final int masterId = MasterManager.getMasterId();
        String nickname = "";
        // If reading the name fails, the nickname stays empty and the upload still proceeds.
        try {
            nickname = MasterManager.getMasterName();
        } catch (Exception e) {
        }
        AvatarApi.uploadAvatar(masterId, nickname, StoragePaths.getUploadAvatarPath(), new AvatarApi.UploadCallback() {
            @Override
            public void onResult(boolean successful) {
                // On success, the avatars in both caches are evicted so the new image gets
                // fetched, then message 40030005 is sent with 0; on failure it is sent with -1.
                if (successful) {
                    UserCardManager.toggleAvatarState();
                    /* 清除头像缓存 */
                    AvatarOrnamentHelper.clearAvatarCache(MasterManager.getMasterId());
                    RoomAvatarLoader.evictAvatar(MasterManager.getMasterId());

                    MessageProxy.sendMessage(40030005, 0, masterId);
                } else {
                    MessageProxy.sendMessage(40030005, -1, masterId);
                }
            }
        });
        // Cleared right after the upload starts, before its result arrives.
        helper = null;
    }
}
