/*
 * Fills a grid with one folder's items using three cell kinds: an optional camera cell at position
 * 0, photo cells, and video cells (type 3). When the camera cell is present, every grid position
 * is one ahead of its index in photoItems, so each lookup subtracts one; position 4 reads
 * photoItems.get(3). createView picks the kind with getItemViewType, inflates and tags a holder
 * for a new cell or reuses the tagged one, then calls the matching bind method. Checkbox taps go
 * to the OnSelectListener, while the selected state and number drawn come from each GalleryImage's
 * isSelected and getSortOrder. The caller therefore updates those values and refreshes the grid.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import chatroom.common.util.TimeFormatter;
import common.gallery_new.loader.GalleryImageLoader;
import common.gallery_new.model.GalleryImage;
import common.ui.BaseListAdapter;
import common.widget.SquareLayout;

import java.util.List;

/**
 * 用于显示GridView中图片的适配器
 */

public class PhotoGridAdapter extends BaseListAdapter<GalleryImage> {
    private OnSelectListener listener;
    /**
     * Read directly by position in every bind, after the camera offset is applied.
     */
    private List<GalleryImage> photoItems;
    /**
     * Read only by video cells, and only when video checkboxes are hidden, to decide the gray
     * overlay.
     */
    private List<GalleryImage> selectedItems;

    private ImageOptions.Builder optionsBuilder;

    /**
     * When true, photo cells hide both selection markers.
     */
    private boolean selectionDisabled;
    private boolean hasCameraItem;
    private boolean multiSelect;
    /**
     * Works with multiSelect to decide whether photo markers show: single select with maxCount 1
     * hides them.
     */
    private int maxCount;
    private Context context;
    private boolean showVideoCheckbox;
    private boolean showFolderCount;


    /**
     * @param context            上下文
     * @param photos             文件夹中的内容条目
     * @param selected           已选择的文内件条目
     * @param maxCount           设定最多选择图片数量
     * @param multiSelect        选择方式 设置为单选/多选
     * @param selectionDisabled  是否隐藏选择标记
     * @param hasCameraItem      是否要相机条目
     * @param showVideoCheckbox  是否显示选择框
     */
    public PhotoGridAdapter(Context context, List<GalleryImage> photos,
                            List<GalleryImage> selected, int maxCount, boolean multiSelect, boolean selectionDisabled, boolean showSelectCount, boolean hasCameraItem, boolean showVideoCheckbox) {
        super(context, photos);
        this.photoItems = photos;
        this.selectedItems = selected;
        this.context = context;
        this.selectionDisabled = selectionDisabled;
        this.maxCount = maxCount;
        this.multiSelect = multiSelect;
        this.showFolderCount = showSelectCount;
        this.hasCameraItem = hasCameraItem;
        this.showVideoCheckbox = showVideoCheckbox;
        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        // All grid thumbnails decode at 200 by 200.
        optionsBuilder.resizeTo(200, 200);
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the highest value getItemViewType returns, so recycled views
        // always come back holding the holder type their kind expects.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With the camera cell, position 0 is kind 0, and position 3 maps to photoItems.get(2),
        // giving 2 if that item has type 3 and 1 otherwise.
        if (hasCameraItem) {
            if (position == 0) {
                return 0;
            } else if (photoItems.get(position - 1).getType() == 3) {
                //视频type为3
                return 2;
            }
            return 1;
        } else {
            if (photoItems.get(position).getType() == 3) {
                return 2;
            }
            return 1;
        }
    }

    @Override
    public View getView(GalleryImage o, int position, View convertView, ViewGroup parent) {
        return createView(o, position, convertView, parent);
    }

    @Override
    public GalleryImage getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public int getCount() {
        if (hasCameraItem) {
            // One extra cell for the camera entry.
            return photoItems.size() + 1;
        } else {
            return photoItems.size();
        }
    }

    public GalleryImage getItemAt(int position) {
        if (hasCameraItem) {
            if (position == 0) {
                // The camera cell has no GalleryImage, so it returns null; an empty or null list
                // also yields null.
                return null;
            } else if (photoItems != null && photoItems.size() > 0) {
                return photoItems.get(position - 1);
            }
        } else {
            if (photoItems != null && photoItems.size() > 0) {
                return photoItems.get(position);
            }
        }
        return null;
    }

