/*
 * Opens the werewolf ranking screen. start packs the rank type and a date type into the intent,
 * and onCreate reads them back with defaults of 4 and 1, then selects the matching header tab and
 * pager page. onInitView builds a header with three titled tabs over a transparent background, and
 * tab clicks move both the tab and the pager through the presenter.
 */
package werewolf.rank;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.widget.ImageButton;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.HeaderMode;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

public class WerewolfRankUI extends UIActivity {

	private int rankType;
	private int dateType;

	@Override
	protected Presenter createPresenter() {
		return createRankPresenter();
	}

	/**
	 * These extra keys must match the ones read in onCreate; dataType goes under "date_type".
	 */
	public static void start(Context context,int rankType,int dataType){
		Intent intent = new Intent(context,WerewolfRankUI.class);
		intent.putExtra("extra_ranktype",rankType);
		intent.putExtra("date_type",dataType);
		context.startActivity(intent);
	}
	@Override
	protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
		return builder.getMessages();
	}

	/**
	 * The presenter looks up the pager itself, so the rank layout must provide it; onCreate casts
	 * presenter back to this type.
	 */
	protected WerewolfRankPresenter createRankPresenter() {
		return new WerewolfRankPresenter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_werewolf_rank);
		// A missing extra falls back to rank 4, which opens the first tab.
		rankType = getIntent().getIntExtra("extra_ranktype", 4);
		dateType = getIntent().getIntExtra("date_type", 1);
		// Rank type 4 is shown on the first tab and rank type 3 on the third. Any other rank type
		// is used directly as the tab and page index, so it must be 0 to 2.
		if (rankType == 4) {
			getHeader().selectTab(0);
			((WerewolfRankPresenter) presenter).setCurrentPage(0);
		} else {
			// Index 1 builds rank 1 and index 2 builds rank 3, so rank 3 maps to index 2.
			int index = rankType == 3 ? 2 : rankType;
			getHeader().selectTab(index);
			((WerewolfRankPresenter) presenter).setCurrentPage(index);
		}
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
		ColorStateList stateList = ViewHelper.getColorStateList(getResources(),R.color.tab_header_rank_text);
		// The tab order here must follow the tab adapter's page order, since a tab index is used
		// directly as the page index.
		initHeaderTab(new String[]{getString(R.string.werewolf_star_rank),getString(R.string.werewolf_point_rank),getString(R.string.werewolf_wolf_king_rank)},stateList,R.drawable.selector_rank_table_indicator);
		$(R.id.v5_common_header).setBackgroundColor(getResources().getColor(R.color.transparent));
		((ImageButton) $(R.id.common_header_left_icon_btn)).setImageResource(R.drawable.common_exit_icon_selector);
	}
	@Override
	public void onHeaderTabClick(int index) {
		getHeader().selectTab(index);
		((WerewolfRankPresenter) presenter).setCurrentPage(index);
	}

}
