/*
 * Lets the user pick videos from the device gallery and returns their paths and durations to the
 * caller. initData reads the caller's extras and starts an asynchronous scan. onScanFinished then
 * puts the "ALL" folder first and sends message 40200029, and the handler for that message refills
 * the grid and the folder popup. onPhotoChecked applies the selection rules: the video must
 * decode, fall within the duration bounds and fit under maxCount. Tapping a grid item instead
 * opens PhotoViewNewUI with request code 21001. setResultData packs the picks, or the caller's
 * initial paths on exit, into the result intent.
 */
package chatroom.movie.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.util.TimeFormatter;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.velmeria.videoeditor.clip.FileClipper;

import common.config2.ConfigKey;
import common.gallery_new.PhotoLoader;
import common.gallery_new.PhotoViewNewUI;
import common.gallery_new.adapter.GalleryPopupWindow;
import common.gallery_new.adapter.PhotoGridAdapter;
import common.gallery_new.loader.GalleryManager;
import common.gallery_new.model.FolderState;
import common.gallery_new.model.GalleryFolder;
import common.gallery_new.model.GalleryImage;
import common.header.StatusBarUtils;
import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册视频选择界面
 */
public class MoviePickerUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so the 500 ms window in isFastClick covers every instance of this screen.
     */
    private static long lastClickTime;
    private ImageView statusView;// 三角标
    private TextView completeButton, titleView, statusNameView, exitButton;
    private TextView previewButton;// 预览按钮
    private RelativeLayout headerLayout, previewLayout;
    private GridView gridView;
    private List<GalleryImage> selectedItems; // 选择的图片
    private List<GalleryImage> displayedItems; //当前显示的图片列表
    private List<GalleryFolder> folders;
    private GalleryFolder allFolder;
    private PhotoGridAdapter itemAdapter;
    private GalleryPopupWindow folderPopup;//文件夹的弹出窗口
    private int maxCount;// 可选图片数量
    private List<String> initialPaths;
    private boolean showSelectionCount;
    private boolean supportGif;
    private boolean supportVideo;
    private int folderIndex;
    private Context context;
    /**
     * Reloaded from config each time initAdapter runs; 300 seconds is the fallback.
     */
    private int maxDuration = 5 * 60;// 最大时长（秒）
    /**
     * Lower bound in seconds; clips below 3000 ms are refused in onPhotoChecked.
     */
    private int minDuration = 3;// n秒
    /**
     * Both codes are registered in initData; 40200029 is sent by onScanFinished and handled in
     * handleMessage.
     */
    private int[] messageWhats = {40200005, 40200029};

    @Override
    protected boolean handleMessage(Message message) {
        // Refills the existing adapters in place, showing the "ALL" folder's items and the full
        // folder list prepared by onScanFinished.
        if (message.what == 40200029) {
            itemAdapter.getItems().clear();
            itemAdapter.getItems().addAll(allFolder.getImages());
            itemAdapter.notifyDataSetChanged();
            folderPopup.getFolderAdapter().getItems().clear();
            folderPopup.getFolderAdapter().getItems().addAll(folders);
            folderPopup.getFolderAdapter().notifyDataSetChanged();
            updateCompleteButton();
        }
        // Returns false for every message, including the one handled here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gallery_folder_new);

        // Without storage the screen closes as cancelled before any view or data setup runs.
        if (!StorageUtil.hasSDCard()) {
            AppUtils.showToast(R.string.no_sdcard);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Order matters: initData uses views found by initViews, and bindListeners attaches
        // listeners to those views.
        initViews();
        initData();
        bindListeners();
    }

    private void createFolderPopup() {
        // The popup gets a copy of folders, which is still empty when initData calls this, so the
        // popup's items are filled later by the 40200029 handler.
        folderPopup = new GalleryPopupWindow(this, new ArrayList<>(folders));
        folderPopup.setOnDismissListener(this::resetArrow);
        folderPopup.setOnFolderSelectedListener(this::onFolderSelected);
    }

    /**
     * 重置文件夹弹出框三角
     */
    private void resetArrow() {
        statusView.setRotation(0);
    }

    /**
     * 选中文件夹后的回调
     *
     * @param folder 文件夹
     * @param index  文件夹列表index
     */
    private void onFolderSelected(GalleryFolder folder, int index) {
        // Passed to the viewer as FolderIndex in onItemClick.
        folderIndex = index;
        displayedItems = folder.getImages();
        titleView.setText(folder.getPath());
        // Builds a fresh adapter over the chosen folder's items, passing the same selectedItems
        // list.
        initAdapter();
        folderPopup.dismiss();
    }

    private void initViews() {
        StatusBarUtils.applyStatusBarPaddingSdk23((FrameLayout) findViewById(R.id.v5_common_header));
        headerLayout = (RelativeLayout) findViewById(R.id.photo_picker_header);
        exitButton = (TextView) findViewById(R.id.photo_picker_exit_btn);
        completeButton = (TextView) findViewById(R.id.photo_picker_complete);
        titleView = (TextView) findViewById(R.id.photo_picker_name);// 中间按钮
        statusNameView = (TextView) findViewById(R.id.photo_picker_status_name);
        statusView = (ImageView) findViewById(R.id.photo_picker_status_view);
        previewButton = (TextView) findViewById(R.id.gallery_preview);
        previewLayout = (RelativeLayout) findViewById(R.id.gallery_preview_layout);
        gridView = (GridView) findViewById(R.id.gallery_folder_container);
        previewButton.setOnClickListener(this);

        // Hides the folder-name label and arrow and centres the title vertically with no top
        // margin.
        titleView.setText(R.string.pick_movie_title);
        statusNameView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayoutParams.topMargin = 0;
        titleView.setLayoutParams(titleLayoutParams);
    }

    private void initData() {
        context = this;
        // Defaults to 9 items when the extra is absent.
        maxCount = this.getIntent().getExtras().getInt("PhotoPickerUI_Max_Selection_Count", 9);
        initialPaths = this.getIntent().getExtras().getStringArrayList("MoviePickerUI_Path_List");

        // A missing path list becomes empty, so the later size() and addAll calls have a list to
        // work on.
        if (initialPaths == null)
            initialPaths = new ArrayList<>(1);
        showSelectionCount = this.getIntent().getExtras().getBoolean("PhotoPickerUI_Is_Show_Selection_Count");
        showCrop = this.getIntent().getExtras().getBoolean("PhotoPickerUI_Is_Show_Selection_Crop", false);
        supportGif = this.getIntent().getExtras().getBoolean("support_gif", false);
        supportVideo = this.getIntent().getExtras().getBoolean("support_video", false);
        displayedItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        folders = new ArrayList<>();

        // Starts empty; the loader receives it together with folders.
        allFolder = new GalleryFolder("ALL", "视频");
        // Gives the GridView an adapter over an empty list before the scan completes.
        initAdapter();//显示全部图片
        createFolderPopup();//显示文件夹列表
        registerMessages(messageWhats);

        PhotoLoader loader = new PhotoLoader(
                AppUtils.getContext(),
                getSupportLoaderManager(),
                3, false,
                0,
                0,
                folders, allFolder);

        // Stays up until onScanFinished dismisses it, whether the scan succeeds or not.
        showWaitingDialog(null);
        loader.loadAllPhotos(0, this::onScanFinished);
    }

    /**
     * 扫描加载完
     */
    private void onScanFinished(FolderState state) {
        dismissWaitingDialog();
        // When the state is not enabled, no folder is added and no message is sent, so the grid
        // stays as initData left it.
        if (state.isEnabled()) {//扫描成功
            // Index 0 puts "ALL" at the head of the list the popup shows.
            folders.add(0, allFolder);
            displayedItems = allFolder.getImages();
            GalleryManager.getInstance().setFolders(folders);
            // The views are refreshed in handleMessage when this message arrives, not here.
            MessageProxy.sendEmptyMessage(40200029);
        }
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(this);
        exitButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    private void updateCompleteButton() {
        int selectCount = selectedItems.size();
        // With one allowed item and either crop mode or no count display, the complete button and
        // preview bar are hidden; e.g. maxCount 1 with showSelectionCount false hides both.
        if (maxCount == 1 && (showCrop || !showSelectionCount)) {
            completeButton.setVisibility(View.INVISIBLE);
            previewLayout.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.VISIBLE);
            if (selectCount == 0) {
                // With nothing picked, completing is allowed only when the caller passed initial
                // paths; e.g. one initial path enables the button, none disables it.
                completeButton.setEnabled(initialPaths.size() != 0);
                completeButton.setText(getString(R.string.gallery_selected));
                previewButton.setTextColor(ContextCompat.getColor(this, R.color.moment_like_text_color));
            } else {
                completeButton.setEnabled(true);
                // The label gets the count appended, e.g. two picks give the label followed by
                // "(2)".
                completeButton.setText(getString(R.string.gallery_selected) + "(" + selectCount + ")");
                previewButton.setTextColor(ContextCompat.getColor(this, R.color.common_text_color));
            }
        }
    }

    private void initAdapter() {
        // The config value takes priority; zero or a negative value falls back to 300 seconds.
        maxDuration = ConfigKey.getInt(ConfigKey.MOVIE_PICKER_MAX_DURATION, 300);
        if (maxDuration <= 0) {
            maxDuration = 300;
        }
        // The grid gets a copy of displayedItems but the same selectedItems list.
        itemAdapter = new PhotoGridAdapter(
                this,
                new ArrayList<>(displayedItems),
                selectedItems,
                maxCount,
                showSelectionCount,
                showCrop,
                supportGif,
                false,
                true);// 初始化adapter
        itemAdapter.setOnSelectListener(this::onPhotoChecked);
        gridView.setAdapter(itemAdapter);
    }


    private void onPhotoChecked(CheckBox checkBox, GalleryImage photoItem) {
        AppLogger.v("Gallery", GalleryManager.getParentPath(photoItem) + "......" + photoItem.getPath());

        // Checks run in order: decodability, then the upper and lower duration bounds, then the
        // count limit. Each failure shows a toast and leaves the item unselected.
        if (!photoItem.isSelected()) { // If image is not selected

            // 无法解码的视频不支持
            if (!FileClipper.canDecode(photoItem.getPath())) {
                showToast(getString(R.string.moment_edit_video_not_support));
                return;
            }

            // getDateModified's value is compared as milliseconds. With maxDuration 300 the limit
            // is 300999, so 300.9 s passes and 301.0 s is refused.
            if (photoItem.getDateModified() > maxDuration * 1000 + 999) {
                showToast(getString(R.string.movie_gallery_select_over_duration_tips, TimeFormatter.formatChineseDuration(maxDuration)));
            } else if (photoItem.getDateModified() < minDuration * 1000) {
                showToast(getString(R.string.movie_gallery_select_below_duration_tips, TimeFormatter.formatChineseDuration(minDuration)));
            } else if (selectedItems.size() < maxCount) {
                photoItem.setSelected(true);
                selectedItems.add(photoItem);
                // The sort order is the 1-based position in selectedItems, e.g. the third pick
                // gets 3.
                photoItem.setSortOrder(selectedItems.size());
                updateCompleteButton();
            } else {
                showToast(getString(R.string.movie_gallery_select_tips, maxCount));
            }
        } else {
            photoItem.setSelected(false);
            selectedItems.remove(photoItem);
            // Closes the gap left by the removal so the orders stay 1 to n.
            renumberSelected();
            updateCompleteButton();
        }
        // Runs on every path, including refused picks, so the grid redraws from the items'
        // selected state.
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * 从新给当前选择的照片排序
     */
    private void renumberSelected() {
        // For example, removing the first of three picks turns orders 2 and 3 into 1 and 2.
        for (int i = 0, size = selectedItems.size(); i < size; i++) {
            selectedItems.get(i).setSortOrder(i + 1);
        }
    }

    /**
     * 设置返回结果
     *
     * @param result 是否返回已选择的视频
     */
    private void setResultData(boolean result) {
        ArrayList<String> list = new ArrayList<>(9);
        ArrayList<Integer> durations = new ArrayList<>(9);

        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        // True returns the picks, with durations in whole seconds truncated (4500 gives 4). False
        // returns the caller's initial paths with an empty duration list.
        if (result) {
            if (selectedItems.size() > 0) {
                for (GalleryImage photoItem : selectedItems) {
                    list.add(photoItem.getPath());
                    durations.add((int) (photoItem.getDateModified() / 1000));
                }
            }
        } else {
            if (initialPaths != null) {
                list.addAll(initialPaths);
            }
        }

        // An empty path list is reported as cancelled, e.g. completing with no picks or exiting
        // with no initial paths.
        if (list.size() == 0) {
            setResult(RESULT_CANCELED, intent);
        } else {
            bundle.putStringArrayList("MoviePickerUI_Path_List", list);
            bundle.putIntegerArrayList("MoviePickerUI_Duration_List", durations);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid and the button on each resume, such as when the viewer closes.
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        updateCompleteButton();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 21001 is the request code used by both viewer launches in this class.
        if (requestCode == 21001) {
            // Any result other than cancel returns the current selection and closes this screen.
            if (resultCode != RESULT_CANCELED) {
                setResultData(true);
                updateCompleteButton();
                itemAdapter.notifyDataSetChanged();
                this.finish();
            } else {
                updateCompleteButton();
                itemAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_preview:
                // Preview opens only when there is at least one pick, starting at the first.
                if (selectedItems != null && selectedItems.size() > 0) {
                    GalleryManager.getInstance().setImages(selectedItems);
                    Intent intent = new Intent(this, PhotoViewNewUI.class);
                    intent.putExtra("PhotoPickerUI_Max_Selection_Count", maxCount);
                    intent.putExtra("ImageIndex", 0);
                    intent.putExtra("IsShowNumberCount", showSelectionCount);
                    intent.putExtra("FilePath", selectedItems.get(0).getPath());
                    intent.putExtra("support_video", supportVideo);
                    intent.putExtra("support_multi_select_video_picture", true);
                    intent.putExtra("top_right_btn_text", "完成");
                    intent.putExtra("IsPreviewMode", true);
                    // Uses the same bounds as onPhotoChecked: 300 seconds gives 300999 ms as the
                    // maximum and 3 seconds gives 3000 ms as the minimum.
                    intent.putExtra("multi_video_Maximum_support_duration", maxDuration * 1000 + 999);
                    intent.putExtra("multi_video_Minimum_support_duration", minDuration * 1000);
                    intent.putExtra("IsPreviewMode", true);
                    startActivityForResult(intent, 21001);
                }
                break;

            case R.id.photo_picker_complete:// 完成按钮
                setResultData(true);
                this.finish();
                break;

            case R.id.photo_picker_name:
            case R.id.photo_picker_status_name:// 展示相册按钮
                // The folder list does not open while the "ALL" folder has no items.
                if (allFolder.getImageCount() == 0) return;// 点击失效
                if (!folderPopup.isShowing()) {// 如果folderPopup没有显示
                    folderPopup.showAsDropDown(headerLayout, 0, 0);
                    // The arrow stays rotated while the popup is open; resetArrow sets it back on
                    // dismiss.
                    statusView.setRotation(180);
                } else {
                    folderPopup.dismiss();// 则隐藏
                }
                break;

            case R.id.photo_picker_exit_btn:// 退出按钮
                // Exit returns the caller's initial paths, or a cancelled result when there are
                // none.
                setResultData(false);
                this.finish();
                break;

            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the exit button, and the key event is reported as not consumed after
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultData(false);
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //单选单图模式是否直接选中照片进行下一步操作
    private boolean showCrop;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Refused clicks leave the timestamp unchanged, so with clicks at 1000, 1300 and 1600 ms
        // the second is refused (300 ms after the first) and the third is accepted (600 ms after
        // the first).
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * item点击，用于预览照片
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isFastClick())
            return;
        GalleryImage item = itemAdapter.getItems().get(position);
        int tempMaxCount = maxCount;

        // In single-pick mode without crop, a tap replaces the selection with the tapped item
        // before the viewer opens.
        if (tempMaxCount == 1 && !showCrop) {
            selectedItems.clear();
            selectedItems.add(item);
            tempMaxCount = 1;
        }

        // The viewer reads the selection from GalleryManager, and ImageIndex is the position
        // within this adapter's item list.
        GalleryManager.getInstance().setImages(selectedItems);
        Intent intent = new Intent(this, PhotoViewNewUI.class);
        intent.putExtra("PhotoPickerUI_Max_Selection_Count", tempMaxCount);
        intent.putExtra("FolderIndex", folderIndex);
        intent.putExtra("ImageIndex", position);
        intent.putExtra("FilePath", item.getPath());
        intent.putExtra("FileType", item.getType());
        intent.putExtra("IsShowNumberCount", showSelectionCount);
        intent.putExtra("multi_video_Maximum_support_duration", maxDuration * 1000 + 999);
        intent.putExtra("multi_video_Minimum_support_duration", minDuration * 1000);
        intent.putExtra("support_video", supportVideo);
        intent.putExtra("support_multi_select_video_picture", true);
        intent.putExtra("top_right_btn_text", "完成");
        startActivityForResult(intent, 21001);
    }

}
