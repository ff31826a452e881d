/*
 * Starts the gallery to pick one image, written to the group avatar upload path. When the result
 * arrives, it refreshes that group's avatar caches and broadcasts a change. The group id is held
 * in a static field between launchPicker and onActivityResult, so the result always applies to the
 * most recently launched group. uploadAvatar sends the file through GroupApi and reports success
 * through ResultCallback.
 */
package group.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import api.request.GroupApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class GroupPhotoPicker {

    private static int groupId;

    public interface ResultCallback {
        void onResult(boolean succeed);
    }

    public static void launchPicker(Activity activity, int groupId) {
        GroupPhotoPicker.groupId = groupId;

        // The gallery writes the chosen image to this URI, which wraps the file at the upload path
        // that onActivityResult later reads.
        Uri outputUri = FileUriHelper.getUriForFile(activity, new File(StoragePaths.getUploadGroupAvatarPath()));
        GalleryBuilder.newBuilder()
                .setSelectedList(new ArrayList<>())
                .setMaxCount(1)
                .setOutputUri(outputUri)
                .setShowSelectionCrop(false)
                .start(activity);

    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);
        // A cancelled pick or a missing activity leaves the caches unchanged.
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);
        // 选择群头像的请求码
        if (requestCode == 20088) {
            // Old entries are evicted before the new file is cached under both URIs; the broadcast
            // comes last, so listeners reload from the new cache.
            GroupAvatarLoader.evictAvatarCache(groupId);
            GroupAvatarLoader.cacheAvatarFile(groupId, StoragePaths.getUploadGroupAvatarPath());
            MessageProxy.sendMessage(40130035, groupId);
        }
    }

    public static void uploadAvatar(int groupId, String path, ResultCallback callback) {
        // On success it evicts the avatar cache keyed by MasterManager.getMasterId(). The caller's
        // callback is optional and gets the same success flag.
        GroupApi.uploadAvatar(groupId, StoragePaths.getUploadGroupAvatarPath(), path, new GroupApi.UploadCallback() {

            @Override
            public void onResult(boolean succeed) {
                if (succeed) {
                    GroupAvatarLoader.evictAvatarCache(MasterManager.getMasterId());
                }

                if (callback != null) {
                    callback.onResult(succeed);
                }
            }
        });
    }
}
