/*
 * Feeds a grid of chat background choices: a fixed first entry built from a resource color, then
 * the caller's items, then a trailing entry of kind -1 for a custom background. setItems rebuilds
 * that order, selectItem marks an entry and splices an unknown one in before the trailing entry,
 * and getView draws each cell by kind and shows a check mark on the entry equal to the selection.
 */
package message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import message.data.BackgroundColor;
import message.emoji.ImageCacheManager;

public class BackgroundSelectorAdapter extends BaseListAdapter<BackgroundColor> {

    /**
     * Compared by equals in getView; through setSelectedItem it may hold an item that is not in
     * the list.
     */
    private BackgroundColor selectedItem;
    private ImageOptions roundedOptions;

    public BackgroundSelectorAdapter(Context context) {
        super(context, new ArrayList());
        // Calling setItems with an empty list leaves exactly two entries, the default color and
        // the custom entry, so getItem(0) on the next line picks the default.
        setItems(new ArrayList<>());
        selectedItem = getItem(0);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0F));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        roundedOptions = builder.build();
    }

    /**
     * Formats only the red, green and blue channels as a lowercase #rrggbb string, dropping alpha;
     * each channel is padded to two digits, so channels 10, 255 and 0 give #0aff00.
     */
    public static String colorToHex(int color) {
        StringBuffer buffer = new StringBuffer();
        String R, G, B;
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        //判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        buffer.append("#").append(R).append(G).append(B);
        return buffer.toString();
    }


    @Override
    public void setItems(List items) {
        getItems().clear();
        int rgb = getContext().getResources().getColor(R.color.v5_ui_background_color);
        getItems().add(new BackgroundColor(1, colorToHex(rgb), "默认"));
        getItems().addAll(items);
        //自定义背景入口
        getItems().add(new BackgroundColor(-1, ""));
    }

    public void selectItem(BackgroundColor color) {
        selectedItem = color;
        //判断是否再list中
        for (BackgroundColor t : getItems()) {
            if (t.equals(color)) {
                return;
            }
        }
        // An unlisted item replaces the trailing custom entry, which is then appended again so it
        // stays last; for [default, custom], selecting X gives [default, X, custom]. This needs a
        // non-empty list, which setItems guarantees.
        getItems().remove(getItems().size() - 1);
        getItems().add(color);
        getItems().add(new BackgroundColor(-1, ""));
    }

    public void setSelectedItem(BackgroundColor mSelectedItem) {
        this.selectedItem = mSelectedItem;
    }

    @Override
    public View getView(BackgroundColor item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = getLayoutInflater().inflate(R.layout.item_background_selector_grid, null);
            holder.rootView = view;
            holder.imageView = (RecyclingImageView) view.findViewById(R.id.item_background_imageview);
            holder.selectedMark = (ImageView) view.findViewById(R.id.item_background_selected);
            holder.titleView = (TextView) view.findViewById(R.id.item_background_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Kind picks how the cell draws: 1 is a hex color, 2 a picture path held in the color
        // field, 3 a drawable resource name held in the color field, and anything else is the
        // custom entry.
        switch (item.getKind()) {
            case 1:
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor(item.getColor()));
                gradientDrawable.setCornerRadius(ViewHelper.dp2px(getContext(), 2.0F));
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                holder.imageView.setImageDrawable(gradientDrawable);
                // Clears any tiled background a recycled cell kept from a kind-3 item.
                holder.imageView.setBackgroundDrawable(null);
                holder.titleView.setText(item.getName());
                break;
            case 2:
                ImageCacheManager.loadPicture(item.getColor(), holder.imageView, roundedOptions);
                holder.imageView.setBackgroundDrawable(null);
                break;
            case 3:
                int resId = ViewHelper.getDrawableIdWithName(getContext(), item.getColor());
                // A name that resolves to no drawable gives a non-positive id and leaves the cell
                // empty.
                if (resId > 0) {
                    Bitmap bd = BitmapFactory.decodeResource(getContext().getResources(), resId);
                    final BitmapDrawable bitmapDrawable;
                    bitmapDrawable = new BitmapDrawable(getContext().getResources(), bd);
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    holder.imageView.setBackgroundDrawable(bitmapDrawable);
                    holder.imageView.setImageDrawable(null);

                } else {
                    holder.imageView.setImageDrawable(null);
                    holder.imageView.setBackgroundDrawable(null);
                }
                break;
            default:
                //自定义
                holder.imageView.setBackgroundDrawable(null);
                holder.imageView.setImageResource(R.drawable.bg_background_custom);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                //这个不显示title
                break;
        }
        // Runs for every kind, so a recycled cell never keeps the previous item's check mark.
        if (item.equals(selectedItem)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        return view;
    }

    private static class ViewHolder {

        View rootView;
        RecyclingImageView imageView;
        ImageView selectedMark;
        TextView titleView;
    }
}
