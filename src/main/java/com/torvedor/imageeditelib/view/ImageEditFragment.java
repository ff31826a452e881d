/*
 * Concrete editor that reads a list of ImageItems and a cache flag from its arguments. It builds
 * one black-backed IMGView per item and decodes a downsampled bitmap for each from an asset,
 * content, file or schemeless uri. Toolbar actions act on the IMGView at the pager's current
 * index, except clip cancel, which runs over every page. On done, each page's bitmap is either
 * written as JPEG to the item's savePath and reported through onSaved, or gathered into a list and
 * passed to onBitmaps; errors go to the EditCallback when one is set. newInstance supplies the
 * arguments that loadImageViews and onDone read.
 */
package com.torvedor.imageeditelib.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.imageeditelib.model.ImageItem;
import com.torvedor.imageeditelib.core.callback.EditCallback;
import com.torvedor.imageeditelib.core.text.JsonParams;
import com.torvedor.imageeditelib.core.edit.EditMode;
import com.torvedor.imageeditelib.core.edit.MosaicMode;
import com.torvedor.imageeditelib.core.util.AssetBitmapSource;
import com.torvedor.imageeditelib.core.util.BitmapSource;
import com.torvedor.imageeditelib.core.util.BitmapUtils;
import com.torvedor.imageeditelib.core.util.UriBitmapSource;
import com.torvedor.imageeditelib.core.util.UriUtils;
import com.torvedor.imageeditelib.widget.IMGView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Description  :  核心view处理类 主要处理viewpager展示以及交互判定
 * Package       : view
 * Class Name  : ImageEditFragment
 */

