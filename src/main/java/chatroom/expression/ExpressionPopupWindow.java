/*
 * Shows a two-tab expression picker in a focusable PopupWindow at the bottom of a parent's window.
 * A ViewPager holds one ExpressionPageLayout for getItems as form 1 and one for getServerItems as
 * form 2, and a tab indicator switches between them. Selecting a page stores its index in
 * RoomUIManager and, for form 2, refreshes that page's power hint. show reopens the stored page,
 * and does nothing unless the context is a running Activity.
 */
package chatroom.expression;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.expression.adapter.ViewPagerAdapter;
import chatroom.expression.widget.ExpressionTabIndicator;
import chatroom.stickers.manager.StickersManager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moment.widget.PageIndicatorImp;

public class ExpressionPopupWindow {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout rootLayout;
    private ExpressionTabIndicator tabIndicator;
    private ViewPager viewPager;
    private PopupWindow popupWindow;
    /**
     * One title per page; its length sizes the view list, and the indicator gets one tab for each
     * title.
     */
    private final String[] tabTitles = {"", ""};

    public ExpressionPopupWindow(Context context) {
        this.context = context;
        initViews();
        setupPager();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_room_entertainment_ui, null);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        tabIndicator = (ExpressionTabIndicator) rootView.findViewById(R.id.expression_tab_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A click handled by the root layout closes the popup.
        rootLayout.setOnClickListener(this::dismissOnTouch);
    }

    private void dismissOnTouch(View v) {
        popupWindow.dismiss();
    }

    private void setupPager() {
        // Views are added in tab order: index 0 is form 1, index 1 is form 2.
        List<View> views = new ArrayList<>(tabTitles.length);
        views.add(new ExpressionPageLayout(context, ChatRoomManagers.getExpressionManager().getItems(), 1));
        views.add(new ExpressionPageLayout(context, ChatRoomManagers.getExpressionManager().getServerItems(), 2));
        ViewPagerAdapter<View> vpAdapter = new ViewPagerAdapter<>(views);
        viewPager.setAdapter(vpAdapter);

        tabIndicator.setLayoutMode(PageIndicatorImp.MODE_EQUAL_WIDTH);
        tabIndicator.setData(viewPager, Arrays.asList(tabTitles), null);
        // The lambda keeps the views list, so the selected page can be looked up and refreshed.
        tabIndicator.setPagerSelectedListener(i -> onPageSelected(views, i));
        // The first page comes from StickersManager without animation, while show later moves to
        // RoomUIManager's stored index.
        viewPager.setCurrentItem(StickersManager.getSelectedIndex(), false);
        // Tapping a tab moves the pager; reselecting the current tab does nothing.
        tabIndicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View view, String item, int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onItemReselected(View view, String item, int position) {

            }
        });
    }

    /**
     * Only form 2 pages refresh their hint, so a change in mic power appears each time that tab is
     * selected. The index is then saved for the next show.
     */
    private static void onPageSelected(List<View> views, int i) {
        if (views.get(i) instanceof ExpressionPageLayout) {
            ExpressionPageLayout pageLayout = (ExpressionPageLayout) views.get(i);
            if (pageLayout.getForm() == 2) {
                pageLayout.refreshPowerHint();
            }
        }
        RoomUIManager.setApCount(i);
    }

    public void show(View parent) {
        // Returns without showing when the context is not an Activity, or when ActivityHelper
        // reports it not running.
        if (!(context instanceof Activity)) {
            return;
        }
        if (!ActivityHelper.isActivityRunning(((Activity) context))) {
            return;
        }
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Restores the page last saved by onPageSelected; because this runs after the popup is
        // shown, the pager may animate to it.
        viewPager.setCurrentItem(RoomUIManager.getApCount());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
