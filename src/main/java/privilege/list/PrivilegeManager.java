/*
 * Keeps the process-wide privilege bubble lists in static fields. allList holds the full
 * catalogue, otherList the sorted items the user does not own, activeList the owned ones, and
 * pendingList extra items that getPrivilege checks first. setAllPrivileges must run before
 * refreshList, because refreshList builds owned items only from matching entries in allList and
 * removes them from otherList. Id 1 is special: setAllPrivileges makes it selfPrivilege and puts
 * it alone in activeList, and refreshList skips it. currentType, the chosen bubble id, is read
 * from UserSettings when the class loads and written back on each refreshList.
 */
package privilege.list;

import android.util.SparseArray;

import common.debug.bubblemgr.BubbleStore;
import common.prefs.UserSettings;

import privilege.bubble.PrivilegeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 特权管理，当前特权数据
 */
public class PrivilegeManager {

    //类型对应的列表，只有两种，0：使用中的特权，1：所有其他特权
    private static SparseArray<List<PrivilegeItem>> privilegesByType = new SparseArray<>();
    //使用中的特权列表
    private static final List<PrivilegeItem> activeList = new ArrayList<>();
    //所有特权列表（包含使用中特权）
    private static final List<PrivilegeItem> allList = new ArrayList<>();
    //所有其他特权（不包括使用中特权)
    private static final List<PrivilegeItem> otherList = new ArrayList<>();
    //额外添加的特权列表，查找时优先
    private static final List<PrivilegeItem> pendingList = new ArrayList<>();
    //当前气泡类型
    private static int currentType = 0;
    /**
     * A copy of the catalogue item with id 1, marked owned, shown with type 0 and not
     * time-limited; only setSelf sets it.
     */
    private static PrivilegeItem selfPrivilege;

    static {
        // Restores the last stored bubble id the first time the class is used.
        currentType = UserSettings.getCurrentBubbleId();
    }

    public static void registerLists() {
        synchronized (PrivilegeManager.class) {
            // Registers the list objects themselves; they are final and only ever cleared and
            // refilled, so these entries stay current.
            privilegesByType.put(0, activeList);
            privilegesByType.put(1, otherList);
            BubbleStore.load();
        }
    }

    /**
     * 刷新该用户的特权状态，根据 allList 中的基础数据生成使用中特权列表
     *
     * @param updateList 用户的特权
     */
    public static void refreshList(int actId, List<PrivilegeItem> updateList) {
        // Locks allList, the same lock setAllPrivileges uses, so the two cannot interleave.
        synchronized (allList) {
            //记录用户的特权气泡类型，并存储
            setCurrentType(actId);
            // For a null or empty update the bubble id is still stored, but activeList and
            // otherList are left as they were.
            if (null == updateList || updateList.isEmpty()) {
                return;
            }

            int timeLeft;
            List<PrivilegeItem> newActiveList = new ArrayList<>();
            for (PrivilegeItem item : updateList) {
                // Id 1 is handled by setAllPrivileges, so it never enters the new active list.
                if (1 == item.getId()) {
                    continue;
                }
                // An update item with no matching catalogue entry is dropped; if the update has
                // ids 5 and 9 but allList only has 5, the new active list holds one item.
                for (PrivilegeItem basicItem : allList) {
                    if (item.getId() == basicItem.getId()) {
                        long beginTime = item.getBuyBegin();
                        long endTime = item.getBuyEnd();
                        timeLeft = item.getTimeLeft();
                        // The setters below act on this new object, not on the allList entry.
                        PrivilegeItem thisItem = new PrivilegeItem(basicItem);
                        thisItem.setBuyBegin(beginTime);
                        thisItem.setBuyEnd(endTime);
                        thisItem.setIsHave(true);
                        thisItem.setShowType(0);
                        // The item is time-limited only when the user's buyEnd is positive; a
                        // buyEnd of 0 leaves it unlimited.
                        thisItem.setIsTimeLimit(thisItem.getBuyEnd() > 0);
                        // Only the item whose id equals actId is marked in use; if actId matches
                        // none, none is.
                        thisItem.setIsUse(actId == thisItem.getId());
                        thisItem.setTimeLeft(timeLeft);
                        thisItem.getOrnaments().addAll(basicItem.getOrnaments());
                        thisItem.setIsEnabled(basicItem.getIsEnabled());//更新特权状态
                        newActiveList.add(thisItem);
                        // The owned item is taken out of otherList so it is not shown in both
                        // lists; the rest of otherList keeps its earlier order.
                        removeFromOtherList(thisItem);
                        break;
                    }
                }
            }
            // Cleared and refilled rather than reassigned, so the list registered in
            // privilegesByType sees the change.
            activeList.clear();
            activeList.addAll(sortPrivileges(newActiveList, 0));
        }
    }

