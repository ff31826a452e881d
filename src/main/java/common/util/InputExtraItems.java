/*
 * Factory methods returning a new InputRangeInfo for the camera entry (id 0) and the gallery entry
 * (id 1), each with an icon drawable and a label string.
 */
package common.util;

import cn.jiubanapp.android.R;

import common.widget.inputbox.InputRangeInfo;

/**
 * camera/gallery
 */

public class InputExtraItems {

    public static InputRangeInfo cameraItem() {
        return new InputRangeInfo(0, R.drawable.daodao_camera_bg, R.string.moment_camera);
    }

    public static InputRangeInfo galleryItem() {
        return new InputRangeInfo(1, R.drawable.daodao_album_bg, R.string.moment_gallery);
    }
}
