/*
 * Hosts one werewolf ranking board as a pager of date pages, built from the rank type and date
 * types passed to newInstance. onCreate reads those arguments, and onViewCreated binds the
 * indicator and pager, then builds pages titled from the date label table. For rank type 4 the
 * fragment also listens to the list cache keyed 4/4, and each successful result replaces the
 * indicator titles with a single month label. Other rank types show the date titles right away.
 * Reselecting an indicator item passes the reselect on to that page's fragment when it supports
 * it.
 */
package werewolf.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.prefs.AppSettings;
import common.ui.BaseFragmentPageAdapter;
import common.ui.DumpPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import home.FrameworkUI;
import home.support.DrawableHelper;
import home.widget.RankPageIndicator;

import java.util.ArrayList;
import java.util.List;

import moment.widget.PageIndicatorImp;

import werewolf.event.ListCache;
import werewolf.event.WerewolfListTask;
import werewolf.model.Order;

public class WerewolfRankFragment extends UIFragment implements WerewolfListTask.ResultListener {

	private RankPageIndicator indicator;
	private ViewPager viewPager;
	private int[] titleTypes;

	private int rankType;

	@Override
	protected Presenter createPresenter() {
		return createDumpPresenter();
	}
	/**
	 * Stores the date types under "title_type" and the rank type under "rank_type", and onCreate
	 * reads them back by these keys, so both places must stay in step. For example, newInstance(4,
	 * 4) gives one page of date type 4.
	 */
	public static WerewolfRankFragment newInstance(int rankType,int... titleTypes) {
		Bundle args = new Bundle();
		args.putIntArray("title_type", titleTypes);
		args.putInt("rank_type", rankType);
		final WerewolfRankFragment instance = new WerewolfRankFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
		return builder.getMessages();
	}

	protected DumpPresenter createDumpPresenter() {
		return new DumpPresenter(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_werewolf_rank;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTypes = getArguments().getIntArray("title_type");
		rankType = getArguments().getInt("rank_type");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setupPager();
	}

	/**
	 * Maps a date type to its page title: 1 is today, 2 this week, 3 this month and 4 an empty
	 * title. A type missing from the table yields null from SparseArray.get.
	 */
	private static final SparseArray<String> dateLabels = new SparseArray<String>() {
		{
			put(1, "今日");
			put(2, "本周");
			put(3, "本月");
			put(4, "");
		}
	};

	private void setupPager() {
		List<String> titles = new ArrayList<>();
		for (int titleType : titleTypes) {
			titles.add(dateLabels.get(titleType));
		}
		// setRankTypes must run before the pager asks for pages, because the page adapter indexes
		// that array to pick each page's date type.
		WerewolfRankItemPagerAdapter adapter = new WerewolfRankItemPagerAdapter(titles);
		adapter.setRankType(rankType);
		adapter.setRankTypes(titleTypes);
		BaseFragmentPageAdapter _adapter = new BaseFragmentPageAdapter(getChildFragmentManager(), adapter);
		viewPager.setAdapter(_adapter);
		// Rank 4 leaves the indicator titles unset here, because onListResult fills them with the
		// month label once the cache reports a success.
		if(rankType==4){
			ListCache.addListener(this,4,4);
		}else{
			indicator.setData(viewPager, titles, null);
			DrawableHelper.setBackgroundColor(indicator, ContextCompat.getColor(indicator.getContext(), R.color.rank_werewolf_table_all_bg));
		}
		viewPager.setCurrentItem(0,false);
		indicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
			@Override
			public void onItemClick(View view, String s, int index) {
			}

			@Override
			public void onItemReselected(View view, String s, int index) {
				// Asks the pager adapter for the page at the reselected index and forwards the
				// reselect only if that page implements the listener.
				Fragment fragment = _adapter.getItem(index);
				if (fragment instanceof FrameworkUI.TabReselectListener) {
					((FrameworkUI.TabReselectListener) fragment).onTabReselected();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Rank type 4 registered its view with the 4/4 cache in setupPager; a new view registers
		// again there.
		if(rankType==4){
			ListCache.removeListener(this,4,4);
		}
		super.onDestroyView();
	}

	private void bindViews(View view) {
		indicator = (RankPageIndicator) view.findViewById(R.id.pager_indicator);
		indicator.setTextColor(getResources().getColorStateList(R.color.selector_indicator_rank_werewolf));
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
	}

	@Override
	public void onListResult(final boolean success, final boolean more, final int loadType, int ret, final List<Order> items) {
		// Results may arrive off the main thread, so the indicator update is posted to the UI
		// thread. Only success changes the titles, and the items are not read here.
		Dispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(success){
					indicator.setData(viewPager, new ArrayList<String>() {
						{
							// A stored month of 5 becomes the single title "5月", and a month of 0
							// gives an empty title.
							int month = AppSettings.getWerewolfRankMonth();
							if (month != 0) {
								this.add(month + "月");
							} else {
								this.add("");
							}
						}
					}, null);
				}
			}
		});
	}
}
