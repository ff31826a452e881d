/*
 * Builds an intent for the platform crop action. Each builder method adds extras to one shared
 * intent and returns this, and start sends the intent as it stands at that moment. Output, aspect
 * and size must therefore be set before start.
 */
package cn.velmeria.lmkit.widget.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 调起系统裁剪界面裁剪图片, 结果写入 output 指定的 Uri, 以 {@link #REQUEST_CROP} 返回.
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;

    private final Intent intent = new Intent("com.android.camera.action.CROP");

    public Crop(Uri source) {
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        // Lets the activity that receives the intent read the source Uri and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public Crop output(Uri output) {
        intent.putExtra("output", output);
        return this;
    }

    public Crop withAspect(int x, int y) {
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        return this;
    }

    public Crop asSquare() {
        return withAspect(1, 1);
    }

    public Crop withMaxSize(int width, int height) {
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        return this;
    }

    /**
     * @return 是否找到了裁剪界面
     */
    public boolean start(Activity activity) {
        try {
            // The result arrives in this activity's onActivityResult with REQUEST_CROP as the
            // request code.
            activity.startActivityForResult(intent, REQUEST_CROP);
            return true;
        } catch (ActivityNotFoundException e) {
            // No installed activity handles the crop action.
            return false;
        }
    }
}
