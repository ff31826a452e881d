/*
 * Applies the results and server pushes of friend-related requests to local state through the
 * FriendEventListener callbacks. Each callback updates the in-memory caches in FriendManager2 and
 * UserCardManager, writes the matching rows through the DatabaseManager tables, and then posts a
 * MessageProxy message so screens can refresh. Many callbacks post that message on failure too,
 * carrying only the result code. Apply records move through FriendApplyTable by message type and
 * read state, and fillDefaultApplyMsg normalises their JSON content before they are stored.
 * onFriendOnline defers its database writes to the common thread, and onNotifyFriendLogin may wait
 * on an asynchronous user lookup.
 */
package friend.manager;

import android.content.ContentValues;
import android.text.TextUtils;

import api.cpp.request.Friends;
import api.cpp.request.UserRequest;

import call.singlematch.manager.SingleMatchManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableFriend;
import cn.velmeria.common.torvedor.base.db.TableUserCard;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import database.group.MessageTable;
import database.FunctionDb;
import database.interaction.FriendApplyTable;

import friend.model.FriendApply;
import friend.model.FriendGroupInfo;
import friend.model.FriendUpdateInfo;

import group.chat.GroupMemberCache;
import group.model.GroupStat;

import java.util.ArrayList;
import java.util.List;

import message.data.Message2;
import message.data.ScoreData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.manager.ChatMessageListManager;
import message.manager.MessageManager;
import message.manager.MessageUtils;
import message.list.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import task.LimitTimeTaskUI;

import vip.manager.VipManager;

public class FriendEventHandler implements FriendEventListener {

    /**
     * A null state ends the call with no message posted. On success the state is cached and the
     * user's card gets its network type and chat-open state, but only the chat_open_state column
     * is written back. A GroupStat keyed by the user id with the current time is also cached. Both
     * messages are posted whatever the code, so listeners must check it.
     */
    @Override
    public void onGetFriendOnlineState(int code, UserState userState) {
        if (userState == null) {
            return;
        }
        if (code == 0) {
            FriendManager2.putUserState(userState);
            UserCard card = UserCardManager.requestCard(userState.getUserId(), null);
            card.setNetworkType(userState.getNetworkType());
            card.setChatOpenState(userState.getChatOpenState());
            ContentValues values = new ContentValues();
            values.put("chat_open_state", card.getChatOpenState());
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(card.getUserId(), values);

            GroupStat groupStat = new GroupStat();
            groupStat.setCount(userState.getUserId());
            groupStat.setTimestamp(System.currentTimeMillis());
            GroupMemberCache.cacheGroupInfo(groupStat);
        }
        MessageProxy.sendMessage(40060001, code, userState.getUserId(), userState.getNetworkType());
        MessageProxy.sendMessage(40060030, code);
    }

    /**
     * For each id, sends a text message holding the hint text from FriendManager2, or the default
     * first-play string when that is empty. isXingAuto decides whether the send goes through
     * sendMessageIfConnected or plain sendMessage. A nonzero code does nothing and posts nothing.
     */
    @Override
    public void onSetTutor(int code, List<Integer> idList) {
        if (code == 0) {
            for (int userId : idList) {
                String msg = FriendManager2.getHintText();
                if (TextUtils.isEmpty(msg)) {
                    msg = AppUtils.getContext().getString(R.string.message_first_play);
                }
                Message2 textMsg = new Message2();
                textMsg.setMediaType(0);
                textMsg.setMsgType(102);
                textMsg.addData(new TextData(msg));
                if (FriendManager2.isXingAuto()) {
                    MessageManager.sendMessageIfConnected(userId, textMsg);
                } else {
                    MessageManager.sendMessage(userId, textMsg);
                }
            }
        }
    }

    @Override
    public void onGetLoginNotifyList(int code, List<Integer> ids) {
        // The list returned by getLoginNotifyIds is cleared and refilled rather than replaced. On
        // failure the previous ids stay.
        if (code == 0) {
            FriendManager2.getLoginNotifyIds().clear();
            FriendManager2.getLoginNotifyIds().addAll(ids);
        }
    }

