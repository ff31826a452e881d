/*
 * Shows a list of game rows and fills in two ranking sections as their data arrives. onInitData
 * gives the adapter the fixed rows from GameEntry.buildEntries, then starts two loads. The cached
 * ranking load reports back through the registered message, and handleMessage then calls
 * refreshValbeVoList. The two werewolf rank requests share one SparseArray, and each reply
 * rebuilds the list through updateList. onInitData uses the recyclerView that onInitView sets up,
 * so onInitView must run first.
 */
package call.discover;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.WerewolfApi;

import call.adapter.GameAdapter;
import call.model.GameEntry;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoCache;
import valbevo.model.RankRecord;

import java.util.ArrayList;
import java.util.List;

import werewolf.model.Order;

public class GameUI extends BaseActivity {

    private RecyclerView recyclerView;
    private GameAdapter adapter;
    private List<Order> items;
    // 你画我猜排行列表加载完成的消息
    private int[] messageIds = {40310030};

    /**
     * Only the message id registered in onCreate is handled, and it re-reads the cache. This
     * method returns false in every case.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40310030:
                refreshValbeVoList();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_game);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.discover_game);
        recyclerView = (RecyclerView) $(R.id.rv_game);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onInitData() {
        adapter = new GameAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter gets its fixed rows first; the ranking sections are filled in later as each
        // load completes.
        adapter.setItems(GameEntry.buildEntries(this));
        items = new ArrayList<>();
        ValbeVoActions.loadRankList();
        loadRankings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.startFlippers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.updateFlipperSpeeds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.startFlippers();
    }

    private void loadRankings() {

        // Both callbacks write to this map. The date query fills keys by order type and the symbol
        // query fills key 4. Because the map is shared, whichever reply arrives second sees the
        // first reply's entries.
        final SparseArray<Order> rankings = new SparseArray<>();

        WerewolfApi.getWerewolfRankByDate(1, new CompletionCallback<List<Order>>() {

            @Override
            public void onCompleted(final ApiResult2<List<Order>> result) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the data is null, the code still calls updateList, so whatever the
                        // other request stored is shown. Orders with the same type overwrite each
                        // other, and the last one wins.
                        if (result.getData() != null) {
                            for (Order order : result.getData()) {
                                rankings.put(order.getType(), order);
                            }
                        }
                        updateList(rankings);
                    }
                });
            }
        });

        WerewolfApi.getWerewolfRankBySymbol("", new CompletionCallback<List<Order>>() {

            @Override
            public void onCompleted(final ApiResult2<List<Order>> result) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first order of a non-empty result is kept, under key 4, which
                        // updateList places at the top.
                        if (result.getData() != null && result.getData().size() > 0) {
                            rankings.put(4, result.getData().get(0));
                        }
                        updateList(rankings);
                    }
                });
            }
        });

    }

    /**
     * Clears and refills items in slot order 4, 1, 2, 3, skipping missing slots, then trims to
     * three. With all four slots present, [4,1,2,3] becomes [4,1,2], so slot 3 is dropped; with
     * slot 4 missing, [1,2,3] is kept. An empty map clears items and skips the adapter call.
     */
    private void updateList(SparseArray<Order> rankings) {
        items.clear();
        if (rankings.size() > 0) {
            Order featured = rankings.get(4);
            Order first = rankings.get(1);
            Order second = rankings.get(2);
            Order third = rankings.get(3);
            if (featured != null) {
                items.add(0, featured);
            }
            if (first != null) {
                items.add(first);
            }
            if (second != null) {
                items.add(second);
            }
            if (third != null) {
                items.add(third);
            }
            if (items.size() > 3) {
                items.remove(3);
            }
            adapter.setWerewolfRanks(items);
        }
    }

    /**
     * Reads cached slots 1 to 3, drops missing ones, and passes the result to the adapter even
     * when it is empty.
     */
    private void refreshValbeVoList() {
        RankRecord first = ValbeVoCache.getGameItem(1);
        RankRecord second = ValbeVoCache.getGameItem(2);
        RankRecord third = ValbeVoCache.getGameItem(3);
        List<RankRecord> items = new ArrayList<>();
        if (first != null) {
            items.add(first);
        }
        if (second != null) {
            items.add(second);
        }
        if (third != null) {
            items.add(third);
        }
        adapter.setValbeVoRanks(items);
    }

}
