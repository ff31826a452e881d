/*
 * Shows one ranking list for a rank type and a date type, with the top three entries in a header
 * and the rest in a pull-to-refresh list. Loading goes through a WerewolfListTask taken from
 * ListCache for the same pair of types. The fragment registers with the cache, so results come
 * back through onListResult, which switches to the UI thread and calls showRankList. onViewCreated
 * builds the header and adapter before it shows the task's current items and starts a refresh, and
 * onDestroyView removes the registration.
 */
package werewolf.rank;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;

import common.ui.DumpPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import home.support.RankHeaderBinder;

import java.util.ArrayList;
import java.util.List;

import werewolf.adapter.WerewolfRankAdapter;
import werewolf.event.ListCache;
import werewolf.event.WerewolfListTask;
import werewolf.model.Order;

/**
 * 狼人杀排行榜子榜单
 */

public class WerewolfRankItemFragment extends UIFragment implements OnRefreshListener, WerewolfListTask.ResultListener {
	/**
	 * Together with dateType, this selects the loader and the listener slot in ListCache.
	 */
	private int rankType;
	private int dateType;
	private PtrWithListView listView; //排行列表
	private WerewolfRankAdapter adapter; //排行适配器
	private View headerView;
	private View fillingView;
	/**
	 * Set by adjustHeaderOffset after layout and added to the pull header height when that
	 * changes; it is 0 until the first measure.
	 */
	private int headerHeight;

	private WerewolfListTask listTask;

	@Override
	protected Presenter createPresenter() {
		return createDumpPresenter();
	}

	public static WerewolfRankItemFragment newInstance(int rankType,int dateType) {
		Bundle args = new Bundle();
		args.putInt("extra_werewolf_rank_type", rankType);
		args.putInt("extra_werewolf_date_type",dateType);
		final WerewolfRankItemFragment instance = new WerewolfRankItemFragment();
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
		return R.layout.fragment_rank_room_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rankType = getArguments().getInt("extra_werewolf_rank_type");
		dateType = getArguments().getInt("extra_werewolf_date_type");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
		listView.setOnRefreshListener(this);
		listView.setPageSize(5);

		fillingView = view.findViewById(R.id.view_filling);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_rank_renlalia, null);
		LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.llRankBg);
		layout.setBackgroundResource(R.drawable.rank_header_werewolf);
		// This cast requires the parent of the background layout in the header file to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		//设置头部
		lp.height = ViewHelper.dp2px(getActivity(), 220.0F);
		layout.setLayoutParams(lp);
		listView.getListView().addHeaderView(headerView);
		// Runs after the header is added; it posts the measurement, so the real height is read
		// once layout has happened.
		adjustHeaderOffset();

		// The loader comes from the cache by the rank and date pair. Registering right after means
		// the results of the refresh below reach this fragment.
		listTask = ListCache.getLoader(rankType,dateType);
		ListCache.addListener(this,rankType,dateType);
		adapter = new WerewolfRankAdapter(getActivity(), rankType);
		listView.getListView().setAdapter(adapter);
		listView.showLoadingView();
		// Shows whatever the task already holds before the network answers. With an empty cache
		// while online, the loading view stays up until a result arrives.
		showRankList(false,listTask.getItems(), false);
		refreshData();
	}

	@Override
	public void onDestroyView() {
		// The view goes, so its registration goes too; onViewCreated registers the new view again.
		ListCache.removeListener(this,rankType,dateType);
		super.onDestroyView();
	}

	/**
	 * Copies items so that removing the top entries leaves the caller's list intact. For example,
	 * seven orders put three in the header and four in the list, and two orders both go to the
	 * header and leave the list empty.
	 */
	private void showRankList(boolean fromServer, List<Order> items, boolean more) {
		List<Order> headers = new ArrayList<>(3);
		List<Order> orders = new ArrayList<>(items);
		for (int i = 0; i < 3 && orders.size() > 0; i++) {
			headers.add(orders.get(0));
			orders.remove(0);
		}
		//刷新 header 头部设置
		RankHeaderBinder headerBinder = new RankHeaderBinder();
		headerBinder.bindWerewolfRank(headerView,headers,rankType);
		//刷新排行榜内容
		adapter.getItems().clear();
		adapter.getItems().addAll(orders);
		adapter.notifyDataSetChanged();
		//判断是否显示无数据
		if(items.isEmpty()){
			// An empty answer from the server, or empty data while offline, ends the refresh in
			// its empty form with a white background. Empty cached data while online waits for the
			// server instead.
			if(fromServer||!NetworkHelper.isConnected(getContext())){
			  listView.onRefreshComplete(true,more);
			  setWhiteBackground();
			}
		}else{
			listView.onRefreshComplete(false,more);
			setTransparentBackground();
		}
	}

	@Override
	public void onPullToRefresh(PtrFrameLayout frame) {
		refreshData();
	}

	@Override
	public void onLoadMore(LoadMoreDelegate delegate) {
		loadMore();
	}

	//加载数据事件
	private void refreshData() {
		// No request starts when the network check returns true or a load is already running. The
		// posted runnable then ends the pull state from whether the cached items are empty and
		// from the task's loaded flag.
		if(!showNetworkUnavailableIfNeed() && !listTask.getLoading()){
			listTask.loadData(true,true);
		}else{
			//设置无网刷新
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete(listTask.getItems().isEmpty(),listTask.getLoaded());
					setWhiteBackground();
				}
			});
		}
	}

	private void loadMore() {
		// Calls the task with both flags false, where a refresh passes true and true.
		listTask.loadData(false,false);
	}

	@Override
	public void onListResult(boolean success, final boolean more, int loadType, int ret, final   List<Order> items) {
		Dispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Success with no items also reaches the empty branch, but with the wait-for-data
				// text. Failure uses the generic no-data text and passes more as true.
				if(success){
					listView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
					showRankList(true,items,more);
				}else{
					listView.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
					// fromServer true forces the empty branch of showRankList, so the refresh ends
					// even after a failure.
					showRankList(true,new ArrayList<Order>(),true);
				}
			}
		});
	}

	/**
	 * Used when the list has rows; the white variant is used for the empty and offline states.
	 */
	public void setTransparentBackground() {
		listView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
	}

	public void setWhiteBackground() {
		listView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
	}
	//矫正头部位置
	private void adjustHeaderOffset() {
		// Posted because the header has no measured height until it has been laid out; the filling
		// view is then pushed down by that height.
		headerView.post(new Runnable() {
			@Override
			public void run() {
				headerHeight = headerView.getMeasuredHeight();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
				lp.setMargins(0, headerHeight, 0, 0);
				fillingView.setLayoutParams(lp);
			}
		});
		// While pulling, the filling view moves by the pull header height plus the list header
		// height. For example, 120 plus 600 gives a top margin of 720 pixels.
		if (listView.getHeaderView() != null) {
			((PtrClassicHeader) listView.getHeaderView()).setHeaderHeightChangeListener(new PtrClassicHeader.OnHeaderHeightChangeListener() {
				@Override
				public void onHeightChange(int height) {
					int marginTop = height + headerHeight;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
					lp.setMargins(0, marginTop, 0, 0);
					fillingView.setLayoutParams(lp);
				}
			});
		}
	}

}
