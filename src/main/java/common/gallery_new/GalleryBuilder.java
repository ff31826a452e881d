/*
 * Collects picker options into a Bundle through chainable setters and launches the PhotoPickerUI
 * activity with them. A caller gets a PhotoPickerBuilder from newBuilder(), calls any setters,
 * then calls start, startForResult or createIntent. Each setter only writes string-keyed entries
 * into the builder's extras Bundle, and createIntent copies that Bundle onto the one Intent the
 * builder holds. A later write to the same key replaces an earlier one, so call order decides the
 * final value: setCrop(uri) followed by setCropEnabled(false) leaves the output uri set but the
 * crop flag false. Many public setters are aliases that forward to another setter and write the
 * same keys.
 */
package common.gallery_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class GalleryBuilder {
    /**
     * Each call returns a new builder with empty extras, so options set on one builder never reach
     * another.
     */
    public static PhotoPickerBuilder newBuilder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        /**
         * Holds every option until createIntent copies it onto the intent.
         */
        private Bundle extras = new Bundle();
        /**
         * One Intent per builder. createIntent sets its class and adds extras on every call and
         * returns this same instance, so repeated calls keep the earlier extras.
         */
        private Intent intent = new Intent();

        public void start(Activity activity) {
            // Launches with the fixed request code 20088. Callers that need to tell results apart
            // use startForResult with their own code.
            startForResult(activity, 20088);
        }

        public void startForResult(Activity activity, int requestCode) {
            // Needs an Activity rather than a Context because the result comes back to that
            // activity's onActivityResult with requestCode.
            activity.startActivityForResult(createIntent(activity), requestCode);
        }

        public Intent createIntent(Context context) {
            // Names PhotoPickerUI explicitly, so the intent is never resolved implicitly.
            intent.setClass(context, PhotoPickerUI.class);
            // putExtras merges the Bundle into the intent, so values set after an earlier
            // createIntent call are picked up on the next call.
            intent.putExtras(extras);
            return intent;
        }

        public PhotoPickerBuilder setMaxSelectionCount(int maxSelectionCount) {
            // No range check is made here; the value is stored as given.
            extras.putInt("PhotoPickerUI_Max_Selection_Count", maxSelectionCount);
            return this;
        }

        public PhotoPickerBuilder setPathList(ArrayList<String> list) {
            // A null list is stored as a null entry under the key.
            extras.putStringArrayList("PhotoPickerUI_Path_List", list);
            return this;
        }

        /**
         * Whether to show the number of already selected.
         */
        public PhotoPickerBuilder setShowSelectionCount(boolean show) {
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Count", show);
            return this;
        }

        /**
         * Whether to show crop or not.
         */
        @Deprecated
        public PhotoPickerBuilder setShowSelectionCrop(boolean b) {
            // Writes the same crop flag as setCrop, setCropWithAspect and setCropEnabled, so
            // whichever of them runs last wins.
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Crop", b);
            return this;
        }

        /**
         * Set the crop output path and the crop size.
         *
         * @param cropOutputUri The crop output uri.
         * @param cropSize      The default crop size.
         */
        public PhotoPickerBuilder setCropWithAspect(Uri cropOutputUri, Rect cropSize, Rect crop16_9Size) {
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Crop", true);
            extras.putParcelable("PhotoPickerUI_crop_output_path", cropOutputUri);
            extras.putParcelable("PhotoPickerUI_crop_with_max_size", cropSize);
            // The second rectangle goes under its own key. setCrop never writes this key, so a
            // value from an earlier setCropWithAspect call stays in place.
            extras.putParcelable("PhotoPickerUI_crop_with_aspect_size", crop16_9Size);
            // Always false here, even when cropSize is square, unlike setCrop, which derives it.
            extras.putBoolean("PhotoPickerUI_crop_as_square", false);
            return this;
        }

        /**
         * Set the crop output path and the crop size.
         *
         * @param cropOutputUri The crop output uri.
         * @param cropSize      The default crop size.
         */
        public PhotoPickerBuilder setCrop(Uri cropOutputUri, Rect cropSize) {
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Crop", true);
            extras.putParcelable("PhotoPickerUI_crop_output_path", cropOutputUri);
            extras.putParcelable("PhotoPickerUI_crop_with_max_size", cropSize);
            // The square flag comes from the rectangle: Rect(0, 0, 480, 480) gives 480 == 480 and
            // true, while Rect(0, 0, 640, 360) gives false. A null cropSize throws here after the
            // other three keys are already written.
            extras.putBoolean("PhotoPickerUI_crop_as_square", cropSize.width() == cropSize.height());
            return this;
        }

        /**
         * Set the crop output path and the default crop size is square.
         *
         * @param cropOutputUri The crop output uri.
         * @see #setCrop(Uri, Rect)
         */
        public PhotoPickerBuilder setCrop(Uri cropOutputUri) {
            // Uses a default 480 by 480 rectangle, so setCrop sets the square flag to true.
            return setCrop(cropOutputUri, new Rect(0, 0, 480, 480));
        }

        /**
         * Sharing a video.
         */
        public PhotoPickerBuilder setSharingVideo(boolean b) {
            // Writes only this flag and leaves support_video untouched.
            extras.putBoolean("is_sharing_video", b);
            return this;
        }

        /**
         * Whether to support GIF.
         */
        public PhotoPickerBuilder setSupportGif(boolean b) {
            extras.putBoolean("support_gif", b);
            return this;
        }

        /**
         * Whether to support Video.
         */
        public PhotoPickerBuilder setSupportVideo(boolean b) {
            extras.putBoolean("support_video", b);
            // Enabling or disabling video this way also forces the edit and compress flags to
            // true; setVideoOptions sets them separately.
            extras.putBoolean("video_need_edit", true);
            extras.putBoolean("is_compress_video", true);
            return this;
        }

        /**
         * Whether to support Video.
         *
         * @param support   Whether to support video.
         * @param needEdit  Whether the video needs to be edited.
         * @param compress  The video need to be compressed.
         */
        public PhotoPickerBuilder setVideoOptions(boolean support, boolean needEdit, boolean compress) {
            extras.putBoolean("support_video", support);
            extras.putBoolean("video_need_edit", needEdit);
            extras.putBoolean("is_compress_video", compress);
            return this;
        }

        /**
         * 设置右侧按钮上文字
         */
        public PhotoPickerBuilder setTopRightButtonText(String text){
            extras.putString("top_right_btn_text", text);
            return this;
        }
    

        /* Other names that the callers use for the options above. */
        public PhotoPickerBuilder setMaxCount(int maxCount) { return setMaxSelectionCount(maxCount); }
        public PhotoPickerBuilder setSelectedPaths(ArrayList<String> list) { return setPathList(list); }
        public PhotoPickerBuilder setSelectedList(ArrayList<String> list) { return setPathList(list); }
        public PhotoPickerBuilder selectedPaths(ArrayList<String> list) { return setPathList(list); }
        /**
         * The three multi-select aliases write only the show-selection-count flag and change no
         * other key.
         */
        public PhotoPickerBuilder setMultiSelect(boolean multi) { return setShowSelectionCount(multi); }
        public PhotoPickerBuilder setMultiple(boolean multi) { return setShowSelectionCount(multi); }
        public PhotoPickerBuilder multiSelect(boolean multi) { return setShowSelectionCount(multi); }
        public PhotoPickerBuilder enableGif(boolean b) { return setSupportGif(b); }
        public PhotoPickerBuilder setGifEnabled(boolean b) { return setSupportGif(b); }
        public PhotoPickerBuilder enableVideo(boolean b) { return setSupportVideo(b); }
        public PhotoPickerBuilder setVideoEnabled(boolean b) { return setSupportVideo(b); }
        /**
         * These three aliases go through setSupportVideo, so they also set the edit and compress
         * flags to true.
         */
        public PhotoPickerBuilder setShowVideo(boolean b) { return setSupportVideo(b); }
        public PhotoPickerBuilder setVideoSharing(boolean b) { return setSharingVideo(b); }
        /**
         * setRestrictVideo and setVideoBlocked write the same is_sharing_video flag as
         * setSharingVideo.
         */
        public PhotoPickerBuilder setRestrictVideo(boolean b) { return setSharingVideo(b); }
        public PhotoPickerBuilder setVideoBlocked(boolean b) { return setSharingVideo(b); }
        public PhotoPickerBuilder setButtonText(String text) { return setTopRightButtonText(text); }
        public PhotoPickerBuilder setConfirmText(String text) { return setTopRightButtonText(text); }
        public PhotoPickerBuilder setSendText(String text) { return setTopRightButtonText(text); }
        public PhotoPickerBuilder setCropOutput(Uri cropOutputUri, Rect cropSize, Rect crop16_9Size) { return setCropWithAspect(cropOutputUri, cropSize, crop16_9Size); }
        /**
         * Goes through setCrop(Uri), so it also turns cropping on with the default 480 by 480
         * square size.
         */
        public PhotoPickerBuilder setOutputUri(Uri cropOutputUri) { return setCrop(cropOutputUri); }

        public PhotoPickerBuilder setCropEnabled(boolean b) {
            // Turns the crop flag on or off without setting an output uri or size. Crop keys
            // written earlier stay in the Bundle.
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Crop", b);
            return this;
        }

        public PhotoPickerBuilder enableCrop(boolean b) {
            return setCropEnabled(b);
        }

        /* Options the picker page of this build shows no control for; they travel with the
           intent. */
        public PhotoPickerBuilder setShowCamera(boolean b) {
            extras.putBoolean("show_camera", b);
            return this;
        }

        public PhotoPickerBuilder enableCamera(boolean b) { return setShowCamera(b); }
        public PhotoPickerBuilder setCameraEnabled(boolean b) { return setShowCamera(b); }

        public PhotoPickerBuilder setCameraUri(Uri uri) {
            extras.putParcelable("camera_output_uri", uri);
            return this;
        }

        /**
         * Writes all three original-image flags together, so each call overwrites the values from
         * an earlier call.
         */
        public PhotoPickerBuilder setOriginalOptions(boolean allowOriginal, boolean original, boolean forceOriginal) {
            extras.putBoolean("allow_original", allowOriginal);
            extras.putBoolean("original", original);
            extras.putBoolean("force_original", forceOriginal);
            return this;
        }

        public PhotoPickerBuilder setOriginalEnabled(boolean b) {
            // Sets the allow flag from b and always clears the other two. For example,
            // setOriginalEnabled(true) gives allow_original true, original false and
            // force_original false.
            return setOriginalOptions(b, false, false);
        }

        public PhotoPickerBuilder setAllowEdit(boolean b) {
            extras.putBoolean("allow_edit", b);
            return this;
        }

        public PhotoPickerBuilder setShowPreview(boolean b) {
            extras.putBoolean("show_preview", b);
            return this;
        }
    }
}