    @Override
    public void onSetLoginNotify(final int code, int userId, int type) {
        if (code == 0) {
            if (type == 0) {
                // The Integer cast makes this List.remove(Object), which removes the id value;
                // without it remove(int) would treat the id as an index.
                FriendManager2.getLoginNotifyIds().remove((Integer) userId);
            } else if (type == 1) {
                // Adds only when absent, so repeated type-1 calls leave a single entry. Types
                // other than 0 and 1 change nothing but still post the message below.
                if (!FriendManager2.getLoginNotifyIds().contains(userId)) {
                    FriendManager2.getLoginNotifyIds().add(userId);
                }
            }
            MessageProxy.sendEmptyMessage(40060031);
        } else if (code == 1020054) {
            UserSettings.setUpdateMemberShipFlag(0L);
            VipManager.reset();
        }
    }

    /**
     * The name is resolved in order: the pushed name, then the cached friend, then the cached user
     * card. If all are empty, sendUserCardMessage builds the session notification once
     * queryUserInfo returns; otherwise it is built here at once.
     */
    @Override
    public void onNotifyFriendLogin(int code, int userId, String userName, int chatTime) {
        if (code == 0) {
            if (TextUtils.isEmpty(userName)) {
                Friend friend = FriendManager2.getFriend(userId);
                if (friend != null) {
                    userName = friend.getUserName();
                }
                if (TextUtils.isEmpty(userName)) {
                    userName = UserCardManager.getUserName(userId);
                }
            }
            if (TextUtils.isEmpty(userName)) {
                // chatTime is reassigned later in this method, so the lambda gets effectively
                // final copies instead.
                final int finChatTime = chatTime;
                final int friendId = userId;
                UserViewHelper.queryUserInfo(userId, (card, honor) -> sendUserCardMessage(finChatTime, friendId, card, honor));
            } else {
                // A chat time of 0 means none was given, so the current time in whole seconds is
                // used; the division drops milliseconds, e.g. 5,250 ms gives 5.
                if (chatTime == 0) {
                    chatTime = (int) (System.currentTimeMillis() / 1000);
                }
                // Same field layout as in sendUserCardMessage; keep the two in step.
                ScoreData scoreData = new ScoreData();
                scoreData.setExtra(4);
                scoreData.setWeight(userId);
                scoreData.setTitle(userName);
                scoreData.setCount(chatTime);
                SessionManager.onNotifyEvent(scoreData);
            }
        }
    }

    /**
     * Target of the asynchronous lookup in onNotifyFriendLogin. A null card drops the
     * notification. Otherwise it builds the same ScoreData as the direct path, using the card's
     * name even if that is empty.
     */
    private static void sendUserCardMessage(int chatTime, int userId, UserCard card, UserHonor honor) {
        if (card == null) {
            return;
        }
        String userName = card.getUserName();
        if (chatTime == 0) {
            chatTime = (int) (System.currentTimeMillis() / 1000);
        }
        ScoreData scoreData = new ScoreData();
        scoreData.setExtra(4);
        scoreData.setWeight(userId);
        scoreData.setTitle(userName);
        scoreData.setCount(chatTime);
        SessionManager.onNotifyEvent(scoreData);
    }

