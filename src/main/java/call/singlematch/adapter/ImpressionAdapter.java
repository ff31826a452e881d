/*
 * Binds a list of selectable impression tags, one row per ImpressionsModel, and lets the user
 * toggle them by tapping a row. The adapter keeps a running count of checked items and reports
 * every accepted change to an optional SelectionListener. The count is seeded in the constructor
 * and kept in step with each toggle. A tap updates the model and that row's views directly,
 * without rebinding the list.
 */
package call.singlematch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.model2.ImpressionsModel;
import common.ui.BaseListAdapter;

import java.util.List;

/**
 * 印象列表适配器
 */

public class ImpressionAdapter extends BaseListAdapter<ImpressionsModel> {
    /**
     * The count starts from the impressions already checked in the given data and is then changed
     * only by clicks.
     */
    private int selectedCount = 0;
    /**
     * Optional; when it is null, toggles still happen but no one is told the new count.
     */
    private SelectionListener listener;

    @Override
    public View getView(ImpressionsModel cellModel, int position, View convertView, ViewGroup parent) {
        return getImpressionView(cellModel, position, convertView, parent);
    }

    /**
     * Counting skips null data and null entries, so a null or empty list starts the count at zero.
     */
    public ImpressionAdapter(Context context, List<ImpressionsModel> data) {
        super(context, data);
        if (data != null) {
            for (ImpressionsModel impression : data) {
                if (impression != null && impression.isChecked()) {
                    selectedCount++;
                }
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public View getImpressionView(final ImpressionsModel impression, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated once and its child views are cached in an ImpressionHolder stored
            // as the view tag; recycled rows reuse that holder.
            convertView = getLayoutInflater().inflate(R.layout.item_single_match_impressions, parent, false);
            ImpressionHolder impressionHolder = new ImpressionHolder();
            impressionHolder.textView = (TextView) convertView.findViewById(R.id.item_single_match_impressions_text);
            impressionHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.item_single_match_impressions_img_selected);
            convertView.setTag(impressionHolder);
        }
        final ImpressionHolder holder = (ImpressionHolder) convertView.getTag();
        bindImpression(holder, impression);
        // The listener is replaced on every bind because a recycled row must act on the impression
        // it now shows, which is captured here as a final variable.
        convertView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking is always allowed. Checking is allowed while the count is 8 or less,
                // so clicks can take it from 8 to 9 but no further, and a tap at 9 only shows the
                // limit toast.
                if (impression.isChecked() || selectedCount <= 8) {
                    impression.setChecked(!impression.isChecked());
                    if (impression.isChecked()) {
                        selectedCount++;
                        // The same view changes as bindImpression are applied here, so the tapped
                        // row updates at once without a rebind.
                        holder.textView.setBackgroundResource(R.drawable.bg_single_match_impression_selected);
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        selectedCount--;
                        holder.textView.setBackgroundResource(R.drawable.bg_single_match_impression_unselected);
                        holder.selectedIcon.setVisibility(View.GONE);
                    }
                    // The listener gets the count after the toggle: checking one more item when
                    // the count is 3 reports 4.
                    if (listener != null) {
                        listener.onSelectionChanged(selectedCount);
                    }
                } else {
                    AppUtils.showToast(R.string.single_match_impressions_selected_max_tips);
                }

            }
        });
        return convertView;
    }

    /**
     * Both branches set the background and the icon explicitly because a recycled row keeps
     * whatever state its previous impression left.
     */
    private void bindImpression(ImpressionHolder holder, ImpressionsModel impression) {
        holder.textView.setText(impression.getName());
        if (impression.isChecked()) {
            holder.textView.setBackgroundResource(R.drawable.bg_single_match_impression_selected);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setBackgroundResource(R.drawable.bg_single_match_impression_unselected);
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    private static class ImpressionHolder {
        TextView textView;
        ImageView selectedIcon;
    }

    /**
     * Called from the row's click handler with the updated checked count.
     */
    public interface SelectionListener {
        void onSelectionChanged(int selected);
    }
}
