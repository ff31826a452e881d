/*
 * Opens the sticker panel as a full-width window docked at the bottom of the screen, with a slide
 * animation, that closes on a touch outside it or on message 40120307. The int "from" arrives in
 * the Intent under "extra_from" and is passed through StickersPagerAdapter to both page fragments.
 * onInitData wires the ViewPager to a tab indicator with two titles and icons, opens on the page
 * index kept by StickersManager, and stores the index again whenever the page changes, so the next
 * opening returns to the last tab.
 */
package chatroom.stickers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import chatroom.stickers.manager.StickersManager;
import chatroom.stickers.widget.StickersTabIndicator;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moment.widget.PageIndicatorImp;

public class StickersUI extends BaseActivity {

    private StickersTabIndicator tabIndicator;
    private ViewPager viewPager;

    private final String[] tabTitles = new String[] {"贴纸", "美颜"};
    /**
     * Icons are added in the same order as tabTitles, so the indicator can pair each icon with its
     * title by index.
     */
    private List<Drawable> tabIcons = new ArrayList<>(tabTitles.length);

    private int from = -1;

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, StickersUI.class);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // The message still returns false after finishing, whether it matched or not.
        if (msg.what == 40120307) {
            finish();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_stickers);
        getWindow().setGravity(Gravity.BOTTOM);
        overridePendingTransition(R.anim.music_player_slide_up_in, R.anim.music_player_slide_down_out);
        // 设置属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A zero y offset with bottom gravity puts the window flush with the screen's bottom edge.
        // Matching the parent's width and wrapping the content's height makes it a full-width
        // strip only as tall as its layout.
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        setFinishOnTouchOutside(true);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(40120307);

        // onInitData relies on from already being read here when it hands the value to the pager
        // adapter.
        from = getIntent().getIntExtra("extra_from", -1);
    }

    @Override
    protected void onInitView() {
        tabIndicator = (StickersTabIndicator) $(R.id.stickers_tab_indicator);
        viewPager = (ViewPager) $(R.id.stickers_view_pager);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onInitData() {
        tabIcons.add(getResources().getDrawable(R.drawable.icon_stickers_tab_stickers_selector));
        tabIcons.add(getResources().getDrawable(R.drawable.icon_stickers_tab_beauty_selector));

        StickersPagerAdapter pagerAdapter = new StickersPagerAdapter(Arrays.asList(tabTitles));
        // Must run before the pager adapter creates its fragments, since getFragment reads from at
        // that moment.
        pagerAdapter.setFrom(from);

        BaseFragmentPageAdapter adapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), pagerAdapter);
        viewPager.setAdapter(adapter);

        tabIndicator.setLayoutMode(PageIndicatorImp.MODE_EQUAL_WIDTH);
        tabIndicator.setData(viewPager, Arrays.asList(tabTitles), tabIcons);
        // Jumps without animation to the last page recorded through onPageSelected.
        viewPager.setCurrentItem(StickersManager.getSelectedIndex(), false);


        tabIndicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, String title, int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onItemReselected(View itemView, String title, int position) {
            }
        });
        // onPageSelected is static and only records the index in StickersManager, so it holds no
        // reference to this activity.
        tabIndicator.setPagerSelectedListener(StickersUI::onPageSelected);
    }

    private static void onPageSelected(int position) {
        StickersManager.setSelectedIndex(position);
    }
}
