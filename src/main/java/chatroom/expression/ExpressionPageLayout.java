/*
 * Builds one tab of the expression picker. It copies the given items, inflates its layout into
 * itself, and splits the items into pages of 15, each shown as a five-column grid inside an
 * ExpressionViewPager. For form 2 it also shows a hint bar when mic power is below the required
 * level, with a button that opens room help. refreshPowerHint can be called again later to update
 * that bar.
 */
package chatroom.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.util.HelpBrowser;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.PowerInfo;
import chatroom.expression.adapter.ExpressionAdapter;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.widget.ExpressionViewPager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.StateButton;

import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPageLayout extends RelativeLayout {
    private ExpressionViewPager viewPager;
    private LinearLayout morePowerLayout;
    private StateButton morePowerButton;
    private TextView morePowerHint;

    private List<GridView> pages;
    private List<ExpressionItem> items;
    /**
     * A double, so the page-count division is not truncated before Math.ceil.
     */
    private double pageSize = 15;
    private ExpressionAdapter adapter;
    private int form = 1;

    public ExpressionPageLayout(Context context, List<ExpressionItem> items, int type) {
        super(context);
        // form must be set before loadItems, because loading calls refreshPowerHint, which reads
        // it.
        form = type;
        loadItems(items);
    }

    private void loadItems(List<ExpressionItem> items) {
        // Copied, so later changes to the caller's list do not alter the pages.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        // Inflating with this as root attaches the layout's views to this layout.
        initViews(LayoutInflater.from(getContext()).inflate(R.layout.view_normal_entertainment_ui, this));
        setupPages();
    }

    private void initViews(View rootView) {
        viewPager = (ExpressionViewPager) rootView.findViewById(R.id.entertainment_viewpager);
        morePowerLayout = (LinearLayout) rootView.findViewById(R.id.more_power_layout);
        morePowerButton = (StateButton) rootView.findViewById(R.id.more_power);
        morePowerHint = (TextView) rootView.findViewById(R.id.more_power_hint);
        refreshPowerHint();
    }

    public void refreshPowerHint() {
        // Power comes from ChatRoomManager.findMic(1); a null result hides the bar.
        PowerInfo powerInfo = ChatRoomManager.findMic(1);
        // All three conditions must hold. E.g. power 3 with 5 required on form 2 shows the bar,
        // while 5 of 5, or any form-1 layout, hides it.
        if (powerInfo != null && powerInfo.getPower() < powerInfo.getRequiredPower() && form == 2) {
            morePowerLayout.setVisibility(VISIBLE);
            String powerFormat = getContext().getString(R.string.room_expression_power_hint);
            String powerFormatOwer = getContext().getString(R.string.room_expression_power_hint_not_ower);
            String text = String.format(powerFormat, powerInfo.getRequiredPower());
            // Non-owners get the second format string; both are filled with the same required
            // power.
            if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                text = String.format(powerFormatOwer, powerInfo.getRequiredPower());
            }
            morePowerHint.setText(text);
            morePowerButton.setOnClickListener(ExpressionPageLayout::onMorePowerClicked);
            // consumeTouch returns true, so touches landing on the bar are consumed there instead
            // of passing to views behind it.
            morePowerLayout.setOnTouchListener(ExpressionPageLayout::consumeTouch);
        } else {
            morePowerLayout.setVisibility(GONE);
        }
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private static void onMorePowerClicked(View v) {
        HelpBrowser.openRoomCommendHelp();
    }

    private void setupPages() {
        pages = new ArrayList<>();
        // E.g. 32 items: 32 / 15 is about 2.13 and ceil gives 3 pages. With 0 items there are 0
        // pages and no grids.
        double itemCount = this.items.size();
        int pageCount = (int) Math.ceil(itemCount / pageSize);//获取页


        viewPager.setPageCount(pageCount);
        for (int i = 0; i < pageCount; i++) {
            WrapHeightGridView wrapHeightGridView = new WrapHeightGridView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, while the vertical spacing below is converted from dp.
            layoutParams.setMargins(24,0,24,0);//设置外部边距
            wrapHeightGridView.setLayoutParams(layoutParams);
            wrapHeightGridView.setSelector(R.color.full_transparent);//取消点击的填充色
            wrapHeightGridView.setHorizontalSpacing(5);//设置列间距
            wrapHeightGridView.setClipChildren(false);
            wrapHeightGridView.setClipToPadding(false);
            wrapHeightGridView.setVerticalSpacing(ViewHelper.dp2px(getContext(),10));//设置行间距
            wrapHeightGridView.setNumColumns(5);//设置初始列数


            // 数据
            List<ExpressionItem> list = new ArrayList<>();
            // Exclusive end index of page i, clamped to the item count. E.g. page 2 of 32 items:
            // 45 is cut to 32, so that page holds items 30 and 31.
            int count = (int) (i * pageSize + pageSize);//每一页最后一个条目位置标签
            if (count > this.items.size()) {
                count = count - (count - this.items.size());
            }
            for (int j = i * (int) pageSize; j < count; j++) {
                list.add(this.items.get(j));
            }

            //在pager中填充表情
            adapter = new ExpressionAdapter(getContext());
            adapter.setItems(list);
            wrapHeightGridView.setAdapter(adapter);
            pages.add(wrapHeightGridView);
        }

        //绑定适配器
        viewPager.setViewPagerAdapter(pages);
    }

    /**
     * Read by ExpressionPopupWindow to decide whether a selected page needs its power hint
     * refreshed.
     */
    public int getForm() {
        return form;
    }

}
