/*
 * Activity version of the expression grid. It registers for two message codes and finishes on
 * either of them, and it also finishes when its root layout is clicked. On create it takes the
 * expression manager's items and splits them into five-column grids of 15 inside an
 * ExpressionViewPager. The page count is passed to the pager before the grids are built and bound.
 */
package chatroom.expression;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.expression.adapter.ExpressionAdapter;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.widget.ExpressionViewPager;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ExpressionUI extends BaseActivity {
    private RelativeLayout rootLayout;
    private ExpressionViewPager viewPager;
    private List<GridView> pages;
    private List<ExpressionItem> items;
    private double pageSize = 15;
    private ExpressionAdapter adapter;
    /**
     * Registered in onCreate; handleMessage finishes the screen on either code.
     */
    private int[] messageCodes = new int[]{40120016, 40120271};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                finish();
                break;

            case 40120271:
                finish();
                break;
        }
        // Returns false for both known codes and for any other, even after finishing.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entertainment_ui);
        useTranslucentStatusBar();
        // Uses the same codes that handleMessage switches on, so a code added to one list must be
        // added to the other.
        registerMessages(messageCodes);
        initViews();
        setupPages();
    }

    private void initViews() {
        viewPager = (ExpressionViewPager) findViewById(R.id.entertainment_viewpager);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        //点击事件
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupPages() {
        pages = new ArrayList<>();
        items = new ArrayList<>();
        items.clear();
        items.addAll(ChatRoomManagers.getExpressionManager().getItems());
        double itemCount = items.size();
        // E.g. 15 items give exactly 1 page, 16 give 2, and none give 0.
        int pageCount = (int) Math.ceil(itemCount / pageSize);//获取页


        // The pager gets the count first; the grids are bound only after the loop.
        viewPager.setPageCount(pageCount);
        for (int i = 0; i < pageCount; i++) {
            WrapHeightGridView wrapHeightGridView = new WrapHeightGridView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(24, 0, 24, 0);//设置外部边距
            wrapHeightGridView.setLayoutParams(layoutParams);
            wrapHeightGridView.setSelector(R.color.full_transparent);//取消点击的填充色
            wrapHeightGridView.setHorizontalSpacing(5);//设置列间距
            wrapHeightGridView.setVerticalSpacing(5);//设置行间距
            wrapHeightGridView.setNumColumns(5);//设置初始列数


            // 数据
            List<ExpressionItem> list = new ArrayList<>();
            // Exclusive end of page i; the clamp makes it equal items.size() on the last partial
            // page.
            int count = (int) (i * pageSize + pageSize);//每一页最后一个条目位置标签
            if (count > items.size()) {
                count = count - (count - items.size());
            }
            // E.g. page 1 of 20 items covers indices 15 to 19.
            for (int j = i * (int) pageSize; j < count; j++) {
                list.add(items.get(j));
            }

            //在pager中填充表情
            adapter = new ExpressionAdapter(this);
            adapter.setItems(list);
            wrapHeightGridView.setAdapter(adapter);
            pages.add(wrapHeightGridView);
        }

        //绑定适配器
        viewPager.setViewPagerAdapter(pages);
    }
}