    /**
     * On success with a nonzero applyState, the outgoing request is stored as a read apply of
     * message type 1, shown in the session list and announced. With applyState 0 nothing is
     * stored, but the success toast still shows. On failure the message carries only the code. An
     * applyState of 11 suppresses both the failure message and every toast.
     */
    @Override
    public void onAddFriend(int code, int userId, long applyTime, int applyState, String applyMsg) {
        AppLogger.d("---onAddFriend--- result=" + code + ", userId=" + userId + ",requestDate=" + applyTime);
        if (code == 0) {
            if (applyState != 0) {
                FriendApply friendApply = new FriendApply(userId);
                friendApply.setMessageType(1);
                friendApply.setTimestamp(applyTime);
                friendApply.setReadState(1);
                friendApply.setContent(applyMsg);
                SessionManager.onFriendEvent(friendApply);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveApply(friendApply, true);
                MessageProxy.sendMessage(40060002, code, friendApply.getUserId(), friendApply.getMessageType());
                MessageProxy.sendMessage(40060010, code);
            }
        } else {
            if (applyState != 11) {
                MessageProxy.sendMessage(40060002, code);
            }
        }

        // Clears the ready flag of a pending limited-time task whatever the result code.
        if (LimitTimeTaskUI.isPendingTask && LimitTimeTaskUI.isTaskReady) {
            LimitTimeTaskUI.isTaskReady = false;
        }

        // Picks the toast text, and codes not matched below keep the generic failure text. For
        // 1040001, an active single-match call takes precedence over applyState 13.
        int tipID = R.string.friends_toast_send_apply_failed;
        if (code == 0) {
            tipID = R.string.friends_toast_friend_apply_success_tip;
        } else if (code == 1040010) {//朋友申请数超过上限。
            tipID = R.string.friend_apply_data_self_send_max_null_tip;
        } else if (code == 1040001) {
            if (SingleMatchManager.isInCall()) {//好友已经存在
                tipID = R.string.friend_apply_data_self_send_already_exist;
            } else {
                if (applyState == 13) {
                    tipID = R.string.match_game_you_are_friend; //You are friend
                } else {
                    tipID = R.string.friend_apply_your_are_friend; //Your are a friend
                }
            }
        } else if (code == 1020061) {
            tipID = R.string.friends_toast_send_apply_failed_frequent;
        }
        if (applyState != 11) {
            AppUtils.showToast(tipID);
        }
    }

    /**
     * Removes the friend from memory, the friend table and the apply table before reloading all
     * sessions, so the session list no longer shows the user. The same message goes out on both
     * paths, so listeners tell success by the code.
     */
    @Override
    public void onDelFriend(int code, int useId) {
        AppLogger.d("---onDeleteFriend--- result=" + code + ", userId=" + useId);
        if (code == 0) {
            FriendManager2.removeFriend(useId);
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriend(useId);
            DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUserId(useId);
            SessionManager.reloadAll();
            AppUtils.showToast(R.string.friends_del_friend_success);
            MessageProxy.sendMessage(40060004, code, useId);
        } else {
            AppUtils.showToast(R.string.friends_del_friend_failed);
            MessageProxy.sendMessage(40060004, code, useId);
        }
    }