    public View createView(GalleryImage data, int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        FolderViewHolder folderHolder;
        // Derived from position alone, so the camera offset is applied the same way as in the bind
        // methods.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    TakePictureViewHolder takePictureHolder = new TakePictureViewHolder();
                    // Only the camera cell inflates against the parent; the other two kinds
                    // inflate with no parent.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_take_picture, parent, false);
                    takePictureHolder.image = (RecyclingImageView) convertView.findViewById(R.id.id_item_gallery_take_picture);
                    convertView.setTag(takePictureHolder);
                    // The camera cell's bind only sets its drawable, so new and recycled views end
                    // up the same.
                    bindTakePictureView(takePictureHolder);
                    break;
                case 1:
                    folderHolder = new FolderViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_folder_new, null);

                    folderHolder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.item_gallery_folder_image);
                    folderHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_gallery_folder_checkbox);
                    folderHolder.selectedCount = (TextView) convertView.findViewById(R.id.item_gallery_folder_tv);
                    folderHolder.selectedIndex = (TextView) convertView.findViewById(R.id.item_gallery_folder_iv);
                    folderHolder.gifIcon = (ImageView) convertView.findViewById(R.id.item_gallery_folder_gif_img);
                    folderHolder.background = (SquareLayout) convertView.findViewById(R.id.sl_bg);
                    folderHolder.path = "";
                    convertView.setTag(folderHolder);
                    bindFolderView(data, position, folderHolder);
                    break;
                case 2:
                    holder = new VideoViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_folder_video, null);

                    holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.item_gallery_folder_image);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_gallery_folder_checkbox);
                    holder.selectedCount = (TextView) convertView.findViewById(R.id.item_gallery_folder_tv);
                    holder.selectedIndex = (TextView) convertView.findViewById(R.id.item_gallery_folder_iv);
                    holder.durationView = (TextView) convertView.findViewById(R.id.item_gallery_folder_video_text);
                    holder.background = (RelativeLayout) convertView.findViewById(R.id.item_gallery_folder_video_bg);
                    holder.grayBackground = (ImageView) convertView.findViewById(R.id.item_gallery_folder_video_gray_bg);
                    holder.path = "";
                    convertView.setTag(holder);
                    bindVideoView(data, position, holder);
                    break;
            }
        } else {
            // A recycled view arrives only for the same view type, so the tag cast matches the
            // kind.
            switch (type) {
                case 0:
                    bindTakePictureView((TakePictureViewHolder) convertView.getTag());
                    break;
                case 1:
                    bindFolderView(data, position, (FolderViewHolder) convertView.getTag());
                    break;
                case 2:
                    bindVideoView(data, position, (VideoViewHolder) convertView.getTag());
                    break;
            }
        }
        return convertView;
    }

    private void bindFolderView(GalleryImage data, int position, FolderViewHolder holder) {
        // Converts the grid position to an index into photoItems; position 1 with a camera cell
        // becomes index 0.
        int newPosition = position;
        CheckBox checkBox = holder.checkBox;
        if (hasCameraItem) {
            newPosition--;
        }
        // Markers are hidden entirely when selection is disabled, or in single-select mode when
        // only one item can be picked.
        if (selectionDisabled || (!multiSelect && maxCount == 1)) {
            holder.selectedCount.setVisibility(View.INVISIBLE);
            holder.selectedIndex.setVisibility(View.INVISIBLE);
        } else {
            // Multi-select shows the numbered count marker; single select shows the index marker
            // instead.
            if (multiSelect) {
                holder.selectedIndex.setVisibility(View.INVISIBLE);
            } else {
                holder.selectedCount.setVisibility(View.INVISIBLE);
            }
            // Click wiring and the marker refresh both depend on a listener. Without one, the
            // markers keep whatever a recycled cell last showed.
            if (listener != null) {
                // Captured on each bind, so the click reports the item this cell shows now, not
                // the one it showed when it was created.
                final int index = newPosition;
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClicked(checkBox, photoItems.get(index));
                    }
                });

                updateFolderSelection(holder, photoItems.get(newPosition));
            }
        }

        // type 2 is a GIF
        if (photoItems.get(newPosition).getType() == 2) {
            // GIF cells get a white backing behind the thumbnail. Other cells drop it, so recycled
            // cells do not keep it.
            holder.gifIcon.setVisibility(View.VISIBLE);
            holder.background.setBackgroundColor(Color.WHITE);
        } else {
            holder.gifIcon.setVisibility(View.GONE);
            holder.background.setBackground(null);
        }

        // Loads the thumbnail only when this holder last showed a different path, so rebinding the
        // same item does not reload it.
        if (!holder.path.equals(photoItems.get(newPosition).getPath())) {
            GalleryImageLoader.displayImage(photoItems.get(newPosition).getPath(),
                    holder.thumbnail, optionsBuilder.build());
            holder.path = photoItems.get(newPosition).getPath();
        }
    }

    private void bindTakePictureView(TakePictureViewHolder holder) {
        holder.image.setImageResource(R.drawable.photo_picker_take_picture);
    }


    private void bindVideoView(GalleryImage data, int position, VideoViewHolder holder) {
        int newPosition = position;
        CheckBox checkBox = holder.checkBox;
        if (hasCameraItem) {
            newPosition--;
        }

        // Video checkboxes and counts are made visible only in this branch; the other branch
        // leaves their visibility as inflated or as last set.
        if (showVideoCheckbox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.selectedCount.setVisibility(View.VISIBLE);

            if (listener != null) {
                final int index = newPosition;

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClicked(checkBox, photoItems.get(index));
                    }
                });

                updateVideoSelection(holder, photoItems.get(newPosition));
            }
        } else {
            // Overlay rule: it shows when more than one item is selected, or when a single
            // selected item is not a video. One photo selected gives VISIBLE; one video or none
            // gives INVISIBLE. A null list leaves the overlay unchanged.
            if (selectedItems != null) {
                if (selectedItems.size() > 1) {
                    holder.grayBackground.setVisibility(View.VISIBLE);
                } else if (selectedItems.size() == 1 && selectedItems.get(0).getType() != 3) {
                    holder.grayBackground.setVisibility(View.VISIBLE);
                } else {
                    holder.grayBackground.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Shows the item's getDateModified value divided by 1000 and truncated to int, formatted
        // by TimeFormatter; 65000 becomes 65.
        holder.durationView.setText(TimeFormatter.formatDuration((int) (photoItems.get(newPosition).getDateModified() / 1000)));

        if (!holder.path.equals(photoItems.get(newPosition).getPath())) {
            GalleryImageLoader.displayImage(photoItems.get(newPosition).getPath(),
                    holder.thumbnail, optionsBuilder.build());
            holder.path = photoItems.get(newPosition).getPath();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void updateFolderSelection(FolderViewHolder holder, GalleryImage data) {
        if (data.isSelected()) {
            // In multi-select, the count text shows the item's sort order, so the third pick shows
            // 3, and setEnabled(true) switches the marker to its enabled state.
            if (multiSelect) {
                holder.selectedCount.setEnabled(true);
                holder.selectedCount.setText(String.valueOf(data.getSortOrder()));
            } else {
                holder.selectedIndex.setEnabled(true);
            }
        } else {
            if (multiSelect) {
                // Unselected multi-select cells also clear the number, so a recycled cell does not
                // keep an old one.
                holder.selectedCount.setEnabled(false);
                holder.selectedCount.setText("");
            } else {
                holder.selectedIndex.setEnabled(false);
            }
        }
    }

    /**
     * Applies the same rules as updateFolderSelection to a video holder.
     */
    private void updateVideoSelection(VideoViewHolder holder, GalleryImage data) {
        if (data.isSelected()) {
            if (multiSelect) {
                holder.selectedCount.setEnabled(true);
                holder.selectedCount.setText(String.valueOf(data.getSortOrder()));
            } else {
                holder.selectedIndex.setEnabled(true);
            }
        } else {
            if (multiSelect) {
                holder.selectedCount.setEnabled(false);
                holder.selectedCount.setText("");
            } else {
                holder.selectedIndex.setEnabled(false);
            }
        }
    }

    public class FolderViewHolder {
        RecyclingImageView thumbnail;
        CheckBox checkBox;
        TextView selectedCount;
        TextView selectedIndex;
        /**
         * Path of the thumbnail last loaded into this holder, compared on each bind to avoid
         * reloading.
         */
        String path;
        ImageView gifIcon;
        SquareLayout background;
    }


    public class VideoViewHolder {
        RecyclingImageView thumbnail;
        CheckBox checkBox;
        TextView selectedCount;
        TextView selectedIndex;
        TextView durationView;
        RelativeLayout background;
        ImageView grayBackground;
        String path;
    }

    public class TakePictureViewHolder {
        RecyclingImageView image;
    }

    public interface OnSelectListener {
        /**
         * Passes the tapped checkbox along with its item, so the listener can update both.
         */
        void onClicked(CheckBox checkBox, GalleryImage data);
    }
}
