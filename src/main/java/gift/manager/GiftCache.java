/*
 * Holds in-memory caches of gift data, built from local database tables and refreshed from the
 * server. fetchFromServer sends three independent requests; each one saves its result to the
 * database, rebuilds the matching caches from there, then posts an empty message. The reload
 * methods read only the database, so they can run at start-up or after a save. Each reload locks
 * its own collection, and refreshAll also holds the class lock across all four.
 */
package gift.manager;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.GiftApi;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.DataUtils;

import common.config2.ConfigKey;
import common.prefs.UserSettings;

import database.DbConfig;
import database.config.GiftBeanTable;
import database.config.GiftGeneratorTable;
import database.config.GiftProductTable;
import database.config.GiftShopTable;

import gift.image.GiftImageLoader;
import gift.model.GiftConstants;
import gift.model.GiftCount;
import gift.model.GiftGroup;
import gift.model.GiftInfo;
import gift.model.GiftProfile;
import gift.model.GiftTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GiftCache {
    /**
     * Every product seen by reloadProps, keyed by id; filled there and read by getProp and
     * getLongPressGifts.
     */
    private static final SparseArray<GiftProfile> propsById = new SparseArray<>();
    /**
     * Products that pass the VIP and time filter, grouped by stock value and sorted.
     */
    private static final SparseArray<List<GiftProfile>> giftsByType = new SparseArray<>();
    private static final SparseArray<GiftGroup> categories = new SparseArray<>();
    private static final SparseArray<GiftInfo> giftMap = new SparseArray<>();
    /**
     * Maps a product's max count to its id, only for products whose min count is 1.
     */
    private static final SparseIntArray giftIdByKey = new SparseIntArray();
    private static final List<GiftTarget> packageItems = new ArrayList<>();

    /**
     * Rebuilds all caches from the database in one block, so another refreshAll cannot interleave
     * with it.
     */
    public static void refreshAll() {
        synchronized (GiftCache.class) {
            reloadGifts();
            reloadProps();
            reloadPackage();
            reloadCategories();
        }
    }

    /**
     * The three callbacks run in whatever order replies arrive; each saves before reloading, since
     * the reloads read back what was just stored.
     */
    public static void fetchFromServer() {
        GiftApi.getGiftShopProducts(new CompletionCallback<Combo2<List<GiftTarget>, List<GiftProfile>>>() {
            @Override
            public void onCompleted(ApiResult2<Combo2<List<GiftTarget>, List<GiftProfile>>> result) {
                if (result.isSuccess()) {
                    DatabaseManager.getDataTable(DbConfig.class, GiftShopTable.class).saveShops(result.getData().getV1());
                    DatabaseManager.getDataTable(DbConfig.class, GiftProductTable.class).saveProducts(result.getData().getV2());
                    // Shop and product data arrive together, so both the package list and the
                    // product caches are rebuilt.
                    reloadPackage();
                    reloadProps();
                    MessageProxy.sendEmptyMessage(40150004);
                }
            }
        });

        GiftApi.getGiftMenu(new CompletionCallback<List<GiftInfo>>() {
            @Override
            public void onCompleted(ApiResult2<List<GiftInfo>> result) {
                if (result.isSuccess()) {
                    DatabaseManager.getDataTable(DbConfig.class, GiftBeanTable.class).saveGiftBeans(result.getData());
                    reloadGifts();
                    MessageProxy.sendEmptyMessage(40150005);
                }
            }
        });

        GiftApi.getGiftGenerators(new CompletionCallback<List<GiftGroup>>() {
            @Override
            public void onCompleted(ApiResult2<List<GiftGroup>> result) {
                if (result.isSuccess()) {
                    DatabaseManager.getDataTable(DbConfig.class, GiftGeneratorTable.class).saveGiftGenerators(result.getData());
                    reloadCategories();
                    MessageProxy.sendEmptyMessage(40150006);
                }
            }
        });
    }

    public static void reloadGifts() {
        // Clears and rebuilds while holding the map's lock, giving other locked callers either the
        // old or the new contents.
        synchronized (giftMap) {
            giftMap.clear();
            for (GiftInfo gift : DatabaseManager.getDataTable(DbConfig.class, GiftBeanTable.class).getGiftBeans()) {
                giftMap.put(gift.getId(), gift);
            }
        }
    }

    public static void reloadProps() {
        synchronized (giftsByType) {
            giftsByType.clear();
            List<GiftProfile> products = DatabaseManager.getDataTable(DbConfig.class, GiftProductTable.class).loadProducts();
            for (GiftProfile profile : products) {
                // Every product goes into the id map whether or not it passes the filter below.
                propsById.put(profile.getId(), profile);

                // Current time in whole seconds, the unit the profile's start and expire times are
                // compared in.
                long now = System.currentTimeMillis() / 1000;
                if (profile.isVip() && profile.getExpireTime() < now && profile.getStartTime() > now) {
                    List<GiftProfile> giftList = giftsByType.get(profile.getStock());
                    if (giftList == null) {
                        giftList = new ArrayList<>();
                        giftsByType.put(profile.getStock(), giftList);
                    }
                    giftList.add(profile);
                }
            }


            // Each group is sorted with GiftProfile's natural ordering.
            for (int i = 0; i < giftsByType.size(); i++) {
                Collections.sort(giftsByType.valueAt(i));
            }

            // 按设置清除礼物图片缓存
            if (UserSettings.isClearGiftCache()) {
                for (GiftProfile profile : products) {
                    FrescoHelper.clearBitMapCacheByUri(GiftImageLoader.buildImageUri(profile.getId(), "product", false));
                }
                UserSettings.setClearGiftCache(false);
            }
        }

        // Reloads products from the database and rebuilds this map separately; when two products
        // share a max count, the later one wins.
        synchronized (giftIdByKey) {
            giftIdByKey.clear();
            for (GiftProfile profile : DatabaseManager.getDataTable(DbConfig.class, GiftProductTable.class).loadProducts()) {
                if (profile.getMinCount() == 1) {
                    giftIdByKey.put(profile.getMaxCount(), profile.getId());
                }
            }
        }
    }


    public static void reloadPackage() {
        synchronized (packageItems) {
            packageItems.clear();
            List<GiftTarget> items = DatabaseManager.getDataTable(DbConfig.class, GiftShopTable.class).loadShops();
            // A null or empty table leaves the list empty.
            if (items != null && !items.isEmpty()) {
                packageItems.addAll(items);
            }
        }
    }

    public static void reloadCategories() {
        synchronized (categories) {
            categories.clear();
            for (GiftGroup generator : DatabaseManager.getDataTable(DbConfig.class, GiftGeneratorTable.class).getGiftGenerators()) {
                categories.put(generator.getGroupId(), generator);
            }
        }
    }

    /**
     * 获取所有的普通礼物信息，如果该礼物在数据库中没有对应的内容，则使用默认值填充
     */
    public static List<GiftInfo> getAllGifts() {
        List<GiftInfo> ret = new ArrayList<>();
        for (int id : GiftConstants.GiftIds.IDS) {
            GiftInfo giftBean = getGift(id);
            if (giftBean == null) {
                giftBean = new GiftInfo(id);
            }
            ret.add(giftBean);
        }
        return ret;
    }

    public static GiftInfo getGift(int giftId) {
        return giftMap.get(giftId);
    }

    /**
     * Returns an empty string, never null, when the gift is not cached.
     */
    public static String getGiftName(int giftId) {
        String giftName = "";
        GiftInfo gift = getGift(giftId);
        if (gift != null) {
            giftName = gift.getName();
        }
        return giftName;
    }

    /**
     * An unknown stock value gives a new empty list rather than null.
     */
    public static List<GiftProfile> getGiftsByType(int stockIndex) {
        return giftsByType.get(stockIndex, new ArrayList<>());
    }

    public static GiftProfile getProp(int id) {
        return propsById.get(id);
    }

    public static String getPropName(int propId) {
        String name = "";
        GiftProfile prop = getProp(propId);
        if (prop != null) {
            name = prop.getName();
        }
        return name;
    }


    public static GiftGroup getCategory(int categoryId) {
        return categories.get(categoryId);
    }

    /**
     * An unknown key gives 0, the SparseIntArray default.
     */
    public static int getGiftIdByKey(int key) {
        return giftIdByKey.get(key);
    }

    /**
     * 获取长按礼物列表
     */
    public static List<GiftProfile> getLongPressGifts() {
        // The config value is a comma-separated list of product ids; an empty or missing value
        // gives an empty list.
        String providers = ConfigKey.getString(ConfigKey.ROOM_LONG_PRESS_GIFT_LIST, "");
        if (TextUtils.isEmpty(providers)) {
            return new ArrayList<>();
        }
        // E.g. "12,x,15" yields products 12 and 15 if cached; "x" fails to parse, is logged and
        // skipped, and ids with no cached product are dropped.
        String[] providerIds = providers.split(",");
        List<GiftProfile> profiles = new ArrayList<>();
        for (String provider : providerIds) {
            try {
                int id = Integer.parseInt(provider);
                GiftProfile profile = getProp(id);
                if (profile != null) {
                    profiles.add(profile);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return profiles;
    }

    /**
     * A list of the categories' values, built by DataUtils from the SparseArray.
     */
    public static List<GiftGroup> getCategories() {
        return DataUtils.valueListAtSparseArray(categories);
    }


    /**
     * The first list keeps, in input order, the counts whose gift id is in the fixed id list; the
     * second list is returned empty.
     */
    public static Combo2<List<GiftCount>, List<GiftCount>> filterByIds(List<GiftCount> giftCounts) {
        List<GiftCount> result = new ArrayList<>();
        for (GiftCount count : giftCounts) {
            for (int id : GiftConstants.GiftIds.IDS) {
                if (count.getGiftId() == id) {
                    result.add(count);
                    break;
                }
            }
        }
        List<GiftCount> ids = new ArrayList<>();
        return new Combo2<>(result, ids);
    }
}