    /**
     * Only the name, xing flag, relation type and remark are copied onto an already cached friend;
     * a friend missing from the cache is not added. The friend table row gets only user_name. On
     * failure friend may be null and is posted as is.
     */
    @Override
    public void onUpdFriend(int code, Friend friend) {
        if (code == 0 && friend != null) {
            Friend cachedFriend = FriendManager2.getFriend(friend.getUserId());
            if (cachedFriend != null) {
                cachedFriend.setUserName(friend.getUserName());
                cachedFriend.setIsXingFriend(friend.getIsXingFriend());
                cachedFriend.setRelationType(friend.getRelationType());
                cachedFriend.setRelationRemark(friend.getRelationRemark());
            }

            // Whether an existing entry is replaced depends on UserRelationFriend.equals. When it
            // matches, the old entry is removed so the new one is appended once and not twice. The
            // list from the master card is modified directly before being stored.
            List<UserRelationFriend> sourceList = UserCardManager.getMasterCard().getUserRelationList();
            UserRelationFriend userRelationFriend = new UserRelationFriend();
            userRelationFriend.setRelationId(friend.getUserId());
            userRelationFriend.setRelationType(friend.getRelationType());
            userRelationFriend.setRelationRemark(friend.getRelationRemark());
            if (sourceList.contains(userRelationFriend)) {
                sourceList.remove(userRelationFriend);
            }
            sourceList.add(userRelationFriend);
            // Stores the whole relation list of the master card under the master user's id.
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).insertRelation(UserCardManager.getMasterCard().getUserId(), sourceList);

            ContentValues values = new ContentValues();
            values.put("user_name", friend.getUserName());
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).updateFriend(friend.getUserId(), values);
            MessageProxy.sendMessage(40060011, code, friend);
        } else {
            MessageProxy.sendMessage(40060011, code, friend);
        }
    }

    @Override
    public void onQuerySpecialFriendsList(int code, int userId, List<UserRelationFriend> userRelationFriendList) {
        if (code == 0) {
            // The card receives a copy, so later changes to the received list don't alter the
            // card's relations, while the table stores the list as received.
            UserCardManager.requestCard(userId, null).setUserRelationList(new java.util.ArrayList<>(userRelationFriendList));
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).insertRelation(userId, userRelationFriendList);
            MessageProxy.sendMessage(40060026, code, userRelationFriendList);
        } else {
            MessageProxy.sendMessage(40060026, code, userRelationFriendList);
        }
    }

    /**
     * The blocked user is taken from the special-friend cache or created fresh, then removed from
     * the normal friends, marked type 2 with the apply time, and cached again as special. The
     * database write and the message use a separate copy of the cached Friend. operationFocus is
     * then sent for the user.
     */
    @Override
    public void onAddBlackList(int code, int userId, long applyTime) {
        AppLogger.d("---onAddBlacklist--- result=" + code + ", userId=" + userId);
        if (code == 0) {
            Friend friend = FriendManager2.getSpecialFriend(userId);
            if (friend == null) {
                friend = new Friend(userId);
            }

            // 删除好友
            FriendManager2.deleteFriend(userId);

            friend.setAddFriendTime(applyTime);
            friend.setFriendType(2);

            FriendManager2.putSpecialFriend(friend);
            Friend copy = new Friend(friend);
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).saveFriendInfo(copy);

            MessageProxy.sendMessage(40060005, code, copy.getUserId(), null);
            MessageProxy.sendMessage(40060009, code);
            UserRequest.operationFocus(userId, 0, 3);
        } else {
            MessageProxy.sendMessage(40060005, code);
        }
    }

    @Override
    public void onDelBlackList(int code, int userId) {
        AppLogger.d("---onDeleteBlacklist--- result=" + code + ", userId=" + userId);
        if (code == 0) {
            FriendManager2.removeSpecialFriend(userId);
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriend(userId);
            // The blacklist tip is timestamped 60 seconds before now; for a current second count
            // of 1000 it gets 940.
            MessageManager.storeMessage(MessageUtils.createBlackListTip(userId, (int)(System.currentTimeMillis() / 1000) - 60));
            MessageProxy.sendMessage(40060006, code, userId, null);
            MessageProxy.sendMessage(40060009, code);
        } else {
            MessageProxy.sendMessage(40060006, code);
        }
    }

    /**
     * blacklist must be non-null even on failure, since its size is logged before the code is
     * checked. On success, all type-2 entries in memory and in the table are replaced by this
     * list. Its friends are marked type 2 before the batch save, and a card request is issued for
     * each user.
     */
    @Override
    public void onGetBlackList(int code, List<Friend> blacklist) {
        AppLogger.d("---onGetBlacklist--- result=" + code + ", blacklist.size=" + blacklist.size());
        if (code == 0) {
            FriendManager2.clearSpecialFriends();
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriendByType(2);
            for (Friend friend : blacklist) {
                UserCardManager.requestCardWithOptions(friend.getUserId(), null, false, false);
                friend.setFriendType(2);
                FriendManager2.putSpecialFriend(friend);
            }
            DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).saveFriendInfo(blacklist);
            MessageProxy.sendMessage(40060009, code);
        } else {
            MessageProxy.sendMessage(40060009, code);
        }
    }

    /**
     * Only type-0 rows are replaced, so type-2 rows survive. If the table can't be obtained the
     * save is skipped, but the in-memory friends are still reloaded. Stale applies are then
     * cleaned and friend dynamics requested again.
     */
    @Override
    public void onGetFriendList(int code, List<Friend> friendList) {
        if (code == 0) {
            TableFriend tableFriend = DatabaseManager.getDataTable(DbCommon.class, TableFriend.class);
            if (tableFriend != null) {
                tableFriend.removeFriendByType(0);
                tableFriend.saveFriendInfo(friendList);
            }
            FriendManager2.loadNormalFriends();
            FriendManager2.cleanStaleApplies();
            Friends.getFriendWithDynamic();
            MessageProxy.sendMessage(40060008, code);
        } else {
            MessageProxy.sendMessage(40060008, code);
        }
    }

    /**
     * Moves each apply one step. Type 1 becomes 2, is surfaced in the session list and saved. Type
     * 2 becomes 4, is marked read, and replaces all stored applies of that user. Other types get
     * only the default message and are not saved. friendApplyList must be non-null, as its size is
     * logged first.
     */
    @Override
    public void onGetFriendApplyList(int code, List<FriendApply> friendApplyList) {
        AppLogger.d("---onGetFriendApplyList--- result=" + code + ", friendApplyList.size=" + friendApplyList.size());
        if (code == 0) {
            for (FriendApply friendApply : friendApplyList) {
                fillDefaultApplyMsg(friendApply);//Set default message

                if (friendApply.getMessageType() == 1) {
                    friendApply.setMessageType(2);
                    UserCardManager.requestCardWithOptions(friendApply.getUserId(), null, false, false);
                    SessionManager.onFriendEvent(friendApply);
                    DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveApply(friendApply, true);
                } else if (friendApply.getMessageType() == 2) {
                    friendApply.setMessageType(4);
                    friendApply.setReadState(1);
                    DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUserId(friendApply.getUserId());
                    DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveApply(friendApply, false);
                }
            }
            MessageProxy.sendMessage(40060010, code);
        } else {
            MessageProxy.sendMessage(40060010, code);
        }
    }

    //删除本地的申请，发送通知到UI
    @Override
    public void onDealFriendApply(int code, int friendId, boolean isApply) {
        // Code 1040001 is handled as an accepted apply. A friend id of 0 returns without posting
        // anything, and a successful call with isApply false does nothing. When accepted, the
        // type-1 apply is deleted and the user's remaining rows get read_state 1 and apply_state
        // 3, then the open chat list is refreshed. If no chat list is open, stored tip boards of
        // type 17 in the user's media-type-8 messages get the success title and empty content.
        AppLogger.d("---onDealFriendApply--- result=" + code + ", friendId=" + friendId + ",isApply=" + isApply);
        if (code == 0 || code == 1040001) {
            if (friendId == 0) {
                return;//此处增加防御性编程，如果friendId=0，就是直接返回，不做下面的方法的处理
            }
            if (code == 1040001) {
                isApply = true;
            }
            if (isApply) {
                ContentValues values = new ContentValues();
                values.put("read_state", 1);
                values.put("apply_state", 3);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteApply(friendId, 1);//删除本地申请
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).updateApply(friendId, values);
                MessageProxy.sendMessage(40060010, code);

                if (ChatMessageListManager.exists(friendId)) {
                    ChatMessageListManager.get(friendId).refresh();
                } else {
                    MessageTable messageTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
                    for (Message2 message : messageTable.loadMediaType8Messages(friendId)) {
                        TipsBoardData tipsBoardData = message.getDataOf(TipsBoardData.class);
                        if (tipsBoardData != null && tipsBoardData.getTipsType() == 17) {
                            tipsBoardData.setTipsTitle(AppUtils.getContext().getString(R.string.message_friend_apply_success));
                            tipsBoardData.setTipsContent("");
                            messageTable.saveMessage(message);
                        }
                    }
                }
            }
        } else {
            MessageProxy.sendMessage(40060007, code);
        }
    }

    /**
     * Copies each entry onto the user's card: groupId into the avatar state, name into the
     * signature and remark into the user name. The avatar cache is cleared only when the avatar
     * state changes, and the three columns are written from a copy of the card. On failure no
     * message is posted.
     */
    @Override
    public void onGetFriendPropertyCache(int code, List<FriendGroupInfo> propertyList) {
        AppLogger.d("---onGetFriendPropertyCache--- result=" + code + ", propertyList.size=" + propertyList.size());
        if (code == 0) {
            for (FriendGroupInfo property : propertyList) {
                UserCard card = UserCardManager.requestCard(property.getUserId(), null);
                if (card.getAvatarState() != property.getGroupId()) {
                    AvatarOrnamentHelper.clearAvatarCache(property.getUserId());
                }
                card.setAvatarState(property.getGroupId());
                card.setSignature(property.getName());
                card.setUserName(property.getRemark());
                UserCard userCard = new UserCard(card);
                ContentValues values = new ContentValues();
                values.put("user_avatar_state", userCard.getAvatarState());
                values.put("user_signature", userCard.getSignature());
                values.put("user_name", userCard.getUserName());
                DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(userCard.getUserId(), values);
            }
            MessageProxy.sendEmptyMessage(40060012);
        }
    }

    /**
     * friend must be non-null, and the code is not checked before applying the change. Type 0 adds
     * and saves the friend, then queries its online state. Type 1 removes it from memory, the
     * friend table and the apply table. Other types change nothing. The change message, a session
     * reload and the friend-list message follow in every case.
     */
    @Override
    public void onFriendChg(int code, Friend friend) {
        switch (friend.getFriendType()) {
            case 0:
                FriendManager2.putFriend(friend);
                DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).saveFriendInfo(friend);
                Friends.getFriendOnlineState(friend.getUserId());
                break;
            case 1:
                FriendManager2.removeFriend(friend.getUserId());
                DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).removeFriend(friend.getUserId());
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUserId(friend.getUserId());
                break;
        }
        MessageProxy.sendMessage(40060003, code, friend.getUserId(), friend.getFriendType());
        SessionManager.reloadAll();
        MessageProxy.sendMessage(40060008, code);
    }

    @Override
    public void onFriendApplyChg(int code, List<FriendApply> friendApplyList) {
        AppLogger.d("---onFriendApplyChange--- result=" + code + ", friendApplyList.size=" + friendApplyList.size());
        // The code is ignored. Every apply with a nonzero user id is processed, and the refresh
        // message is posted once at the end.
        for (FriendApply friendApply : friendApplyList) {
            if (friendApply.getUserId() == 0) {
                //如果释放id == 0, 就不处理这个friendApply
                continue;
            }
            fillDefaultApplyMsg(friendApply);
            // Type 2 is a new incoming apply: its card is requested, it is shown in the session
            // list, a tip is inserted into the chat, and the apply is stored.
            if (friendApply.getMessageType() == 2) {
                UserCardManager.requestCardWithOptions(friendApply.getUserId(), null, false, false);
                SessionManager.onFriendEvent(friendApply);
                MessageManager.insertFriendApplyTip(friendApply);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveApply(friendApply, true);
            } else if (friendApply.getMessageType() == 4) {
                // For type 4 the content comes from the stored type-2 apply, or else from the
                // type-1 one, overwriting the default message filled above. If neither exists, the
                // filled content is kept. All stored applies of the user are then replaced by this
                // single read record.
                FriendApply tmpApply = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getApply(friendApply.getUserId(), 2);
                if (tmpApply != null) {
                    friendApply.setContent(tmpApply.getContent());
                } else {
                    tmpApply = DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).getApply(friendApply.getUserId(), 1);
                    if (tmpApply != null) {
                        friendApply.setContent(tmpApply.getContent());
                    }
                }

                friendApply.setReadState(1);
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).deleteByUserId(friendApply.getUserId());
                DatabaseManager.getDataTable(DbCommon.class, FriendApplyTable.class).saveApply(friendApply, true);
            }
        }
        MessageProxy.sendMessage(40060010, code);
    }

    /**
     * The cache update and the per-user message happen on the calling thread, while each card
     * update runs later on the common thread, so the database may lag behind the messages. The
     * enhanced-for variable is effectively final, so each lambda captures its own state.
     */
    @Override
    public void onFriendOnline(int code, List<UserState> userStateList) {
        for (UserState userState : userStateList) {
            FriendManager2.putUserState(userState);
            MessageProxy.sendMessage(40060001, code, userState.getUserId(), userState.getNetworkType());
            Dispatcher.runOnCommonThread(() -> saveUserState(userState));
        }
        MessageProxy.sendMessage(40060030, code);
    }

    /**
     * Mirrors the card update in onGetFriendOnlineState, keyed by the state's user id. When the
     * network type is 0, it also queries the user's account state.
     */
    private static void saveUserState(UserState userState) {
        UserCard card = UserCardManager.requestCard(userState.getUserId(), null);
        card.setNetworkType(userState.getNetworkType());
        card.setChatOpenState(userState.getChatOpenState());
        ContentValues values = new ContentValues();
        values.put("chat_open_state", card.getChatOpenState());
        DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(userState.getUserId(), values);
        if (userState.getNetworkType() == 0) {
            UserRequest.queryUserAccountState(userState.getUserId());
        }
    }

    /**
     * The cached reply and the pushed notify both merge the update info into the applies and post
     * the same two messages; the cached reply does so only on success.
     */
    @Override
    public void onGetFriendLastUpdCache(int code, List<FriendUpdateInfo> updateInfoList) {
        if (code == 0) {
            FriendManager2.mergeApplies(updateInfoList);
            MessageProxy.sendEmptyMessage(40060024);
            MessageProxy.sendEmptyMessage(40060018);
        }
    }

    @Override
    public void onFriendLastUpdNotify(List<FriendUpdateInfo> updateInfoList) {
        FriendManager2.mergeApplies(updateInfoList);
        MessageProxy.sendEmptyMessage(40060024);
        MessageProxy.sendEmptyMessage(40060018);
    }

    @Override
    public void onQueryUserRelation(int code, Friend friend) {
        // The transaction key is built from the user id, e.g. user 1234 gives
        // 1234_onQueryUserRelation. Failure completes it with null. friend must be non-null on
        // both paths, since the key is built from it.
        String transKey = String.format("%s_onQueryUserRelation", friend.getUserId());
        if (code == 0) {
            TransactionManager.endTransaction(transKey, friend);
        } else {
            TransactionManager.endTransaction(transKey, null);
        }
    }

    /**
     * 给申请的好友设置提示信息
     */
    private void fillDefaultApplyMsg(FriendApply friendApply) {
        // Makes sure the content has a non-empty apply_msg: a missing or empty value gets the
        // default text; invalid JSON leaves the apply unchanged.
        String extra = friendApply.getContent();
        // optString with a null fallback yields null when the key is absent. Empty content starts
        // from a new object, so it becomes an object holding only the default apply_msg. Content
        // such as {"mt":1} gains an apply_msg key with the default text beside mt. A non-empty
        // apply_msg leaves the content text unchanged.
        try {
            JSONObject data = new JSONObject();
            String applyMsg = null;

            if (!TextUtils.isEmpty(extra)) {
                data = new JSONObject(extra);
                applyMsg = data.optString("apply_msg", null);
            }

            if (applyMsg == null) {
                data.put("apply_msg", AppUtils.getContext().getString(R.string.friends_add_friend_and_know));
                extra = data.toString();
            } else if (applyMsg.equals("")) {
                data.remove("apply_msg");
                data.put("apply_msg", AppUtils.getContext().getString(R.string.friends_add_friend_and_know));
                extra = data.toString();
            }
            friendApply.setContent(extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
