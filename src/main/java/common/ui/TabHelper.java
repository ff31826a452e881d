/*
 * Static helpers that configure a HeaderViewHolder's header. One switches its left, title and
 * right slots between text, icon and tabs. Others fill a container with tab views whose clicks
 * report their position to a HeaderListener. Another helper fills the container with a tab layout
 * bound to a ViewPager, and setPaddingArray applies a four-value padding.
 */
package common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.widget.TabView;

import home.widget.TabViewV38;

public class TabHelper {

    /**
     * Example: left ICON, title TAB and right TEXT show the left icon button, the tab container
     * and the right text button, and hide the rest. TEXT for the title shows both the title text
     * and the title icon, and NONE hides every title view.
     */
    public static void applyHeaderVisibility(HeaderViewHolder holder,
                                             HeaderMode left, HeaderMode title, HeaderMode right) {
        applyTextIconVisibility(holder.getLeftTextButton(), holder.getLeftIconButton(), left);
        applyTextIconVisibility(holder.getRightTextButton(), holder.getRightIconButton(), right);

        holder.getTabContainer().setVisibility(title == HeaderMode.TAB ? View.VISIBLE : View.GONE);
        holder.getTitleText().setVisibility(title == HeaderMode.TEXT ? View.VISIBLE : View.GONE);
        holder.getTitleIcon().setVisibility(title == HeaderMode.TEXT ? View.VISIBLE : View.GONE);
        holder.getTitleIconButton().setVisibility(title == HeaderMode.ICON ? View.VISIBLE : View.GONE);
    }

    /**
     * Any mode other than TEXT or ICON, including TAB, hides both buttons of the side.
     */
    private static void applyTextIconVisibility(Button text, ImageButton icon, HeaderMode mode) {
        text.setVisibility(mode == HeaderMode.TEXT ? View.VISIBLE : View.GONE);
        icon.setVisibility(mode == HeaderMode.ICON ? View.VISIBLE : View.GONE);
    }

    public static void createTabs(Context context, final HeaderListener listener,
                                  ViewGroup container, String[] labels,
                                  ColorStateList textColor, int indicatorResId) {
        // Passes null text padding.
        createTabs(context, listener, container, labels, textColor, indicatorResId, null);
    }

    public static void createTabs(Context context, final HeaderListener listener,
                                  ViewGroup container, String[] labels,
                                  ColorStateList textColor, int indicatorResId, int[] textPadding) {
        // Existing children are removed first, so calling again replaces the tabs instead of
        // appending to them.
        container.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TabView tab = new TabView(context);
            tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tab.setText(labels[i]);
            tab.setTextColor(textColor);
            tab.setIndicatorBackgroundResource(indicatorResId);
            // The id equals the position, so onHeaderTabClick receives the 0-based index that
            // HeaderViewHolder.setSelectedTab expects.
            tab.setId(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHeaderTabClick(v.getId());
                }
            });
            tab.setTextPadding(textPadding);
            container.addView(tab);
        }
    }
    public static void createViewPagerTabs(Context context, ViewGroup container, ViewPager vp) {
        container.removeAllViews();
        // Inflated with the container for layout parameters but not attached, then added once
        // after setup.
        YwTabLayout tabLayout = (YwTabLayout) LayoutInflater.from(context).inflate(R.layout.layout_tab, container, false);
        tabLayout.setupWithViewPager(vp);
        tabLayout.setSelectedTabIndicatorColor(0xffd88bff);
        container.addView(tabLayout);
    }

    public static void setPaddingArray(ViewGroup header, int[] padding) {
        if (header == null || padding == null || padding.length != 4)
            return;

        // Values go in left, top, right, bottom order; for example {0, 8, 0, 8} sets only top and
        // bottom. A null header or array, or an array of another length, leaves the padding
        // unchanged.
        header.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Creates tabs from an array of labels and an indicator drawable.
     * @param context context used to create the tab views.
     * @param listener an HeaderListener to be notified when a tab has been clicked.
     * @param container parent viewgroup to host the tabs.
     * @param labels array of String labels to create.
     * @param textColor text color to use for the labels.
     * @param indicatorResId drawable resId.
     */
    public static void createTabsV38(Context context, final HeaderListener listener,
                                  ViewGroup container, String[] labels,
                                  ColorStateList textColor, int indicatorResId) {

        // Same scheme as createTabs, using TabViewV38 views and no text padding call; each tab's
        // id is its position.
        container.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TabViewV38 tab = new TabViewV38(context);
            tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tab.setText(labels[i]);
            tab.setTextColor(textColor);
            tab.setIndicatorBackgroundResource(indicatorResId);
            tab.setId(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHeaderTabClick(v.getId());
                }
            });

            container.addView(tab);
        }
    }
}
