/*
 * Shows labels as toggleable chips whose selection lives in the shared
 * LabelManager.getSelectedLabels() list, not in the adapter. Each bind paints a chip from that
 * list: a selected chip gets a rounded background in the label's own color, and an unselected one
 * gets the standard resource background. A click flips the chip and edits the shared list, capped
 * at maxSelect entries. It then asks the owning MyLabelEditUI to refresh its chosen labels.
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

public class LabelAdapter extends BaseListAdapter {
    /**
     * Must be a MyLabelEditUI, since the click handler casts it to call refreshChooseLabels.
     */
    private Activity activity;
    /**
     * Upper limit on the shared selection size; adding a label is refused once the list holds this
     * many.
     */
    private int maxSelect;

    public LabelAdapter(Activity context, List<LabelInfo> items, int maxselect) {
        super(context, items);
        this.maxSelect = maxselect;
        this.activity = context;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        LabelInfo labelInfo = (LabelInfo) item;
        return createLabelView(labelInfo, position, convertView, parent);
    }

    public View createLabelView(LabelInfo label, int position, View convertView, ViewGroup parent) {
        LabelViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LabelViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_label_display, null, false);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.text_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabelViewHolder) convertView.getTag();
        }
        viewHolder.labelView.setText(label.getLabelName());

        // The corners use a radius of 15 passed to LabelManager.createCornerRadii; the shape is
        // only applied as the background when the label is selected.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.createCornerRadii(getContext(), 15.0F), null, null));
        if (isLabelSelected(label.getLabelTag())) {
            shapeDrawable.getPaint().setColor(label.getBgColor());
            viewHolder.labelView.setSelected(true);
            viewHolder.labelView.setBackgroundDrawable(shapeDrawable);
        } else {
            viewHolder.labelView.setSelected(false);
            shapeDrawable.getPaint().setColor(Color.WHITE);
            viewHolder.labelView.setBackgroundResource(R.drawable.room_search_hot_word_bg);
        }
        // A new listener is set on each bind so it refers to the label and holder this recycled
        // view now shows.
        viewHolder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is read again at click time because other chips may have changed the
                // shared list since this row was bound.
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.createCornerRadii(getContext(), 15.0F), null, null));
                if (isLabelSelected(label.getLabelTag())) {
                    viewHolder.labelView.setSelected(false);
                    shapeDrawable.getPaint().setColor(Color.WHITE);
                    viewHolder.labelView.setBackgroundResource(R.drawable.room_search_hot_word_bg);
                    LabelManager.getSelectedLabels().remove(label);
                    ((MyLabelEditUI) activity).refreshChooseLabels();
                } else {
                    // With maxSelect 3 and three labels already chosen, the click is ignored and
                    // neither the chip nor the list changes.
                    if (LabelManager.getSelectedLabels().size() >= maxSelect){
                        return;
                    }
                    viewHolder.labelView.setSelected(true);
                    shapeDrawable.getPaint().setColor(label.getBgColor());
                    viewHolder.labelView.setBackgroundDrawable(shapeDrawable);
                    LabelManager.getSelectedLabels().add(label);
                    ((MyLabelEditUI) activity).refreshChooseLabels();
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the chip's text view in the row tag.
     */
    private class LabelViewHolder {
        TextView labelView;
    }

    /**
     * Matches by label tag with a linear scan of the shared list; a null or empty list means
     * nothing is selected.
     */
    private boolean isLabelSelected(String labelTag) {
        if (LabelManager.getSelectedLabels() == null || LabelManager.getSelectedLabels().size() == 0)
            return false;
        for (int i = 0; i < LabelManager.getSelectedLabels().size(); i++) {
            if (labelTag.equals(LabelManager.getSelectedLabels().get(i).getLabelTag())) {
                return true;
            }
        }
        return false;
    }
}
