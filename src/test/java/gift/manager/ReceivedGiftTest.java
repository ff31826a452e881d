/*
 * Feeds gift notices straight into GiftResponse.onGiftNotifyID for a signed-in user and checks
 * what they leave behind. Received gifts are merged into one count in GiftManager, each call
 * stores one notice in the function database's GiftNotifyTable, and no system notification is
 * posted while message reminders are off. Each test sets up its own dispatcher, transaction
 * manager, config database and user databases and sets the master's user id. signOut resets the
 * master after each test.
 */
package gift.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import api.cpp.response.GiftResponse;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.config.table.ConfigTableManager;
import common.country.RuleListFactory;
import common.prefs.UserSettings;

import database.DbConfig;
import database.FunctionDb;
import database.group.GiftNotifyTable;

import gift.model.GiftItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gift received: the server's notice is kept for the gift notices and counted in the user's gifts. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedGiftTest {
    @After
    public void signOut() {
        MasterManager.resetMaster();
    }

    @Test
    public void aReceivedGiftIsKeptAndCountedWithTheSameGiftReceivedBefore() {
        Context app = RuntimeEnvironment.getApplication();
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        DatabaseManager.init(new DbConfig(app));
        // Opens the common and function databases under the same id 1000 that the master is given
        // below.
        DatabaseManager.init(Arrays.<Database>asList(new DbCommon(app, 1000, null), new FunctionDb(app, 1000)));
        ConfigTableManager.init(RuleListFactory.createRuleList());
        MasterManager.getMaster().setUserId(1000);
        // _list holds one entry, gift 7 with count 2, sent by giver 21 to receiver 1000.
        String notice = "{\"_giverID\":21,\"_receiveID\":1000,\"_productID\":0,\"_flag\":0,\"_productCnt\":1,"
                + "\"_receiveDT\":1700000000,\"_giverName\":\"amy\",\"_list\":[{\"gid\":7,\"gcnt\":2}],\"_giveModule\":0}";

        GiftResponse.onGiftNotifyID(0, notice);
        // The same notice again, only with a receive time 100 seconds later.
        GiftResponse.onGiftNotifyID(0, notice.replace("1700000000", "1700000100"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Both notices merge into one entry for gift 7, and 2 + 2 gives the count of 4.
        assertEquals(1, GiftManager.getReceivedGifts(1000).size());
        assertEquals(4, GiftManager.getReceivedGifts(1000).get(0).getCount());
        List<GiftItem> notices = DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class).loadRecentNotifies(0);
        // Unlike the count, notices are kept one per call, so there are two.
        assertEquals(2, notices.size());
        // The giver name comes back as the notice title.
        assertEquals("amy", notices.get(0).getTitle());
    }

    @Test
    public void aReceivedGiftIsNotNotifiedWhileMessageRemindersAreOff() {
        Context app = RuntimeEnvironment.getApplication();
        Dispatcher.init(Looper.getMainLooper().getThread());
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        DatabaseManager.init(new DbConfig(app));
        DatabaseManager.init(Arrays.<Database>asList(new DbCommon(app, 1003, null), new FunctionDb(app, 1003)));
        ConfigTableManager.init(RuleListFactory.createRuleList());
        MasterManager.getMaster().setUserId(1003);
        // Reminders are off for this test only, and the finally block turns them back on so later
        // tests start with reminders enabled.
        UserSettings.setMsgRemind(false);
        try {
            GiftResponse.onGiftNotifyID(0, "{\"_giverID\":21,\"_receiveID\":1003,\"_productID\":0,\"_flag\":0,"
                    + "\"_productCnt\":1,\"_receiveDT\":1700000000,\"_giverName\":\"amy\","
                    + "\"_list\":[{\"gid\":7,\"gcnt\":2}],\"_giveModule\":0}");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // The gift is still recorded while reminders are off.
            assertEquals(1, GiftManager.getReceivedGifts(1003).size());
            // No notification was posted through the shadowed NotificationManager.
            assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        } finally {
            UserSettings.setMsgRemind(true);
        }
    }
}
