/*
 * Debug activity that reports usage figures for five image caches plus row counts of config
 * tables. onCreate sets the layout, and onInitView binds 36 TextViews: seven per cache and one for
 * the config-table summary. onInitData reads a CacheStat from each of five loaders, fills that
 * cache's seven views, and then builds the config-table text in showRegionStats. onInitData writes
 * into the views that onInitView binds, so it depends on them being bound first.
 */
package common.debug;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import chatroom.core.avatar.RoomAvatarLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image.AvatarOrnamentHelper;
import common.country.CountryRulesManager;
import common.country.RegionManager;
import common.config.table.ConfigTable;
import common.config.table.ConfigTableManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.photo.GroupAvatarLoader;
import group.image.GroupImageLoader;

import java.util.List;

import moment.manager.MomentImageLoader;

public class AppCacheUsageUI extends BaseActivity {
    /**
     * Each cache gets the same seven fields: max size, used size, key count, evictions,
     * first-level hits, second-level hits and total requests. The five groups below follow the
     * same order that onInitData fills them in.
     */
    private TextView avatarCache1MaxSize;
    private TextView avatarCache1UsedSize;
    private TextView avatarCache1TotalKeys;
    private TextView avatarEvictionCount;
    private TextView avatarCache1Hits;
    private TextView avatarCache2Hits;
    private TextView avatarCacheAllRequests;

    /**
     * Views for the room avatar cache read from RoomAvatarLoader.
     */
    private TextView roomAvatarCache1MaxSize;
    private TextView roomAvatarCache1UsedSize;
    private TextView roomAvatarCache1TotalKeys;
    private TextView roomAvatarEvictionCount;
    private TextView roomAvatarCache1Hits;
    private TextView roomAvatarCache2Hits;
    private TextView roomAvatarCacheAllRequests;

    /**
     * Views for the cache read from MomentImageLoader.
     */
    private TextView albumCache1MaxSize;
    private TextView albumCache1UsedSize;
    private TextView albumCache1TotalKeys;
    private TextView albumEvictionCount;
    private TextView albumCache1Hits;
    private TextView albumCache2Hits;
    private TextView albumCacheAllRequests;

    /**
     * Views for the cache read from GroupAvatarLoader.
     */
    private TextView groupAvatarCache1MaxSize;
    private TextView groupAvatarCache1UsedSize;
    private TextView groupAvatarCache1TotalKeys;
    private TextView groupAvatarEvictionCount;
    private TextView groupAvatarCache1Hits;
    private TextView groupAvatarCache2Hits;
    private TextView groupAvatarCacheAllRequests;

