/*
 * Receives the pending gifts as a serializable intent extra and plays them one at a time. playNext
 * is both the first call and the star view's completion callback, and it advances the shared index
 * current until the list runs out. finish is the exit both at the end and on a tap, so it detaches
 * the listener, hides the star view and marks the stored notifications as animated.
 */
package gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import common.ui.BaseActivity;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import database.FunctionDb;
import database.group.GiftNotifyTable;
import gift.model.GiftItem;
import gift.widget.StarAnimView;

/**
 * Full-screen replay of the gifts received while away: each pending gift plays its star
 * animation in turn (several of the same gift get the many-star version). A tap skips the rest;
 * at the end every pending gift is marked as animated.
 */
public class GiftAnimationUI extends BaseActivity {
    private static final String EXTRA_NOTIFIES = "extra_notifies";

    private ArrayList<GiftItem> notifies;
    private int current;
    private StarAnimView starView;

    public static void start(Activity activity, ArrayList<GiftItem> notifies) {
        // Nothing starts for a null activity or an empty list, so onInitView normally gets at
        // least one gift.
        if (activity == null || notifies == null || notifies.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, GiftAnimationUI.class);
        intent.putExtra(EXTRA_NOTIFIES, notifies);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_animation);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onInitView() {
        notifies = (ArrayList<GiftItem>) getIntent().getSerializableExtra(EXTRA_NOTIFIES);
        if (notifies == null) {
            notifies = new ArrayList<>();
        }
        starView = findViewById(R.id.gift_animation_star);
        starView.setOnGiftAnimationListener(this::playNext);
        findViewById(R.id.gift_animation_root).setOnClickListener(v -> finish());
        current = 0;
        playNext();
    }

    private void playNext() {
        if (current >= notifies.size()) {
            finish();
            return;
        }
        // current is advanced before the animation starts, so the next completion callback moves
        // on to the following gift.
        GiftItem item = notifies.get(current++);
        // Counts over the whole list, including the item itself and gifts already played; e.g. ids
        // [5, 7, 5] give 2 for each 5 and 1 for the 7.
        int sameGiftCount = 0;
        for (GiftItem other : notifies) {
            if (other.getGiftId() == item.getGiftId()) {
                sameGiftCount++;
            }
        }
        starView.showGift(item.getGiftId(), sameGiftCount > 1);
    }

    @Override
    public void finish() {
        if (starView != null) {
            // Dropping the listener stops any further completion from calling playNext on a
            // finishing activity.
            starView.setOnGiftAnimationListener(null);
            starView.hide();
        }
        Dispatcher.runOnCommonThread(() -> DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class).markAllAnimated());
        super.finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