    /**
     * Removes only the first match, and returning at once also keeps the cached count valid after
     * the removal.
     */
    private static void removeFromOtherList(PrivilegeItem item) {
        for (int i = 0, count = otherList.size(); i < count; i++) {
            if (otherList.get(i).getId() == item.getId()) {
                otherList.remove(i);
                return;
            }
        }
    }

    public static PrivilegeItem findPrivilegeById(int privilegeId) {
        // Searches a snapshot of otherList followed by activeList, so an item in otherList wins
        // over an active one with the same id; pendingList and allList are not searched.
        List<PrivilegeItem> tmpList = new ArrayList<>(otherList);
        tmpList.addAll(activeList);
        for (int i = 0, count = tmpList.size(); i < count; i++) {
            if (tmpList.get(i).getId() == privilegeId) {
                return tmpList.get(i);
            }
        }
        return null;
    }

    public static int getCurrentType() {
        return currentType;
    }

    public static void setCurrentType(int bubbleId) {
        // Updates both the in-memory value and the persisted setting.
        currentType = bubbleId;
        UserSettings.setCurrentBubbleId(bubbleId);
    }


    public static void addPending(PrivilegeItem item) {
        // Items are not deduplicated; getPrivilege returns the earliest added match.
        pendingList.add(item);
    }


    /**
     * Looks in pendingList, then allList, then BubbleStore, and returns null when none has the id.
     */
    public static PrivilegeItem getPrivilege(int bubbleId) {
        PrivilegeItem item = null;
        Iterator<PrivilegeItem> it = pendingList.iterator();
        while (it.hasNext()) {
            PrivilegeItem privilege = it.next();
            if (privilege.getId() == bubbleId) {
                item = privilege;
                break;
            }
        }

        if (item == null) {
            item = findInAll(bubbleId);
        }

        if (item == null) {
            item = BubbleStore.findBubbleById(bubbleId);
        }

        return item;
    }

    public static PrivilegeItem findInAll(int bubbleId) {
        PrivilegeItem item = null;
        Iterator<PrivilegeItem> it = allList.iterator();
        while (it.hasNext()) {
            PrivilegeItem privilege = it.next();
            if (privilege.getId() == bubbleId) {
                item = privilege;
                break;
            }
        }
        return item;
    }

    public static List<PrivilegeItem> getAllList() {
        // Returns the live list, so a caller's changes alter the manager's catalogue.
        return allList;
    }

    /**
     * 设置所有特权气泡信息列表
     */
    public static void setAllPrivileges(final List<PrivilegeItem> privilegeList) {
        synchronized (allList) {
            allList.clear();
            // The list is copied, but the items are the caller's own objects, so setShowType(1)
            // below also changes the objects in the argument and in allList.
            allList.addAll(privilegeList);
            // otherList is rebuilt from the whole catalogue, so owned items reappear there until
            // refreshList runs again.
            otherList.clear();
            List<PrivilegeItem> others = new ArrayList<>();
            System.currentTimeMillis();
            for (PrivilegeItem item : privilegeList) {
                // If the catalogue has no id 1, setSelf is not called and activeList keeps its
                // previous contents.
                if (1 == item.getId()) {
                    setSelf(item);
                } else {
                    item.setShowType(1);
                    others.add(item);
                }
            }
            otherList.addAll(sortPrivileges(others, 1));
        }
    }

