/*
 * Lets the logged-in user pick and crop one background image, then uploads it.
 * openBackgroundPicker starts the gallery for a result and writes the crop to the upload
 * background path. onSelectCallback, given the activity result arguments, uploads that same file
 * when the pick succeeded. uploadBackground stores the returned URL on the user card and
 * broadcasts the outcome.
 */
package profile.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import api.cpp.request.UserRequest;
import api.request.AvatarBackgroundApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class ProfileBackgroundHelper {

    public static void openBackgroundPicker(Activity activity) {
        if (activity == null)
            return;

        Uri uri = FileUriHelper.getFileUri(activity, new File(StoragePaths.getUploadBackgroundPath()));
        // The crop target is 960 by 540, a 16:9 area.
        Rect rect = new Rect(0, 0, 960, 540);
        // The request code passed here must match the one checked in onSelectCallback, or the
        // picked image is never uploaded.
        GalleryBuilder.newBuilder().setSelectedPaths(new ArrayList<>()).setMaxCount(1).setCrop(uri, rect).setShowCamera(false).startForResult(activity, 20098);
    }

    public static void onSelectCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);
        // Cancelled or failed picks upload nothing.
        if (activity == null || resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 20098)
            uploadBackground();
    }

    public static void uploadBackground() {
        int masterId = MasterManager.getMasterId();
        String nickname = "";
        try {
            // If reading the name throws, the name stays empty and the upload still runs.
            nickname = MasterManager.getMasterName();
        } catch (Exception ignored) {
        }

        AvatarBackgroundApi.uploadBackgroundImage(masterId, nickname, StoragePaths.getUploadBackgroundPath(), 1, (result, url) -> {
            if (result) {
                // A success without a URL skips the card update but still reports success.
                if (url != null) {
                    UserCard userCard = new UserCard(MasterManager.getMasterId());
                    userCard.setBgUrl(url);
                    UserRequest.setUserCardInfo(userCard);
                }
                // Success is broadcast with argument 0 and failure with -1, both carrying the
                // master id.
                MessageProxy.sendMessage(40030033, 0, masterId);
            } else {
                MessageProxy.sendMessage(40030033, -1, masterId);
            }
        });
    }
}