    /**
     * Views for the cache read from GroupImageLoader.
     */
    private TextView groupCache1MaxSize;
    private TextView groupCache1UsedSize;
    private TextView groupCache1TotalKeys;
    private TextView groupEvictionCount;
    private TextView groupCache1Hits;
    private TextView groupCache2Hits;
    private TextView groupCacheAllRequests;
    /**
     * A single multi-line view that holds the whole text built by showRegionStats.
     */
    private TextView configTablesStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set here, because the findViewById calls in onInitView look up ids
        // inside it.
        setContentView(R.layout.ui_app_cache);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // This screen handles no messages and returns false for all of them.
        return false;
    }

    @Override
    protected void onInitView() {
        // The header has an icon on the left, a text title and no right button.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.debug_app_cache);

        avatarCache1MaxSize = (TextView) findViewById(R.id.avatar_cache1_max_size);
        avatarCache1UsedSize = (TextView) findViewById(R.id.avatar_cache1_used_size);
        avatarCache1TotalKeys = (TextView) findViewById(R.id.avatar_cache1_total_keys);
        avatarEvictionCount = (TextView) findViewById(R.id.avatar_eviction_count);
        avatarCache1Hits = (TextView) findViewById(R.id.avatar_cache1_hits);
        avatarCache2Hits = (TextView) findViewById(R.id.avatar_cache2_hits);
        avatarCacheAllRequests = (TextView) findViewById(R.id.avatar_cache_all_requests);

        roomAvatarCache1MaxSize = (TextView) findViewById(R.id.room_avatar_cache1_max_size);
        roomAvatarCache1UsedSize = (TextView) findViewById(R.id.room_avatar_cache1_used_size);
        roomAvatarCache1TotalKeys = (TextView) findViewById(R.id.room_avatar_cache1_total_keys);
        roomAvatarEvictionCount = (TextView) findViewById(R.id.room_avatar_eviction_count);
        roomAvatarCache1Hits = (TextView) findViewById(R.id.room_avatar_cache1_hits);
        roomAvatarCache2Hits = (TextView) findViewById(R.id.room_avatar_cache2_hits);
        roomAvatarCacheAllRequests = (TextView) findViewById(R.id.room_avatar_cache_all_requests);

        albumCache1MaxSize = (TextView) findViewById(R.id.album_cache1_max_size);
        albumCache1UsedSize = (TextView) findViewById(R.id.album_cache1_used_size);
        albumCache1TotalKeys = (TextView) findViewById(R.id.album_cache1_total_keys);
        albumEvictionCount = (TextView) findViewById(R.id.album_eviction_count);
        albumCache1Hits = (TextView) findViewById(R.id.album_cache1_hits);
        albumCache2Hits = (TextView) findViewById(R.id.album_cache2_hits);
        albumCacheAllRequests = (TextView) findViewById(R.id.album_cache_all_requests);

        groupAvatarCache1MaxSize = (TextView) findViewById(R.id.group_avatar_cache1_max_size);
        groupAvatarCache1UsedSize = (TextView) findViewById(R.id.group_avatar_cache1_used_size);
        groupAvatarCache1TotalKeys = (TextView) findViewById(R.id.group_avatar_cache1_total_keys);
        groupAvatarEvictionCount = (TextView) findViewById(R.id.group_avatar_eviction_count);
        groupAvatarCache1Hits = (TextView) findViewById(R.id.group_avatar_cache1_hits);
        groupAvatarCache2Hits = (TextView) findViewById(R.id.group_avatar_cache2_hits);
        groupAvatarCacheAllRequests = (TextView) findViewById(R.id.group_avatar_cache_all_requests);

        groupCache1MaxSize = (TextView) findViewById(R.id.group_cache1_max_size);
        groupCache1UsedSize = (TextView) findViewById(R.id.group_cache1_used_size);
        groupCache1TotalKeys = (TextView) findViewById(R.id.group_cache1_total_keys);
        groupEvictionCount = (TextView) findViewById(R.id.group_eviction_count);
        groupCache1Hits = (TextView) findViewById(R.id.group_cache1_hits);
        groupCache2Hits = (TextView) findViewById(R.id.group_cache2_hits);
        groupCacheAllRequests = (TextView) findViewById(R.id.group_cache_all_requests);

        // This is the only view that is not part of a cache group; showRegionStats fills it.
        configTablesStat = (TextView) findViewById(R.id.config_tables_stat);
    }

    @Override
    protected void onInitData() {
        // Any of these five calls may return null. In that case the matching block below is
        // skipped and that group's views keep whatever text the layout gives them.
        CacheStat avatarCacheStat = AvatarOrnamentHelper.getCacheStat();
        CacheStat roomAvatarCacheStat = RoomAvatarLoader.getCacheStat();
        CacheStat albumCacheStat = MomentImageLoader.getCacheStat();
        CacheStat groupAvatarCacheStat = GroupAvatarLoader.getCacheStat();
        CacheStat groupCacheStat = GroupImageLoader.getCacheStat();

        if (avatarCacheStat != null) {
            // Sizes are multiplied by 1024 before formatting, so the stat values are treated as
            // kilobytes; for example, 2048 becomes 2,097,152 bytes. The L suffix makes the product
            // a long, so a value above about two million does not overflow int.
            avatarCache1MaxSize.setText(StorageUtil.getFriendlySize(avatarCacheStat.getMaxSize() * 1024L));
            avatarCache1UsedSize.setText(StorageUtil.getFriendlySize(avatarCacheStat.getUsedSize() * 1024L));
            avatarCache1TotalKeys.setText(String.valueOf(avatarCacheStat.getTotalKeys()));
            avatarEvictionCount.setText(String.valueOf(avatarCacheStat.getEvictionCount()));
            // Hit and request counters are shown as raw numbers, with no unit conversion.
            avatarCache1Hits.setText(String.valueOf(avatarCacheStat.getCache1Hits()));
            avatarCache2Hits.setText(String.valueOf(avatarCacheStat.getCache2Hits()));
            avatarCacheAllRequests.setText(String.valueOf(avatarCacheStat.getAllRequests()));
        }

        // Same seven-field fill as the avatar block, here from the room avatar stats.
        if (roomAvatarCacheStat != null) {
            roomAvatarCache1MaxSize.setText(StorageUtil.getFriendlySize(roomAvatarCacheStat.getMaxSize() * 1024L));
            roomAvatarCache1UsedSize.setText(StorageUtil.getFriendlySize(roomAvatarCacheStat.getUsedSize() * 1024L));
            roomAvatarCache1TotalKeys.setText(String.valueOf(roomAvatarCacheStat.getTotalKeys()));
            roomAvatarEvictionCount.setText(String.valueOf(roomAvatarCacheStat.getEvictionCount()));
            roomAvatarCache1Hits.setText(String.valueOf(roomAvatarCacheStat.getCache1Hits()));
            roomAvatarCache2Hits.setText(String.valueOf(roomAvatarCacheStat.getCache2Hits()));
            roomAvatarCacheAllRequests.setText(String.valueOf(roomAvatarCacheStat.getAllRequests()));
        }

        // Same fill for the stats taken from MomentImageLoader.
        if (albumCacheStat != null) {
            albumCache1MaxSize.setText(StorageUtil.getFriendlySize(albumCacheStat.getMaxSize() * 1024L));
            albumCache1UsedSize.setText(StorageUtil.getFriendlySize(albumCacheStat.getUsedSize() * 1024L));
            albumCache1TotalKeys.setText(String.valueOf(albumCacheStat.getTotalKeys()));
            albumEvictionCount.setText(String.valueOf(albumCacheStat.getEvictionCount()));
            albumCache1Hits.setText(String.valueOf(albumCacheStat.getCache1Hits()));
            albumCache2Hits.setText(String.valueOf(albumCacheStat.getCache2Hits()));
            albumCacheAllRequests.setText(String.valueOf(albumCacheStat.getAllRequests()));
        }

        // Same fill for the group avatar stats.
        if (groupAvatarCacheStat != null) {
            groupAvatarCache1MaxSize.setText(StorageUtil.getFriendlySize(groupAvatarCacheStat.getMaxSize() * 1024L));
            groupAvatarCache1UsedSize.setText(StorageUtil.getFriendlySize(groupAvatarCacheStat.getUsedSize() * 1024L));
            groupAvatarCache1TotalKeys.setText(String.valueOf(groupAvatarCacheStat.getTotalKeys()));
            groupAvatarEvictionCount.setText(String.valueOf(groupAvatarCacheStat.getEvictionCount()));

            groupAvatarCache1Hits.setText(String.valueOf(groupAvatarCacheStat.getCache1Hits()));
            groupAvatarCache2Hits.setText(String.valueOf(groupAvatarCacheStat.getCache2Hits()));
            groupAvatarCacheAllRequests.setText(String.valueOf(groupAvatarCacheStat.getAllRequests()));
        }

        // Same fill for the GroupImageLoader stats.
        if (groupCacheStat != null) {
            groupCache1MaxSize.setText(StorageUtil.getFriendlySize(groupCacheStat.getMaxSize() * 1024L));
            groupCache1UsedSize.setText(StorageUtil.getFriendlySize(groupCacheStat.getUsedSize() * 1024L));
            groupCache1TotalKeys.setText(String.valueOf(groupCacheStat.getTotalKeys()));
            groupEvictionCount.setText(String.valueOf(groupCacheStat.getEvictionCount()));

            groupCache1Hits.setText(String.valueOf(groupCacheStat.getCache1Hits()));
            groupCache2Hits.setText(String.valueOf(groupCacheStat.getCache2Hits()));
            groupCacheAllRequests.setText(String.valueOf(groupCacheStat.getAllRequests()));
        }

        // Runs last, after the five cache blocks, whether or not any of their stats were null.
        showRegionStats();
    }

    /**
     * Builds one line per config table in the form tag:type:count, then adds two more lines in the
     * same form, and sets all of it as the text of one view. For example, a table with tag T, type
     * 1 and 20 rows adds the line T:1:20.
     */
    private void showRegionStats() {
        List<ConfigTable> tables = ConfigTableManager.getAllTables();
        StringBuilder stat = new StringBuilder("");
        // If getAllTables returns an empty list, only the two fixed lines below are shown.
        for (ConfigTable table : tables) {
            stat.append(table.getTagName());
            stat.append(':');
            stat.append(table.getType());
            stat.append(':');
            stat.append(table.getCount());
            stat.append('\n');
        }
        // Both fixed lines put the literal 3 in the type column. Their counts come from the size
        // of the province list and of the country-rules list.
        stat.append("regions").append(':')
                .append(3).append(':')
                .append(RegionManager.getProvinces().size()).append('\n')
                .append("countryrules").append(':')
                .append(3).append(':')
                .append(CountryRulesManager.getCountryRules().size()).append('\n');

        // The text is set once at the end, after it is fully built, rather than appended to the
        // view piece by piece.
        configTablesStat.setText(stat.toString());
    }
}
