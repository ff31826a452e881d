/*
 * Draws a vertical timeline of styled text lines in a RecyclerView, with a dot beside each line
 * and a header, normal or bottom connector image chosen by position. getItemViewType marks the
 * first row 0, the last row 2 and the rest 1. bindItem uses that type to pick which connector
 * views show, which dot image is used and how far the dot sits from the top. With no items,
 * getItemCount reports seven placeholder rows that get the timeline shape but no text. Each text
 * row plays an animation delayed by its position.
 */
package profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileAccompanyAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned by the adapter and never null; setItems replaces its contents instead of the list
     * itself.
     */
    private List<SpannableStringBuilder> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AccompanyViewHolder itemHolder = (AccompanyViewHolder) holder;

        bindItem(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);
    }

    public ProfileAccompanyAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setItems(List<SpannableStringBuilder> items) {
        // Passing null or an empty list empties the adapter, which switches it to its seven
        // placeholder rows.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public AccompanyViewHolder createItemHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile_accompany, parent, false);
        return new AccompanyViewHolder(view);
    }

    public void bindItem(AccompanyViewHolder itemHolder, int position) {
        int type = getItemViewType(position);

        // Fresh params are built on each bind, so a recycled dot view never keeps the margin of a
        // row of another type.
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type == 0) {
            itemHolder.headerView.setVisibility(View.VISIBLE);
            itemHolder.normalView.setVisibility(View.GONE);
            itemHolder.bottomView.setVisibility(View.GONE);
            itemHolder.dotView.setImageResource(R.drawable.profile_accompany__icon_map);

            // The first row's dot sits 10dp from the top, and its header image is set from a color
            // resource.
            dotParams.topMargin = ViewHelper.dp2px(context, 10.0F);
            itemHolder.headerView.setImageResource(R.color.profile_accompany_details_normal);
        } else if (type == 2) {
            itemHolder.headerView.setVisibility(View.VISIBLE);
            itemHolder.normalView.setVisibility(View.GONE);
            itemHolder.bottomView.setVisibility(View.VISIBLE);
            itemHolder.dotView.setImageResource(R.drawable.shape_profile_accompany_details_normal);

            itemHolder.headerView.setImageResource(R.drawable.shape_profile_accompany_details_bottom);
            // Adding half the line height lowers the dot to the middle of the first text line: if
            // 10dp is 30px and a line is 40px high, the margin is 50px.
            dotParams.topMargin = ViewHelper.dp2px(context, 10.0F) + itemHolder.detailView.getLineHeight() / 2;
        } else {
            itemHolder.headerView.setVisibility(View.GONE);
            itemHolder.normalView.setVisibility(View.VISIBLE);
            itemHolder.bottomView.setVisibility(View.GONE);
            itemHolder.dotView.setImageResource(R.drawable.shape_profile_accompany_details_normal);

            dotParams.topMargin = ViewHelper.dp2px(context, 10.0F) + itemHolder.detailView.getLineHeight() / 2;
        }
        itemHolder.dotView.setLayoutParams(dotParams);

        // Placeholder rows stop here, after the timeline shape is set but before any text or
        // animation.
        if (items == null || items.size() == 0){
            return;
        }

        itemHolder.detailView.setText(items.get(position));
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.profile_accompany_details_item_anim);
        // Each row's animation is delayed 100 ms per position, so row 3 starts 300 ms after row 0
        // and rows appear in sequence.
        anim.setStartOffset(position * 100);
        itemHolder.detailView.setAnimation(anim);

    }

    @Override
    public int getItemCount() {
        // Without data, seven placeholder rows are shown
        if (items == null || items.size() == 0){
            return 7;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In placeholder mode, the seventh row (position 6) closes the timeline as the bottom
        // type.
        if ((items == null || items.size() == 0) && position == 6){
            return 2;
        }

        // Position 0 is checked first, so a single item is drawn as the header type, not the
        // bottom. With three items, the types are 0, 1 and 2.
        if (position == 0) {
            return 0;
        } else if (position == items.size() - 1) {
            return 2;
        }

        return 1;
    }

    static class AccompanyViewHolder extends RecyclerView.ViewHolder {

        private ImageView dotView;
        private TextView detailView;
        private ImageView headerView;
        private View normalView;
        private View bottomView;

        public AccompanyViewHolder(View itemView) {
            super(itemView);

            dotView = itemView.findViewById(R.id.iv_accompany_dot);
            detailView = itemView.findViewById(R.id.tv_accompany_detail);
            headerView = itemView.findViewById(R.id.iv_accompany_header);
            normalView = itemView.findViewById(R.id.iv_accompany_normal);
            bottomView = itemView.findViewById(R.id.iv_accompany_bottom);
        }
    }
}
