/*
 * Bottom-anchored dialog that shows a vertical list of text options above a trailing cancel row,
 * sliding the list in once it is laid out and out again before closing. setItems rebuilds the rows
 * through addMenuItem, which picks a rounded background for each row by its place in the list.
 * Every row and the padded backdrop share one click handler. A tap on an option row passes its
 * text to the listener, and every tap ends in the animated dismiss, which calls the base dismiss
 * only after the slide-out finishes.
 */
package common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

public class PopUpMenuDialog extends YWBaseDialog implements View.OnClickListener{

    private RelativeLayout container;
    private LinearLayout menuLayout;
    private OnItemSelectedListener listener;

    /**
     * Built entirely in code: the container must exist before setContentView, and bottom gravity
     * keeps the window at the screen's lower edge.
     */
    public PopUpMenuDialog(Context context) {
        super(context, R.style.DimDialogStyle);
        initLayout();
        setContentView(container);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initLayout() {
        container = new RelativeLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = ViewHelper.dp2px(getContext(), 12);

        container.setPadding(padding, padding, padding, padding);
        // Clicks on the padding or on empty space reach onClick as a non-TextView, which only
        // dismisses, so tapping outside the menu closes it.
        container.setOnClickListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuLayout = new LinearLayout(getContext());
        menuLayout.setLayoutParams(params);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts GONE so nothing is drawn before the slide-in can play.
        menuLayout.setVisibility(View.GONE);
        container.addView(menuLayout);

        final Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.daodao_time_limit_slide_up_in);
        // The slide-in starts from the global layout callback, so the menu appears only after the
        // container has its size.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.startAnimation(slideIn);
            }
        });
    }



    /**
     * Type codes are 0 for a single row, 1 for top, 2 for middle and 3 for bottom. For example,
     * {"A","B","C"} gives A as 1, B as 2, C as 3, then cancel as 0. {"A"} gives A as 0, and an
     * empty array gives only the cancel row. Old rows are removed first, so repeated calls replace
     * the list.
     */
    public void setItems(String[] items){
        menuLayout.removeAllViews();
        for (int i = 0; i < items.length; i ++){
            // A lone item is both first and last, so it must be checked before the two one-sided
            // cases.
            if(i==0 && i == items.length-1){
                addMenuItem(items[i], 0);
            }else if (i == 0){
                addMenuItem(items[i], 1);
            } else if(i == items.length-1) {
                addMenuItem(items[i], 3);
            } else {
                addMenuItem(items[i], 2);
            }
        }
        // Cancel always uses type 0, which adds the 10dp gap that separates it from the option
        // block.
        addMenuItem(getContext().getResources().getString(R.string.common_cancel), 0);
    }

    /**
     * Each row is a TextView 57.3dp high. type chooses its background, a 10dp top margin for 0 and
     * 1, and whether a 0.5dp divider follows. Types 1 and 2 get a divider, while 0, 3 and unknown
     * values don't, so no line follows the last row of a block.
     */
    private void addMenuItem(String name, int type){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewHelper.dp2px(getContext(), 57.3f));
        TextView item = new TextView(getContext());
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(getContext().getResources().getColor(R.color.pop_up_menu_text_color));
        item.setTextSize(17);
        item.setText(name);
        item.setOnClickListener(this);
        boolean needDivider = true;
        switch (type){
            case 0:
                item.setBackgroundResource(R.drawable.common_shape_single_item_seletor);
                params.setMargins(0, ViewHelper.dp2px(getContext(), 10), 0, 0);
                needDivider = false;
                break;
            case 1:
                item.setBackgroundResource(R.drawable.common_shape_top_item_seletor);
                params.setMargins(0, ViewHelper.dp2px(getContext(), 10), 0, 0);
                break;
            case 2:
                item.setBackgroundResource(R.drawable.common_single_item_seletor);
                break;
            case 3:
                item.setBackgroundResource(R.drawable.common_shape_bottom_item_seletor);
                needDivider = false;
                break;
            default:
                needDivider = false;
                break;
        }

        menuLayout.addView(item);

        if(needDivider){
            View divider = new View(getContext());
            divider.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewHelper.dp2px(getContext(), 0.5f)));
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.pop_up_menu_divider_color));
            menuLayout.addView(divider);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v instanceof TextView){
            TextView textView = (TextView) v;
            // Cancel is recognized by its text, so an option whose text equals the cancel string
            // is treated as cancel and never reaches the listener.
            if(textView.getText().toString().equals(getContext().getResources().getString(R.string.common_cancel))){
                dismiss();
            }else {
                if(listener != null){
                    listener.onItemSelected(textView.getText().toString());
                }
            }
        }
        // Runs for every click, so option rows and the backdrop both close the dialog after any
        // handling.
        dismiss();
    }

    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.daodao_time_limit_slide_down_out);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers hiding and closing until after the animation callback returns.
                // Hiding first keeps the menu from showing at its resting place before the window
                // goes.
                menuLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        menuLayout.setVisibility(View.INVISIBLE);
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        menuLayout.startAnimation(animation);
    }

    /**
     * Gives the posted runnable a path to the base dismiss that skips the animated override.
     */
    private void dismissDialog(){
        super.dismiss();
    }


    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }
}
