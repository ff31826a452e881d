/*
 * Keeps the signed-in user's friend data in static in-memory caches and gives the rest of the app
 * lookups, sorted lists and request helpers over it. init fills the normal and special friend maps
 * and the apply list from local tables. When called with false, it also asks the server for the
 * friend list, blacklist, applies and login-notify ids. Each cache is locked on itself, and the
 * apply list is also locked under the class monitor in mergeApplies and getApply, always class
 * first. Display names come from the cached friend first and a user card second, and they feed the
 * pinyin sort keys behind the sorted lists. Relation queries, friend requests and the
 * recommendation dialog start here and finish in callbacks.
 */
package friend.manager;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.request.UserListApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableFriend;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.HanziToPinyinEx;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.widget.InputDialog;

import database.FunctionDb;
import database.group.FriendUpdateTable;
import database.interaction.FriendApplyTable;

import friend.model.FriendApply;
import friend.model.FriendSuggestion;
import friend.model.FriendUpdateInfo;
import friend.recommend.RecommendDialog;

import login.auth.CurrentUser;
import login.auth.UserProfile;

import message.emoji.ImageCacheManager;
import message.list.SessionManager;

import task.manager.TaskPopManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 好友管理对外接口，维护好友列表及好友申请信息
 *
 */
public class FriendManager2 {
    /**
     * Keyed by user id and loaded from table rows of friend type 0.
     */
    private static final SparseArray<Friend> normalFriends = new SparseArray<Friend>(0); // 普通显示列表
    /**
     * Filled only through putUserState, where a later state for the same user replaces the earlier
     * one; clearCache leaves it alone.
     */
    private static final SparseArray<UserState> userStates = new SparseArray<>();//用户的在线状态
    /**
     * Keyed by user id and loaded from table rows of friend type 2.
     */
    private static final SparseArray<Friend> specialFriends = new SparseArray<Friend>(0); // 特殊类型好友
    /**
     * Ids of users seen in merged applies, never the master's own id; getFriendIdSet hands out
     * this live set and removeNewFriendId trims it.
     */
    private static Set<Integer> friendIdSet = new HashSet<Integer>();
    /**
     * Rows from the master's own id are skipped on load, and mergeApplies updates an entry already
     * held for a user rather than adding a second one.
     */
    private static final List<FriendUpdateInfo> applyList = new ArrayList<FriendUpdateInfo>(); // 好友请求列表，潜在的好友
    /**
     * Returned live to callers; loadLoginNotifyList empties it before each server request.
     */
    private static final List<Integer> loginNotifyIds = new ArrayList<Integer>();

    /**
     * Reason text from the last successful recommendation response; getHintText reads it.
     */
    private static String hintText;
    /**
     * Cleared on every path that ends the recommendation flow, including just before the dialog is
     * shown.
     */
    private static boolean pending = false;
    public static void setPending(boolean pending) {
        FriendManager2.pending = pending;
    }

    /**
     * Set from the last recommendation response that had target ids: true when its userId field is
     * 1, in which case the targets are queried directly instead of shown in a dialog.
     */
    private static boolean xingAuto = false;

    // 好友登录提醒列表
    public static List<Integer> getLoginNotifyIds() {
        return loginNotifyIds;
    }

    public static void init(boolean isLogin) {
        // Local loads run first, so lookups work from cached data before any server reply arrives.
        AppLogger.e("========= FriendManager, init: ========= initLocalOnly: " + isLogin);
        // 加载本地普通好友、特殊好友和好友申请数据
        loadNormalFriends();
        loadSpecialFriends();
        loadApplies();
        ImageCacheManager.loadMessages();

        // With true only local data is loaded; with false the server is also asked for the friend
        // list, blacklist, apply list and login-notify ids.
        if (!isLogin) {
            Friends.getFriendList();
            Friends.getBlackList();
            Friends.getFriendApplyList();
            loadLoginNotifyList();
        }
    }

