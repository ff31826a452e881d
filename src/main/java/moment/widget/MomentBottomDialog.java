/*
 * A bottom-anchored dialog fragment that lists MomentSummary rows and treats any row whose
 * getCount() is 1 as the cancel row. onCreateView builds the RecyclerView and hands the items and
 * listener fields to a MomentBottomAdapter. onViewCreated removes the title and sets the window
 * animation. onStart makes the window background transparent, dims what is behind it to 50% and
 * pins it to the bottom edge. The fields are read only in onCreateView, so they must be assigned
 * before the view is created.
 */
package moment.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.dialog.YWDialogFragment;

import couple.widget.BottomNormalDialog;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentSummary;

/**
 * 底部更多操作
 */

public class MomentBottomDialog extends YWDialogFragment {

    /**
     * Rows for the list; the adapter copies them into its own list, so later changes to this list
     * are not shown.
     */
    private List<MomentSummary> items;
    private BottomNormalDialog.OnItemClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Frameless style using the DialogNoBorder theme.
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        View v = inflater.inflate(R.layout.dialog_normal_bottom_base, container);
        LinearLayout dialogRoot = (LinearLayout) v.findViewById(R.id.ll_bg);
        // Transparent root, so only the rounded row backgrounds are visible.
        dialogRoot.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // Leaves a 20dp gap between the last row and the bottom of the screen.
        params.bottomMargin = ViewHelper.dp2px(getActivity(), 20.0f);
        recyclerView.setLayoutParams(params);
        // The adapter keeps this fragment so a row tap can dismiss it; the listener is read at
        // click time, so setting it after setAdapter still works.
        MomentBottomAdapter adapter = new MomentBottomAdapter(this);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(listener);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the dialog's title area so only the list is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow() can return null, so the animation is only set when a window exists.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(R.style.CoupleCalenderDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the rows' rounded shapes show against the
            // dimmed screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }


    /**
     * Adapter that binds each MomentSummary to a single text row. It tracks how many rows are not
     * the cancel row so it can pick top, middle, bottom or fully rounded backgrounds.
     */
    public static class MomentBottomAdapter extends RecyclerView.Adapter<MomentBottomAdapter.MomentBottomViewHolder> {

        private MomentBottomDialog dialog;
        private List<MomentSummary> items;
        /**
         * Number of non-cancel rows, computed in setItems and used in bindHolder to choose the
         * background shape.
         */
        private int normalItemCount;
        private BottomNormalDialog.OnItemClickListener clickListener;

        private MomentBottomAdapter(MomentBottomDialog dialog) {
            this.dialog = dialog;
            this.items = new ArrayList<>();
        }

        /**
         * Replaces the rows with a copy of the given list. On null the list is cleared, but
         * normalItemCount keeps its old value and no refresh is issued.
         */
        private void setItems(List<MomentSummary> items) {
            this.items.clear();
            if (items == null) {
                return;
            }
            if (items.size() > 0) {
                this.items.addAll(items);
            }
            // If any row has count 1, exactly one is subtracted, however many such rows there are.
            // For example, 4 rows with one cancel row give normalItemCount 3.
            boolean hasCancelItem = false;
            for (MomentSummary item : this.items) {
                if (item.getCount() == 1) {
                    hasCancelItem = true;
                }
            }
            normalItemCount = hasCancelItem ? this.items.size() - 1 : this.items.size();
            notifyDataSetChanged();
        }

        @Override
        public MomentBottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public MomentBottomViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(dialog.getActivity()).inflate(R.layout.item_dialog_moment_bottom, parent, false);
            return new MomentBottomViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MomentBottomViewHolder holder, final int position) {
            bindHolder(holder, position);
        }

        /**
         * Cancel rows get the cancel colour, the first divider and a fully rounded background.
         * Other rows get the normal colour, the second divider and a shape chosen by position.
         * With normalItemCount 3, positions 0, 1 and 2 get top, none and bottom. When there are at
         * most 1 normal rows, every normal row is fully rounded.
         */
        public void bindHolder(MomentBottomViewHolder holder, final int position) {
            final MomentSummary item = items.get(position);
            holder.title.setText(item.getText());
            if (item.getCount() == 1) {
                holder.title.setTextColor(ContextCompat.getColor(AppUtils.getContext(), R.color.dynamic_dialog_cancel));
                holder.firstDivider.setVisibility(View.VISIBLE);
                holder.secondDivider.setVisibility(View.GONE);
                holder.title.setBackgroundResource(R.drawable.shape_dialog_moment_bottom_all);
            } else {
                holder.title.setTextColor(ContextCompat.getColor(AppUtils.getContext(), R.color.dynamic_dialog_normal));
                holder.firstDivider.setVisibility(View.GONE);
                holder.secondDivider.setVisibility(View.VISIBLE);
                int backRes;
                if (normalItemCount <= 1) {
                    backRes = R.drawable.shape_dialog_moment_bottom_all;
                } else if (position == 0) {
                    backRes = R.drawable.shape_dialog_moment_bottom_top;
                } else if (position == normalItemCount - 1) {
                    backRes = R.drawable.shape_dialog_moment_bottom_bottom;
                } else {
                    backRes = R.drawable.shape_dialog_moment_bottom_none;
                }
                holder.title.setBackgroundResource(backRes);
            }
            // The lambda captures the position and item at bind time and passes them to
            // onItemClick.
            holder.title.setOnClickListener(v -> onItemClick(item, position, v));
        }

        /**
         * A cancel row only dismisses. A normal row dismisses and then reports its position, but
         * only when a listener is set; with no listener, the tap does nothing.
         */
        private void onItemClick(MomentSummary item, int position, View view) {
            if (item.getCount() == 1) {
                dialog.dismiss();
            } else {
                if (clickListener != null) {
                    dialog.dismiss();
                    clickListener.click(position);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setClickListener(BottomNormalDialog.OnItemClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Holds the row's title text and its two dividers; only one divider is shown at a time.
         */
        static class MomentBottomViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private View firstDivider;
            private View secondDivider;

            public MomentBottomViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.tv_details);
                firstDivider = itemView.findViewById(R.id.divider1);
                secondDivider = itemView.findViewById(R.id.divider2);
            }
        }
    }
}
