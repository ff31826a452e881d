/*
 * Shows the picture at the Uri given in extras, scaled to the screen, and returns a result to the
 * caller that used request code 32667. Cancel returns RESULT_CANCELED. OK returns RESULT_OK with
 * "extra_duration". When traceless is set, the duration label and tip are shown and tapping the
 * label picks a new duration from a string-array dialog.
 */
package message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;

import java.io.File;

public class PictureSelectorUI extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;
    private TextView durationView;
    private boolean traceless;
    private int duration;

    public static void start(Activity activity, Uri uri, boolean traceless) {
        Intent intent = new Intent(activity, PictureSelectorUI.class);
        intent.putExtra("extra_uri", uri);
        intent.putExtra("extra_traceless", traceless);
        activity.startActivityForResult(intent, 32667);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_traceless_picture);
        bindViews();
        loadPicture();
    }

    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.img_picture);
        durationView = (TextView) findViewById(R.id.text_duration);
        durationView.setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
    }

    private void loadPicture() {
        Uri uri = getIntent().getParcelableExtra("extra_uri");
        // A null Uri or missing file returns before the traceless flag and duration are set,
        // leaving duration at 0 for confirm to return.
        if (uri == null || !new File(uri.getPath()).exists()) return;
        traceless = getIntent().getBooleanExtra("extra_traceless", false);

        int maxWidth = ScreenHelper.getWidth(this);
        int maxHeight = ScreenHelper.getHeight(this);
        // Decoding is sampled to the screen's width and height, so large photos don't load at full
        // size.
        Bitmap bitmap = ImageUtil.decodeSampledFile(uri.getPath(), maxWidth, maxHeight, false);
        imageView.setImageBitmap(bitmap);

        duration = 20;
        if (traceless) {
            durationView.setText(duration + "\"");
        } else {
            durationView.setVisibility(View.GONE);
            findViewById(R.id.tip_set_duration).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                cancel();
                break;
            case R.id.button_ok:
                confirm();
                break;
            case R.id.text_duration:
                showDurationDialog();
                break;
        }
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void confirm() {
        Intent intent = new Intent();
        // The duration is returned even when traceless is off, where it stays at 20.
        intent.putExtra("extra_duration", duration);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showDurationDialog() {
        String[] items = getResources().getStringArray(R.array.traceless_duration);
        new AlertDialogEx.Builder(this)
                .setTitle(R.string.common_please_select)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picked row maps to (row + 1) * 2: row 0 gives 2, row 3 gives 8, and row
                        // 6 is set to 20 instead of 14.
                        duration = (which + 1) * 2;
                        if (which == 6) duration = 20;
                        durationView.setText(duration + "\"");
                    }
                })
                .create().show();
    }

}
