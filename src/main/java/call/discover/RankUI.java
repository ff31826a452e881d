/*
 * Hosts four ranking pages behind header tabs and keeps the tabs and the ViewPager in step both
 * ways. Swiping selects the matching tab through onPageSelected. Clicking a tab selects it and
 * moves the pager.
 */
package call.discover;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.Arrays;
import java.util.List;

public class RankUI extends BaseActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_rank);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        // Sizes in dp are converted to pixels for the current screen density before being handed
        // to the tab header.
        int[] margins = new int[] {ViewHelper.dp2px(getContext(), 6), 0,
                ViewHelper.dp2px(getContext(), 6), 0};
        int[] paddings = new int[] {ViewHelper.dp2px(getContext(), 20), 0, 0, 0};
        initHeaderTab(new String[] {getString(R.string.renlalia_wealth_rank37),
                getString(R.string.renlalia_charm_rank37),
                getString(R.string.chat_room_consume_room_rank_title),
                getString(R.string.chat_room_like_room_rank_title)}, margins, paddings);
        getHeader().selectTab(0);
        pager = (ViewPager) $(R.id.renlalia_viewpager);

        // Four empty titles give the adapter one entry for each header tab and each position that
        // RankPagerAdapter handles.
        List<String> titles = Arrays.asList("", "", "", "");
        RankPagerAdapter adapter = new RankPagerAdapter(titles);
        BaseFragmentPageAdapter tabsPagerAdapter =
                new BaseFragmentPageAdapter(getSupportFragmentManager(), adapter);
        pager.setAdapter(tabsPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                getHeader().selectTab(position);
            }
        });
    }

    @Override
    public void onHeaderTabClick(int index) {
        getHeader().selectTab(index);
        // Setting the pager item here also fires onPageSelected, which selects the same tab again;
        // this is harmless.
        pager.setCurrentItem(index);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
