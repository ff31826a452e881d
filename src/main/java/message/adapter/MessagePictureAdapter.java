/*
 * Runs a full-screen image pager over a list of chat messages, each holding a
 * PictureAttachmentData. Loading the picture and finding its file path are left to the
 * PictureProvider supplied by the caller. Each page inflates its own view and hides its progress
 * indicator when the load callback reports back. A tap on the image closes the hosting Activity. A
 * long press offers to copy the image file into the photos folder and asks the media scanner to
 * index the copy.
 */
package message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.OnViewTapListener;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.util.StoragePaths;

import java.util.List;

import message.data.Message2;
import message.data.PictureAttachmentData;
import moment.data.MomentManager;

/**
 * 消息大图预览适配器
 */

public class MessagePictureAdapter extends PagerAdapter implements View.OnLongClickListener,OnViewTapListener {

    private Context context;
    private List<Message2> pictures;
    private MessagePictureAdapter.PictureProvider provider;
    /**
     * One builder is shared by all pages; each instantiateItem sets a new onLoadEnd callback and
     * builds options before the next page changes it.
     */
    private ImageOptions.Builder optionsBuilder;

    public interface PictureProvider{
        void loadPicture(PictureAttachmentData pictureData, RecyclingImageView imageView, ImageOptions options);
        String getPicturePath(PictureAttachmentData pictureData);
    }

    public MessagePictureAdapter(Context context,List<Message2> pictures,PictureProvider provider){
        this.context = context;
        this.pictures = pictures;
        this.provider = provider;
        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(false);
        optionsBuilder.isResetView(false);
        optionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the page key returned by instantiateItem, so the two are
        // matched by identity.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object){
        // Returning POSITION_NONE makes the pager destroy and recreate every page on
        // notifyDataSetChanged, so a changed list is always redrawn.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.ui_group_large_picture, container,false);
        container.addView(view);
        final  View progressView = view.findViewById(R.id.group_large_picture_progress);
        final PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.group_large_picture_image);
        final Message2 data = pictures.get(position);
        final PictureAttachmentData picture = data.getDataOf(PictureAttachmentData.class);
        photoView.setOnViewTapListener(this);
        // The attachment is stored on the image view so onLongClick, shared by all pages, can tell
        // which picture was pressed.
        photoView.setTag(picture);
        photoView.setOnLongClickListener(this);
        // The message is stored on the progress view so the load callback can check that the view
        // still belongs to this message before hiding the spinner.
        progressView.setTag(data);
        optionsBuilder.onLoadEnd(new ImageOptions.OnLoadEnd() {
            @Override
            public void onLoadEnd(final int errCode, final int width, final int height) {
                // The load may end on another thread, so view updates are posted to the UI thread.
                // photoView.update receives the loaded width and height.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message2 message = (Message2) progressView.getTag();
                        if(message.getSmsId() == data.getSmsId()) {
                            progressView.setVisibility(View.GONE);
                        }
                        photoView.update(width,height);
                    }
                });
            }
        });
        provider.loadPicture(picture, photoView, optionsBuilder.build());
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MomentManager.logDebug("destroyItem : "+position);

        // The object is the page view returned by instantiateItem, so removing it undoes addView.
        container.removeView((View) object);
    }

    /**
     * The cast requires the adapter to be created with an Activity as its context.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        ((Activity)context).finish();
    }

    /**
     * Returns true, consuming the press, only when the provider gives a non-empty path. Otherwise
     * returns false so the press passes on.
     */
    @Override
    public boolean onLongClick(View view) {
        PictureAttachmentData picture = (PictureAttachmentData) view.getTag();
        if(picture != null){
            final String imgPath = provider.getPicturePath(picture);
            if(!TextUtils.isEmpty(imgPath)){
                showSaveDialog(imgPath);
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog has a single item, so index 0 is the only choice that saves.
     */
    private void showSaveDialog(final String path){
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        String[] items = {context.getString(R.string.group_chat_save_photo)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){//save photo
                    saveImage(path);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 保存图片的方法
     */
    private void saveImage(final String path) {
        // The copy runs on a new thread so file I/O stays off the UI thread. A failed copy returns
        // quietly, with no scan and no toast.
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                // A millisecond timestamp names the copy, so two saves in the same millisecond
                // would target the same file.
                String fileName = System.currentTimeMillis() + ".jpg";// 照片的命名，目标文件夹下，以当前时间数字串为名称
                String destination = StoragePaths.getPhotosPath();
                String tragetPath = destination + "/" + fileName;
                if (!StorageUtil.copy(path, tragetPath)) {
                    return;
                }
                // 最后通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + tragetPath)));
                AppUtils.showToast(R.string.group_chat_save_photo_success);
            }
        });
    }
}
