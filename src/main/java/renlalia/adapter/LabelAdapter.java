/*
 * Shows each LabelInfo as a text chip: getView casts the item and getItemView reuses the TextView
 * cached in the holder, sets the label name, and gives the chip a rounded background filled with
 * the label's own color.
 */
package renlalia.adapter;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import java.util.List;

import profile.helper.LabelManager;
import profile.label2.LabelInfo;

public class LabelAdapter extends BaseListAdapter {

    private static class LabelViewHolder {
        TextView labelView;
    }

    public LabelAdapter(Activity context, List<LabelInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((LabelInfo) item, position, convertView, parent);
    }

    public View getItemView(LabelInfo data, int position, View convertView, ViewGroup parent) {
        ShapeDrawable drawable = null;
        LabelViewHolder holder;
        if (convertView == null) {
            holder = new LabelViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_label_display, null, false);
            holder.labelView = (TextView) convertView.findViewById(R.id.text_label);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        // The text is set on every bind, so a recycled row always shows the current label.
        holder.labelView.setText(data.getLabelName());

        // A new ShapeDrawable per bind keeps each chip's paint separate, so setting one label's
        // color cannot recolor another row; corner radii come from LabelManager with 15 as its
        // argument.
        drawable = new ShapeDrawable(new RoundRectShape(LabelManager.createCornerRadii(getContext(), 15), null, null));
        drawable.getPaint().setColor(data.getBgColor());

        holder.labelView.setSelected(true);
        holder.labelView.setBackgroundDrawable(drawable);

        return convertView;
    }
}
