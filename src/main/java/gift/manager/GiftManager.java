/*
 * Keeps per-user gift caches in static SparseArrays keyed by user id, and derives display lists
 * and totals from them. Received and sent counts arrive through putReceivedGifts and putSentGifts,
 * which GiftResponseHandler calls when a query returns 0. addReceivedGift merges single gift
 * notifications into the received cache. getReceivedGifts and getSentGifts lazily create and store
 * an empty list, so their callers never get null. The stats methods split counts into ids listed
 * in GiftConstants.GiftIds.IDS and all other ids, and filter the other ids against the profile
 * not-show config string. The full gift list is delegated to a GiftRankListRequest store.
 */
package gift.manager;

import android.util.SparseArray;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.utils.DataUtils;

import common.config2.ConfigKey;

import gift.manager.store.GiftRankListRequest;
import gift.model.GiftBucket;
import gift.model.GiftConstants;
import gift.model.GiftCount;
import gift.model.GiftGroup;
import gift.model.GiftInfo;
import gift.model.GiftRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 礼物管理
 * <ul>
 * <li>{@link #requestUserGifts()}：获取当前用户自己收到的礼物列表</li>
 * <li>{@link #reload(boolean)}：获取礼物的完整列表</li>
 * <li>{@link #getGiftList()}：获取礼物的完整列表</li>
 * <li>{@link #isReady()}：礼物的完整列表是否就绪</li>
 * <li>{@link #putReceivedGifts(int, List)}：加载某个用户收礼物数据</li>
 * <li>{@link #getReceivedGifts(int)}：获取某个用户收礼物数据</li>
 * <li>{@link #getFilteredGifts(int, boolean, boolean)}：获取某个用户收礼物统计（去除薄情符）</li>
 * <li>{@link #putSentGifts(int, List)}：加载某个用户送礼物数据</li>
 * <li>{@link #getSentGifts(int)}：获取某个用户送礼物数据</li>
 * <li>{@link #getAffordableCount(int)}：根据拥有的礼物数，计算能送出多组某个分类下的礼物</li>
 * </ul>
 */
public class GiftManager {
    /**
     * Backing store for the complete gift list: reload asks it to load, updateGiftList pushes the
     * server answer into it, and getGiftList and isReady read from it.
     */
    private static GiftRankListRequest dataStore = new GiftRankListRequest();
    /**
     * 接收的礼物
     */
    private static SparseArray<List<GiftCount>> receivedGifts = new SparseArray<>();
    /**
     * 送出的礼物
     */
    private static SparseArray<List<GiftCount>> sentGifts = new SparseArray<>();
    /**
     * 礼物列表
     */
    private static SparseArray<List<GiftRecord>> pendingRecords = new SparseArray<>();

    /**
     * 获取当前用户自己收到的礼物列表
     */
    public static void requestUserGifts() {
        // Locks on the class while sending the query for the current user. The answer reaches
        // GiftResponseHandler.onQueryUserGift, which caches it with putReceivedGifts when the
        // result is 0.
        synchronized (GiftManager.class) {
            int masterId = MasterManager.getMasterId();
            GiftRequest.queryUserGift(masterId);
        }
    }

    /**
     * 获取礼物的完整列表
     *
     * @param force 是否强制刷新
     */
    public static void reload(boolean force) {
        if (dataStore != null) {
            // The first argument is always true here and force is passed through unchanged. The
            // loaded list comes back later through GiftResponseHandler.onGetUserGiftRank and
            // updateGiftList.
            dataStore.loadData(true, force);
        }
    }

    /**
     * 更新礼物列表
     *
     * @param success 是否成功
     * @param buckets 礼物列表
     */
    public static void updateGiftList(boolean success, List<GiftBucket> buckets) {
        if (dataStore != null) {
            // Called from GiftResponseHandler.onGetUserGiftRank with success set to result == 0.
            dataStore.setRanks(success, buckets);
        }
    }

    /**
     * 获取完整的礼物列表
     *
     * @return 礼物列表
     */
    public static List<GiftBucket> getGiftList() {
        if (dataStore != null) {
            return dataStore.getRanks();
        }
        // A new empty list is returned each time the store is null, so changes made to it are not
        // kept.
        return new ArrayList<>();
    }

    /**
     * 礼物的完整列表是否就绪
     *
     * @return true 就绪
     */
    public static boolean isReady() {
        // Reports dataStore.getLoading() as the readiness flag. It is false whenever dataStore is
        // null.
        return dataStore != null && dataStore.getLoading();
    }

    /**
     * 更新接收礼物的列表
     *
     * @param masterId     加载礼物的 id
     * @param recipientQty 接收的礼物列表
     */
    public static void putReceivedGifts(int masterId, List<GiftCount> recipientQty) {
        // Replaces any earlier list for this id and keeps the caller's list object itself, so a
        // later addReceivedGift mutates that same list and its entries.
        receivedGifts.put(masterId, recipientQty);
    }

    /**
     * 更新送出礼物的列表
     *
     * @param masterId   加载礼物的 id
     * @param recipients 赠送的礼物列表
     */
    public static void putSentGifts(int masterId, List<GiftCount> recipients) {
        sentGifts.put(masterId, recipients);
    }

    /**
     * 收礼统计
     *
     * @param masterId 加载礼物的 id
     * @param force    强制加载
     * @return 收礼列表
     */
    public static List<GiftCount> getGiftStats(int masterId, boolean force) {
        // Starts with one zero entry per id in GiftConstants.GiftIds.IDS. Received counts for
        // other ids are ignored, and a received id that appears twice keeps the last count rather
        // than the sum.
        SparseArray<GiftCount> gifts = new SparseArray<>();
        for (int id : GiftConstants.GiftIds.IDS) {
            gifts.put(id, new GiftCount(id, 0));
        }
        boolean flag = false, discovery = false;

        for (GiftCount count : getReceivedGifts(masterId)) {
            GiftCount gift = gifts.get(count.getGiftId());
            if (gift != null) {
                gift.setCount(count.getCount());
                discovery = true;
            }
        }
        // flag only records that the received list is non-empty, even when none of its ids are in
        // IDS.
        if (getReceivedGifts(masterId) != null && getReceivedGifts(masterId).size() > 0) flag = true;
        // When forced and any received data exists, every IDS entry is returned, including zeros.
        // Example: IDS holding 7 and 8 with received [(7,3), (9,1)] gives (7,3) and (8,0).
        if (force && flag) {
            return DataUtils.valueListAtSparseArray(gifts);
        }
        // Without force, zero entries are dropped, so the same input gives only (7,3). If no
        // received id is in IDS, the result is a new empty list.
        if (discovery) {
            List<GiftCount> result = DataUtils.valueListAtSparseArray(gifts);
            if (!force) {
                Iterator<GiftCount> iterator = result.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getCount() == 0) {
                        iterator.remove();
                    }
                }
            }
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * 收到的礼物总额
     *
     * @param masterId 指定用户 id
     * @return 总额
     */
    public static int getGiftTotal(int masterId) {
        List<GiftCount> gifts = getReceivedGifts(masterId);
        int total = 0;
        // Sums every cached entry, including ids outside IDS. An unknown user gives 0 and leaves
        // an empty list cached for that id.
        for (GiftCount gift : gifts) {
            total += gift.getCount();
        }
        return total;
    }

    /**
     * 获取收到的礼物列表
     *
     * @param masterId 指定用户 id
     * @return 收到的礼物列表
     */
    public static List<GiftCount> getReceivedGifts(int masterId) {
        List<GiftCount> gifts = receivedGifts.get(masterId);
        // The empty list is stored before it is returned, so callers that add to it, such as
        // addReceivedGift, change the cache. The returned list is the cached object, not a copy.
        if (gifts == null) {
            gifts = new ArrayList<>();
            receivedGifts.put(masterId, gifts);
        }
        return gifts;
    }

    /**
     * 新增一笔收礼信息
     *
     * @param masterId 用户 id
     * @param recived  一条新的收礼记录
     */
    public static void addReceivedGift(int masterId, GiftCount recived) {
        boolean parse = true;
        List<GiftCount> gifts = getReceivedGifts(masterId);
        // Merges by gift id: the first entry with the same id gets the incoming count added. For
        // example, a cached (5,2) and an incoming (5,3) become (5,5).
        for (GiftCount g : gifts) {
            if (g.getGiftId() == recived.getGiftId()) {
                final int count = g.getCount() + recived.getCount();
                g.setCount(count);
                parse = false;
                break;
            }
        }
        // For a new id the passed object itself is appended, so later merges for that id change
        // the caller's object.
        if (parse) {
            gifts.add(recived);
        }
    }

    /**
     * 通过 userId 查询所有收礼列表（去除薄情符）
     *
     * @param userId   查询用户的 id
     * @param force    是否排序
     * @param handText 是否过滤不展示的礼物
     * @return 礼物列表
     */
    public static List<GiftCount> getFilteredGifts(int userId, boolean force, boolean handText) {
        List<GiftCount> counts = new ArrayList<>();
        List<GiftCount> normalCounts = new ArrayList<>();
        List<GiftCount> hiddenCounts = new ArrayList<>();
        // The not-show list is matched with String.contains on the configured text, so an id
        // counts as listed when its decimal digits appear anywhere in that text.
        String notShowGiftIdList = ConfigKey.getString(ConfigKey.PROFILE_NOT_SHOW_GIFT_ID_LIST, "");
        // Entries whose GiftInfo is missing from GiftCache, or whose type is 1, are left out of
        // every list. When handText is false, counts takes all other entries. When handText is
        // true, counts takes only those whose id text is not found in the not-show string. Each
        // kept entry also goes into hiddenCounts or normalCounts by that same test.
        for (GiftCount count : getReceivedGifts(userId)) {
            GiftInfo gift = GiftCache.getGift(count.getGiftId());
            if(!handText && gift != null && gift.getType() != 1) counts.add(count);
            if(handText && gift != null && gift.getType() != 1 && !notShowGiftIdList.contains(String.valueOf(gift.getId()))) counts.add(count);
            if(gift != null && gift.getType() != 1 && notShowGiftIdList.contains(String.valueOf(gift.getId()))) hiddenCounts.add(count);//被薄情符
            else if(gift != null && gift.getType() != 1) normalCounts.add(count);//正常
        }
        // Without force, the result keeps the cached order. With force and handText, the filtered
        // list is sorted by BY_RANK_DESC. With force alone, the result becomes sorted normal
        // entries followed by sorted hidden ones, so hidden gifts sink to the end.
        if (force) {
            if (handText) {
                Collections.sort(counts, GiftCount.BY_RANK_DESC);
                return counts;
            }
            Collections.sort(normalCounts, GiftCount.BY_RANK_DESC);
            Collections.sort(hiddenCounts, GiftCount.BY_RANK_DESC);
            ArrayList<GiftCount> tmp = new ArrayList<>();
            tmp.addAll(normalCounts);
            tmp.addAll(hiddenCounts);
            counts.clear();
            counts.addAll(tmp);
        }
        return counts;
    }

    /**
     * 获取发送礼物的列表
     *
     * @param masterId 指定查询的 id
     * @return 发送礼物的列表
     */
    public static List<GiftCount> getSentGifts(int masterId) {
        // Same lazy creation as getReceivedGifts: the empty list is cached and returned by
        // reference.
        List<GiftCount> gifts = sentGifts.get(masterId);
        if (gifts == null) {
            gifts = new ArrayList<>();
            sentGifts.put(masterId, gifts);
        }
        return gifts;
    }

    /**
     * 通过 userId 查询所有送礼列表
     *
     * @param sendGgiftUId      查询用户的 id
     * @param DiversifiedDispay 是否多样化展示
     * @param order             是否排序
     * @return 礼物列表
     */
    public static List<GiftCount> getAllGifts(int sendGgiftUId, boolean DiversifiedDispay, boolean order) {
        List<GiftCount> sggList = new ArrayList<>();
        // DiversifiedDispay is passed as force. The stats part holds only ids in IDS and the
        // visible part only ids outside IDS, so no gift id appears in both halves. When order is
        // true, each half is sorted separately: the first ascending, the second descending.
        List<GiftCount> ssgList = getSentGiftStats(sendGgiftUId, DiversifiedDispay, order);
        List<GiftCount> ohList = getVisibleSentGifts(sendGgiftUId, order);
        sggList.addAll(ssgList);
        sggList.addAll(ohList);
        return sggList;
    }

    /**
     * 通过 userId 查询送礼总数
     *
     * @param sendGgiftUId      查询用户的 id
     * @param exclude           强制加载
     * @param DiversifiedDispay 是否排序
     * @return 礼物总数
     */
    public static int getSentGiftTotal(int sendGgiftUId, boolean exclude, boolean DiversifiedDispay) {
        // exclude is passed as force and DiversifiedDispay as order. Only ids in IDS are counted,
        // and since force only adds or drops zero entries, the total is the same for both force
        // values.
        List<GiftCount> dgsList = getSentGiftStats(sendGgiftUId, exclude, DiversifiedDispay);
        int dssCount = 0;
        if (dgsList != null) {
            for (GiftCount count : dgsList) {
                dssCount += count.getCount();
            }
            return dssCount;
        } else {
            return dssCount;
        }
    }

    /**
     * 通过 userId 查询筛选后的送礼总数
     *
     * @param sendGgiftUId 查询用户的 id
     * @param order        是否排序
     * @return 礼物总数
     */
    public static int getVisibleGiftTotal(int sendGgiftUId, boolean order) {
        // Counts only the sent gifts kept by getVisibleSentGifts, that is ids outside IDS that are
        // not matched in the not-show config. order has no effect on the sum.
        List<GiftCount> dgsList = getVisibleSentGifts(sendGgiftUId, order);
        int gpsCount = 0;
        if (dgsList != null) {
            for (GiftCount count : dgsList) {
                gpsCount += count.getCount();
            }
        }
        return gpsCount;
    }

    /**
     * 获取送礼的统计
     *
     * @param masterId 指定 id
     * @param force    强制加载
     * @param order    是否排序(升序)
     * @return 送礼物清单
     */
    public static List<GiftCount> getSentGiftStats(int masterId, boolean force, boolean order) {
        List<GiftCount> sentGiftlist = new ArrayList<>();
        SparseArray<GiftCount> gifts = new SparseArray<>();
        // Same zero-filled layout and force rules as getGiftStats, applied to the sent cache. The
        // difference is the optional ascending BY_RANK_ASC sort on both return paths.
        for (int id : GiftConstants.GiftIds.IDS) { gifts.put(id, new GiftCount(id, 0)); }
        boolean flag = false, discovery = false;

        for (GiftCount count : getSentGifts(masterId)) {
            GiftCount gift = gifts.get(count.getGiftId());
            if (gift != null) {
                gift.setCount(count.getCount());
                discovery = true;
            }
        }
        if (getSentGifts(masterId) != null && getSentGifts(masterId).size() > 0) flag = true;

        if (force && flag) {
            sentGiftlist = DataUtils.valueListAtSparseArray(gifts);
            if(order) Collections.sort(sentGiftlist, GiftCount.BY_RANK_ASC);
            return sentGiftlist;
        } else if (discovery) {
            sentGiftlist = DataUtils.valueListAtSparseArray(gifts);
            if (!force) {
                Iterator<GiftCount> iterator = sentGiftlist.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getCount() == 0) {
                        iterator.remove();
                    }
                }
            }
            if(order) Collections.sort(sentGiftlist, GiftCount.BY_RANK_ASC);
            return sentGiftlist;
        }
        return new ArrayList<>();
    }

    /**
     * 对 sentGift 进行筛选
     *
     * @param masterId 指定 id
     * @param order    是否排序
     * @return 送礼物清单
     */
    public static List<GiftCount> getVisibleSentGifts(int masterId, boolean order) {
        List<GiftCount> rgifts = new ArrayList<>();
        boolean parse = true;
        String notShowGiftIdList = ConfigKey.getString(ConfigKey.PROFILE_NOT_SHOW_GIFT_ID_LIST, "");
        // An entry is kept only if its id is not in IDS and its id text is not found in the
        // not-show string. parse is reset for each entry.
        for (GiftCount count : getSentGifts(masterId)) {
            parse = true;
            for (int hid : GiftConstants.GiftIds.IDS) {
                if (count.getGiftId() == hid) {
                    parse = false;
                    break;
                } else if (notShowGiftIdList.contains(String.valueOf(count.getGiftId()))) {
                    parse = false;
                    break;
                }
            }
            if (parse) { rgifts.add(count); }
        }
        // Sorted descending, unlike the ascending sort in getSentGiftStats.
        if(order)Collections.sort(rgifts, GiftCount.BY_RANK_DESC);
        return rgifts;
    }

    /**
     * 获取当前可发送指定分类礼物组合的个数。例如：当前玩家拥有 x 个520 组合，y 个1314 组合，那么对520组合来说可发送数 x，对1314组合则是 y。而团体自定义的分类则是
     * N = min(x, y, z...)
     *
     * @param groupId 组 id{@link GiftGroup#getGroupId()}
     * @return 小于或等于 0 不可发送
     */
    public static int getAffordableCount(int groupId) {
        GiftGroup group = GiftCache.getCategory(groupId);
        // Affordability is measured against the current user's received cache, not the sent one.
        List<GiftCount> received = getReceivedGifts(MasterManager.getMasterId());
        // Starts at Integer.MAX_VALUE, so a group with no counts returns that value.
        int affordableCount = Integer.MAX_VALUE;
        for (GiftCount count : group.getCounts()) {
            boolean found = false;
            for (GiftCount count2 : received) {
                if (count.getGiftId() != count2.getGiftId()) { continue; }
                found = true;
                final int myCount = count2.getCount();
                final int need = count.getCount();
                // Uses integer division per required gift, and the smallest result wins. Example:
                // needing 2 of one gift and 3 of another while owning 7 and 10 gives 7/2 = 3 and
                // 10/3 = 3, so the answer is 3.
                int affordable = myCount / need;
                if (affordable < affordableCount) { affordableCount = affordable; }
                break;
            }
            // A missing required gift, or a running minimum of 0, ends the scan at once with 0.
            if (!found || affordableCount == 0) return 0;
        }
        return affordableCount;
    }

    /**
     * 获取本次成功送出并等待提交服务器的记录
     *
     * @param masterId 指定用户 id
     * @return 赠送记录
     */
    public static List<GiftRecord> getPendingRecords(int masterId) {
        // The default list is created on each call and not stored, so adding to it when nothing is
        // cached does not persist. Only setPendingRecords keeps records.
        return pendingRecords.get(masterId, new ArrayList<>());
    }

    /**
     * 设置打赏的礼物记录
     *
     * @param r        礼物列表
     * @param masterId 指定用户 id
     */
    public static void setPendingRecords(List<GiftRecord> r, int masterId) {
        // Stores the caller's list for this user, replacing any previous one.
        pendingRecords.put(masterId, r);
    }

}
