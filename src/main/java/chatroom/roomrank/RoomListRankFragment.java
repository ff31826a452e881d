/*
 * Shows a room ranking split into three title pages, with a RankPageIndicator above a ViewPager.
 * onCreate reads the arguments set in newInstance. onCreateView inflates the layout, finds the
 * views and then builds the pager, so initViews must run before initPager. The page fragments come
 * from RoomListRankPagerAdapter, configured with the rank type and title types. Reselecting an
 * indicator title is forwarded to the page if that page implements TabReselectListener.
 */
package chatroom.roomrank;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import common.adapters.YWFragmentPagerAdapter;
import common.ui.BaseFragment;

import home.FrameworkUI;
import home.support.DrawableHelper;
import home.support.RoomListRankPagerAdapter;
import home.widget.RankPageIndicator;

import java.util.Arrays;

import moment.widget.PageIndicatorImp;

public class RoomListRankFragment extends BaseFragment {
    /**
     * Three fixed titles; their count sets both the number of pages and the offscreen limit.
     */
    private static final String[] titles = {"日榜", "周榜", "月榜"};
    private ViewPager viewPager;
    private RankPageIndicator indicator;
    private int[] titleTypes;
    private int rankType;


    /**
     * Varargs titleTypes are stored as an int array; when none are passed, the array is empty.
     */
    public static RoomListRankFragment newInstance(int type, int... titleTypes) {
        Bundle args = new Bundle();
        args.putIntArray("title_type", titleTypes);
        args.putInt("room_rank_type", type);
        RoomListRankFragment fragment = new RoomListRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntArray and getInt fall back to null and 0 when the arguments lack the keys.
        titleTypes = getArguments().getIntArray("title_type");
        rankType = getArguments().getInt("room_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_list_rank, container, false);
        initViews(view);
        initPager();
        return view;
    }

    private void initPager() {
        final RoomListRankPagerAdapter rankAdapter = new RoomListRankPagerAdapter(Arrays.asList(titles));
        rankAdapter.setRankParams(rankType, titleTypes);

        final YWFragmentPagerAdapter adapter = new YWFragmentPagerAdapter(getChildFragmentManager(), rankAdapter);
        viewPager.setAdapter(adapter);
        indicator.setData(viewPager, Arrays.asList(titles), null);
        DrawableHelper.setBackgroundColor(indicator, ContextCompat.getColor(indicator.getContext(), R.color.rank_room_table_all_bg));

        viewPager.setCurrentItem(0, false);
        // With the limit equal to the three titles, every page stays alive as the user switches,
        // so none is rebuilt.
        viewPager.setOffscreenPageLimit(titles.length);
        indicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View v, String title, int position) {

            }

            @Override
            public void onItemReselected(View v, String title, int position) {
                // Asks the pager adapter for the fragment at position; only pages implementing
                // TabReselectListener react to a reselect.
                Fragment fragment = adapter.getItem(position);
                if (fragment instanceof FrameworkUI.TabReselectListener) {
                    ((FrameworkUI.TabReselectListener) fragment).onTabReselected();
                }
            }
        });
    }

    private void initViews(View view) {
        indicator = (RankPageIndicator) view.findViewById(R.id.pager_indicator);
        indicator.setTextColor(getResources().getColorStateList(R.color.selector_indicator_rank_room));
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }
}
