/*
 * Hosts an image-editing fragment for one source image and returns the path of the saved copy.
 * onPreInitView builds the single edit item from the srcPath extra and a fresh output path.
 * onInitData creates the fragment from that list and attaches it, and the fragment's save callback
 * reports the result and closes the screen.
 */
package common.gallery_new;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import cn.jiubanapp.android.R;

import com.torvedor.imageeditelib.model.ImageItem;
import com.torvedor.imageeditelib.core.callback.EditCallback;
import com.torvedor.imageeditelib.view.ImageEditFragment;

import common.util.StoragePaths;
import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑界面
 */
public class PictureEditUI extends BaseActivity {

    private ImageEditFragment editFragment;

    private String srcPath;
    private String dstPath;
    private List<ImageItem> editImages = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_edit_layout);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Cleared first, so a repeated call still leaves exactly one item in the list.
        editImages.clear();
        srcPath = getIntent().getStringExtra("srcPath");
        // The output name uses the current time in milliseconds, giving a new file for each edit
        // session.
        dstPath = StoragePaths.getPhotosPath() + System.currentTimeMillis() + ".jpg";
        ImageItem image = new ImageItem(Uri.parse(srcPath), dstPath);
        editImages.add(image);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        editFragment = ImageEditFragment.newInstance(editImages, true);
        editFragment.setListener(new EditCallback() {

            @Override
            public void onSaved(List<Bitmap> bitmaps) {
                // The media-scan broadcast makes the saved file visible to other gallery apps. The
                // output path is then handed back in the dstPath extra.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dstPath)));
                Intent data = new Intent();
                data.putExtra("dstPath", dstPath);
                showToast(R.string.edit_picture_success);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onBitmaps(List<Bitmap> bitmaps) {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onCancel() {
                // Finishing without setResult leaves the result as RESULT_CANCELED.
                finish();
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.picture_edit_fragment, editFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected boolean handleMessage(android.os.Message msg) {
        return false;
    }
}
