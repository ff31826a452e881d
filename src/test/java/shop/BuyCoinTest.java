/*
 * Opens the coin shop with one pack, priced 6, placed in CoinManager's list. Before that it
 * initialises the dispatcher, Fresco, transaction manager, databases and config tables. The list
 * must show that pack's text and price. Clicking buy must send getPayKey with type 3. When
 * onGetPayKey is then called with 1 and an empty string, the Alipay screen must never be started.
 * RecordingServerLink captures the request and is removed in tearDown.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.response.CurrencyResponse;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import common.config.table.ConfigTableManager;
import common.country.RuleListFactory;

import database.DbConfig;
import database.FunctionDb;

import java.util.Arrays;

import login.RecordingServerLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.order.OrderItem;
import shop.wallet.CoinManager;

/** The coin shop: the packs on sale are listed, and a pack the server gives no paid order for is not paid. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void aListedPackIsOrderedAndAnUnpaidOrderEndsInFailure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Dispatcher.init(Looper.getMainLooper().getThread());
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        TransactionManager.Config config = new TransactionManager.Config();
        config.SessionPoolCapacity = 100;
        TransactionManager.init(config);
        // The database manager is given its config first and then the common and function
        // databases, both opened with 1000.
        DatabaseManager.init(new DbConfig(app));
        DatabaseManager.init(Arrays.<Database>asList(new DbCommon(app, 1000, null), new FunctionDb(app, 1000)));
        ConfigTableManager.init(RuleListFactory.createRuleList());
        OrderItem pack = new OrderItem();
        pack.setProductDesc("60 coins");
        pack.setPrice(6);
        // The pack is added to the shared list before the activity is built, so the list adapter
        // sees exactly one entry.
        CoinManager.getCoinInfoList().add(pack);
        RecordingServerLink link = RecordingServerLink.install();

        BuyCoinActUI shop = Robolectric.buildActivity(BuyCoinActUI.class, new Intent(app, BuyCoinActUI.class)).setup().get();
        ListView packs = shop.findViewById(R.id.coin_list_view);
        assertEquals(1, packs.getAdapter().getCount());
        // Passing null as the convertView builds a new row for position 0 so its texts can be
        // read.
        View row = packs.getAdapter().getView(0, null, packs);
        assertEquals("60 coins", ((TextView) row.findViewById(R.id.buy_coin_coin_text)).getText().toString());
        // A price of 6 is shown with a currency sign and two decimals, as ￥6.00.
        assertEquals("￥6.00", ((TextView) row.findViewById(R.id.buy_coin_btn)).getText().toString());

        row.findViewById(R.id.buy_coin_btn).performClick();
        // await returns the captured request body, which must be exactly this JSON.
        assertEquals("{\"_type\":3}", link.await("getPayKey"));
        CurrencyResponse.onGetPayKey(1, "");
        shadowOf(Looper.getMainLooper()).idle();

        // No order was paid for, so the Alipay screen never opens.
        Intent next;
        // getNextStartedActivity takes recorded intents one at a time until none remain, so every
        // screen the shop started is checked.
        while ((next = shadowOf(shop).getNextStartedActivity()) != null) {
            assertNotEquals(AlipayUI.class.getName(), next.getComponent().getClassName());
        }
    }
}
