/*
 * Full-screen pager for browsing one gallery folder's images and toggling their selection, with a
 * Done button that ends the screen. Launch extras pick the folder, start image, numbering mode and
 * selection cap, and loadData filters the folder into displayImages and hands it to the pager
 * adapter. Selection state is kept in two places that must stay in step: each GalleryImage's
 * selected flag and sort order, and the selectedImages list taken from GalleryManager. Checkbox
 * clicks and page changes both end in refreshUi, which redraws the title, checkbox, count label
 * and Done button from that state.
 */
package common.gallery_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.gallery_new.adapter.PhotoPictureAdapter;
import common.gallery_new.loader.GalleryManager;
import common.gallery_new.model.GalleryImage;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import profile.AlbumPictureViewPager;

/**
 * 大图界面
 */
public class PhotoViewerUI extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView countTextView, selectTextView;
    private CheckBox selectCheckBox;
    private AlbumPictureViewPager viewPager;
    private List<GalleryImage> images, displayImages, selectedImages;
    private String filePath;
    /**
     * currentIndex is a zero-based position in displayImages, not in the unfiltered folder;
     * maxSelectionCount caps selectedImages.size().
     */
    private int currentIndex, maxSelectionCount;
    /**
     * When true, a selected image shows its 1-based sort order in countTextView; when false,
     * selectTextView only switches between enabled and disabled.
     */
    private boolean showNumberCount;
    private PhotoPictureAdapter pictureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gallery_viewer_new);
        initViews();
        bindListeners();
        loadData();
        // When the extras are invalid, loadData finishes the activity and returns before the lists
        // and adapter are set, so refreshUi, which reads displayImages, has to be skipped.
        if (!isFinishing()) {
            refreshUi();
        }
    }

    private void initViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getHeaderLayout().setBackgroundResource(R.drawable.gallery_viewer_title_bg);
        getHeader().getLeftImageButton().setImageResource(R.drawable.chat_room_back_icon);
        getHeader().getRightTextButton().setText(R.string.common_complete);
        getHeader().getRightTextButton().setTextSize(18);
        getHeader().getRightTextButton().setBackgroundResource(R.drawable.photo_picker_selector);
        getHeader().getRightTextButton().setTextColor(getResources().getColorStateList(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewHelper.dp2px(this, 78), ViewHelper.dp2px(this, 28));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ViewHelper.dp2px(this, 13.3f);
        getHeader().getRightTextButton().setLayoutParams(params);
        getHeader().getRightTextButton().setGravity(Gravity.CENTER);
        getHeader().getRightTextButton().setSingleLine();
        getHeader().getRightTextButton().setPadding(0, 0, 0, 0);
        getHeader().getTitleTextView().setTextColor(Color.WHITE);
        countTextView = (TextView) findViewById(R.id.gallery_viewer_textview);
        selectTextView = (TextView) findViewById(R.id.gallery_viewer_select);
        selectCheckBox = (CheckBox) findViewById(R.id.gallery_viewer_checkbox);
        viewPager = (AlbumPictureViewPager) findViewById(R.id.picture_view_pager_large);
    }

    private void loadData() {
        int folderIndex = getIntent().getIntExtra("FolderIndex", -1);
        filePath = getIntent().getStringExtra("FilePath");
        showNumberCount = getIntent().getBooleanExtra("IsShowNumberCount", false);
        // ImageIndex arrives 1-based: 1 becomes 0, while 0 becomes -1 and a missing extra becomes
        // -2, and the check below rejects both.
        currentIndex = getIntent().getIntExtra("ImageIndex", -1) - 1;
        maxSelectionCount = getIntent().getIntExtra("PhotoPickerUI_Max_Selection_Count", 9);
        if (folderIndex <= -1 || currentIndex <= -1) {
            finish();
            return;
        }
        images = GalleryManager.getInstance().getFolder(folderIndex).getImages();
        if (images != null) {
            displayImages = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                // Images of type 3 are left out of the pager, so positions in displayImages can
                // differ from positions in the folder.
                if (images.get(i).getType() != 3) {
                    displayImages.add(images.get(i));
                    // A matching FilePath replaces the index from ImageIndex with the image's
                    // filtered position. For a folder [X of type 3, B, C] and the FilePath of C,
                    // displayImages is [B, C] and currentIndex becomes 1.
                    if (filePath != null && images.get(i).getPath().equals(filePath)) {
                        currentIndex = displayImages.size() - 1;
                    }
                }
            }
        }
        // Selections made on this screen are added to and removed from this list object directly.
        selectedImages = GalleryManager.getInstance().getImages();
        pictureAdapter = new PhotoPictureAdapter(this, displayImages);
        viewPager.setAdapter(pictureAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    private void bindListeners() {
        selectCheckBox.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onHeaderLeftButtonClick(View button) {
        // 返回按钮,表示取消图片选择,关闭界面
        setResultAndFinish(false);
        // setResultAndFinish only records the result, so each header handler still has to close
        // the screen itself.
        finish();
    }

    @Override
    public void onHeaderRightButtonClick(View button) {
        // 完成按钮,表示已经选择好了图片,将选择的图片返回
        setResultAndFinish(true);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_viewer_checkbox) {
            toggleCurrentSelection();
        }
    }

    /**
     * Acts on the page the pager is showing. The CheckBox has already flipped its own checked
     * state when this runs, so the branches follow the image's selected flag rather than the box.
     */
    private void toggleCurrentSelection() {
        GalleryImage image = displayImages.get(viewPager.getCurrentItem());
        if (image.isSelected()) {
            // 取消选择图片
            if (showNumberCount) {
                countTextView.setEnabled(false);
                countTextView.setText("");
            } else {
                selectTextView.setEnabled(false);
            }
            image.setSelected(false);
            // Removing leaves a gap in the numbering: taking B out of [A=1, B=2, C=3] gives A=1,
            // C=3, and renumbering turns that into A=1, C=2.
            selectedImages.remove(image);
            renumberSelectedImages();
            refreshUi();
        } else {
            // 添加图片到选择列表
            if (selectedImages.size() < maxSelectionCount) {
                // A GIF has to pass a pixel-count limit and a file-length limit before it can be
                // chosen. A failing GIF only shows a toast.
                if (ImageUtil.isGif(image.getPath())) {
                    if (ImageUtil.getImageFilePixel(image.getPath()) > 202500) {
                        AppUtils.showToast(getString(R.string.common_gif_oversize));
                        return;
                    }
                    if (StorageUtil.getFileLength(image.getPath()) > 5242880) {
                        AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                        return;
                    }
                }
                image.setSelected(true);
                selectedImages.add(image);
                // The sort order is the list size after adding, so the new image takes the next
                // number, e.g. the third selected image gets 3.
                image.setSortOrder(selectedImages.size());
                if (showNumberCount) {
                    countTextView.setEnabled(true);
                    countTextView.setText(String.valueOf(image.getSortOrder()));
                } else {
                    selectTextView.setEnabled(true);
                }
                refreshUi();
            } else {
                showToast(getString(R.string.gallery_select_tips, maxSelectionCount));
                selectCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Records the activity result without closing the screen. On OK the image on screen gets the
     * same GIF limits as in toggleCurrentSelection. If nothing is selected and that image isn't
     * either, it is selected implicitly, so pressing Done on an unselected photo returns that one
     * photo. The OK Intent has no extras; the chosen images are held only in selectedImages and
     * the images' selected flags.
     */
    private void setResultAndFinish(boolean isOK) {
        if (isOK) {
            GalleryImage image = displayImages.get(viewPager.getCurrentItem());
            if (ImageUtil.isGif(image.getPath())) {
                if (ImageUtil.getImageFilePixel(image.getPath()) > 202500) {
                    AppUtils.showToast(getString(R.string.common_gif_oversize));
                    return;
                }
                if (StorageUtil.getFileLength(image.getPath()) > 5242880) {
                    AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                    return;
                }
            }
            if (selectedImages.size() == 0 && !image.isSelected()) {
                image.setSelected(true);
                selectedImages.add(image);
            }
            setResult(Activity.RESULT_OK, new Intent());
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return true;
    }

    private void refreshUi() {
        // The title is the 1-based position over the filtered count, e.g. currentIndex 2 with 5
        // images shows 3/5.
        getHeader().getTitleTextView().setText((currentIndex + 1) + "/" + displayImages.size());
        int totalSelected = selectedImages.size();
        // The image comes from the pager's current item while the title uses currentIndex;
        // onPageSelected keeps the two equal.
        GalleryImage image = displayImages.get(viewPager.getCurrentItem());
        selectCheckBox.setChecked(image.isSelected());
        if (showNumberCount) {
            countTextView.setVisibility(View.VISIBLE);
            selectTextView.setVisibility(View.INVISIBLE);
        } else {
            selectTextView.setVisibility(View.VISIBLE);
            countTextView.setVisibility(View.INVISIBLE);
        }
        if (image.isSelected()) {
            if (showNumberCount) {
                countTextView.setEnabled(true);
                countTextView.setText(String.valueOf(image.getSortOrder()));
            } else {
                selectTextView.setEnabled(true);
            }
        } else {
            if (showNumberCount) {
                countTextView.setEnabled(false);
                countTextView.setText("");
            } else {
                selectTextView.setEnabled(false);
            }
        }
        // The Done button shows the selected count, e.g. three selected images give the
        // gallery_selected text followed by (3).
        if (totalSelected > 0) {
            getHeader().getRightTextButton().setText(getString(R.string.gallery_selected) + "(" + totalSelected + ")");
        } else {
            getHeader().getRightTextButton().setText(getString(R.string.gallery_selected));
        }
        // Single-pick mode without numbering. It runs last, so it overrides the visibility and
        // button text set above, hiding every selection control and labelling the button as send.
        if (!showNumberCount && maxSelectionCount == 1) {
            selectCheckBox.setVisibility(View.GONE);
            selectTextView.setVisibility(View.GONE);
            countTextView.setVisibility(View.GONE);
            getHeader().getRightTextButton().setText(R.string.common_send);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // currentIndex has to follow the pager because refreshUi builds the title from it.
        currentIndex = arg0;
        refreshUi();
    }

    /**
     * 重新刷新选择的图片序号
     */
    private void renumberSelectedImages() {
        int size = selectedImages.size();
        for (int i = 0; i < size; i++) {
            GalleryImage image = selectedImages.get(i);
            // Numbers follow list order starting at 1, so the order of selection survives
            // removals.
            image.setSortOrder(1 + i);
        }
    }
}
