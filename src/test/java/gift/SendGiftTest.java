/*
 * Drives the gift panel end to end. It sets up the dispatcher, Fresco, the transaction manager and
 * the config database, stores two gift products, reloads the gift cache and opens SendGiftUI for
 * user 42 from chat. Only the product still on sale is listed, and choosing it and pressing give
 * sends a giveGift request that the recording link captures. The server's answers are then fed
 * straight into GiftResponse, and the latest toast is checked for success and for the
 * not-enough-gold error.
 */
package gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.GridView;

import api.cpp.response.GiftResponse;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import database.DbConfig;
import database.config.GiftProductTable;

import gift.manager.GiftCache;
import gift.model.GiftConstants;
import gift.model.GiftProfile;

import java.time.Duration;
import java.util.Arrays;

import login.RecordingServerLink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Giving a gift from the gift panel: only the gift on sale now is listed, the chosen one goes to
 * the server, and the server's answer is told to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SendGiftTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void theChosenGiftIsGivenAndTheServersAnswerIsShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Binds the dispatcher to the main thread, the thread whose looper the idle calls below
        // run.
        Dispatcher.init(Looper.getMainLooper().getThread());
        // Test mode lets Fresco initialise without SoLoader loading native libraries.
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        DatabaseManager.init(new DbConfig(app));
        // Seconds since the epoch, the unit the product times below are set in.
        long now = System.currentTimeMillis() / 1000;
        GiftProfile rose = new GiftProfile(7);
        rose.setName("rose");
        rose.setPrice(10);
        rose.setStock(1);
        rose.setVip(true);
        // The product table keeps the sale's start as the "expire" time and its end as the "start".
        rose.setExpireTime(now - 3600);
        // Rose's window runs from an hour ago to an hour from now, so it is on sale.
        rose.setStartTime(now + 3600);
        GiftProfile past = new GiftProfile(8);
        past.setStock(1);
        past.setVip(true);
        past.setExpireTime(now - 7200);
        // Past's window ran from two hours ago to one hour ago, so it has ended and must not be
        // listed.
        past.setStartTime(now - 3600);
        DatabaseManager.getDataTable(DbConfig.class, GiftProductTable.class).saveProducts(Arrays.asList(rose, past));
        // Gives posted work up to one second of main-looper time before the cache reloads from the
        // product table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GiftCache.reloadProps();
        RecordingServerLink link = RecordingServerLink.install();

        SendGiftUI panel = Robolectric.buildActivity(SendGiftUI.class,
                new android.content.Intent(app, SendGiftUI.class).putExtra("extra_user_id", 42)
                        .putExtra("extra_gift_source", GiftConstants.GiftSource.FROM_CHAT_GIFT)).setup().get();
        GridView gifts = panel.findViewById(R.id.send_gift_grid);
        // A single cell, holding rose only.
        assertEquals(1, gifts.getAdapter().getCount());
        // A null view and id 0 are enough here, because position 0 alone selects rose.
        gifts.performItemClick(null, 0, 0);
        panel.findViewById(R.id.gift_send_give).performClick();

        JSONObject request = new JSONObject(link.await("giveGift"));
        assertEquals(42, request.getInt("_recverID"));
        // The receiver and product match the intent extra 42 and the chosen gift 7.
        assertEquals(7, request.getInt("_productID"));
        assertEquals(12, request.getInt("_giveModule"));

        // Result 0 with the echoed fields is the success answer. The idle lets the posted toast
        // appear before it is read.
        GiftResponse.onGiveGift(0, "{\"_recverID\":42,\"_productID\":7,\"_cost\":10,\"_giveModule\":12}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gift_giving_success), ShadowToast.getTextOfLatestToast());
        // A nonzero result with an empty body must still produce the gold error toast, so that
        // path is handled from the result code alone.
        GiftResponse.onGiveGift(1020017, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.chat_room_gold_not_enough), ShadowToast.getTextOfLatestToast());
    }
}
