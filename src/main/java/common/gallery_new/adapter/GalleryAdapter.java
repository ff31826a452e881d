/*
 * Shows a list of GalleryImage items as thumbnail tiles in a RecyclerView, highlights one selected
 * position, and overlays a video mask or an animated-image icon according to each item's type.
 * Thumbnails load through GalleryImageLoader with options built from one shared builder. Each
 * thumbnail view keeps the path it shows in its tag, so rebinding the same item skips a reload. A
 * tile click moves the selection, which rebinds every row, and then passes the clicked
 * GalleryImage to the registered listener.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.gallery_new.loader.GalleryImageLoader;
import common.gallery_new.model.GalleryImage;
import common.widget.SquareLayout;

import java.util.List;

/**
 * 相册选择图片的bottom适配器
 *
 */
public class GalleryAdapter extends RecyclerView.Adapter {

    private List<GalleryImage> items;
    private Context context;
    /**
     * Index of the highlighted tile; if it lies outside the list, no tile is highlighted.
     */
    private int selectedPosition;

    private ImageOptions.Builder optionsBuilder;

    public GalleryAdapter(Context context, List<GalleryImage> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;

        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        // bindViewHolder calls build on this one builder for every thumbnail load, so a change
        // here affects all tiles.
        optionsBuilder.resizeTo(200, 200);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_view_bottom, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    /**
     * Holders are recycled, so this method must set each overlay and the selected state for the
     * new item, or the previous item's state stays visible.
     */
    public void bindViewHolder(PhotoViewHolder holder, final int position) {

        // 仅在图片路径变化时重新加载图片
        if (holder.thumbnail.getTag() == null || !holder.thumbnail.getTag().equals(items.get(position).getPath())) {
            GalleryImageLoader.displayThumbnail(items.get(position).getPath(), holder.thumbnail, optionsBuilder.build());
            // The tag is written right after the load is requested, so the next bind of this
            // holder with the same path takes the skip branch.
            holder.thumbnail.setTag(items.get(position).getPath());
        }

        //显示类型处理 1图片 2动图 3视频
        switch (items.get(position).getType()) {
            // A type other than 1, 2 or 3 matches no case, so both overlays keep whatever
            // visibility the holder had from its last bind.
            case 1:
                holder.videoBackground.setVisibility(View.INVISIBLE);
                holder.gifIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.videoBackground.setVisibility(View.INVISIBLE);
                holder.gifIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.videoBackground.setVisibility(View.VISIBLE);
                holder.gifIcon.setVisibility(View.INVISIBLE);
                break;
        }

        //背景选中设置
        if (position == selectedPosition) {
            holder.background.setSelected(true);
        } else {
            holder.background.setSelected(false);
        }

        //点击事件监听
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PhotoViewHolder) holder, position);
    }

    /**
     * The selection moves before the listener is called, so by then the adapter already holds the
     * new selected position.
     */
    private void onItemClick(int position, View view) {
        setSelectedPosition(position);
        if (listener != null) {
            listener.onItemClick(items.get(position));
        }
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position)
            return;
        selectedPosition = position;
        // A selection change affects two rows, but the whole list is rebound; the path-tag check
        // in bindViewHolder keeps that from reloading every thumbnail. Clicking the tile that is
        // already selected returns early without a rebind, but onItemClick still calls the
        // listener.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        //缩略图
        private RecyclingImageView thumbnail;
        //视频背景蒙板
        private RelativeLayout videoBackground;
        //动图图标
        private ImageView gifIcon;

        //背景
        private SquareLayout background;

        public PhotoViewHolder(View view) {
            super(view);

            thumbnail = (RecyclingImageView) view.findViewById(R.id.item_photo_view_image);
            videoBackground = (RelativeLayout) view.findViewById(R.id.item_photo_view_video_bg);
            gifIcon = (ImageView) view.findViewById(R.id.item_photo_view_gif_img);

            background = (SquareLayout) view.findViewById(R.id.item_photo_view_bg);

        }

    }

    /**
     * May stay null; clicks still move the selection without it.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {

        public void onItemClick(GalleryImage image);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
