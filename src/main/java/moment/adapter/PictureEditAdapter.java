/*
 * Lists the chosen image paths of a moment being edited, followed by an add cell that opens the
 * image picker. The pictures list is the caller's own list, held by reference and changed in place
 * by replacePictures and removePicture. View type 1 is a picture cell and type 0 is the add cell.
 * When pictureMode equals PictureMomentEditFragment.maxPictureCount and at least one picture
 * exists, the add cell is left out. Deleting or previewing a picture also uses the path list from
 * MomentUtils.getSelectedImages(), and a delete sends a message that carries the removed path.
 */
package moment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.ImageUtil;

import common.gallery_new.loader.GalleryImageLoader;
import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import moment.PictureDeleteUI;
import moment.PictureMomentEditFragment;
import moment.data.MomentUtils;

public class PictureEditAdapter extends BaseListAdapter {
    private Context context;

    private List<String> pictures;
    private ImageOptions.Builder optionsBuilder;
    /**
     * Compared with PictureMomentEditFragment.maxPictureCount to decide whether the trailing add
     * cell exists.
     */
    private int pictureMode;

    public PictureEditAdapter(Context context, List<String> pictures, int pictureMode) {
        super(context);
        this.context = context;
        this.pictures = pictures;
        this.pictureMode = pictureMode;

        // Thumbnail options resized to 200 by 200. A new ImageOptions is built from this builder
        // on each thumbnail load.
        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        optionsBuilder.resizeTo(200, 200);
    }

    @Override
    public int getItemViewType(int position) {
        // 编辑模式下已有图片时不显示添加按钮
        if (pictureMode == PictureMomentEditFragment.maxPictureCount && pictures.size() > 0) {
            return 1;
        }
        // Otherwise the slot just past the last picture is the add cell. For example, with 3
        // pictures, positions 0 to 2 are type 1 and position 3 is type 0.
        return position == pictures.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle add cells and picture cells separately, so a recycled
        // view's tag holds the holder class that matches its type.
        return 2;
    }

