/*
 * Activity that lets the user pick gallery items loaded through PhotoLoader and returns their
 * paths to the caller. Depending on its intent options it collects several items with a running
 * count, crops a single image, or returns a single type-3 item under result code 2. On create it
 * reads those options, then runs an action sequence that loads the folder list, the first page of
 * all photos and, if supportVideo is set, the folder from loadVideoFolder. When that sequence
 * completes it posts message 40200029 so the grid and folder popup are filled on the UI thread.
 * More pages load as the grid nears its end, guarded by the loading flag and stopped once
 * currentPage becomes -1. Taps open the camera, the crop screen or PhotoViewNewUI, and
 * onActivityResult turns their results into this activity's own result before finishing.
 */
package common.gallery_new;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.crop.Crop;

import com.velmeria.videoeditor.clip.FileClipper;

import common.gallery_new.adapter.GalleryPopupWindow;
import common.gallery_new.adapter.PhotoGridAdapter;
import common.gallery_new.loader.GalleryManager;
import common.gallery_new.model.FolderState;
import common.gallery_new.model.GalleryFolder;
import common.gallery_new.model.GalleryImage;
import common.util.StoragePaths;
import common.ui.BaseActivity;
import common.ui.CameraUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerUI extends BaseActivity implements View.OnClickListener {

    /**
     * Window in milliseconds within which a second grid tap is ignored by isDoubleClick.
     */
    private final static long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Static, so the double-tap timing is shared by every instance of this activity and by any
     * other caller of isDoubleClick.
     */
    private static long lastClickTime = 0;

    /**
     * Message ids registered with registerMessages in initData; handleMessage acts on 40200029 and
     * 40200058.
     */
    private int[] messageIds = {
            40200005,
            40200029,
            40200058,
    };

    private RelativeLayout headerLayout;
    private TextView exitButton;
    private TextView completeButton;
    private TextView folderNameText;
    private TextView statusNameText;
    private TextView previewText;
    private ImageView statusArrowView;
    private GalleryPopupWindow folderPopup;
    private GridView photoGrid;
    /**
     * Items of the folder currently shown. It is appended to page by page and replaced when
     * another folder is chosen. setupPhotoAdapter copies it into a fresh adapter.
     */
    private List<GalleryImage> photoList;
    /**
     * Items the user has ticked, in tick order; each one's sortOrder is its 1-based place in this
     * list.
     */
    private List<GalleryImage> selectedPhotos;
    /**
     * Synthetic folder put at index 0 of folders once the first page of all photos arrives.
     * handleMessage copies its images into the grid.
     */
    private GalleryFolder allFolder;
    private PhotoGridAdapter photoAdapter;
    private PhotoLoader photoLoader;
    /**
     * Index into folders of the folder on screen; 0 (or below) means the all-photos folder.
     */
    private int folderIndex;
    /**
     * Page last requested from photoLoader; -1 is a sentinel that stops onScroll from asking for
     * more.
     */
    private int currentPage;

    /**
     * Limit on selectedPhotos. It defaults to 9 and is reduced by the number of paths the caller
     * already holds; see initData.
     */
    private int maxSelectionCount;
    private boolean showSelectionCount;
    private List<String> inputPathList;
    private RelativeLayout previewLayout;
    private boolean supportGif;
    private boolean supportVideo;
    private boolean videoNeedEdit;
    private boolean compressVideo;
    private boolean supportMultiSelectVideoPicture;
    private String topRightBtnText;

    /**
     * Static path of the last camera shot, set by generateCameraImagePath and read back when the
     * camera returns with request code 32765.
     */
    private static String cameraImagePath;

    private boolean showCrop = false;
    private boolean cropAsSquare;
    private Rect cropMaxSizeRect;
    private Rect cropAspectRect;
    private Uri cropOutputUri;
    private boolean sharingVideo;

    private Context context;

    private List<GalleryFolder> folders;

    /**
     * True while a page request is outstanding; loadNextPage returns early while it is set so
     * pages are not requested twice.
     */
    boolean loading;


    /**
     * Runs on messages posted through MessageProxy, so adapter changes made here happen on the
     * handler's thread rather than in loader callbacks.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40200029: {
                // arg1 0 comes from the first load, which fills the grid from allFolder and
                // refreshes the folder popup. arg1 1 comes from onPhotosLoaded, which has already
                // appended to the adapter items and only needs the notify below.
                if (msg.arg1 == 0) {
                    photoAdapter.getItems().clear();
                    photoAdapter.getItems().addAll(allFolder.getImages());

                    folderPopup.getFolderAdapter().getItems().clear();
                    folderPopup.getFolderAdapter().getItems().addAll(folders);
                    folderPopup.getFolderAdapter().notifyDataSetChanged();

                }
                photoAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
            break;
            // Posted after a folder switch; rebuilding the adapter makes it take a fresh copy of
            // photoList.
            case 40200058:
                setupPhotoAdapter();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gallery_folder_new);
        // Without external storage the picker cancels at once, before any view or loader is set
        // up.
        if (!StorageUtil.hasSDCard()) {
            AppUtils.showToast(R.string.no_sdcard);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Order matters: initData builds the adapter and popup that use views from initViews, and
        // setupListeners uses the grid and buttons found there.
        initViews();
        initData();
        setupListeners();
    }

    private void setupFolderPopup() {
        // The popup gets a copy of folders made while it is still empty. The real list is pushed
        // into its adapter later by handleMessage for message 40200029.
        folderPopup = new GalleryPopupWindow(this, new ArrayList<>(folders));
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                statusArrowView.setRotation(0);
            }
        });
        // Choosing the folder already shown just closes the popup. Any other choice resets paging
        // to page 0 and reloads the grid for that folder.
        folderPopup.setOnFolderSelectedListener((folder, folderIndex) -> {
            if (PhotoPickerUI.this.folderIndex == folderIndex) {
                folderPopup.dismiss();
                return;
            }
            PhotoPickerUI.this.folderIndex = folderIndex;
            folderNameText.setText(folder.getPath());
            currentPage = 0;

            PhotoLoader.LoadCallback loadCallback = state -> {

                // A selected state marks the last page, so further scroll-driven loads are
                // switched off for this folder.
                if (state.isSelected()) {
                    currentPage = -1; // stop loading next page
                }
                // The list is replaced, not appended, and the adapter is rebuilt through message
                // 40200058 because the old adapter still holds the previous folder's items.
                if (state.isEnabled()) {
                    photoList.clear();
                    photoList.addAll(state.getFolder().getImages());
                    MessageProxy.sendEmptyMessage(40200058);
                }


            };
            // Index 0 is the all-photos folder, which loads through loadAllPhotos rather than by
            // folder.
            if (PhotoPickerUI.this.folderIndex > 0) {
                photoLoader.loadFolderPhotos(folder, currentPage, loadCallback);
            } else {
                photoLoader.loadAllPhotos(currentPage, loadCallback);
            }
            folderPopup.dismiss();
        });
    }

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.photo_picker_header);
        exitButton = (TextView) findViewById(R.id.photo_picker_exit_btn);
        completeButton = (TextView) findViewById(R.id.photo_picker_complete);
        folderNameText = (TextView) findViewById(R.id.photo_picker_name);
        statusNameText = (TextView) findViewById(R.id.photo_picker_status_name);
        statusArrowView = (ImageView) findViewById(R.id.photo_picker_status_view);
        previewText = (TextView) findViewById(R.id.gallery_preview);
        previewLayout = (RelativeLayout) findViewById(R.id.gallery_preview_layout);
        folderNameText.setText("相机胶卷");
        statusNameText.setText("轻触这里更改");
        photoGrid = (GridView) findViewById(R.id.gallery_folder_container);
        previewText.setOnClickListener(this);
    }

    private void initData() {
        context=this;
        // getExtras() is called without a null check, so the launching intent must carry extras.
        maxSelectionCount = getIntent().getExtras().getInt("PhotoPickerUI_Max_Selection_Count", 9);
        inputPathList = getIntent().getExtras().getStringArrayList("PhotoPickerUI_Path_List");
        showSelectionCount = getIntent().getExtras().getBoolean("PhotoPickerUI_Is_Show_Selection_Count");
        showCrop = getIntent().getExtras().getBoolean("PhotoPickerUI_Is_Show_Selection_Crop", false);
        sharingVideo = getIntent().getExtras().getBoolean("is_sharing_video", false);
        supportGif = getIntent().getExtras().getBoolean("support_gif", false);
        supportVideo = getIntent().getExtras().getBoolean("support_video", false);
        videoNeedEdit = getIntent().getExtras().getBoolean("video_need_edit", false);
        compressVideo = getIntent().getExtras().getBoolean("is_compress_video", false);
        supportMultiSelectVideoPicture = getIntent().getExtras().getBoolean("support_multi_select_video_picture", false);
        topRightBtnText = getIntent().getExtras().getString("top_right_btn_text", PhotoPickerUI.this.getString(R.string.gallery_selected));
        if (showCrop) {
            cropOutputUri = getIntent().getExtras().getParcelable("PhotoPickerUI_crop_output_path");
            cropMaxSizeRect = getIntent().getExtras().getParcelable("PhotoPickerUI_crop_with_max_size");
            cropAsSquare = getIntent().getExtras().getBoolean("PhotoPickerUI_crop_as_square");
            // A square crop ignores any aspect extra, so the aspect rect is only read for
            // non-square crops.
            if (!cropAsSquare) {
                cropAspectRect = getIntent().getExtras().getParcelable("PhotoPickerUI_crop_with_aspect_size");
            }
        }

        // Paths the caller already has count against the limit. For example max 9 with 3 input
        // paths leaves 6 picks. A limit of 1 is kept as is so single-pick mode still works.
        if (inputPathList != null) {
            if (maxSelectionCount > 1) {
                maxSelectionCount -= inputPathList.size();
            }

            // With any input paths present, video support is turned off for this session. The
            // loader below and the intents sent to PhotoViewNewUI see the updated flag.
            if (!inputPathList.isEmpty() && supportVideo) {
                supportVideo = false;
            }
        }

        photoList = new ArrayList<>();
        selectedPhotos = new ArrayList<>();
        folders = new ArrayList<>();
        allFolder = new GalleryFolder("ALL", "相机胶卷");
        // The adapter and popup are built before loading starts so that handleMessage always has
        // them to fill.
        setupPhotoAdapter();
        setupFolderPopup();
        registerMessages(messageIds);
        photoLoader = new PhotoLoader(AppUtils.getContext(), getSupportLoaderManager(), supportVideo ? 0 : 1, true, folders, allFolder);

        currentPage = 0;
        loading = true;

        // Final callback of the load sequence. It publishes folders to GalleryManager and posts
        // 40200029 so the grid is filled through handleMessage. Both paths clear loading so scroll
        // paging can start.
        ASCallback<FolderState> asCallback = new ASCallback<FolderState>() {
            @Override
            public void onComplete(FolderState data) {
                finishFolderLoad(data);
            }

            public void finishFolderLoad(FolderState state) {
                GalleryManager.getInstance().setFolders(PhotoPickerUI.this.folders);
                MessageProxy.sendMessage(40200029, 0);
                loading = false;
            }

            @Override
            public void onError(Object data) {
                loading = false;

            }
        };

        // With video support, a third step inserts the folder returned by loadVideoFolder after
        // the all-photos folder. Each step passes its FolderState on to the next.
        if (supportVideo) {
            ASActionUtils.asSeq(createFirstPageAction())
                    .then(createFolderPhotosAction(0))
                    .then(createAppendFolderAction(0))
                    .start(asCallback);
        } else {
            ASActionUtils.asSeq(createFirstPageAction())
                    .then(createFolderPhotosAction(0))
                    .start(asCallback);
        }
    }

    /**
     * First step of the load sequence; it ignores its Integer input and asks photoLoader for the
     * folder list, which fills the shared folders list.
     */
    private ASAction<Integer, FolderState> createFirstPageAction() {

        return new ASAction<Integer, FolderState>() {
            @Override
            public void run(ASCallback<FolderState> callback, Integer data) {
                loadFolders(callback, data);
            }

            public void loadFolders(ASCallback<FolderState> callback, Integer data) {
                photoLoader.loadFolders(folderState -> {
                    checkFolders(callback, folderState);
                });
            }

            private static void checkFolders(ASCallback callback, FolderState state) {
                // Success is handed back on the UI thread so the next step starts there; a
                // disabled state ends the sequence through onError.
                if (state.isEnabled()) {
                    Dispatcher.runOnUiThread(() -> completeFolders(callback, state));
                } else {
                    callback.onError(null);
                }
            }

            private static void completeFolders(ASCallback callback, FolderState state) {
                callback.onComplete(state);
            }
        };

    }


    /**
     * Second step: loads the given page of all photos and puts allFolder at the head of folders.
     */
    private ASAction<FolderState, FolderState> createFolderPhotosAction(int page) {
        return new ASAction<FolderState, FolderState>() {
            @Override
            public void run(ASCallback<FolderState> callback, FolderState data) {
                loadPhotos(callback, data);
            }

            public void loadPhotos(ASCallback<FolderState> callback, FolderState all) {
                photoLoader.loadAllPhotos(page, folderState -> {
                    onPhotosReady(callback, folderState);
                });
            }

            private void onPhotosReady(ASCallback callback, FolderState folderState) {
                // A selected state means this was the last page, so scroll paging stays off.
                if (folderState.isSelected()) currentPage = -1; // stop loading next page
                loading = false;
                if (folderState.isEnabled()) {
                    // The folder at index 0 is swapped for allFolder, keeping its type, so
                    // folders[0] is always the all-photos entry that folderIndex 0 refers to.
                    GalleryFolder oldFolder = PhotoPickerUI.this.folders.remove(0);
                    if (oldFolder != null) PhotoPickerUI.this.allFolder.setType(oldFolder.getType());
                    PhotoPickerUI.this.folders.add(0, PhotoPickerUI.this.allFolder);
                    PhotoPickerUI.this.photoList.addAll(folderState.getFolder().getImages());
                    Dispatcher.runOnUiThread(() -> completeWith(callback, folderState));
                } else {
                    callback.onError(null);
                }
            }

            private static void completeWith(ASCallback<FolderState> callback, FolderState state) {
                callback.onComplete(state);
            }
        };
    }


    /**
     * Optional third step: fetches the given page of the video folder via loadVideoFolder and
     * lists it right after the all-photos folder.
     */
    private ASAction<FolderState, FolderState> createAppendFolderAction(int page) {

        return new ASAction<FolderState, FolderState>() {
            @Override
            public void run(ASCallback<FolderState> callback, FolderState data) {
                loadPage(callback, data);
            }

            public void loadPage(ASCallback<FolderState> callback, FolderState all) {
                photoLoader.loadVideoFolder(page, folderState -> {
                    onPageLoaded(callback, folderState);
                });
            }

            private void onPageLoaded(ASCallback callback, FolderState folderState) {
                if (folderState.isEnabled()) {
                    GalleryFolder folder = folderState.getFolder();
                    // The folder is only listed when it has at least one image. It goes to index 1
                    // so it follows the all-photos entry, or to index 0 when the list is empty.
                    if (folder != null && folder.getImages() != null && folder.getImages().size() > 0) {
                        if (PhotoPickerUI.this.folders.size() > 0)
                            PhotoPickerUI.this.folders.add(1, folder);
                        else {
                            PhotoPickerUI.this.folders.add(folder);
                        }
                    }
                    Dispatcher.runOnUiThread(() -> completeWith(callback, folderState));
                } else {
                    callback.onError(folderState);
                }
            }

            private static void completeWith(ASCallback<FolderState> callback, FolderState folderState) {
                callback.onComplete(folderState);
            }
        };

    }

    /**
     * Builds a file name from the current time in milliseconds under the photos directory and
     * stores it statically. onActivityResult can then return the same path once the camera
     * finishes.
     */
    public static String generateCameraImagePath() {
        cameraImagePath = StoragePaths.getPhotosPath() + "/" + System.currentTimeMillis() + ".jpg";
        return cameraImagePath;
    }

    private void setupListeners() {
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Grid position 0 is the camera cell, so photo items sit at position - 1 in the
                // adapter.
                if (position == 0) {
                    {
                        // In crop mode the camera writes to the upload avatar path, which
                        // onActivityResult crops. Otherwise it writes to a fresh timestamped path,
                        // but only while the selection limit has room.
                        if (showCrop) {
                            if (sharingVideo) {
                                AppUtils.showToast(getContext().getString(R.string.common_camera_not_available));
                                return;
                            }
                            CameraUI.launch(PhotoPickerUI.this, StoragePaths.getUploadAvatarPath(), 32765);
                        } else {
                            if (selectedPhotos.size() < maxSelectionCount) {
                                if (sharingVideo) {
                                    AppUtils.showToast(getContext().getString(R.string.common_camera_not_available));
                                    return;
                                }
                                CameraUI.launch(PhotoPickerUI.this, generateCameraImagePath(), 32765);
                            } else {
                                String tips = getString(R.string.gallery_select_tips, maxSelectionCount);
                                showToast(tips);
                            }
                        }
                    }
                } else {
                    // Taps within 500 ms of the last accepted tap are dropped so the viewer is not
                    // opened twice.
                    if (!isDoubleClick()) {
                        List<GalleryImage> data = photoAdapter.getItems();
                        GalleryImage selectPhoto = data.get(position - 1);
                        int selectCount = 0;
                        // Single pick with crop goes straight to cropping. For a GIF a JPEG copy
                        // is made off the UI thread first and that copy is cropped.
                        if (maxSelectionCount == 1 && showCrop) {
                            if (!ImageUtil.isGif(photoList.get(position - 1).getPath())) {
                                startCrop(photoList.get(position - 1).getPath());
                            } else {
                                makeThumbnailAsync(photoList.get(position - 1).getPath());
                            }
                        } else {
                            // A type-3 item can only be opened when nothing else is selected, and
                            // it is pre-selected as the only pick. This applies unless mixed
                            // selection is allowed.
                            if (selectPhoto.getType() == 3 && !supportMultiSelectVideoPicture) {
                                if (PhotoPickerUI.this.selectedPhotos.size() > 0)
                                    return;
                                String videoPath = selectPhoto.getPath();
                                if (selectPhoto.getDateModified() > 300999L) {
                                    showToast(R.string.moment_edit_video_not_support_exceed_five_minute);
                                    return;
                                }
                                if (!FileClipper.canDecode(videoPath)) {
                                    showToast(R.string.moment_edit_video_not_support);
                                    return;
                                }
                                selectCount = 1;  //设置选中图片数为1
                                PhotoPickerUI.this.selectedPhotos.add(selectPhoto);
                            } else if (maxSelectionCount == 1 && !showCrop) {
                                PhotoPickerUI.this.selectedPhotos.clear();
                                selectCount = 1;  //设置选中图片数为1
                                PhotoPickerUI.this.selectedPhotos.add(selectPhoto);
                            } else {
                                // In multi-pick mode nothing is selected by the tap; the viewer
                                // gets the full limit and shares selectedPhotos through
                                // GalleryManager.
                                selectCount = maxSelectionCount;
                            }
                            GalleryManager.getInstance().setImages(selectedPhotos);
                            Intent intent = new Intent(PhotoPickerUI.this, PhotoViewNewUI.class);
                            intent.putExtra("PhotoPickerUI_Max_Selection_Count", selectCount);
                            intent.putExtra("FolderIndex", folderIndex);
                            intent.putExtra("ImageIndex", position - 1);
                            intent.putExtra("FilePath", selectPhoto.getPath());
                            intent.putExtra("FileType", selectPhoto.getType());
                            intent.putExtra("IsShowNumberCount", showSelectionCount);
                            intent.putExtra("support_video", supportVideo);
                            intent.putExtra("video_need_edit", videoNeedEdit);
                            intent.putExtra("is_compress_video", compressVideo);
                            intent.putExtra("support_multi_select_video_picture", supportMultiSelectVideoPicture);
                            intent.putExtra("top_right_btn_text", topRightBtnText);
                            // The viewer's result comes back under request code 21001 and is
                            // handled in onActivityResult.
                            startActivityForResult(intent, 21001);
                        }
                    }
                }

            }
        });
        exitButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        folderNameText.setOnClickListener(this);
        statusNameText.setOnClickListener(this);
    }

    private void updateBottomBar() {
        int selectedSize = selectedPhotos.size();
        // Single pick with crop, or without a count display, has no complete button or preview
        // bar, since a pick finishes straight from the viewer or crop.
        if (maxSelectionCount == 1 && (showCrop || !showSelectionCount)) {
            completeButton.setVisibility(View.INVISIBLE);
            previewLayout.setVisibility(View.GONE);
            return;
        }
        previewLayout.setVisibility(View.VISIBLE);
        if (selectedSize == 0) {
            completeButton.setEnabled(false);
            completeButton.setText(topRightBtnText);
            previewText.setTextColor(ContextCompat.getColor(this, R.color.moment_like_text_color));
        } else {
            completeButton.setEnabled(true);
            // The button label shows the count, for example the configured label followed by "(3)"
            // when three items are ticked.
            completeButton.setText(topRightBtnText + "(" + selectedSize + ")");
            previewText.setTextColor(ContextCompat.getColor(this, R.color.common_text_color));
        }
    }

    private void setupPhotoAdapter() {
        // A new adapter with a copy of photoList replaces the old one each time this runs.
        // Selection state, limits and mode flags are handed in so the grid cells can reflect them.
        photoAdapter = new PhotoGridAdapter(this, new ArrayList<>(photoList), selectedPhotos, maxSelectionCount, showSelectionCount, showCrop, supportGif, true, supportMultiSelectVideoPicture);
        photoAdapter.setOnSelectListener(new PhotoGridAdapter.OnSelectListener() {

            @Override
            public void onClicked(CheckBox checkBox, GalleryImage image) {

                AppLogger.v("Gallery", GalleryManager.getParentPath(image) + "......" + image.getPath());
                if (!image.isSelected()) {
                    // New ticks are only taken while below the limit; otherwise a toast names the
                    // limit.
                    if (selectedPhotos.size() < maxSelectionCount) {
                        if (ImageUtil.isGif(image.getPath())) {
                            long imagePixel = ImageUtil.getImageFilePixel(image.getPath());
                            // GIFs are refused when their pixel count exceeds 202500 or their file
                            // exceeds 5 * 1024 * 1024 = 5,242,880 bytes.
                            if (imagePixel > 202500) {
                                AppUtils.showToast(getString(R.string.common_gif_oversize));
                                return;
                            } else if (StorageUtil.getFileLength(image.getPath()) > 5 * 1024 * 1024) {
                                AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                                return;
                            }
                        }
                        image.setSelected(true);
                        selectedPhotos.add(image);
                        // sortOrder is the 1-based position just taken, for example the third tick
                        // gets 3.
                        image.setSortOrder(selectedPhotos.size());
                        updateBottomBar();
                    } else {
                        String tips = getString(R.string.gallery_select_tips, maxSelectionCount);
                        showToast(tips);
                    }
                } else {
                    image.setSelected(false);
                    // Removing from the middle leaves a gap in the numbers, so the remaining picks
                    // are renumbered.
                    selectedPhotos.remove(image);
                    renumberSelected();
                    updateBottomBar();
                }

                photoAdapter.notifyDataSetChanged();
            }

        });
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                AppLogger.i("PhotoPicker", "firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = " + visibleItemCount + ", totalItemCount = " + totalItemCount);
                // A negative page means the last page was reached, so scrolling no longer triggers
                // loads.
                if (currentPage < 0) {
                    return;
                }
                // Prefetches when fewer than 10 items remain past the visible ones. For example
                // total 60 with first 45 and 12 visible gives 67 > 60, so the next page loads.
                // Grids of 20 items or fewer never page.
                if (totalItemCount > 20 && totalItemCount < firstVisibleItem + visibleItemCount + 10) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        if (loading) return;
        loading = true;

        PhotoLoader.LoadCallback callback = PhotoPickerUI.this::onPhotosLoaded;
        // Index 0 or below pages through all photos. Other indices page within that folder, and
        // the page number is pre-incremented so the next page is asked for.
        if (folderIndex <= 0) {
            photoLoader.loadAllPhotos(++currentPage, callback);
        } else if (folderIndex < folders.size()) {
            GalleryFolder folder = folders.get(folderIndex);
            photoLoader.loadFolderPhotos(folder, ++currentPage, callback);
        }
    }

    /**
     * Loader callback for scroll paging. The new items are appended both to photoList and to the
     * adapter's own copy, then 40200029 with arg1 1 asks the handler to redraw.
     */
    private void onPhotosLoaded(FolderState state) {
        if (state.isSelected()) {
            currentPage = -1; // stop loading next page
        }
        loading = false;
        if (state.isEnabled()) {
            photoList.addAll(state.getFolder().getImages());
            photoAdapter.getItems().addAll(state.getFolder().getImages());
            MessageProxy.sendMessage(40200029, 1);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoLoader != null)
            photoLoader.release();
    }

    /**
     * Assigns 1-based orders in list order, for example [A, C] after removing B from [A, B, C]
     * becomes A=1, C=2.
     */
    private void renumberSelected() {
        int index = 0;
        int length = selectedPhotos.size();
        while (index < length) {
            GalleryImage item = selectedPhotos.get(index);
            item.setSortOrder(++index);
        }
    }
    /**
     * Builds this activity's result without finishing, except in the single type-3 case. Confirmed
     * picks return the caller's input paths followed by the selected paths, and an empty list is
     * reported as RESULT_CANCELED.
     */
    private void setPickResult(boolean confirmed) {
        ArrayList<String> resultPathList = new ArrayList<>();
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        if (confirmed) {
            if (inputPathList != null) {
                resultPathList.addAll(inputPathList);
            }
            if (selectedPhotos.size() > 0) {
                // A lone type-3 pick with a non-empty path is returned by itself under result code
                // 2 in extra_output_path, and the activity finishes here.
                if (supportVideo && !supportMultiSelectVideoPicture && selectedPhotos.size() == 1 && selectedPhotos.get(0).getType() == 3 && !TextUtils.isEmpty(selectedPhotos.get(0).getPath())) {
                    intent.putExtra("extra_output_path", selectedPhotos.get(0).getPath());
                    setResult(2, intent);
                    finish();
                    return;
                }

                for (GalleryImage image : selectedPhotos) {
                    resultPathList.add(image.getPath());
                }
            }
        }
        if (resultPathList.size() == 0) {
            setResult(RESULT_CANCELED, intent);
        } else {
            bundle.putStringArrayList("PhotoPickerUI_Path_List", resultPathList);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Used after a camera shot: the new path is appended after the input and selected paths. The
     * result is always RESULT_OK since the list has at least that path.
     */
    private void setPickResultWithPath(String temp) {
        ArrayList<String> resultPathList = new ArrayList<>();
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        if (inputPathList != null) {
            resultPathList.addAll(inputPathList);
        }
        if (selectedPhotos.size() > 0) {
            for (GalleryImage image : selectedPhotos) {
                resultPathList.add(image.getPath());
            }
        }
        resultPathList.add(temp);
        bundle.putStringArrayList("PhotoPickerUI_Path_List", resultPathList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    /**
     * Starts the crop screen for a local file. It returns without doing anything when the output
     * URI or max size extras were not supplied. The outcome returns under Crop.REQUEST_CROP.
     */
    private void startCrop(String sourceFile) {
        Uri srcUri = Uri.fromFile(new File(sourceFile));
        if (cropOutputUri == null || srcUri == null || cropMaxSizeRect == null) {
            return;
        }
        Crop crop = new Crop(srcUri);
        crop.output(cropOutputUri);
        crop.withMaxSize(cropMaxSizeRect.width(), cropMaxSizeRect.height());
        // Square cropping takes precedence; an aspect ratio is only applied when one was supplied.
        if (cropAsSquare) {
            crop.asSquare();
        } else if (cropAspectRect != null) {
            crop.withAspect(cropAspectRect.width(), cropAspectRect.height());
        }
        crop.start(this);
    }

    /**
     * Decoding and re-encoding a GIF is done on a single background thread so the UI thread is not
     * blocked.
     */
    private void makeThumbnailAsync(String sourceFile) {
        Dispatcher.runOnSingleThread(() -> {
            PhotoPickerUI.this.makeThumbnail(sourceFile);
        });

    }

    private void makeThumbnail(String sourceFile) {
        // The JPEG copy sits next to the source with "_t" appended and is reused on later picks of
        // the same file.
        String toFile = sourceFile + "_t";
        File thumbFile = new File(toFile);
        if (thumbFile.exists()) {
            startCrop(toFile);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(sourceFile, opts);
            // If the file cannot be decoded, no copy is written and no crop starts.
            if (bitmap != null) {
                File toOutputFile = new File(toFile);
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(toOutputFile);
                    // JPEG at quality 90; the crop only starts once the stream has been flushed
                    // and closed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    try {
                        fos.flush();
                        fos.close();
                        startCrop(toFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen may have changed the shared selection, so the grid and bar
        // are redrawn.
        if (photoAdapter != null)
            photoAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21001) {
            // The viewer confirmed, so the current selection is returned as this activity's
            // result.
            if (resultCode == RESULT_OK) {
                setPickResult(true);
                finish();
            } else if (resultCode == 2) {
                if (data != null) {
                    setResult(2, data);
                    finish();
                }
            } else {
                // Back from the viewer without confirming: a single pick, or a lone type-3 pick,
                // is dropped so the grid shows it unticked.
                if (maxSelectionCount == 1) {
                    selectedPhotos.clear();
                } else if (supportVideo && !supportMultiSelectVideoPicture && selectedPhotos.size() > 0 && selectedPhotos.get(0).getType() == 3) {
                    selectedPhotos.clear();
                }
                updateBottomBar();
                photoAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Uri output = null;
                if (data != null) {
                    // The crop result URI comes from the "output" extra when present, else from
                    // the output URI given at launch.
                    output = data.getParcelableExtra("output");
                }
                if (output == null) {
                    output = cropOutputUri;
                }
                if (output != null) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putParcelable("output", output);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        } else if (requestCode == 32765) {
            // Any result other than RESULT_CANCELED counts as a taken shot.
            if (resultCode != RESULT_CANCELED) {

                // In crop mode the shot was written to the avatar path, which is cropped next.
                // Otherwise the timestamped path is returned directly.
                if (showCrop) {
                    startCrop(StoragePaths.getUploadAvatarPath());
                } else {

                    setPickResultWithPath(cameraImagePath);
                    // A media scan broadcast for the new file lets the system media index pick up
                    // the shot.
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+cameraImagePath)
                    ));
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_picker_exit_btn:
                setPickResult(false);
                finish();
                break;
            case R.id.photo_picker_complete:
                setPickResult(true);
                finish();
                break;
            // Preview opens the viewer on the selected items only, starting at the first, with the
            // full limit and IsPreviewMode set.
            case R.id.gallery_preview: {
                List<GalleryImage> data = this.selectedPhotos;
                if (data != null && data.size() > 0) {
                    GalleryManager.getInstance().setImages(this.selectedPhotos);
                    Intent intent = new Intent(this, PhotoViewNewUI.class);
                    intent.putExtra("PhotoPickerUI_Max_Selection_Count", maxSelectionCount);
                    intent.putExtra("ImageIndex", 0);
                    intent.putExtra("IsShowNumberCount", showSelectionCount);
                    intent.putExtra("FilePath", selectedPhotos.get(0).getPath());
                    intent.putExtra("support_video", supportVideo);
                    intent.putExtra("video_need_edit", videoNeedEdit);
                    intent.putExtra("is_compress_video", compressVideo);
                    intent.putExtra("support_multi_select_video_picture", supportMultiSelectVideoPicture);
                    intent.putExtra("top_right_btn_text", topRightBtnText);
                    intent.putExtra("IsPreviewMode", true);
                    startActivityForResult(intent, 21001);
                }
                break;
            }
            case R.id.photo_picker_name:
            case R.id.photo_picker_status_name:

                // The folder popup stays closed until the all-photos folder has images.
                if (allFolder.getImageCount() == 0) {
                    return;
                }

                if (!folderPopup.isShowing()) {
                    folderPopup.showAsDropDown(headerLayout, 0, 0);
                    // The arrow turns while the popup is open; the popup's dismiss listener turns
                    // it back to 0.
                    statusArrowView.setRotation(180);
                } else {
                    folderPopup.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the pick (setPickResult(false) leaves the result list empty, so
        // RESULT_CANCELED) and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setPickResult(false);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true for a call within 500 ms of the last accepted one without moving that
     * timestamp. For example, calls at 1000, 1300 and 1600 ms give false, true (delta 300) and
     * false (delta 600 from 1000).
     */
    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastClickTime;
        if (delta < DOUBLE_CLICK_INTERVAL) {
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }
}