    private static void setSelf(PrivilegeItem item) {
        selfPrivilege = new PrivilegeItem(item);
        selfPrivilege.setShowType(0);
        selfPrivilege.setIsHave(true);
        selfPrivilege.setIsTimeLimit(false);
        // Replaces whatever refreshList last put in activeList with the single self item.
        activeList.clear();
        activeList.add(selfPrivilege);
    }

    /**
     * Splits items into buckets by type (0 forever, 1 time-limited, 2 event, 3 gift, 4 expired),
     * sorts each bucket by the rules for showType and joins them in a fixed order. With showType 1
     * the forever bucket is left out, and for any other showType the result is empty.
     */
    public static List<PrivilegeItem> sortPrivileges(List<PrivilegeItem> list, int showType) {
        List<PrivilegeItem> rtnList = new ArrayList<>();
        List<PrivilegeItem> timeLimitList = new ArrayList<>();
        List<PrivilegeItem> foreverList = new ArrayList<>();
        List<PrivilegeItem> expiredList = new ArrayList<>();
        List<PrivilegeItem> eventList = new ArrayList<>();
        List<PrivilegeItem> giftList = new ArrayList<>();

        PrivilegeItem item;
        for (int i = 0, count = list.size(); i < count; i++) {
            item = list.get(i);
            // Items whose type is outside 0 to 4 match no case and are left out of the result.
            switch (item.getType()) {
                case 0:
                    foreverList.add(item);
                    break;
                case 1:
                    timeLimitList.add(item);
                    break;
                case 2:
                    eventList.add(item);
                    break;
                case 3:
                    giftList.add(item);
                    break;
                case 4:
                    expiredList.add(item);
                    break;
            }
        }

        switch (showType) {
            case 0:
                Collections.sort(foreverList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return (int) (obj1.getSortOrder() - obj2.getSortOrder());
                    }
                });
                Collections.sort(timeLimitList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        // Ascending buyBegin puts the earliest purchase first.
                        return Long.compare(obj1.getBuyBegin(), obj2.getBuyBegin());
                    }
                });
                Collections.sort(expiredList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return Long.compare(obj1.getBuyBegin(), obj2.getBuyBegin());
                    }
                });
                Collections.sort(eventList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return (int) (obj1.getExpireTime() - obj2.getExpireTime());
                    }
                });
                Collections.sort(giftList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return (int) (obj1.getExpireTime() - obj2.getExpireTime());
                    }
                });
                // Order for owned items: forever by sortOrder, then time-limited and expired by
                // earliest buyBegin, then event and gift by earliest expireTime.
                rtnList.addAll(foreverList);
                rtnList.addAll(timeLimitList);
                rtnList.addAll(expiredList);
                rtnList.addAll(eventList);
                rtnList.addAll(giftList);
                break;
            case 1:
                Collections.sort(timeLimitList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        // The arguments are swapped, so the latest beginTime comes first;
                        // beginTimes 100 and 200 sort as 200, 100.
                        return Long.compare(obj2.getBeginTime(), obj1.getBeginTime());
                    }
                });
                Collections.sort(expiredList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return Long.compare(obj2.getBeginTime(), obj1.getBeginTime());
                    }
                });
                Collections.sort(eventList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return (int) (obj1.getExpireTime() - obj2.getExpireTime());
                    }
                });
                Collections.sort(giftList, new Comparator<PrivilegeItem>() {
                    @Override
                    public int compare(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return compareItems(obj1, obj2);
                    }

                    public int compareItems(PrivilegeItem obj1, PrivilegeItem obj2) {
                        return (int) (obj1.getExpireTime() - obj2.getExpireTime());
                    }
                });

                // Order for other items: time-limited, expired, event, gift; forever items are not
                // added.
                rtnList.addAll(timeLimitList);
                rtnList.addAll(expiredList);
                rtnList.addAll(eventList);
                rtnList.addAll(giftList);
                break;
        }

        return rtnList;
    }
}
