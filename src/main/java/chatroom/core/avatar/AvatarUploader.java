/*
 * Picks and uploads a room avatar image. openGallery opens a single-image picker without cropping
 * that writes to the shared upload path, onPickResult turns a successful result into an app
 * message, and uploadAvatar sends the image and clears cached avatar images on success before
 * reporting back.
 */
package chatroom.core.avatar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import api.request.RoomWebApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class AvatarUploader {

    public interface UploadCallback {
        void onUploaded(boolean success);
    }

    public static void openGallery(Activity context) {
        Uri outputUri = FileUriHelper.getFileUri(context, new File(StoragePaths.getUploadRoomAvatarPath()));
        GalleryBuilder.newBuilder()
                .setSelectedPaths(new ArrayList<String>())
                .setMaxCount(1)
                .setOutputUri(outputUri)
                .setCropEnabled(false)
                .start(context);
    }

    public static void onPickResult(Activity context, int requestCode, int resultCode, Intent data) {
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);
        // A null activity or any result other than OK is ignored.
        if (context == null || resultCode != Activity.RESULT_OK)
            return;

        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);

        // Only this request code posts the fixed message; other codes are just logged.
        if (requestCode == 20088) {
            MessageProxy.sendEmptyMessage(40120041);
        }
    }

    public static void uploadAvatar(String path, final UploadCallback callback) {
        RoomWebApi.uploadAvatar(MasterManager.getMasterId(), StoragePaths.getUploadRoomAvatarPath(), path, new RoomWebApi.BoolCallback() {
            @Override
            public void onResult(boolean success) {
                // Evicting the cached images for the master id makes later loads fetch the new
                // avatar; a null callback is allowed.
                if (success) {
                    RoomAvatarLoader.evictAvatar(MasterManager.getMasterId());
                }
                if (callback != null) {
                    callback.onUploaded(success);
                }
            }
        });
    }
}
