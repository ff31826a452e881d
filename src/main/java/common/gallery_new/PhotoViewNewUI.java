/*
 * Full-screen preview where the user swipes through pictures and videos, marks them for selection
 * and opens the picture or video editor. Extras read in onPreInitView set limits and modes.
 * onInitData builds allItems from GalleryManager, derives displayItems for the pager and
 * selectedItems for the thumbnail strip, and then updateState syncs the header, select badge and
 * bottom buttons with the current page. Page swipes, thumbnail taps and editor results feed back
 * through applyEditedPath and updateState. confirmSelection decides the result returned to the
 * caller, and for a single video outside multi-select it returns the path, possibly after
 * compressing on a background thread.
 */
package common.gallery_new;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import chatroom.common.util.TimeFormatter;

import com.velmeria.videoeditor.clip.FileClipper;

import common.gallery_new.adapter.GalleryAdapter;
import common.gallery_new.adapter.NewPhotoPictureAdapter;
import common.gallery_new.loader.GalleryManager;
import common.gallery_new.model.GalleryImage;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import moment.data.MomentMediaUtils;
import moment.video.VideoSessionManager;

import profile.AlbumPictureViewPager;

/**
 * 放大图片界面
 */
public class PhotoViewNewUI extends BaseActivity implements View.OnClickListener,
        NewPhotoPictureAdapter.OnPictureClickListener, GalleryAdapter.OnItemClickListener {

    private AlbumPictureViewPager      pictureViewPager;                     // 轮播ViewPager

    private RecyclerView               thumbRecycler;

    private GalleryAdapter             thumbAdapter;                         // 已选图片列表适配器

    private NewPhotoPictureAdapter     pictureAdapter;                       // 轮播适配器

    private LinearLayoutManager        bottomLayoutManager;                  // 底部空间布局管理器

    private Button                     editButton;                           // 编辑按钮

    private Button                     videoEditButton;                      // 视频编辑裁剪

    private TextView                   selectText;                           // 选中按钮
    private TextView                   videoEditText;                        // 视频裁剪提示

    private LinearLayout               bottomControl;                        // 底部布局

    private List<GalleryImage>         allItems;                             // 所有的图片

    private List<GalleryImage>         displayItems;                         // 显示的图片(可能去掉了视频)
    private List<GalleryImage>         selectedItems;                        // 已选的图片

    /**
     * Pager position to open at; loadDisplayItems remaps it when videos are filtered out, and it
     * is updated on every page change.
     */
    private int                        imageIndex;                           // 点击的图片索引

    private int                        folderIndex;                          // 当前显示文件夹索引
    /**
     * Path of the item opened, used to find its position among filtered items and to highlight its
     * thumbnail.
     */
    private String                     filePath;                             // 当前显示图片路径

    /**
     * Only the value 3 is tested here, to decide whether videos stay in displayItems.
     */
    private int                        fileType;                             // 当前显示文件Type

    private int                        maxSelection;                         // 最大可选图片数

    /**
     * Video duration bounds compared against getDateModified; the defaults give no upper bound and
     * a lower bound of 0.
     */
    private int                        maxDuration;

    private int                        minDuration;

    /**
     * Item most recently deselected by applyEditedPath; the select branch there returns early for
     * this same item.
     */
    private GalleryImage               lastSelected = null;

    private boolean                    supportVideo;

    private boolean                    videoNeedEdit;

    private boolean                    compressVideo;

    private boolean                    previewMode;

    private boolean                    multiSelectVideo;

    private String                     rightButtonText;

    /**
     * Item handed to an editor by openEditor, read back in onActivityResult to store the edited
     * path.
     */
    private GalleryImage               currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_photo_view);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        Intent intent = getIntent();
        // Missing index extras default to -1, and onInitData looks up a folder only when
        // FolderIndex is not -1.
        folderIndex = intent.getIntExtra("FolderIndex", -1);
        imageIndex = intent.getIntExtra("ImageIndex", -1);
        filePath = intent.getStringExtra("FilePath");
        fileType = intent.getIntExtra("FileType", 1);
        maxSelection = intent.getIntExtra("PhotoPickerUI_Max_Selection_Count", 9);
        supportVideo = intent.getBooleanExtra("support_video", false);
        videoNeedEdit = intent.getBooleanExtra("video_need_edit", true);
        compressVideo = intent.getBooleanExtra("is_compress_video", false);
        multiSelectVideo = getIntent().getBooleanExtra("support_multi_select_video_picture", false);
        previewMode = intent.getBooleanExtra("IsPreviewMode", false);
        rightButtonText = intent.getStringExtra("top_right_btn_text");
        // With neither extra given, any duration from 0 up to Integer.MAX_VALUE passes the checks.
        maxDuration = intent.getIntExtra("multi_video_Maximum_support_duration", Integer.MAX_VALUE);
        minDuration = intent.getIntExtra("multi_video_Minimum_support_duration", 0);
        // Empty or missing button text falls back to the string resource.
        if (TextUtils.isEmpty(rightButtonText)) {
            rightButtonText = getString(R.string.gallery_selected);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        setupViews();
    }

    private void setupViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getHeaderLayout().setBackgroundResource(R.color.white);
        getHeader().getLeftImage().setImageResource(R.drawable.common_header_back_icon);
        getHeader().getRightText().setText(rightButtonText);
        getHeader().getRightText().setTextSize(14);
        getHeader().getRightText().setBackgroundResource(R.drawable.photo_picker_selector);
        getHeader().getRightText().setTextColor(getResources().getColorStateList(R.color.white));
        // Fixed 75 x 28 dp button with a 12 dp right margin, aligned right and centred vertically
        // in the header.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewHelper.dp2px(this, 75f), ViewHelper.dp2px(this, 28f));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ViewHelper.dp2px(this, 12f);
        getHeader().getRightText().setLayoutParams(params);
        getHeader().getRightText().setGravity(Gravity.CENTER);
        getHeader().getRightText().setSingleLine();
        getHeader().getRightText().setPadding(0, 0, 0, 0);
        getHeader().getTitleText().setTextColor(Color.BLACK);

        pictureViewPager = (AlbumPictureViewPager)findViewById(R.id.picture_view_pager_large);
        thumbRecycler = (RecyclerView)findViewById(R.id.picture_view_bottom_control_recyclerview);
        editButton = (Button)findViewById(R.id.picture_view_bottom_control_edit_btn);
        selectText = (TextView)findViewById(R.id.picture_view_bottom_control_select_text);
        bottomControl = (LinearLayout)findViewById(R.id.picture_view_bottom_control);
        videoEditText = (TextView)findViewById(R.id.picture_view_bottom_control_video_edit_text);
        videoEditButton = (Button)findViewById(R.id.picture_view_bottom_control_video_edit_btn);
        editButton.setOnClickListener(this);
        selectText.setOnClickListener(this);

        bottomLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbRecycler.setLayoutManager(bottomLayoutManager);
        thumbRecycler.setHasFixedSize(true);
        // Turning off change animations makes item-change updates redraw thumbnails without a
        // cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) thumbRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        // Page changes drive updateState and the thumbnail highlight through PageChangeListener.
        pictureViewPager.addOnPageChangeListener(new PageChangeListener());

        videoEditButton.setOnClickListener(this);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // A single-pick picker with video support and preview mode both use the global image list.
        // Otherwise the chosen folder's list is used, and with FolderIndex -1 allItems stays null.
        if (maxSelection == 1 && supportVideo) {
            allItems = GalleryManager.getInstance().getImages();
        } else if (previewMode) {
            allItems = GalleryManager.getInstance().getImages();
        } else {
            if (folderIndex != -1) {
                allItems = GalleryManager.getInstance().getFolder(folderIndex).getImages();
            }
        }

        // Selected items must be loaded before the thumbnail adapter and indexOfSelected use them.
        // loadDisplayItems must run before setCurrentItem because it may remap imageIndex.
        loadSelectedItems();

        loadDisplayItems(supportVideo);

        thumbAdapter = new GalleryAdapter(this, selectedItems, indexOfSelected(filePath));
        thumbAdapter.setOnItemClickListener(this);
        thumbRecycler.setAdapter(thumbAdapter);

        pictureAdapter = new NewPhotoPictureAdapter(this, displayItems);
        pictureAdapter.setOnPictureClickListener(this);
        pictureViewPager.setAdapter(pictureAdapter);
        pictureViewPager.setCurrentItem(imageIndex);

        updateState();
    }

    private void loadDisplayItems(boolean supportVideo) {

        // With no source list, displayItems stays unset and updateState skips its per-page work.
        if (allItems == null) {
            return;
        }

        // Because && binds tighter than ||, every item is kept when supportVideo and
        // multiSelectVideo are both on, when a video was opened without multi-select, in preview
        // mode, or for single selection; otherwise type 3 items are dropped.
        displayItems = new ArrayList<>();
        // 类型 3 为视频
        if (supportVideo && multiSelectVideo ||
                fileType == 3 && supportVideo && !multiSelectVideo || previewMode ||
                maxSelection == 1) {//预览模式下显示所有图片
            displayItems.addAll(allItems);
        } else {
            // Example: allItems [picture A, video B, picture C] opened on C at index 2 gives
            // displayItems [A, C] and imageIndex 1.
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).getType() != 3) {
                    displayItems.add(allItems.get(i));
                    if (filePath != null && allItems.get(i).getPath().equals(filePath)) {
                        imageIndex = displayItems.size() - 1;
                    }
                }
            }
        }
    }

    /**
     * 加载已选择图片
     */
    private void loadSelectedItems() {
        selectedItems = GalleryManager.getInstance().getImages();
    }

    @Override
    public void onClick(View v) {
        // Both edit buttons share openEditor, which picks the editor by the current item's type.
        switch (v.getId()) {
            case R.id.picture_view_bottom_control_edit_btn:
            case R.id.picture_view_bottom_control_video_edit_btn: {
                openEditor();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 打开视频编辑器或者图片编辑器
     */
    private void openEditor() {
        // Reads displayItems at the pager position, so the pager adapter and displayItems must
        // stay in step.
        currentItem = displayItems.get(pictureViewPager.getCurrentItem());
        if (currentItem == null || TextUtils.isEmpty(currentItem.getPath())) {
            return;
        }
        // Type 1 goes to the picture editor with request code 8888. Type 3 goes to the video
        // editor with 6666, but only if FileClipper can decode it. Other types open nothing.
        if (currentItem.getType() == 1) {
            Intent intent = new Intent(PhotoViewNewUI.this, PictureEditUI.class);
            intent.putExtra("srcPath", currentItem.getPath());
            intent.putExtra("edit_index", pictureViewPager.getCurrentItem());
            startActivityForResult(intent, 8888);
        } else if (currentItem.getType() == 3) {
            if (!FileClipper.canDecode(currentItem.getPath())) {
                showToast(R.string.moment_edit_video_not_support);
                return;
            }
            Intent intent = new Intent(PhotoViewNewUI.this, VideoEditUI.class);
            intent.putExtra("srcPath", currentItem.getPath());
            // The value from getDateModified is sent as the duration extra.
            intent.putExtra("duration", currentItem.getDateModified());
            startActivityForResult(intent, 6666);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8888:
                // The edited path replaces currentItem's path. A single pick is confirmed and
                // finishes at once, while in multi-pick an unselected item is then selected
                // through applyEditedPath.
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("dstPath");
                    if (!TextUtils.isEmpty(path)) {
                        currentItem.setPath(data.getStringExtra("dstPath"));
                        if (maxSelection == 1) {
                            if (confirmSelection(true)) {
                                this.finish();
                            }
                        } else {
                            if (!currentItem.isSelected()) {
                                applyEditedPath(path);
                            }
                            if (thumbAdapter != null)
                                thumbAdapter.notifyDataSetChanged();
                            pictureAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 6666:
                // The video editor's result is forwarded unchanged with result code 2, the same
                // code returnPath uses.
                if (resultCode == RESULT_OK && data != null) {
                    setResult(2, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 轮播图滑动监听
     *
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Order matters: the video session is released before updateState reads the new page.
            // The thumbnail highlight follows and is set to -1 when the page's item is not
            // selected.
            imageIndex = position;
            releaseVideoSession();
            updateState();
            refreshSelection(indexOfSelected(displayItems.get(position).getPath()));
        }
    }

    @Override
    public void onPictureClick() {
        // For a video with editing turned off, the bottom bar is only hidden; otherwise a tap
        // toggles the header and the bottom bar together.
        if (displayItems.get(pictureViewPager.getCurrentItem()).getType() == 3 && !videoNeedEdit) {
            bottomControl.setVisibility(View.GONE);
        } else {
            if (bottomControl.isShown()) {
                bottomControl.setVisibility(View.GONE);
                getHeader().getHeaderLayout().setVisibility(View.GONE);
            } else {
                bottomControl.setVisibility(View.VISIBLE);
                getHeader().getHeaderLayout().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 已选图片列表点击事件
     *
     */
    @Override
    public void onItemClick(GalleryImage galleryImage) {
        // An unmatched path maps to 0, so the pager falls back to the first page.
        int index = indexOfDisplayed(galleryImage.getPath());
        if (pictureViewPager != null) {
            pictureViewPager.setCurrentItem(index);
        }
    }

    /**
     * 显示图片中index
     *
     * @return 图片所在数组index
     */
    private int indexOfDisplayed(String filePath) {
        // Returns 0, not -1, when nothing matches or the list is null or empty.
        if (filePath != null && displayItems != null && displayItems.size() > 0) {
            for (int i = 0; i < displayItems.size(); i++) {
                if (filePath.equals(displayItems.get(i).getPath())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Unlike indexOfDisplayed, this returns -1 for a path that is not selected, and
     * refreshSelection passes it to the adapter without scrolling.
     */
    private int indexOfSelected(String filePath) {
        if (filePath != null && selectedItems != null && selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (filePath.equals(selectedItems.get(i).getPath())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void refreshSelection(int position) {
        if (thumbAdapter != null) {
            thumbAdapter.setSelectedPosition(position);
        }
        // Negative positions only update the adapter, because scrolling needs a real position.
        if (thumbRecycler != null && thumbAdapter != null && position >= 0) {
            ensureThumbVisible(position);
        }
    }

    private void ensureThumbVisible(int position) {
        // The first and last laid-out children bound the visible range. With thumbnails 2 to 6 on
        // screen, position 8 or 1 triggers a smooth scroll and 4 does not.
        int start = thumbRecycler.getChildLayoutPosition(thumbRecycler.getChildAt(0));
        int end = thumbRecycler.getChildLayoutPosition(thumbRecycler.getChildAt(thumbRecycler.getChildCount() - 1));
        if (position < start) {
            thumbRecycler.smoothScrollToPosition(position);
        } else if (position > end) {
            thumbRecycler.smoothScrollToPosition(position);
        }
    }

    /**
     * Toggles selection of the item at the current pager position; the path argument is written
     * back only in the preview-mode deselect branch.
     */
    private void applyEditedPath(String path) {
        int currentIndex = pictureViewPager.getCurrentItem();
        GalleryImage galleryImage = displayItems.get(currentIndex);
        if (galleryImage.isSelected()) {
            // 取消选中
            lastSelected = galleryImage;
            galleryImage.setSelected(false);
            selectedItems.remove(galleryImage);
            if (previewMode) {// 图片内预览功能
                // In preview mode, deselecting the last selected item closes the screen. Otherwise
                // the pager adapter is rebuilt over displayItems and repositioned, stepping back
                // one page when index is past the end.
                if (selectedItems.size() == 0) {
                    finish();
                    return;
                } else {
                    int index = indexInDisplay(galleryImage);
                    if (path != null) {
                        galleryImage.setPath(path);
                        selectedItems.get(index).setPath(path);
                    }
                    if (path != null)
                        displayItems.get(index).setPath(path);
                    pictureAdapter = new NewPhotoPictureAdapter(this, displayItems);
                    pictureAdapter.setOnPictureClickListener(this);
                    pictureViewPager.setAdapter(pictureAdapter);
                    if (index < displayItems.size()) {
                        pictureViewPager.setCurrentItem(index);
                    } else {
                        pictureViewPager.setCurrentItem(index - 1);
                    }
                    if (displayItems.size() == 1 && thumbAdapter != null) {
                        thumbAdapter.setSelectedPosition(0);
                    }
                    if (thumbAdapter != null)
                        thumbAdapter.notifyDataSetChanged();
                }
            } else {
                // Outside preview mode the thumbnail highlight is cleared.
                if (thumbAdapter != null) {
                    thumbAdapter.setSelectedPosition(-1);
                }
            }
            // Renumbering before updateState lets the badge show the new order.
            renumberSelected();
            updateState();
        } else {
            // A null lastSelected never matches, so this blocks only the item most recently
            // deselected here.
            if (lastSelected != null && lastSelected == galleryImage) {
                return;
            }
            // 选中
            if (selectedItems.size() < maxSelection) {
                // Checks run only while fewer than maxSelection items are chosen. GIFs must pass a
                // pixel-count check and a file-size check of 5 x 1024 x 1024 = 5,242,880 bytes.
                if (galleryImage.getType() == 2) { // GIF
                    if (ImageUtil.getImageFilePixel(galleryImage.getPath()) > 202500) {
                        AppUtils.showToast(getString(R.string.common_gif_oversize));
                        return;
                    }
                    long length = StorageUtil.getFileLength(galleryImage.getPath());
                    if (length > 5 * 1024 * 1024) {
                        AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                        return;
                    }
                } else if (galleryImage.getType() == 3) {
                    // Videos must fall within minDuration and maxDuration and be decodable; the
                    // limits are divided by 1000 before they are formatted into the toast.
                    if (galleryImage.getDateModified() > maxDuration) {
                        showToast(getString(R.string.movie_gallery_select_over_duration_tips, TimeFormatter.formatChineseDuration(maxDuration / 1000)));
                        return;
                    }
                    if (galleryImage.getDateModified() < minDuration) {
                        showToast(getString(R.string.movie_gallery_select_below_duration_tips, TimeFormatter.formatChineseDuration(minDuration / 1000)));
                        return;
                    }
                    if (!FileClipper.canDecode(galleryImage.getPath())) {
                        showToast(getString(R.string.moment_edit_video_not_support));
                        return;
                    }
                }
                // The sort order is the new list size: with two items already selected, this one
                // gets 3 and thumbnail index 2 is highlighted.
                galleryImage.setSelected(true);
                selectedItems.add(galleryImage);
                thumbRecycler.setVisibility(View.VISIBLE);
                int order = selectedItems.size();
                galleryImage.setSortOrder(order);
                refreshSelection(selectedItems.size() - 1);
                updateState();
            } else {
                showToast(getString(R.string.gallery_select_tips, maxSelection));
            }
        }
    }

    /**
     * 更新状态
     *
     */
    private void updateState() {
        // The right button is re-enabled first, then disabled below for videos that cannot be
        // confirmed as they stand.
        getHeader().getRightText().setEnabled(true);
        // The strip is hidden when nothing is selected or in single selection; in this class only
        // applyEditedPath makes it visible again.
        if (selectedItems == null || selectedItems.size() == 0 || maxSelection == 1) {
            thumbRecycler.setVisibility(View.GONE);
        }
        int size = selectedItems != null ? selectedItems.size() : 0;

        if (displayItems != null) {
            // Reads the pager's current position, so the pager adapter must already be set.
            GalleryImage currentImage = displayItems.get(pictureViewPager.getCurrentItem());

            setSelectText(currentImage.isSelected(), String.valueOf(currentImage.getSortOrder()));
            // 视频显示裁剪和过长的视频提示信息
            if (currentImage.getType() == 3) {
                // Above 60 x 1000 = 60,000, a video outside multi-select that needs editing
                // disables confirm and shows the trim controls. In multi-select, durations outside
                // the bounds disable confirm instead.
                if (currentImage.getDateModified() > 60 * 1000 && !multiSelectVideo && videoNeedEdit) {
                    getHeader().getRightText().setEnabled(false);
                    updateBottomControls(true);
                } else {
                    if (!multiSelectVideo) {
                        updateBottomControls(false);
                    } else {
                        if (currentImage.getDateModified() > maxDuration || currentImage.getDateModified() < minDuration) {
                            getHeader().getRightText().setEnabled(false);
                        }
                        updateBottomControls(false);
                    }
                }
            } else if (currentImage.getType() == 2) {
                updateBottomForPhoto(true);
            } else {
                updateBottomForPhoto(false);
            }

        }
        // Example: with rightButtonText "OK" and three items selected, the button reads OK(3).
        if (size > 0) {
            getHeader().getRightText().setText(rightButtonText + "(" + size + ")");
        } else {
            getHeader().getRightText().setText(rightButtonText);
        }
        // Runs after updateBottomControls and updateBottomForPhoto, so single selection always
        // hides the badge and drops the count.
        if (maxSelection == 1) {
            selectText.setVisibility(View.GONE);
            getHeader().getRightText().setText(rightButtonText);
        }
    }

    /**
     * 已选择列表更新排序
     *
     */
    private void renumberSelected() {
        // Example: orders 1, 2, 3 with the second item removed become 1, 2.
        int i = 0, len = selectedItems.size();
        while (i < len) {
            selectedItems.get(i).setSortOrder(i + 1);
            i++;
        }
    }

    private void setSelectText(boolean selected, String text) {
        selectText.setSelected(selected);
        // The badge shows the sort order only while the item is selected; otherwise it is blank.
        if (selected) {
            selectText.setText(String.valueOf(text));
        } else {
            selectText.setText("");
        }
    }

    /**
     * Matches by object identity, not by path, and returns 0 when the item is absent.
     */
    private int indexInDisplay(GalleryImage image) {
        for (int i = 0; i < displayItems.size(); i++) {
            if (image == displayItems.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 提交已选图片
     *
     */
    private boolean confirmSelection(boolean validate) {
        // Returns true when the caller may finish. False means a check failed or a video path is
        // being returned on its own. With validate false, it only sets RESULT_CANCELED.
        if (validate) {
            GalleryImage currentImage = displayItems.get(pictureViewPager.getCurrentItem());

            // 单图选择时，先清空结果集
            if (maxSelection == 1 && currentImage.getType() != 3) {
                // Videos are exempt from this clearing, so a single-pick video keeps the existing
                // selection.
                selectedItems.clear();
            }

            if (selectedItems.size() == 0) { // 未选择,但下面需要setResult
                // The current item is added only after the same GIF checks that applyEditedPath
                // uses.
                if (!currentImage.isSelected()) {
                    if (currentImage.getType() == 2) {
                        if (ImageUtil.getImageFilePixel(currentImage.getPath()) > 202500) {
                            AppUtils.showToast(getString(R.string.common_gif_oversize));
                            return false;
                        }
                        long length = StorageUtil.getFileLength(currentImage.getPath());
                        if (length > 5 * 1024 * 1024) {
                            AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                            return false;
                        }
                    }
                    currentImage.setSelected(true);
                    selectedItems.add(currentImage);
                }
            } else if (selectedItems.size() == 1) { // 视频裁剪一分钟
                // A lone video over one minute is rejected when trimming is required. Otherwise,
                // outside multi-select, its path is returned directly or after compression.
                GalleryImage item = selectedItems.get(0);
                if (item.getType() == 3) {
                    if (item.getDateModified() > 60 * 1000 && !multiSelectVideo && videoNeedEdit) {
                        AppUtils.showToast(getString(R.string.moment_edit_video_duration_exceed));
                        return false;
                    }
                    if (!multiSelectVideo) {
                        final String dstPath = item.getPath();
                        if (compressVideo) {
                            final String path = MomentMediaUtils.newVideoFilePath();
                            showWaitingDialog(getString(R.string.moment_edit_video_isloading), 0);
                            // Compression blocks, so it runs on Dispatcher's common thread and
                            // reports back through runOnUiThread.
                            Dispatcher.runOnCommonThread(() -> compressAndFinish(dstPath, path));
                        } else {
                            finishWithPath(dstPath);
                        }

                        // 等待压缩，不setResult
                        return false;
                    }
                }

            }

            // The intent carries no data; selectedItems is the list from
            // GalleryManager.getImages(), changed in place.
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }

        return true;
    }

    private void compressAndFinish(String dstPath, String path) {

        // Runs off the main thread, so each UI step goes through runOnUiThread, and the waiting
        // dialog is dismissed before either outcome.
        int ret = FileClipper.transcodeFile(dstPath, path);

        hideWaitingDialog();

        // 0 时使用转码后的文件，5 时直接复制原文件
        if (ret == 0) {
            finishWithPath(path);
        } else if (ret == 5) {
            // If the copy fails, an error toast is posted and the screen stays open.
            if (StorageUtil.copy(dstPath, path)) {
                finishWithPath(path);
            } else {
                postCompressError();
            }
        } else {
            postCompressError();
        }
    }

    private void finishWithPath(final String dstPath) {
        // Posts to the UI thread so it can be called from both the compression thread and the main
        // thread.
        runOnUiThread(() -> this.returnPath(dstPath));
    }

    /**
     * Returns the path under dstPath with result code 2, matching the video editor's forwarded
     * result.
     */
    private void returnPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("dstPath", path);
        setResult(2, intent);
        finish();
    }

    private void hideWaitingDialog() {
        runOnUiThread(this::dismissWaitingDialog);
    }

    private void postCompressError() {
        runOnUiThread(this::showCompressError);
    }

    private void showCompressError() {
        AppUtils.showToast(getString(R.string.moment_compress_video_error));
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Finishes only on true; the video path finishes later through returnPath.
        if (confirmSelection(true)) {
            VideoSessionManager.getInstance().release();
            finish();
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        // Sets RESULT_CANCELED before leaving, while the back key goes straight to exitPreview
        // without setting a result.
        confirmSelection(false);
        exitPreview();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the base class never handles it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitPreview();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void exitPreview() {
        VideoSessionManager videoSessionManager = VideoSessionManager.getInstance();
        videoSessionManager.release();
        finish();
    }

    private void updateBottomControls(boolean needTrim) {
        // With editing off the bar is hidden. With editing on, a video outside multi-select shows
        // either the trim text and button (needTrim) or the edit button, and multi-select shows
        // neither.
        if (videoNeedEdit) {
            bottomControl.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            videoEditText.setVisibility(View.GONE);
            videoEditButton.setVisibility(View.GONE);
            if (!multiSelectVideo) {
                if (needTrim) {
                    videoEditText.setVisibility(View.VISIBLE);
                    videoEditButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            }
            // The select badge appears only when more than one item can be picked.
            if (maxSelection > 1) {
                selectText.setVisibility(View.VISIBLE);
            } else {
                selectText.setVisibility(View.GONE);
            }
        } else {
            bottomControl.setVisibility(View.GONE);
        }
    }

    private void updateBottomForPhoto(boolean isGif) {
        videoEditText.setVisibility(View.GONE);
        videoEditButton.setVisibility(View.GONE);
        // GIFs get no edit button; the badge shown here is hidden afterwards by updateState for
        // single selection.
        if (isGif) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        selectText.setVisibility(View.VISIBLE);
    }

    private void releaseVideoSession(){
        // Swiping releases playback only in multi-select video mode with a limit above 1.
        if (supportVideo && multiSelectVideo && maxSelection > 1){
            VideoSessionManager.getInstance().release();
        }
    }

}
