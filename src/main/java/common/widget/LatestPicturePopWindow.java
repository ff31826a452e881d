/*
 * Finds the newest JPEG or PNG image in the media store, keeps its path, and shows an image as a
 * thumbnail in a popup that reports the kept path when tapped. loadLatestPicture chooses the path
 * and sets the busy flag. isRecentlyTaken reads both, so it gives a useful answer only after
 * loadLatestPicture has run. show sets busy again and wires the click to the listener. Because
 * busy stays true when the newest image equals the path already kept, the same picture is reported
 * as recent only once.
 */
package common.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 监视最新读取到得图片
 */
public class LatestPicturePopWindow {

    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /**
     * Null until loadLatestPicture runs; it is set to "" when no image is found, and otherwise
     * holds an absolute file path from the media store's DATA column.
     */
    private String selectedPath;
    /**
     * True once an image has been shown, or when the newest image is unchanged; isRecentlyTaken
     * returns false while it is set.
     */
    private boolean busy;

    private final String tag = "LatestPicturePopWindow";

    public interface OnPictureSelectedListener {
        void onPictureSelected(String path);
    }

    public LatestPicturePopWindow(Context context) {
        busy = false;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.view_latest_pictures, null);
        // The final true makes the popup focusable, and its size follows the inflated layout.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

    }

    /**
     * 弹出最新拍过得图片
     *
     * @param parent   parent
     * @param filename filename
     * @param listener listener
     */
    public void show(View parent, String filename, LatestPicturePopWindow.OnPictureSelectedListener listener) {
        // Marks the current path as handled, so isRecentlyTaken returns false until
        // loadLatestPicture finds a different newest image.
        setBusy(true);
        popupWindow.setTouchable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);
        // With RIGHT|BOTTOM gravity the offsets count inward from the window's right and bottom
        // edges. For example, at density 2 with a parent 100px tall, the popup sits 10px from the
        // right and 110px above the bottom.
        popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.BOTTOM, ViewHelper.dp2px(context, 5.0F), parent.getHeight() + ViewHelper.dp2px(context, 5.0F));

        SimpleDraweeView imageView = (SimpleDraweeView) contentView.findViewById(R.id.pop_latest_img);
        imageView.setImageURI("file://" + filename);

        LinearLayout latestPictureLayout = (LinearLayout) contentView.findViewById(R.id.pop_latest_picture_layout);
        // Each show call replaces the click listener. A tap reports getSelectedPath() rather than
        // filename, and the popup is dismissed only when a listener was given.
        latestPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPictureSelected(getSelectedPath());
                    popupWindow.dismiss();
                }
            }
        });


    }

    /**
     * 加载已经拍过得图片
     *
     * @param context context
     */
    public void loadLatestPicture(Context context) {
        // Clears busy first. Each branch below that finds an image sets busy again; when no image
        // is found it stays false.
        setBusy(false);
        List<String> _selectFileList = new ArrayList<String>();
        List<String> _interSelectFileList = new ArrayList<>();
        Cursor _externalCursor = null;
        Cursor _interCursor = null;
        ContentResolver _contentResolver = context.getContentResolver();
        // Only one volume is queried, the external one when a card is present and the internal one
        // otherwise, so one of the two cursors stays null.
        if (StorageUtil.hasSDCard()) {
            // Restricted to JPEG and PNG and sorted by _ID descending, so the first row is the
            // image with the highest ID.
            _externalCursor = _contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED}, "mime_type=? OR mime_type=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media._ID + " DESC");
        } else {
            _interCursor = _contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED}, "mime_type=? OR mime_type=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media._ID + " DESC");
        }
        // Only the first row is read; its DATA column gives the file path that is kept.
        if (_externalCursor != null && _externalCursor.moveToFirst()) {
            String imageFullPathName = _externalCursor.getString(_externalCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = _externalCursor.getLong(_externalCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            long modifiedDate = _externalCursor.getLong(_externalCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
            _selectFileList.add(imageFullPathName);
        }
        if (_interCursor != null && _interCursor.moveToFirst()) {
            String imageFullPathName = _interCursor.getString(_interCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = _interCursor.getLong(_interCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            long modifiedDate = _interCursor.getLong(_interCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
            _interSelectFileList.add(imageFullPathName);
        }
        // Both cursors are closed here, after the one row has been read and before the paths are
        // compared.
        if (_externalCursor != null) {
            _externalCursor.close();
        }
        if (_interCursor != null) {
            _interCursor.close();
        }
        //选最新得优先
        if (_interSelectFileList.size() > 0 && _selectFileList.size() > 0) {
            String inter_selectFile = _interSelectFileList.get(0);
            String selectFile = _selectFileList.get(0);
            File inter_selectedFile = new File(inter_selectFile);
            File selectedFile = new File(selectFile);
            long inter_lastModified = inter_selectedFile.lastModified();
            long wall_lastModified = selectedFile.lastModified();
            if (inter_lastModified > wall_lastModified) {
                // A path equal to the kept one sets busy, so the same picture is not offered
                // again; a new path is stored and clears busy.
                if (!inter_selectFile.equals(getSelectedPath())) {
                    setSelectedPath(inter_selectFile);
                    setBusy(false);
                } else {
                    setBusy(true);
                }
            } else {
                if (!selectFile.equals(getSelectedPath())) {
                    setSelectedPath(selectFile);
                    setBusy(false);
                } else {
                    setBusy(true);
                }
            }
        } else if (_selectFileList.size() > 0) {
            if (!_selectFileList.get(0).equals(getSelectedPath())) {
                setSelectedPath(_selectFileList.get(0));
                setBusy(false);
            } else {
                setBusy(true);
            }
        } else if (_interSelectFileList.size() > 0) {
            if (!_interSelectFileList.get(0).equals(getSelectedPath())) {
                setSelectedPath(_interSelectFileList.get(0));
                setBusy(false);
            } else {
                setBusy(true);
            }
        } else {
            // Without any image the path becomes "", which isRecentlyTaken treats as not recent.
            setSelectedPath("");
        }
    }

    /**
     * 判断该图片是否最新拍过得
     *
     * @return 拍照距现在一分钟内的为最新，否则为false
     */
    public boolean isRecentlyTaken() {
        // Returns false while busy, so an image already shown or unchanged since the last load is
        // never reported twice.
        if (isBusy()) {
            return false;
        }
        String selectedPath = getSelectedPath();
        if ("".equals(selectedPath)) {
            return false;
        }
        File selectedFile = new File(selectedPath);
        long lastModified = selectedFile.lastModified();
        long currentTimeMillis = System.currentTimeMillis();
        long diffTimeMillis = currentTimeMillis - lastModified;
        // The window is 60,000 ms. A file modified 30 s ago gives 30,000 and returns true. A
        // missing file has lastModified 0, which gives a huge difference and returns false.
        return diffTimeMillis < 1 * 60 * 1000;
    }

    /**
     * 获取最新图片路径
     *
     * @return selectedPath
     */
    public String getSelectedPath() {
        return selectedPath;
    }

    /**
     * 设置最新图片
     *
     * @param selectedPath 路径
     */
    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }


    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