    private static void loadLoginNotifyList() {
        AppLogger.d("loadFriendLoginNotifyList");
        // Emptied before the request so that ids from an earlier load do not stay behind.
        loginNotifyIds.clear();
        Friends.getLoginNotifyList();
    }


    /**
     * Only the two friend maps are emptied; the apply list, user states and friendIdSet keep their
     * contents.
     */
    public static void clearCache() {
        clearSpecialFriends();
        clearNormalFriends();
    }

    public static void loadNormalFriends() {
        // A null result leaves the current map as it was; otherwise the map is rebuilt from type-0
        // rows.
        List<Friend> list = DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).loadAllFriendWithType(0);
        if (list != null) {
            synchronized (normalFriends) {
                normalFriends.clear();
                HanziToPinyinEx hanziPinyin = HanziToPinyinEx.getInstance();
                for (Friend friend : list) {
                    // The friend is put only after its key is built, and the map was just cleared,
                    // so getUserName can't find it yet and takes the name from the user card, or
                    // "" if there is none. The nested normalFriends lock taken inside getUserName
                    // is allowed because Java monitors are reentrant.
                    friend.setSortKey(hanziPinyin.getPinyinEx(getUserName(friend.getUserId())));
                    normalFriends.put(friend.getUserId(), friend);
                }
            }
        }
    }

    private static void loadApplies() {
        List<FriendUpdateInfo> list = DatabaseManager.getDataTable(FunctionDb.class, FriendUpdateTable.class)
                .loadUpdates();
        synchronized (applyList) {
            applyList.clear();
            if (list != null) {
                for (FriendUpdateInfo info : list) {
                    // Rows whose user id is the master's own are left out of the list.
                    if (info.getUserId() == MasterManager.getMasterId()) {
                        continue;
                    }
                    applyList.add(info);
                }
            }
        }
    }

    private static void loadSpecialFriends() {
        // Rebuilds the special map from type-2 rows, replacing everything it held.
        List<Friend> list = DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).loadAllFriendWithType(2);
        synchronized (specialFriends) {
            specialFriends.clear();
            for (Friend friend : list) {
                specialFriends.put(friend.getUserId(), friend);
            }
        }
    }

    public static Friend getFriend(int userId) {
        synchronized (normalFriends) {
            return normalFriends.get(userId);
        }
    }

    public static Friend getSpecialFriend(int userId) {
        synchronized (specialFriends) {
            return specialFriends.get(userId);
        }
    }

    // 根据UserId判断是否为我的普通正常好友
    public static boolean isNormalFriend(int userId) {
        synchronized (normalFriends) {
            return normalFriends.get(userId) != null;
        }
    }

    public static boolean isSpecialFriend(int userId) {
        synchronized (specialFriends) {
            return specialFriends.get(userId) != null;
        }
    }

    /**
     * A null friend is ignored. For a user already cached, the stored object is kept and updated
     * through copyCommonData, so references already handed out see the new data.
     */
    public static void putFriend(Friend friend) {
        if (friend == null) {
            return;
        }

        synchronized (normalFriends) {
            Friend friendInList = normalFriends.get(friend.getUserId());

            if (friendInList != null) {
                friendInList.copyCommonData(friend);
            } else {
                normalFriends.put(friend.getUserId(), friend);
            }
        }
    }

    /**
     * A null state is ignored.
     */
    public static void putUserState(UserState userState) {
        if (userState == null) {
            return;
        }
        synchronized (userStates) {
            userStates.put(userState.getUserId(), userState);
        }
    }

    public static UserState getUserState(int userId) {
        synchronized (userStates) {
            return userStates.get(userId);
        }
    }

    /**
     * Changes memory only; the friend table is not touched.
     */
    public static void removeFriend(int userId) {
        synchronized (normalFriends) {
            normalFriends.remove(userId);
        }
    }

    /**
     * Stores or replaces the entry keyed by the friend's user id; null is ignored.
     */
    static void putSpecialFriend(Friend friend) {
        if (friend == null) {
            return;
        }

        synchronized (specialFriends) {
            specialFriends.put(friend.getUserId(), friend);
        }
    }

    static void removeSpecialFriend(int userId) {
        synchronized (specialFriends) {
            specialFriends.remove(userId);
        }
    }

    /**
     * Works on the apply table and the session list only; the in-memory friend maps are untouched.
     * The broadcast of message 40060010 follows the table change.
     */
    public static void clearFriendTable() {
        DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).clearAll();
        SessionManager.clearFriendItem();
        MessageProxy.sendMessage(40060010, 0);
    }

    public static void updateFriendType(int userId, int type) {
        // Removes the apply rows matching both the user and the given type, then broadcasts the
        // same message as clearFriendTable.
        DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).removeApply(userId, type);
        MessageProxy.sendMessage(40060010, 0);
    }

    public static void deleteFriend(int userId) {
        // Deletes every apply row for the user in the apply table; the friend maps are untouched.
        DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUserId(userId);
        MessageProxy.sendMessage(40060010, 0);
    }

    public static void cleanStaleApplies() {
        // Runs on the single database thread so that its reads and deletes stay in order with
        // other work on that thread.
        Dispatcher.runOnDBSingleThread(new Runnable() {
            @Override
            public void run() {
                List<FriendApply> applies = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class)
                        .getAllApplies();
                if (applies != null) {
                    for (FriendApply apply : applies) {
                        // An apply is dropped only when its message type is 3 or 4 and its sender
                        // is no longer a normal friend; rows of other types stay.
                        if (!isNormalFriend(apply.getUserId()) && (3 == apply.getMessageType() || 4 == apply.getMessageType())) {
                            DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class)
                                    .removeApply(apply.getUserId(), apply.getMessageType());
                        }
                    }
                    // One broadcast after the whole pass, and only when the table returned a list.
                    MessageProxy.sendMessage(40060010, 0);
                }
            }
        });
    }

    static void clearNormalFriends() {
        synchronized (normalFriends) {
            normalFriends.clear();
        }
    }

    static void clearSpecialFriends() {
        synchronized (specialFriends) {
            specialFriends.clear();
        }
    }

    /**
     * Builds a new object on each call, with the fixed user id 10002 and the localized official
     * name. Its sort key comes from that name when the pinyin helper is available.
     */
    public static Friend createOfficialFriend() {
        Friend friend = new Friend();
        friend.setUserId(10002);
        friend.setUserName(AppUtils.getContext().getString(R.string.friends_torvedor_official));
        friend.setFriendType(0);
        friend.setIsXingFriend(0);
        HanziToPinyinEx hanziPinyin = HanziToPinyinEx.getInstance();
        if (hanziPinyin != null) {
            friend.setSortKey(hanziPinyin.getPinyinEx(AppUtils.getContext().getString(R.string.friends_torvedor_official)));
        }
        return friend;
    }

    /**
     * Orders friends by sort key: empty keys go last, keys starting with a letter come before
     * others, and keys in the same group compare as plain strings.
     */
    private static class SortKeyComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Friend user1 = (Friend) o1;
            Friend user2 = (Friend) o2;

            return compareSortKey(user1, user2);
        }

        public int compareSortKey(Friend user1, Friend user2) {
            // Empty or null keys sort after any key that has text, and two empty keys compare
            // equal.
            if (TextUtils.isEmpty(user1.getSortKey()) && TextUtils.isEmpty(user2.getSortKey())) {
                return 0;
            } else if (TextUtils.isEmpty(user1.getSortKey()) && !TextUtils.isEmpty(user2.getSortKey())) {
                return 1;
            } else if (!TextUtils.isEmpty(user1.getSortKey()) && TextUtils.isEmpty(user2.getSortKey())) {
                return -1;
            }
            char c1 = user1.getSortKey().charAt(0);
            char c2 = user2.getSortKey().charAt(0);

            // Both letters or both non-letters fall back to String.compareTo; for example "li" vs
            // "wang" gives a negative result, so "li" sorts first.
            if (Character.isLetter(c1) && Character.isLetter(c2) || (!Character.isLetter(c1)
                    && !Character.isLetter(c2))) {
                return user1.getSortKey().compareTo(user2.getSortKey());
            }

            // Mixed case: "zhang" vs "#12" returns -1, so letter-led keys come before symbol- or
            // digit-led ones.
            if (Character.isLetter(c1)) {
                return -1;
            }

            return 1;
        }

        /**
         * The holder class creates the single instance the first time getInstance is called, and
         * class loading makes that creation thread-safe.
         */
        public static SortKeyComparator getInstance() {
            return Holder.INSTANCE;
        }

        private static class Holder {
            private static final SortKeyComparator INSTANCE = new SortKeyComparator();
        }
    }

    // 获得排序过的好友数据
    public static List<Friend> getFriendListSorted() {
        // Returns a new list, sorted by the rules above, holding the cached friend objects plus a
        // fresh official entry. The cached objects have their sort keys refreshed from the current
        // names as a side effect.
        List<Friend> normalFriendList = new ArrayList<Friend>(0);
        synchronized (normalFriends) {
            HanziToPinyinEx hanziPinyin = HanziToPinyinEx.getInstance();
            int index = 0;
            for (int i = 0; i < normalFriends.size(); i++) {
                index = normalFriends.keyAt(i);
                // An entry under key 0 is removed from the map itself, and the list gathered so
                // far is discarded.
                if (index == 0) {
                    normalFriends.remove(index);
                    normalFriendList.clear();
                    i = 0;
                } else {
                    Friend tmp = normalFriends.get(index);
                    // Writes the new key into the cached friend, so other holders of that object
                    // see it too.
                    tmp.setSortKey(hanziPinyin.getPinyinEx(getUserName(tmp.getUserId())));
                    normalFriendList.add(tmp);
                }
            }
        }

        // 好友列表增加一个官方客服
        normalFriendList.add(FriendManager2.createOfficialFriend());

        // 按字母表排序
        Collections.sort(normalFriendList, SortKeyComparator.getInstance());
        return normalFriendList;
    }


    /**
     * Same ordering rules as SortKeyComparator, applied to the xing sort key instead.
     */
    private static class XingSortComparator implements Comparator {
        private static volatile XingSortComparator instance;

        @Override
        public int compare(Object o1, Object o2) {
            Friend user1 = (Friend) o1;
            Friend user2 = (Friend) o2;

            return compareXingSortKey(user1, user2);
        }

        public int compareXingSortKey(Friend user1, Friend user2) {
            if (TextUtils.isEmpty(user1.getXingSortKey()) && TextUtils.isEmpty(user2.getXingSortKey())) {
                return 0;
            } else if (TextUtils.isEmpty(user1.getXingSortKey()) && !TextUtils.isEmpty(user2.getXingSortKey())) {
                return 1;
            } else if (!TextUtils.isEmpty(user1.getXingSortKey()) && TextUtils.isEmpty(user2.getXingSortKey())) {
                return -1;
            }
            char c1 = user1.getXingSortKey().charAt(0);
            char c2 = user2.getXingSortKey().charAt(0);

            if (Character.isLetter(c1) && Character.isLetter(c2) || (!Character.isLetter(c1)
                    && !Character.isLetter(c2))) {
                return user1.getXingSortKey().compareTo(user2.getXingSortKey());
            }

            if (Character.isLetter(c1)) {
                return -1;
            }

            return 1;
        }

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock once the
         * instance has been published.
         */
        public static XingSortComparator getInstance() {
            if (instance == null) {
                synchronized (XingSortComparator.class) {
                    if (instance == null) {
                        instance = new XingSortComparator();
                    }
                }
            }
            return instance;
        }
    }

    // 获得最后更新名片的时间
    public static long getLastUpdateTime(int userid) {
        // A user who is not a normal friend gets the current time instead of a stored value.
        Friend friend = normalFriends.get(userid);
        if (friend != null) {
            return friend.getLastUpdateUserCardDT();
        }
        return System.currentTimeMillis();
    }

    // 设置最后更新名片的时间
    public static void setLastUpdateTime(int userid, long lastTime) {
        // Does nothing for users who are not normal friends.
        Friend friend = normalFriends.get(userid);
        if (friend != null) {
            friend.setLastUpdateUserCardDT(lastTime);
        }
    }

    public static boolean isXingAuto() {
        return xingAuto;
    }


    // 获得排序过的星友数据
    public static List<Friend> getXingFriendList() {
        // Returns new copies, not the cached objects, for friends whose xing flag is 1, sorted by
        // their pinyin name keys.
        List<Friend> xingFriendList = new ArrayList<Friend>(0);
        synchronized (normalFriends) {
            HanziToPinyinEx hanziPinyin = HanziToPinyinEx.getInstance();
            int index = 0;
            for (int i = 0; i < normalFriends.size(); i++) {
                index = normalFriends.keyAt(i);
                // Key 0 is handled the same way as in getFriendListSorted.
                if (index == 0) {
                    normalFriends.remove(index);
                    xingFriendList.clear();
                    i = 0;
                } else {
                    Friend tmp = normalFriends.get(index);
                    if (tmp.getIsXingFriend() == 1) {
                        // Copies are used so that the sort keys set below never overwrite the
                        // cached friend's own key.
                        Friend friend = new Friend();
                        friend.setUserId(tmp.getUserId());
                        friend.setIsXingFriend(tmp.getIsXingFriend());
                        friend.setAddFriendTime(tmp.getAddFriendTime());
                        friend.setFriendType(tmp.getFriendType());
                        friend.setNewUserName(tmp.getNewUserName());
                        friend.setUserName(tmp.getUserName());
                        // Every copy gets the circle_xing_icon string as its sort key, which
                        // getSortIndexChar maps to char 9733, so all of them fall under one index
                        // heading.
                        friend.setSortKey(AppUtils.getContext().getString(R.string.circle_xing_icon));
                        friend.setXingSortKey(hanziPinyin.getPinyinEx(getUserName(tmp.getUserId())));
                        xingFriendList.add(friend);
                    }
                }
            }
        }
        Collections.sort(xingFriendList, XingSortComparator.getInstance());
        return xingFriendList;
    }


    public static List<FriendApply> getFilteredApplies() {
        // Edits the list returned by the apply table in place, removing rows with mode 13 and
        // message type 1, and returns that same list.
        List<FriendApply> friendApplyList = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class)
                .getAllApplies();

        Iterator<FriendApply> iterator = friendApplyList.iterator();
        while (iterator.hasNext()) {
            FriendApply apply = iterator.next();
            if (apply.getMode() == 13 && apply.getMessageType() == 1) {
                iterator.remove();
            }
        }
        return friendApplyList;
    }

    /**
     * The circle_xing_icon key is checked first and maps to char 9733. Any other key gives its
     * first trimmed char in upper case if that char is an ASCII letter, or '#' otherwise. For
     * example, " bob" gives 'B' and "123" gives '#'. The equals() check is made on the resource
     * string, so a null key passes it and gives '#'.
     */
    public static char getSortIndexChar(String sortKey) {
        if (AppUtils.getContext().getString(R.string.circle_xing_icon).equals(sortKey))
            return 9733;
        if (sortKey == null || sortKey.trim().length() == 0) {
            return '#';
        }

        char firstChar = sortKey.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(firstChar + "").matches()) {
            return Character.toUpperCase(firstChar);
        } else {
            return '#';
        }
    }

    public static List<Friend> getSpecialFriendList() {
        // Returns the cached special friend objects in key order; no sort keys are computed here.
        List<Friend> specialFriendList = new ArrayList<Friend>(0);
        synchronized (specialFriends) {
            int index = 0;
            for (int i = 0; i < specialFriends.size(); i++) {
                index = specialFriends.keyAt(i);
                // A key of 0 is removed from the map, the same as in the other list builders.
                if (index == 0) {
                    specialFriends.remove(index);
                    specialFriendList.clear();
                    i = 0;
                } else {
                    specialFriendList.add(specialFriends.get(index));
                }
            }
        }
        return specialFriendList;
    }

    public static boolean canChat(int userId) {
        // With no network connection the answer is always false, and no user card is requested.
        if (!NetworkHelper.isConnected(AppUtils.getContext())) {
            return false;

        } else {
            UserCard userCard = UserCardManager.requestCard(userId, null);
            if (FriendManager2.isNormalFriend(userId)) {
                // A friend needs any nonzero chat-open state, while a non-friend needs exactly 1.
                // Both need call state 0 and a card that is not null. For example, a chat-open
                // state of 2 passes for a friend and fails for a stranger.
                return userCard != null && userCard.getChatOpenState() != 0 && userCard.getCallState() == 0;

            } else {
                return userCard != null && userCard.getChatOpenState() == 1 && userCard.getCallState() == 0;
            }
        }
    }

    public static String getUserName(int userId) {
        // Tries the cached friend's name first and the user card's name second. If both are empty,
        // it returns "" and never null.
        if (isNormalFriend(userId)) {
            Friend friend = getFriend(userId);
            if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
                return friend.getUserName();
            }
        }
        UserCard userCard = UserCardManager.requestCard(userId, null);
        if (userCard != null && !TextUtils.isEmpty(userCard.getUserName())) {
            return userCard.getUserName();
        }
        return "";
    }

    public static String getFriendName(int userId) {
        // Unlike getUserName, it never looks at the user card and returns null when the user is
        // not a normal friend or has an empty name.
        if (isNormalFriend(userId)) {
            Friend friend = getFriend(userId);
            if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
                return friend.getUserName();
            }
        }
        return null;
    }

    public static String getUserNameOrDefault(int userId, String defaultName) {
        String userName = getUserName(userId);
        // An empty name, including the "" returned for unknown users, is replaced by the default.
        if (TextUtils.isEmpty(userName)) {
            userName = defaultName;
        }
        return userName;
    }

    public static void setNameWithEmoji(int userId, TextView tvName, ParseIOSEmoji.EmojiType emojiType) {
        // The resolved name is turned into text with emoji images, using the TextView's own
        // context.
        CharSequence name = ParseIOSEmoji.getContainFaceString(tvName.getContext(), getUserName(userId), emojiType);
        tvName.setText(name);
    }

    public static void sendDefaultFriendRequest(Context context, int userId, int friendSource, boolean needVerify) {
        // Sends a request whose remark is the default "add friend" text.
        sendFriendRequest(userId, friendSource, AppUtils.getContext().getString(R.string.friends_add_friend_and_know));
    }

    public static void showAddFriendDialog(Context context, final int userId, final int friendSource,
                                           boolean needVerify) {
        // Non-cancelable input dialog, up to 15 ems of remark; both buttons hide the soft keyboard
        // of the current activity.
        new InputDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.friends_add_friend_request))
                .setHint(context.getString(R.string.friends_add_friend_and_know))
                .setMaxEms(15)
                .setNegativeButton(context.getString(R.string.common_cancel), input ->
                        ActivityHelper.defaultHideSoftInput(AppUtils.getCurrentActivity()))
                .setPositiveButton(context.getString(R.string.common_ok), input -> {
                    String remark = input;
                    // An empty remark falls back to the same default text used by
                    // sendDefaultFriendRequest.
                    if (TextUtils.isEmpty(input)) {
                        remark = AppUtils.getContext().getString(R.string.friends_add_friend_and_know);
                    }
                    ActivityHelper.defaultHideSoftInput(AppUtils.getCurrentActivity());
                    FriendManager2.sendFriendRequest(userId, friendSource, remark);
                }).create().show();
    }

    public static void sendFriendRequest(int userid, int fromSourceId, String remark) {
        // The master's honor data is fetched first, and the add request goes out from the callback
        // with wealth, online minutes and charm, so nothing is sent until that query answers.
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (userCard, userHonor) -> {
            Friends.addFriend(userid, fromSourceId, remark, userHonor.getWealth(), userHonor.getOnlineMinutes(),
                    userHonor.getCharm());
        }, false);
    }

    // 是好友则显示，否则隐藏
    public static void setVisibilityByFriend(View view, int userid) {
        synchronized (normalFriends) {
            // Non-friends get GONE, so the view takes no space in the layout.
            view.setVisibility(normalFriends.get(userid) == null ? View.GONE : View.VISIBLE);
        }
    }

    public static void removeNewFriendId(int userId) {
        // Changes only the in-memory set returned by getFriendIdSet.
        friendIdSet.remove(userId);
    }

    public static void deleteApply(final int usrid) {
        // 删除操作
        synchronized (applyList) {
            // The loop walks a copy so that entries can be removed from applyList without a
            // ConcurrentModificationException; every entry for the user goes, not just the first.
            List<FriendUpdateInfo> temp = new ArrayList<FriendUpdateInfo>(applyList);
            for (FriendUpdateInfo friendUpdateInfo : temp) {
                if (friendUpdateInfo.getUserId() == usrid) {
                    applyList.remove(friendUpdateInfo);
                }
            }
        }
        // The memory update happens at once and the table row is deleted later on the common
        // thread.
        Dispatcher.runOnCommonThread(new Runnable() {

            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, FriendUpdateTable.class).deleteUpdate(usrid);
            }
        });
    }

    public static Set<Integer> getFriendIdSet() {
        return friendIdSet;
    }

    public static void mergeApplies(List<FriendUpdateInfo> friendUpdateInfoList) {
        // The locks are taken class first, then applyList, the same order getApply uses, so the
        // two methods can't deadlock with each other.
        synchronized (FriendManager2.class) {
            synchronized (applyList) {
                for (final FriendUpdateInfo info : friendUpdateInfoList) {
                    boolean isNew = true;
                    for (FriendUpdateInfo old : applyList) {
                        if (old.getUserId() == info.getUserId()) {
                            // A user already listed keeps the existing object, with its type and
                            // value overwritten; a second entry for the same user later in the
                            // input updates the one just added.
                            old.setType(info.getType());
                            old.setValue(info.getValue());
                            isNew = false;
                            break;
                        }
                    }

                    if (isNew) {
                        applyList.add(info);
                    }

                    // The master's own id is never added to friendIdSet, although its apply entry
                    // is still merged.
                    if (info.getUserId() != MasterManager.getMasterId()) {
                        friendIdSet.add(info.getUserId());
                    }
                    // Each entry is saved to the update table separately on the common thread,
                    // after memory has been updated.
                    Dispatcher.runOnCommonThread(new Runnable() {

                        @Override
                        public void run() {
                            DatabaseManager.getDataTable(FunctionDb.class, FriendUpdateTable.class).saveUpdate(info);
                        }
                    });
                }
            }
        }
    }

    public static FriendUpdateInfo getApply(int userId) {
        // Linear scan that returns the first entry whose user id matches, or null.
        synchronized (FriendManager2.class) {
            synchronized (applyList) {
                Iterator<FriendUpdateInfo> it = applyList.iterator();
                while (it.hasNext()) {
                    FriendUpdateInfo info = it.next();
                    if (info.getUserId() == userId) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isUserTypeOne(Friend friend) {
        return friend != null && friend.getUserType() == 1;
    }

    public static void queryUserRelation(final int userId, final Callback<Friend> listener) {
        if (NetworkHelper.isAvailable(AppUtils.getContext())) {
            // The transaction key holds the user id, so calls for the same user share one
            // transaction.
            final String method = String.format("%s_onQueryUserRelation", userId);
            ClientTransaction clientTransaction = TransactionManager.newTransaction(method, userId, 15000L, new ClientTransaction.TransactionListener() {
                @Override
                public void onTransactionCreated(Object key, boolean isRepeat) {

                }

                @Override
                public void onTransactionCompleted(Object key, Object arg) {
                    // The listener gets result code 0 and the returned Friend. On timeout nothing
                    // is called, so the listener hears nothing after 15000 ms.
                    if (key.equals(method)) {
                        Friend friend = (Friend) arg;
                        if (listener != null) {
                            listener.onCallback(userId, 0, friend);
                        }
                    }
                }

                @Override
                public void onTransactionTimeout(Object key) {

                }
            });
            // The server request is sent only when this transaction is new, so a second call while
            // one is waiting adds no new request.
            if (!clientTransaction.isRepeated()) {
                Friends.queryUserRelation(userId);
            }
        } else {
            // Without network a toast is shown and the listener is not called.
            AppUtils.showToast(R.string.common_network_poor);
        }
    }

    public static void fetchFriendList(Context context) {
        // Stops with a toast only when the device is neither connected nor available.
        if (!(NetworkHelper.isConnected(context) || NetworkHelper.isAvailable(context))) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }

        int sex = UserCardManager.getMasterCard().getGenderType();
        // A gender of 0 on the master card is replaced by the profile's gender when a profile
        // exists.
        if (sex == 0) {
            UserProfile masterProfile = CurrentUser.getProfile();
            if (masterProfile != null) {
                sex = masterProfile.getGender();
            }
        }
        UserListApi.requestRecommendUsers(sex, result1 -> {
            boolean isShow = false;
            FriendSuggestion friendSuggestion = result1.getData();
            if (result1.isSuccess() && friendSuggestion != null) {
                List<Integer> targetIds = friendSuggestion.getTargetIds();
                hintText = friendSuggestion.getReason();
                if (targetIds != null && targetIds.size() > 0) {
                    // userId 1 in the response selects the auto path: the target ids are queried
                    // directly and no dialog is shown.
                    xingAuto = friendSuggestion.getUserId() == 1;
                    if (!xingAuto) {
                        isShow = true;
                        // The dialog opens 2000 ms later on the UI thread, on whatever activity is
                        // current at that time.
                        Dispatcher.delayRunOnUiThread(() -> {
                            showFriendListDialog(targetIds);
                        }, 2000L);
                    } else {
                        Friends.queryUsersByIds(targetIds);
                    }
                }
            }
            // When no dialog is scheduled (failed call, no data, empty targets or the auto path),
            // pending is cleared and task pop-ups are enabled and retried.
            if (!isShow) {
                setPending(false);
                TaskPopManager.setPopEnabled(true);
                TaskPopManager.tryShowPop();
            }
        });
    }

    private static void showFriendListDialog(List<Integer> friendSuggestion) {
        FriendManager2.setPending(false);
        FragmentActivity activity = AppUtils.getCurrentActivity();
        // Without a current activity or a target list the dialog is skipped, and task pop-ups are
        // enabled and retried instead.
        if (activity == null || friendSuggestion == null) {
            TaskPopManager.setPopEnabled(true);
            TaskPopManager.tryShowPop();
        } else {
            new RecommendDialog(activity, friendSuggestion).show();
        }
    }

    public static String getHintText() {
        return hintText;
    }

    public static String getApplyFromText(int fromSource) {
        // Unknown sources, like 405, use the play-guy label. For example, source 8 gives "(" +
        // come-from text + werewolf label + ")".
        int fromTextId = R.string.friend_apply_play_guy;
        switch (fromSource) {
            case 1:
                fromTextId = R.string.friend_apply_secret_hole;
                break;
            case 3:
                fromTextId = R.string.friend_apply_chat_room;
                break;
            case 5:
                fromTextId = R.string.friend_apply_message;
                break;
            case 8:
                fromTextId = R.string.friend_apply_werewolf;
                break;
            case 10:
                fromTextId = R.string.friend_apply_draw_guess;
                break;
            case 11:
                fromTextId = R.string.friend_apply_invitation;
                break;
            case 12:
                fromTextId = R.string.friend_apply_dynamic;
                break;
            case 13:
                fromTextId = R.string.friend_apply_match_game;
                break;
            case 405:
                fromTextId = R.string.friend_apply_play_guy;
                break;
            default:
                break;
        }
        return "(" + AppUtils.getContext().getString(R.string.common_come_from) + AppUtils.getContext().getString(
                fromTextId) + ")";
    }

    public static boolean isAutoAddEnabled() {
        // Always returns false.
        return false;
    }
}
