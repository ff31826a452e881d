/*
 * Builds the list of configuration table objects, creating one new instance of each table type on
 * every call. Entries are added in alphabetical order of class name, and nothing sorts or
 * deduplicates them. Nothing is cached, so two calls give two separate sets of tables, and state
 * loaded into one set is not seen by the other.
 */
package common.country;

import common.config.table.ConfigTable;
import common.config.ApprenticeTipsConfig;
import common.config.CategoryConfig;
import common.config.CharmLevelConfig;
import common.config.CoinsDiscountConfig;
import common.config.DiscoverModuleTipsConfig;
import common.config.HotWordConfig;
import common.config.InviteRewardConfig;
import common.config.LevelConfig;
import common.config.MedalConfig;
import common.config.MockPropertyConfig;
import common.config.MultiRandomMatchConfig;
import common.config.OfficialChatConfig;
import common.config.PetPageTipsConfig;
import common.config.RandomMatchImpressionParser;
import common.config.RandomMatchTipConfig;
import common.config.RandomMatchTipParser;
import common.config.RecommendSayHelloConfig;
import common.config.RoomActionListConfig;
import common.config.RoomMagicConfig;
import common.config.RoomVisitorPermissionConfig;
import common.config.RouteTableParser;
import common.config.SearchGroupWordsParser;
import common.config.SecurityQuotaParser;
import common.config.TextPoolParser;
import common.config.TopicLabelGroupConfig;
import common.config.TopicLabelParser;
import common.config.TradeReasonConfig;
import common.config.TuwenLimitParser;
import common.config.UiTaskParser;
import common.config.UserLabelParser;
import common.config.UserLabelsParser;
import common.config.VisitorPermissionConfig;
import common.config.WealthLevelConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration tables, which ConfigTableManager fills from the config tables XML.
 */
public class RuleListFactory {

    /**
     * Returns a mutable ArrayList of 33 tables that the caller owns. A new table type is part of
     * the list only if a line for it is added here.
     */
    public static List<ConfigTable> createRuleList() {
        List<ConfigTable> tables = new ArrayList<>();
        tables.add(new ApprenticeTipsConfig());
        tables.add(new CategoryConfig());
        tables.add(new CharmLevelConfig());
        tables.add(new CoinsDiscountConfig());
        tables.add(new DiscoverModuleTipsConfig());
        tables.add(new HotWordConfig());
        tables.add(new InviteRewardConfig());
        tables.add(new LevelConfig());
        tables.add(new MedalConfig());
        tables.add(new MockPropertyConfig());
        tables.add(new MultiRandomMatchConfig());
        tables.add(new OfficialChatConfig());
        tables.add(new PetPageTipsConfig());
        tables.add(new RandomMatchImpressionParser());
        // RandomMatchTipConfig and RandomMatchTipParser are distinct types, and each gets its own
        // entry.
        tables.add(new RandomMatchTipConfig());
        tables.add(new RandomMatchTipParser());
        tables.add(new RecommendSayHelloConfig());
        tables.add(new RoomActionListConfig());
        tables.add(new RoomMagicConfig());
        tables.add(new RoomVisitorPermissionConfig());
        tables.add(new RouteTableParser());
        tables.add(new SearchGroupWordsParser());
        tables.add(new SecurityQuotaParser());
        tables.add(new TextPoolParser());
        tables.add(new TopicLabelGroupConfig());
        tables.add(new TopicLabelParser());
        tables.add(new TradeReasonConfig());
        tables.add(new TuwenLimitParser());
        tables.add(new UiTaskParser());
        // UserLabelParser and UserLabelsParser are likewise distinct types, each added once.
        tables.add(new UserLabelParser());
        tables.add(new UserLabelsParser());
        tables.add(new VisitorPermissionConfig());
        // The list size always equals the number of add calls above.
        tables.add(new WealthLevelConfig());
        return tables;
    }
}
