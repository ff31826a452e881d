/*
 * Shows a list of options in a dialog anchored to the bottom of the screen. Callers set the items
 * (optionally with a trailing cancel entry) and a click listener before it is shown. onCreateView
 * builds an OptionAdapter over that list; an adapter click dismisses the dialog and then passes
 * the position to the caller's listener. onStart makes the window full width with a transparent
 * background, dimmed behind and attached to the bottom edge.
 */
package couple.widget;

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
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.widget.dialog.YWDialogFragment;

import java.util.List;

public class BottomNormalDialog extends YWDialogFragment {
    //选项列表
    private List<BottomDialogItem> items;
    /**
     * May be null; a click then only dismisses the dialog.
     */
    private OnItemClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        View contentView = inflater.inflate(R.layout.dialog_normal_bottom_base, container);
        RecyclerView options = (RecyclerView) contentView.findViewById(R.id.recycle_view);
        options.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps a reference to this same list rather than a copy.
        final OptionAdapter adapter = new OptionAdapter(this, items);
        options.setAdapter(adapter);
        // The adapter calls this only for clickable options. dismissAllowingStateLoss closes the
        // dialog even after state has been saved, and the caller's listener then runs with the
        // adapter position.
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void click(int position) {
                dismissAllowingStateLoss();
                if (itemClickListener != null) {
                    itemClickListener.click(position);
                }
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        // The window attributes are changed only when the dialog has a window.
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5F;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }

    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<BottomDialogItem> items) {
        this.items = items;
    }

    /**
     * Adds the "取消" item to the caller's own list, so that list must be mutable (an unmodifiable
     * list throws UnsupportedOperationException), and the caller sees the added entry too. Because
     * bindOption gives the last row the theme colour, the cancel entry always gets it.
     */
    public void setItemsWithCancel(List<BottomDialogItem> items) {
        items.add(new BottomDialogItem("取消"));
        this.items = items;
    }

    public interface OnItemClickListener {
        void click(int position);
    }

    /**
     * Binds BottomDialogItem rows to views. It holds the dialog's list reference and a listener
     * that the dialog sets after creating it.
     */
    public static class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        private List<BottomDialogItem> options;
        private OnItemClickListener clickListener;


        private OptionAdapter(BottomNormalDialog dialog, List<BottomDialogItem> options) {
            this.options = options;
        }

        public OptionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(AppUtils.getCurrentActivity()).inflate(R.layout.item_dialog_bottom_normal, parent, false);
            return new OptionViewHolder(view);
        }

        public void bindOption(OptionViewHolder holder, int position) {
            BottomDialogItem options = this.options.get(position);
            holder.title.setText(options.getTitle());
            holder.title.setOnClickListener(v -> onOptionClicked(options, position, v));
            // Colour priority: the last row always takes the theme colour, whatever its own colour
            // is. Otherwise an item colour other than -1 wins, and -1 falls back to the default
            // text colour. For example, with three items, position 2 gets the theme colour even if
            // it set its own.
            if (position == this.options.size() - 1) {
                holder.title.setTextColor(ContextCompat.getColor(AppUtils.getContext(), R.color.v5_theme_color_light));
            } else if (options.getTextColor() != -1) {
                holder.title.setTextColor(options.getTextColor());
            } else {
                holder.title.setTextColor(ContextCompat.getColor(AppUtils.getContext(), R.color.chat_room_join_limit_text_color));
            }
            // Hides the divider only on the first row, so dividers appear between rows and never
            // above the list.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        }

        /**
         * A non-clickable item swallows the tap: the listener is not called and the dialog stays
         * open.
         */
        private void onOptionClicked(BottomDialogItem option, int position, View view) {
            if (!option.isClickable()) {
                return;
            }
            if (clickListener != null) {
                clickListener.click(position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list (setItems never called) gives an empty list instead of an exception.
            return options == null ? 0 : options.size();
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            bindOption(holder, position);
        }

        static class OptionViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private View divider;

            /**
             * Looks up the title and divider views once for each inflated row.
             */
            public OptionViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_details);
                divider = itemView.findViewById(R.id.view_divider);
            }

        }
    }
}
