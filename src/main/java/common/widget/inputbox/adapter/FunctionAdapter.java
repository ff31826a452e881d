/*
 * Shows a list of TextSpanInfo entries as icon-and-label cells in a RecyclerView and passes a
 * tapped entry to one OnItemClickListener. Callers hand over the list with setItems and may fix
 * the cell height with setItemHeight before cells are created. onCreateViewHolder and
 * onBindViewHolder delegate to the public create and bind methods, which read the shared list and
 * a preference flag for the red dot.
 */
package common.widget.inputbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.prefs.UserSettings;
import common.widget.inputbox.TextSpanInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener;
    private List<TextSpanInfo> items = new ArrayList<>();
    /**
     * Cell height in pixels; zero or a negative value keeps the inflated layout's own height.
     */
    private int itemHeight;

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the old items stay. Otherwise the caller's list itself is kept,
     * not copied, so later edits to it need another notify call before they show.
     */
    public void setItems(List<TextSpanInfo> datas) {
        if (datas != null) {
            items = datas;
            notifyDataSetChanged();
        }
    }

    public List<TextSpanInfo> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFunctionViewHolder(parent, viewType);
    }

    public FunctionViewHolder createFunctionViewHolder(ViewGroup parent, final int viewType) {
        FunctionViewHolder holder = new FunctionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_new_box_func, parent, false));
        // Read when each holder is created, so cells created earlier keep their old height. For
        // example, itemHeight 120 gives a full-width cell 120 px tall.
        if (itemHeight > 0) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            holder.itemView.setLayoutParams(layoutParams);
        }
        return holder;

    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView label;

        public View redDot;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_func_img);
            label = itemView.findViewById(R.id.item_func_text);
            redDot = itemView.findViewById(R.id.item_func_flag);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFunctionViewHolder((FunctionViewHolder) holder, position);

    }

    public void bindFunctionViewHolder(final FunctionViewHolder holder,
                                       final int position) {
        final TextSpanInfo function = items.get(position);
        // Clearing the bitmap first drops any image left from the entry this recycled cell showed
        // before; the icon resource comes from the entry's end field.
        holder.icon.setImageBitmap(null);
        holder.icon.setImageResource(function.end);
        holder.label.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(function.text)) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(function.text);
        }
        // The dot shows only for an entry whose start is 5 while this preference is still false.
        // Start 5 with the flag unset shows it; any other start, or a set flag, hides it.
        boolean isShowRedDot = UserSettings.getBooleanByKey("have_show_chat_scene_red_dot", false);
        if (function.start == 5 && !isShowRedDot) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener((v) -> onFunctionClick(function, v));
    }


    private void onFunctionClick(TextSpanInfo function, View view) {
        if (listener != null) {
            listener.onItemClick(function);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(TextSpanInfo function);
    }
}
