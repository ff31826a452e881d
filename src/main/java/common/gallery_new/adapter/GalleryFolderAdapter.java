/*
 * Renders one list row per image folder: a thumbnail from the folder's first image, the folder's
 * path and type texts, and a marker shown when any image in it is selected. Each bind recounts the
 * selected images and stores the count on the folder through setOrder, then reads it back with
 * getOrder to decide whether the marker shows.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.gallery_new.loader.GalleryImageLoader;
import common.gallery_new.model.GalleryFolder;
import common.gallery_new.model.GalleryImage;
import common.ui.BaseListAdapter;

import java.util.List;

public class GalleryFolderAdapter extends BaseListAdapter {
    private ImageOptions.Builder optionsBuilder;

    public GalleryFolderAdapter(Context context, List data) {
        super(context, data);
        // One options builder serves every row, and all thumbnails are resized to 200 by 200.
        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        optionsBuilder.resizeTo(200, 200);
    }


    public View createView(GalleryFolder data, int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;

        if (convertView == null) {
            // The row is inflated without a parent, and its holder is stored as the tag so
            // recycled rows skip the findViewById lookups.
            convertView = getLayoutInflater().inflate(R.layout.item_gallery_new, null);

            holder = new FolderViewHolder();

            holder.thumbnail = (RecyclingImageView) convertView.findViewById(R.id.item_gallery_thumbnail);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_gallery_name);
            holder.countView = (TextView) convertView.findViewById(R.id.item_gallery_count);
            holder.selectedContainer = convertView.findViewById(R.id.item_gallery_selected_container);

            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        bindFolder(holder, data);

        return convertView;
    }

    private void updateSelectedCount(GalleryFolder folder) {
        int selected = 0;
        // Walks every image on each bind, so the cost grows with folder size. For example, 3
        // selected out of 10 stores 3.
        for (GalleryImage image : folder.getImages()) {
            if (image.isSelected()) {
                selected++;
            }
        }
        folder.setOrder(selected);
    }

    private void bindFolder(FolderViewHolder holder, GalleryFolder data) {
        if (data == null) return;
        // An empty folder starts no image load, so a recycled row keeps whatever thumbnail it
        // showed before.
        if (data.getImages().size() > 0) {
            GalleryImageLoader.displayImage(data.getImages().get(0).getPath(), holder.thumbnail,
                    optionsBuilder.build());
        }
        holder.nameView.setText(data.getPath());
        holder.countView.setText("(" + data.getType() + ")");
        updateSelectedCount(data);

        if (data.getOrder() > 0) {
            holder.selectedContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not anything is
            // selected.
            holder.selectedContainer.setVisibility(View.INVISIBLE);
        }
    }

    public class FolderViewHolder {
        public RecyclingImageView thumbnail;
        public TextView nameView;
        public TextView countView;
        public View selectedContainer;
    }

    @Override
    public View getView(Object o, int position, View convertView, ViewGroup parent) {
        // The base adapter passes a plain Object, so each item must be a GalleryFolder or this
        // cast throws.
        return createView((GalleryFolder) o, position, convertView, parent);
    }
}
