/*
 * Shows one user's received gifts in a grid, with that user's weekly rank list below it. onCreate
 * reads the user id from the launch intent, onInitView builds both adapters, onInitData registers
 * the two message codes, and onStart loads the locally held gift counts and sends two queries.
 * Replies arrive through handleMessage, which reloads the grid or fills the rank list only when
 * the reply is for the viewed user.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import api.cpp.request.GiftRequest;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.adapter.GiftCommonAdapter;
import gift.adapter.WeekRankAdapter;
import gift.manager.GiftManager;
import gift.model.GiftBonus;
import gift.model.GiftCount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RenlaliaGiftUI extends BaseActivity {

    private LinearLayout rankLayout;
    private RecyclerView rankList;
    private GiftCommonAdapter giftAdapter;
    private WeekRankAdapter rankAdapter;
    /**
     * Backing list shared with rankAdapter; updateRank refills it in place, so the adapter keeps
     * working on the same list object.
     */
    private List<GiftBonus> rankItems = new ArrayList<>();

    private int userId; // 查看的是谁

    /**
     * The codes registered in onInitData; handleMessage acts on these two and returns false for
     * every message.
     */
    private int[] messageCodes = new int[]{
            40150009,
            40150015
    };

    /**
     * Opens the screen for the given user. The extra key must match the one onCreate reads, and a
     * missing extra gives user id 0.
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, RenlaliaGiftUI.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40150009:
                // Acts only when arg1 is 0 and arg2 equals the viewed user id; any other message
                // is dropped without effect.
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    loadGifts();
                }
                break;
            case 40150015:
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    if (msg.obj == null) {
                        break;
                    }
                    // The layout is made visible before updateRank runs, and updateRank hides it
                    // again if the list turns out to be empty.
                    if (rankLayout != null) {
                        rankLayout.setVisibility(View.VISIBLE);
                        updateRank(msg.obj);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_gift);

        userId = getIntent().getIntExtra("userId", 0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills the grid from what GiftManager already holds before the two queries are sent.
        // loadGifts uses giftAdapter, so onInitView must have created it by this point.
        loadGifts();
        GiftRequest.queryUserGift(userId);
        GiftRequest.queryUserGiftWeekRank(userId);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(R.string.gift);

        GridView gridView = (GridView) $(R.id.gift_grid_view);

        giftAdapter = new GiftCommonAdapter(this);
        giftAdapter.setShowCount(true);
        gridView.setAdapter(giftAdapter);

        rankList = (RecyclerView) $(R.id.gift_rank_list);
        rankLayout = (LinearLayout) $(R.id.gift_rank_layout);
        rankAdapter = new WeekRankAdapter(this, rankItems);

        rankList.setLayoutManager(new LinearLayoutManager(this));
        rankList.setAdapter(rankAdapter);
    }

    @Override
    protected void onInitData() {
        registerMessages(messageCodes);
    }

    /**
     * Clears the adapter first so repeated calls do not stack duplicates. The stats are then added
     * sorted by BY_RANK_ASC, and the filtered gifts are appended after them unsorted.
     */
    private void loadGifts() {
        List<GiftCount> gifts = GiftManager.getGiftStats(userId, false);
        Collections.sort(gifts, GiftCount.BY_RANK_ASC);
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(gifts);

        List<GiftCount> fixedGifts = GiftManager.getFilteredGifts(userId, true, false);
        giftAdapter.getItems().addAll(fixedGifts);

        giftAdapter.notifyDataSetChanged();
    }

    private void updateRank(Object data) {
        rankItems.clear();
        // obj must be a List, or this cast throws; its elements are then used as GiftBonus by
        // rankAdapter.
        rankItems.addAll((List<GiftBonus>) data);
        if (rankItems.size() > 0) {
            rankAdapter.notifyDataSetChanged();
        } else {
            rankLayout.setVisibility(View.GONE);
        }
    }
}
