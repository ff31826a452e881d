/*
 * Shows the werewolf lobby. It loads four ladders through ListCache and keeps the first entry of
 * each for the presenter, and it fetches the master's game stats on every resume. When started
 * with a room id it joins that room, and it opens the game screen once the join message reports
 * success. List results and stats arrive through callbacks and reach the presenter on the UI
 * thread, so ladderLeaders is only touched there.
 */
package werewolf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.util.SparseArray;

import java.util.List;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;
import werewolf.event.ListCache;
import werewolf.event.WerewolfListTask;
import werewolf.event.WerewolfManager;
import werewolf.model.Order;

/**
 * Werewolf entry: the master's game record, the leader of each of the four ladders (score,
 * streak, king, star), and, when opened from an invitation, joining the invited room.
 */
public class WerewolfEntryUI extends UIActivity implements WerewolfListTask.ResultListener {
    private static final String EXTRA_ROOM_ID = "extra_room_id";

    /** The first entry of each ladder, keyed by ladder 1 to 4. */
    private final SparseArray<Order> ladderLeaders = new SparseArray<>();

    /** Opens the entry; a non-zero room id then joins that room. */
    public static void start(Context context, int roomId) {
        Intent intent = new Intent(context, WerewolfEntryUI.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        // An Activity context can start the screen in its own task. Any other context, such as a
        // service or the application, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Presenter createPresenter() {
        return new WerewolfEntryPresenter(this);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Routes the join answer message to onJoinResult. No other message is handled by this
        // screen.
        return builder.add(40290001, (msg) -> onJoinResult(msg))
                .getMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_werewolf_entry);
        ListCache.initCaches();
    }

    @Override
    protected void onInitView() {
        // Registers for ladders 1 to 4, subtype 1 each, and loads them. Each load answers through
        // onListResult, in whatever order the results come back.
        for (int category = 1; category <= 4; category++) {
            ListCache.addListener(this, category, 1);
            ListCache.getLoader(category, 1).loadData(true, false);
        }
        // A missing extra gives 0, which means a plain open with no join.
        int roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
        if (roomId != 0) {
            WerewolfManager.joinGame(this, 2, roomId, "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the record is fetched again after returning from a game. The
        // callback may come off the UI thread, hence runOnUiThread, and a null stats result leaves
        // the shown record as it was.
        WerewolfManager.queryGamePlayInfo(MasterManager.getMasterId(), (requestId, state, stats) -> {
            if (stats != null) {
                runOnUiThread(() -> ((WerewolfEntryPresenter) presenter).showPlayerStats(stats));
            }
        });
    }

    @Override
    public void onListResult(boolean refresh, boolean loaded, int category, int subType, List<Order> items) {
        // The work moves onto the UI thread so that ladderLeaders, a SparseArray with no locking,
        // is only changed there.
        runOnUiThread(() -> {
            // A null or empty result drops that ladder's old leader, so the array holds only
            // ladders with at least one entry. For example, ladders 1 and 3 with entries and
            // ladder 2 empty leave keys 1 and 3.
            if (items != null && !items.isEmpty()) {
                ladderLeaders.put(category, items.get(0));
            } else {
                ladderLeaders.remove(category);
            }
            // The empty state shows only when none of the four ladders has a leader.
            if (ladderLeaders.size() > 0) {
                ((WerewolfEntryPresenter) presenter).showRankList(ladderLeaders);
            } else {
                ((WerewolfEntryPresenter) presenter).showEmptyState();
            }
        });
    }

    /** A successful join, from an invitation or the password dialog, opens the game screen. */
    private void onJoinResult(Message msg) {
        // arg1 of 0 is success. Any other value leaves the user on this screen.
        if (msg.arg1 == 0) {
            WerewolfManager.openGameUI();
        }
    }
}