    @Override
    public int getCount() {
        // Must agree with getItemViewType: the extra slot for the add cell is counted only when
        // that cell is shown. In other modes, 3 pictures give 4 rows.
        if (pictureMode == PictureMomentEditFragment.maxPictureCount && pictures.size() > 0) {
            return pictures.size();
        }
        return pictures.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return getPicture(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Clears and refills the same list instance, so a caller holding that list sees the change,
     * and then refreshes the view.
     */
    public void replacePictures(List<String> data) {
        pictures.clear();
        pictures.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes in place and does not call notifyDataSetChanged itself. The only check is that the
     * list is not empty, so an out-of-range index reaches List.remove.
     */
    public boolean removePicture(int index) {
        if (pictures.size() > 0) {
            pictures.remove(index);
            return true;
        }
        return false;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getPictureView((String) item, position, convertView, parent);
    }


    /**
     * Creates the holder that matches the row type on first use and binds it. A recycled view is
     * rebound through the same bind methods.
     */
    public View getPictureView(String itemData, int position, View convertView, ViewGroup parent) {
        DisplayPictureHolder dHolder;
        AddPictureHolder aHolder;
        int typeId = getItemViewType(position);
        if (convertView == null) {
            switch (typeId) {
                case 0:
                    aHolder = new AddPictureHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_moment_edit_add_picture, null);
                    aHolder.addImage = convertView.findViewById(R.id.item_moment_edit_picture_add);
                    convertView.setTag(aHolder);
                    bindAddHolder(position, aHolder);
                    break;
                case 1:
                    dHolder = new DisplayPictureHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_moment_edit_display_picture, null);
                    dHolder.container = (RelativeLayout) convertView.findViewById(R.id.item_moment_edit_picture_rl);
                    dHolder.image = (RecyclingImageView) convertView.findViewById(R.id.item_moment_edit_picture_display);
                    dHolder.deleteButton = convertView.findViewById(R.id.item_moment_edit_picture_delete);
                    dHolder.gifMark = convertView.findViewById(R.id.item_moment_edit_gif_img);
                    dHolder.path = "";
                    convertView.setTag(dHolder);
                    bindDisplayHolder(position, dHolder);
                    break;

            }
        } else {
            switch (typeId) {
                case 0:
                    aHolder = (AddPictureHolder) convertView.getTag();
                    bindAddHolder(position, aHolder);
                    break;
                case 1:
                    dHolder = (DisplayPictureHolder) convertView.getTag();
                    bindDisplayHolder(position, dHolder);
                    break;
            }
        }
        return convertView;
    }

    private void bindDisplayHolder(int position, DisplayPictureHolder dHolder) {
        final int index = position;
        // Listeners are replaced on each bind and capture the bound position, so they act on the
        // index the row had when it was last bound.
        dHolder.deleteButton.setOnClickListener(v -> {
            deletePicture(index, v);
        });
        // With no pictures, the gif mark, the image and its click listener are left as they were.
        if (pictures.size() > 0) {
            if (ImageUtil.isGif(pictures.get(position)))
                dHolder.gifMark.setVisibility(View.VISIBLE);
            else
                dHolder.gifMark.setVisibility(View.INVISIBLE);

            // The thumbnail is reloaded only when the path changes, so rebinding the same row does
            // not restart the load.
            if (!dHolder.path.equals(pictures.get(position))) {
                GalleryImageLoader.displayThumbnail(pictures.get(position), dHolder.image, optionsBuilder.build());
                dHolder.path = pictures.get(position);
            }
            dHolder.image.setOnClickListener(v -> previewPicture(index, v));
        }
    }

    private void deletePicture(int position, View view) {
        // Bounds are checked here because removePicture checks only that the list is not empty.
        if (pictures != null && pictures.size() > 0 && position < pictures.size() && position >= 0) {
            String path = pictures.get(position);
            if (removePicture(position)) {
                // 从已选集合中移除该路径
                MomentUtils.getSelectedImages().remove(path);
                // Sent only after the path was removed from both lists, with the path as the
                // message payload.
                MessageProxy.sendMessage(40200005, path);
            }
        }
    }

    private void previewPicture(final int position, final View view) {
        // Works on a copy of the list, so the lookup below reads a fixed snapshot of the paths.
        List<String> currentPictures = new ArrayList<>(pictures);
        if (position >= currentPictures.size())
            return;

        String currentPath = currentPictures.get(position);
        // The preview screen is started with the path's index in the selected images list, not
        // with its adapter position. A path missing from that list opens nothing.
        int currentPosition = MomentUtils.getSelectedImages().indexOf(currentPath);
        if (currentPath != null && currentPosition != -1) {
            PictureDeleteUI.start(context, currentPosition);
        }
    }

    private void bindAddHolder(int position, AddPictureHolder aHolder) {
        // 已有9张图片时隐藏添加按钮
        if (position == 9) {
            aHolder.addImage.setVisibility(View.GONE);
        } else {
            // Otherwise the add cell is shown, and its click, filtered by OnSingleClickListener,
            // opens the image picker. The context must be an Activity for the cast.
            aHolder.addImage.setVisibility(View.VISIBLE);
            aHolder.addImage.setImageResource(R.drawable.moment_add_picture_new);
            aHolder.addImage.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    MomentUtils.openImagePicker((Activity) context);
                }
            });
        }
    }

    public String getPicture(int position) {
        return null;
    }

    /**
     * path holds the image last loaded into this holder, so a rebind with the same path skips
     * reloading.
     */
    public static class DisplayPictureHolder {
        RecyclingImageView image;
        RecyclingImageView deleteButton;
        RelativeLayout container;
        String path;
        ImageView gifMark;
    }

    public static class AddPictureHolder {
        RecyclingImageView addImage;
    }
}
