/*
 * Defines the app-wide configuration database, which is not tied to any user, by passing the
 * superclass a fixed file name and schema version 49. Its single method returns the table objects
 * that make up this database.
 */
package database;

import android.content.Context;

import cn.velmeria.common.torvedor.base.db.TableMessageSeq;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import database.config.AccountTable;
import database.config.BubbleInfoTable;
import database.config.CoinsDiscountTable;
import database.config.GiftBeanTable;
import database.config.GiftGeneratorTable;
import database.config.GiftProductTable;
import database.config.GiftShopTable;
import database.config.HotWordTable;
import database.config.MedalInfoTable;
import database.config.OfficialChatMenuTable;
import database.config.SignInRewardTable;
import database.config.TokenTable;
import database.config.TradeReasonTable;

import java.util.ArrayList;
import java.util.List;

public class DbConfig  extends Database {

    /**
     * The file name has no user prefix, so every account on the device shares this one file,
     * unlike FunctionDb. The version is 49, the same number FunctionDb passes.
     */
    public DbConfig(Context context) {
        super(context, "_pengpeng_config.sqlite", 49);
    }

    @Override
    public List<DataTable> getTables() {
        // A new list and new table instances are built on every call, so callers never share table
        // objects from an earlier call here.
        List<DataTable> tables = new ArrayList<>(0);

        TokenTable tokenTable = new TokenTable();
        tables.add(tokenTable);

        HotWordTable hotWordTable = new HotWordTable();
        tables.add(hotWordTable);

        TradeReasonTable tradeOrderTable = new TradeReasonTable();
        tables.add(tradeOrderTable);

        OfficialChatMenuTable officialChatMenuTable = new OfficialChatMenuTable();
        tables.add(officialChatMenuTable);

        CoinsDiscountTable coinsDiscountTable = new CoinsDiscountTable();
        tables.add(coinsDiscountTable);

        GiftBeanTable giftBeanTable = new GiftBeanTable();
        tables.add(giftBeanTable);

        GiftGeneratorTable giftGeneratorTable = new GiftGeneratorTable();
        tables.add(giftGeneratorTable);

        GiftProductTable giftProductTable = new GiftProductTable();
        tables.add(giftProductTable);

        GiftShopTable giftShopTable = new GiftShopTable();
        tables.add(giftShopTable);

        SignInRewardTable signInRewardTable = new SignInRewardTable();
        tables.add(signInRewardTable);

        MedalInfoTable medalInfoTable = new MedalInfoTable();
        tables.add(medalInfoTable);

        BubbleInfoTable bubbleInfoTable = new BubbleInfoTable();
        tables.add(bubbleInfoTable);

        // TableMessageSeq is imported from the shared library's base db package rather than
        // database.config, but it is registered in the same list as the config tables.
        TableMessageSeq tableMessageSeq = new TableMessageSeq();
        tables.add(tableMessageSeq);

        // Fourteen tables are added in total, and the returned list keeps the order in which they
        // were added.
        AccountTable accountTable = new AccountTable();
        tables.add(accountTable);
        return tables;
    }
}
