/*
 * Opens a single-image gallery picker that crops into the couple background file, and after a
 * successful result uploads that file through CoupleApi. Both methods share request code 20099 and
 * the StoragePaths file, so the calling activity must pass its activity result on to onCropResult.
 */
package couple.relation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import api.request.AvatarBackgroundApi;
import api.request.CoupleApi;

import common.gallery_new.GalleryBuilder;
import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class CropHelper {
    public static void openCropGallery(Activity activity) {
        if (activity == null) {
            return;
        }

        Uri destUri = Uri.fromFile(new File(StoragePaths.getCoupleDetailsBgPath()));

        Rect windowRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
        // The crop area is the visible window size; the 1D factor leaves it unchanged, so a
        // 1080x1920 window gives the rectangle 0, 0, 1080, 1920.
        Rect crop = new Rect(0, 0, (int) (windowRect.width() * 1D), (int) (windowRect.height() * 1D));

        GalleryBuilder.newBuilder()
                .setSelectedPaths(new ArrayList<>())
                .setMaxCount(1)
                .setCropWithAspect(destUri, crop, windowRect)
                .setMultiSelect(false)
                .startForResult(activity, 20099);
    }

    public static void onCropResult(int requestCode, int resultCode, Intent data, Context context, AvatarBackgroundApi.UploadCallback callback) {
        // Any other request code or a non-OK result is ignored and the callback is never called.
        if (resultCode == Activity.RESULT_OK && requestCode == 20099) {
            CoupleApi.uploadCoupleBackground(StoragePaths.getCoupleDetailsBgPath(), context, callback);
        }
    }

}
