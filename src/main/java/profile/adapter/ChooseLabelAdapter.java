/*
 * Renders the currently chosen labels as rounded, category-coloured chips that react to a tap.
 * getView hands each item to bindLabelView, which reuses one LabelHolder per row, paints the chip
 * and picks a click listener by category tag. Tapping an ordinary chip removes it from the list
 * read from LabelManager when the adapter was built, stores that list back and asks the hosting
 * MyLabelEditUI to refresh. A chip whose category tag is "9999" instead opens a CustomLabelDialog.
 */
package profile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import java.util.List;

import profile.helper.LabelManager;
import profile.label.MyLabelEditUI;
import profile.label2.LabelInfo;
import profile.widget.CustomLabelDialog;

/**
 * 选中的标签
 */

public class ChooseLabelAdapter extends BaseListAdapter {
    /**
     * Must be a MyLabelEditUI for the remove click to work, because that listener casts it to that
     * type.
     */
    private Activity activity;

    /**
     * Read once at construction and then changed by clicks; removal matches by LabelInfo.equals,
     * that is label name plus numeric category id.
     */
    private List<LabelInfo> labels = LabelManager.getSelectedLabels();

    public ChooseLabelAdapter(Activity context, List<LabelInfo> objects) {
        super(context, objects);
        this.activity = context;
    }


    @Override
    public View getView(Object object, int position, View view, ViewGroup parent) {
        return bindLabelView((LabelInfo) object, position, view, parent);
    }

    public View bindLabelView(final LabelInfo data, int position, View view, ViewGroup parent) {
        ChooseLabelAdapter.LabelHolder holder;
        if (view == null) {
            holder = new ChooseLabelAdapter.LabelHolder();
            view = getLayoutInflater().inflate(R.layout.item_choose_label, null, false);
            holder.labelText = (TextView) view.findViewById(R.id.text_label);
            view.setTag(holder);
        } else {
            holder = (ChooseLabelAdapter.LabelHolder) view.getTag();
        }

        holder.labelText.setText(data.getLabelName());

        // A new drawable on every bind, with 15-unit corner radii from LabelManager and a fill
        // colour looked up from the label's category.
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(LabelManager.createCornerRadii(getContext(), 15.0F), null, null));
        sd.getPaint().setColor(data.getBgColor());

        holder.labelText.setSelected(true);
        holder.labelText.setBackgroundDrawable(sd);

        if ("9999".equals(data.getCategoryTag())) {
            holder.labelText.setTextColor(0xffaaaaaa);
            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomLabelDialog labelDialog = new CustomLabelDialog(getContext());
                    labelDialog.show();
                }
            });
        } else {
            holder.labelText.setTextColor(Color.WHITE);
            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    labels.remove(data);
                    LabelManager.setSelectedLabels(labels);

                    ((MyLabelEditUI) activity).refreshChooseLabels();
                    ((MyLabelEditUI) activity).refreshLabelSection(data.getCategoryTag());
                }
            });
        }

        return view;
    }

    private class LabelHolder {
        TextView labelText;
    }
}
