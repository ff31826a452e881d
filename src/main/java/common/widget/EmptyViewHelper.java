/*
 * Builds a vertical, centred empty-state layout whose text always sits in a TextView with id
 * empty_view_text, and attaches it to an AdapterView. The two-argument createEmptyView is the base
 * the other overloads start from: one inserts a picture above the text, the other restyles the
 * text. setEmptyView places the view among the list's siblings when needed and registers it;
 * bindEmptyView and attachEmptyView just call it.
 */
package common.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

/**
 * Builds the "no data" view of a list and hands it to the list, which shows it while its adapter
 * is empty.
 */
public class EmptyViewHelper {

    public static View createEmptyView(Context context, int textResId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        // The fixed id lets callers find and change the text later with findViewById on the
        // returned layout.
        textView.setId(R.id.empty_view_text);
        textView.setGravity(Gravity.CENTER);
        textView.setText(textResId);
        textView.setTextColor(context.getResources().getColor(R.color.v5_font_level_2_color));
        layout.addView(textView);
        return layout;
    }

    /**
     * With the picture for the current user's gender above the text: the boy picture when isBoy.
     */
    public static View createEmptyView(Context context, int textResId, boolean isBoy) {
        // The cast holds because the base overload always returns a LinearLayout.
        LinearLayout layout = (LinearLayout) createEmptyView(context, textResId);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(isBoy ? R.drawable.common_icon_no_data_boy : R.drawable.common_icon_no_data_girl);
        // Index 0 puts the picture above the text, so in this layout the text becomes child 1.
        layout.addView(imageView, 0);
        return layout;
    }

    /**
     * textSize is in sp.
     */
    public static View createEmptyView(Context context, int textResId, int textColor, int textSize) {
        LinearLayout layout = (LinearLayout) createEmptyView(context, textResId);
        // Child 0 is the text because the base layout holds only the TextView; this overload and
        // the picture overload don't combine.
        TextView textView = (TextView) layout.getChildAt(0);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return layout;
    }

    /**
     * Puts the empty view beside the list, in the list's parent and with its size, unless it
     * already has a parent; the list then shows it while it has no items.
     */
    public static void setEmptyView(AdapterView<?> listView, View emptyView) {
        // A view that already has a parent, or a list without a ViewGroup parent, is only
        // registered here, not added.
        if (emptyView.getParent() == null && listView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) listView.getParent();
            // Index plus 1 places it directly after the list among its siblings, using the list's
            // layout params.
            parent.addView(emptyView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
        }
        // The AdapterView then switches between itself and this view as its adapter becomes empty
        // or not.
        listView.setEmptyView(emptyView);
    }

    public static void bindEmptyView(AdapterView<?> listView, View emptyView) {
        setEmptyView(listView, emptyView);
    }

    public static void attachEmptyView(AdapterView<?> listView, View emptyView) {
        setEmptyView(listView, emptyView);
    }
}
