/*
 * Switches a room-result pager between one tab and two tabs and reports when the results are
 * empty. setSearchRequest stores the request, passes it to the title source and picks one tab when
 * the request is filtered or show-all. Each successful load state on message 40330003 picks the
 * tab count again and records whether that room type came back empty. It then posts 40330010 with
 * 3 and the combined empty flag.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.adapters.YWFragmentPagerAdapter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.Arrays;
import java.util.List;

import search.RoomResultTabFragment;
import search.loader.RoomSearchLoader;
import search.model.SearchParams;
import search.pager.SearchResultPagerAdapter;

public class RoomResultTabPresenter extends Presenter<RoomResultTabFragment> {
    /**
     * Only seeds the title source; updateTabs later sets the titles from fresh lists.
     */
    private final String[] tabTitles = new String[]{"在线", "全部"};

    private SearchParams searchRequest;
    /**
     * Keyed by room type, it holds whether that type's last load was empty, not whether a tab is
     * enabled; a type not yet reported reads false.
     */
    private SparseBooleanArray tabEnabled = new SparseBooleanArray(2);

    private YwTabLayout tabLayout;
    private View divider;
    private ViewPager viewPager;
    private SearchResultPagerAdapter tabTitleSource;
    private YWFragmentPagerAdapter pagerAdapter;

    public RoomResultTabPresenter(RoomResultTabFragment view) {
        super(view);
        tabLayout = (YwTabLayout) findView(R.id.search_pager_indicator);
        divider = findView(R.id.search_pager_indicator_divide);
        viewPager = (ViewPager) findView(R.id.search_view_pager);

        tabTitleSource = new SearchResultPagerAdapter(Arrays.asList(tabTitles));
        pagerAdapter = new YWFragmentPagerAdapter(getContainer().getChildFragmentManager(), tabTitleSource);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40330003, this::onTabDataChanged)
                .getMessages();
    }

    private void onTabDataChanged(Message msg) {
        RoomSearchLoader.LoadState state = (RoomSearchLoader.LoadState) msg.obj;
        // A null or failed state changes nothing, not even the empty report.
        if (state != null && state.getSuccess()) {
            boolean filtered;
            // A load with more pages forces the single-tab layout; otherwise the stored request's
            // filtered flag decides, and a missing request counts as unfiltered.
            if (!state.getHasMore()) {
                filtered = searchRequest != null && searchRequest.getFiltered();
            } else {
                filtered = true;
            }
            updateTabs(filtered);

            if (state.getEmpty()) {
                // A later load of the same type overwrites the flag.
                tabEnabled.put(state.getRoomType(), true);
            } else {
                tabEnabled.put(state.getRoomType(), false);
            }

            // Only the single tab counts when filtered, otherwise both must be empty
            boolean isEmpty;
            if (filtered) {
                // E.g. when filtered, an empty type 1 gives true even if type 0 has results.
                isEmpty = tabEnabled.get(1);
            } else {
                // Unfiltered, both types must have reported empty, e.g. type 1 empty and type 0
                // not yet loaded gives false, so the tabs stay shown.
                isEmpty = tabEnabled.get(1) && tabEnabled.get(0);
                if (isEmpty) {
                    // This overrides the visibility that updateTabs just set, hiding the tabs when
                    // neither list has anything.
                    tabLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
            }

            MessageProxy.sendMessage(40330010, 3, isEmpty);
        }
    }

    public void setSearchRequest(SearchParams searchRequest) {
        this.searchRequest = searchRequest;
        if (this.searchRequest != null) {
            tabTitleSource.setSearchInfo(searchRequest);
            updateTabs(this.searchRequest.getFiltered() || this.searchRequest.getShowAll());
        }
    }

    private void updateTabs(boolean filtered) {
        if (filtered) {
            tabLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            tabTitleSource.setTitles(Arrays.asList("在线"));
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            tabTitleSource.setTitles(Arrays.asList("在线", "全部"));
        }
        // The pager adapter is notified after every title change, whether or not the count
        // changed.
        pagerAdapter.notifyDataSetChanged();
    }
}
