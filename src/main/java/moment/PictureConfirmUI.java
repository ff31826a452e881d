/*
 * Full-screen preview of a chosen picture, opened for a result through start. The path arrives as
 * an intent extra, is read in onPreInitView and decoded in onInitData. Tapping ok returns
 * RESULT_OK, while repeat returns 126, the same number start uses as its request code, and both
 * buttons close the screen.
 */
package moment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.utils.ImageUtil;

import common.ui.BaseActivity;

import java.io.File;

/**
 * <p/>
 * 类描述:图片动态选择完后的确认界面
 */
public class PictureConfirmUI extends BaseActivity implements View.OnClickListener {
    private ImageView pictureView;
    private String picturePath;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, PictureConfirmUI.class);
        intent.putExtra("extra_picture_path", path);
        activity.startActivityForResult(intent, 126);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_picture_confirm);
    }

    @Override
    protected void onInitView() {
        pictureView = (ImageView) findViewById(R.id.picture);
        findViewById(R.id.repeat).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    protected void onPreInitView() {
        picturePath = getIntent().getStringExtra("extra_picture_path");
    }

    @Override
    protected void onInitData() {
        // A null path or a file that does not exist leaves the image view empty.
        if (picturePath != null) {
            if (!new File(picturePath).exists()) {
                return;
            }

            int width = ScreenHelper.getWidth(this);
            int height = ScreenHelper.getHeight(this);

            // Decoded with the screen's width and height as the target size for sampling.
            Bitmap bitmap = ImageUtil.decodeSampledFile(picturePath, width, height, false);
            pictureView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeat:
                setResult(126);
                break;
            case R.id.ok:
                setResult(RESULT_OK);
                break;
        }

        // Runs after either wired button sets its result, so each tap closes the screen.
        finish();
    }
}