public class ImageEditFragment extends ImageEditBaseFragment {
    private EditCallback listener;
    private List<ImageItem> imageDataList;
    /**
     * Read from IMAGE_CACHE only when onDone runs.
     */
    private Boolean cacheEnabled;
    /**
     * Bitmaps collected by onDone for the non-cache path. It is reset to null at the start of each
     * onDone.
     */
    private List<Bitmap> loadedBitmaps;

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    /**
     * The cast means a List that is not an ArrayList fails here with a ClassCastException. The
     * cache flag decides how onDone delivers its results.
     */
    public static ImageEditFragment newInstance(List<ImageItem> imageDataList, Boolean cache) {
        ImageEditFragment fragment = new ImageEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("IMAGE_DATA", (ArrayList<? extends Parcelable>) imageDataList);
        bundle.putBoolean("IMAGE_CACHE", cache);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public List<IMGView> loadImageViews() {
        // imageViews is rebuilt on every call, while bitmaps is reused if present and then
        // emptied. Both lists end with exactly one entry per ImageItem, and a bitmap entry may be
        // null.
        imageDataList = getArguments().getParcelableArrayList("IMAGE_DATA");
        imageViews = new ArrayList<IMGView>();
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
        }
        if(imageViews.size()>0){
            imageViews.clear();
        }
        if(bitmaps.size()>0){
            bitmaps.clear();
        }
        for(ImageItem imageItem : imageDataList){
            final IMGView imgView=new IMGView(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            imgView.setLayoutParams(lp);
            imgView.setBackgroundColor(Color.BLACK);
            //编辑区全屏后，上下布局的隐藏显示
            imgView.setOnCancelSwitchListener(new IMGView.OnCancelSwitchListener() {
                @Override
                public void toggleOptions() {
                    // Tapping the edit area toggles the main option bar, or the clip bar instead
                    // when this page is in CLIP mode.
                    if (imgView.getMode() != EditMode.CLIP) {
                        if (optLayout.getVisibility() == View.VISIBLE)
                            optLayout.setVisibility(View.GONE);
                        else
                            optLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (clipLayout.getVisibility() == View.VISIBLE)
                            clipLayout.setVisibility(View.GONE);
                        else
                            clipLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void updateUndo(Boolean b) {
                    // Forwards to the base fragment so the shared undo button tracks this page.
                    ImageEditFragment.this.updateUndo(b);
                }

                @Override
                public void updateClipReset(Boolean b) {
                    ImageEditFragment.this.updateClipReset(b);
                }
            });
            //初始添加viewpager相关数据
            bitmaps.add(loadBitmap(imageItem));
            imageViews.add(imgView);
        }
        return imageViews;
    }

    public Bitmap loadBitmap(ImageItem imageItem){
        Uri uri=imageItem.uri;
        BitmapSource mBitmapSource=null;
        String filePath=uri.getPath();
        if(!TextUtils.isEmpty(filePath)){
            Uri bmpUri=null;
            if(uri.getScheme()!=null){
                String scheme=uri.getScheme();
                switch (scheme){
                    case "asset":{
                        mBitmapSource=new AssetBitmapSource(getActivity(),uri);
                        break;
                    }
                    case "content":{
                        bmpUri= Uri.parse("file:///" + UriUtils.getFilePath(getActivity(),uri));
                        mBitmapSource=new UriBitmapSource(bmpUri);
                        break;
                    }
                    case "file":{
                        bmpUri=uri;
                        mBitmapSource=new UriBitmapSource(bmpUri);
                        break;
                    }
                }

            }else{
                filePath = UriUtils.getFilePath(filePath);
                bmpUri=Uri.parse(filePath);
                mBitmapSource=new UriBitmapSource(bmpUri);
            }
        }
        if(mBitmapSource==null){
            if (BitmapUtils.DEBUG) {
                Log.e("ImageEditFragment", "传入的uri格式错误");
            }
            return null;
        }
        // Two-pass decode: the first pass reads only the bounds, then the real decode uses a
        // sample size to shrink large images.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        //这个isjustdecodebounds很重要
        options.inJustDecodeBounds = true;
        mBitmapSource.decode(options);
        // Each side adds to the sample size only when it exceeds 1024. Example: for a 4000x3000
        // image the ratios round(3.91)=4 and round(2.93)=3 each go to calculateSampleSize, and the
        // larger result is used.
        if (options.outWidth > 1024) {
            options.inSampleSize = BitmapUtils.calculateSampleSize(Math.round(options.outWidth * 1f
                    / 1024f));
        }
        if (options.outHeight > 1024) {
            options.inSampleSize = Math.max(options.inSampleSize,
                    BitmapUtils.calculateSampleSize(Math.round(options.outHeight * 1f
                            / 1024f)));
        }
        options.inJustDecodeBounds = false;
        Bitmap mBitmap = mBitmapSource.decode(options);
        if(mBitmap==null){
            return null;
        }
        return mBitmap;

    }
    @Override
    public void onTextDone(JsonParams item) {
        // Text from the dialog is added to the page currently shown.
        imageViews.get(viewPager.getCurrentItem()).addItem(item);
    }

    @Override
    public void onModeSelected(EditMode mode) {
        // Selecting the active mode again toggles it off to NONE. Entering CLIP switches the
        // operation switcher to page 1, the clip controls.
        EditMode currentMode = imageViews.get(viewPager.getCurrentItem()).getMode();
        if (currentMode == mode) {
            mode = EditMode.NONE;
        }
        imageViews.get(viewPager.getCurrentItem()).setMode(mode);
        updateModeCheck();
        if (mode == EditMode.CLIP) {
            showOpPage(1);
        }
    }

    @Override
    public void onMosaicSelected(MosaicMode mode) {
        // Picking a mosaic kind also puts the page into MOSAIC mode.
        imageViews.get(viewPager.getCurrentItem()).setMode(EditMode.MOSAIC,
                mode);
        updateMosaicCheck();
    }

    @Override
    public void onUndo() {
        // Undo acts only in DOODLE or MOSAIC mode, and other modes ignore it.
        EditMode mode = imageViews.get(viewPager.getCurrentItem()).getMode();
        if (mode == EditMode.DOODLE) {
            imageViews.get(viewPager.getCurrentItem()).undoDoodle();
        } else if (mode == EditMode.MOSAIC) {
            imageViews.get(viewPager.getCurrentItem()).undoMosaic();
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
        // The callback is notified before the activity's back handling runs.
        getActivity().onBackPressed();
    }

    @Override
    public void onDone() {
        cacheEnabled=getArguments().getBoolean("IMAGE_CACHE", false);
        loadedBitmaps=null;
        for (int i = 0; i < imageDataList.size(); i++) {
            String filePath=imageDataList.get(i).savePath;
            Bitmap bitmap=imageViews.get(i).getBitmap();
            // Cache mode: an empty savePath reports an error and returns. Later pages are not
            // written, and neither onSaved nor onBitmaps is called. A null bitmap is skipped
            // without an error.
            if(cacheEnabled){
                if (TextUtils.isEmpty(filePath)) {
                    if(listener != null) {
                        listener.onError("当前传入的存储路径为空!+位置是......."+i);
                    }
                    return;
                }
                if(bitmap!=null) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(filePath);
                        // Writes the page as JPEG at quality 100 to savePath.
                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                        if (BitmapUtils.DEBUG) {
                            Log.e("onDoneClick()", "当前图片存储位置为.........." + filePath);
                        }
                    } catch (FileNotFoundException e) {
                        if (listener != null) {
                            listener.onError("FileNotFoundException......."+e);
                        }
                        e.printStackTrace();
                        // A file that cannot be opened also ends onDone early.
                        return;
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                // Closing in finally releases the stream on both the success path
                                // and the early-return path.
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }
            }else{
                //bitmap为空时提示错误
                if(bitmap==null){
                    if(listener!=null){
                        listener.onError("资源错误.......bitmap异常"+i);
                    }
                }
                // Null bitmaps are still added after the error, so the list keeps one slot per
                // page in page order.
                if(loadedBitmaps==null){
                    loadedBitmaps=new ArrayList<Bitmap>();
                }
                loadedBitmaps.add(bitmap);
            }
        }
        //如果回调不为空，结合指定存储模式返回相关数据
        if(listener!=null){
            //发送派生数据；
            if(!cacheEnabled){
                listener.onBitmaps(loadedBitmaps);
            }else{
                listener.onSaved(loadedBitmaps);
            }
        }
    }

    @Override
    public void onClipCancel() {
        // Cancels clipping on every page, not just the current one. After the loop, the switcher
        // shows the page chosen for the last image.
        for (int i = 0; i < imageDataList.size(); i++) {
            imageViews.get(i).cancelClip();
            showOpPage(imageViews.get(i).getMode() == EditMode.CLIP ? 1 : 0);
        }
    }

    @Override
    public void onClipDone() {
        // After confirming, the switcher returns to page 0 unless the page is still in CLIP mode.
        imageViews.get(viewPager.getCurrentItem()).confirmClip();
        showOpPage(imageViews.get(viewPager.getCurrentItem()).getMode() == EditMode.CLIP ? 1 : 0);
    }

    @Override
    public void onClipReset() {
        imageViews.get(viewPager.getCurrentItem()).resetClip();

    }

    @Override
    public void onClipRotate() {
        imageViews.get(viewPager.getCurrentItem()).rotateClip();
    }


    @Override
    public void onPenColorChanged(int color) {
        // The base fragment also calls this on each page change, so the newly shown page takes the
        // currently checked pen color.
        imageViews.get(viewPager.getCurrentItem()).setPenColor(color);
    }


    @Override
    public void onDestroy() {
        // Drops the references to the lists and the pager once the fragment is destroyed.
        super.onDestroy();
        if(imageDataList!=null){
            imageDataList=null;
        }
        if(loadedBitmaps!=null){
            loadedBitmaps=null;
        }
        if(viewPager!=null){
            viewPager=null;
        }
        if(imageViews!=null){
            imageViews=null;
        }
    }

}
