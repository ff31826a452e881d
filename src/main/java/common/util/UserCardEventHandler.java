/*
 * Applies replies to user-profile, follow, label and praise requests to local state: the cards
 * cached by UserCardManager, the user-card database table, FriendManager's focus and fans
 * categories, and the honor and praise caches. The handlers form a chain for card refreshes:
 * onQueryUserAccountState issues queryUserCard and queryUserHonorInfo, and onQueryUserCard then
 * ends the "<userId>_queryUserCard" transaction that UserCardManager.queryCardFromServer opened,
 * which fires the callbacks waiting on it. Most handlers end by posting a numeric message through
 * MessageProxy, often carrying the raw result code, so listeners learn about failures as well as
 * successes.
 */
package common.util;

import android.content.ContentValues;

import api.cpp.request.UserRequest;
import api.cpp.client.ClientRequests;
import chatroom.core.manager.RoomInfoManager;
import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableUserCard;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import database.DbConfig;
import database.config.AccountTable;
import friend.manager.FriendManager;
import friend.model.FavoriteInfo;
import friend.model.FriendPeerInfo;
import login.flow.LoginManager;
import profile.helper.PraiseListCache;
import profile.label2.PraiseCount;
import profile.label2.PraiseInfo;
import profile.label2.ProfileMetrics;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Holds no fields of its own; every piece of state it changes lives in the static managers and
 * caches it calls.
 */
public class UserCardEventHandler implements UserInfoListener {

    @Override
    public void onSetProperty(int result, int token) {
        if (result == 0) {
            final UserCard masterCard = UserCardManager.getMasterCard();
            // The token is set in memory first so that the row update below writes the new value
            // rather than the old one.
            masterCard.setToken(token);

            // Commits the avatar and voice-intro states that the toggle methods left pending; each
            // is written only when it is nonzero and differs from the card's current state.
            UserCardManager.saveAvatarState();
            UserCardManager.saveVoiceIntroState();

            ContentValues values = new ContentValues();
            values.put("token", masterCard.getToken());
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(masterCard.getUserId(), values);

            final Callback<UserCard> callback = null;
            // isAccurate=true forces a server query with token 0 whatever the card's age, so the
            // master card is fetched again after the property change; with a null callback nothing
            // waits on the answer.
            UserCardManager.requestCardWithOptions(MasterManager.getMasterId(), callback, true, false);
        }
        // Posted for failures too, with the raw result as payload.
        MessageProxy.sendMessage(40030001, result);
    }

    @Override
    public void onQueryUserCard(int result, UserCard userCard) {
        // Must match the key queryCardFromServer opened, e.g. user 1234 gives
        // "1234_queryUserCard"; ending it hands the card to the waiting listener.
        final String transactionKey = String.format("%s_queryUserCard", userCard.getUserId());

        // Result 1020006 counts as success, but the card in the reply is not applied: the cached
        // card is stamped as refreshed and reused instead.
        if (result == 0 || result == 1020006) {
            final UserCard workingUserCard;
            if (result == 1020006) {
                UserCardManager.markRefreshed(userCard.getUserId());
                // With default options requestCard just returns the cached card and queries again
                // only when the last refresh is over three days old, which markRefreshed has just
                // reset, so no new query starts here.
                workingUserCard = UserCardManager.requestCard(userCard.getUserId(), null);
            } else {
                workingUserCard = userCard;
                // The reply is time-stamped and merged into the cached instance by updateCard,
                // which also clears avatar and voice caches when those states changed.
                workingUserCard.setLastRefreshDT(System.currentTimeMillis());

                UserCardManager.updateCard(workingUserCard);

                if (workingUserCard.getUserId() == MasterManager.getMasterId()) {
                    final AccountTable accountTable = DatabaseManager.getDataTable(DbConfig.class, AccountTable.class);
                    // Saved accounts are reloaded only when the account table reports that the
                    // name row was updated.
                    if (accountTable != null && accountTable.updateUserName(workingUserCard)) {
                        LoginManager.reloadSavedAccounts();
                    }
                }
            }
            // 更新用户SDK属性
            if (workingUserCard.getUserId() == MasterManager.getMasterId()) {
                ClientRequests.setUserInfo(MasterManager.getMasterName(), workingUserCard.getGenderType(),1);
                RoomInfoManager.fillMasterRoomName();
            }
            //非空信息卡
            final UserCard finalCard = new UserCard(workingUserCard);
            // Persists a new UserCard built from the working card rather than the cached instance
            // itself.
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).saveUserCard(finalCard);
            // endTransaction returns the transactions waiting under this key; each one's extra
            // data is read as a Boolean, and when true the chat setting, label and, for the
            // master, account info are queried as well.
            final List<ClientTransaction> transactions = TransactionManager.endTransaction(transactionKey, workingUserCard);
            for (ClientTransaction transaction : transactions) {
                boolean isAccurate = (Boolean) transaction.getExtraData();
                if (isAccurate) {
                    UserRequest.queryUserChatSetting(MasterManager.getMasterId(), finalCard.getUserId());
                    UserRequest.queryUserLabel(finalCard.getUserId());
                    if (finalCard.getUserId() == MasterManager.getMasterId()) UserRequest.queryAccountInfo();
                }
            }
            // Success posts 0 and the user id; the failure branch below posts the raw result
            // instead.
            MessageProxy.sendMessage(40030002, 0, finalCard.getUserId());
        } else {
            // Even on failure the card is stamped refreshed, which holds off the next automatic
            // query for three days, and the transaction ends with null, so queryCardFromServer's
            // listener skips notifyCallback.
            UserCardManager.markRefreshed(userCard.getUserId());
            TransactionManager.endTransaction(transactionKey, null);
            MessageProxy.sendMessage(40030002, result, userCard.getUserId());
        }
    }

    @Override
    public void onQueryUserAccountState(int result, int userId, int regTime, int lastLoginTime) {

        if (result == 0) {
            final UserCard workingUserCard;
            // requestCard returns the cached card, creating a placeholder if absent, and may start
            // a query of its own when the card is stale.
            UserCard card = UserCardManager.requestCard(userId, null);
            workingUserCard = card;
            workingUserCard.setLastLoginDT(lastLoginTime);
            workingUserCard.setRegisterDT(regTime);

            MessageProxy.sendMessage(40030039, result, userId);
        } else if (result == 1020028 || result == 1020000) {
            final UserCard card = new UserCard(userId);
            card.setQueryResult(result);

            UserCardManager.updateCard(card);

            //terminate query transaction
            TransactionManager.endTransaction(String.format("%s_queryUserCard", userId), null);
            MessageProxy.sendMessage(40030039, result, card.getUserId());
        }

        //如果传回来的result不等于1020028或1020000则继续查询用户信息以及用户荣耀信息
        if (result != 1020028 && result != 1020000) {

            // Any result other than those two, success included, records the result on the cached
            // card and goes on to query the full card and the honor info.
            UserCard user = UserCardManager.getCard(userId);
            user.setQueryResult(result);

            // Reads back the token that queryCardFromServer stored just before sending the
            // account-state request; it is 0 for an accurate query.
            int token = UserCardManager.requestCard(userId, null).getToken();
            UserRequest.queryUserCard(userId, token);
            UserRequest.queryUserHonorInfo(userId, 0L, 0, 0);
        }

    }

    @Override
    public void onChatSetting(int result) {
        // After the master's own chat setting changes it is read back; onQueryUserChatSetting then
        // updates the master card.
        if (result == 0) {
            final int masterId = MasterManager.getMasterId();
            UserRequest.queryUserChatSetting(masterId, masterId);
        }
        MessageProxy.sendMessage(40030003, result);
    }


    @Override
    public void onQueryAccompanyDuration(int result, int userId, int accompanyDuration) {
    }

    @Override
    public void onChatSettingEx(int result, int echatOpen, int echatCharge, int echatExpire, int echatDuration) {
        // Only relays the result; the other parameters are not stored.
        MessageProxy.sendMessage(40030014, result);
    }

    @Override
    public void onQueryUserChatSetting(int result, int userId, int callOpenState, int callState, int inRoomId, int isGaming) {
        if (result == 0) {
            // All four values go into the cached card, but only chat-open state, call state and
            // the two callee counts are written to the row; game state and room id stay in memory.
            UserCard card = UserCardManager.requestCard(userId, null);
            card.setChatOpenState(callOpenState);
            card.setCallState(callState);
            card.setGameState(isGaming);
            card.setInRoomId(inRoomId);
            final UserCard finalCard = new UserCard(card);
            ContentValues values = new ContentValues();
            values.put("chat_open_state", finalCard.getChatOpenState());
            values.put("call_state", finalCard.getCallState());
            values.put("callee_count", finalCard.getCalleeCount());
            values.put("callee_answer_count", finalCard.getCalleeAnswerCount());
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(finalCard.getUserId(), values);
            MessageProxy.sendMessage(40030004, result, userId);
        } else {
            MessageProxy.sendMessage(40030004, result, userId);
        }
    }

    @Override
    public void onQueryMatchingDegree(int result, int peerId, int matchingDegree) {
        // Failures post nothing, and the message carries peerId and degree, not the result.
        if (result == 0) MessageProxy.sendMessage(40030054, peerId, matchingDegree);
    }

    @Override
    public void onQueryAccountInfo(int result, int userId, String bindPhone, int accountType) {
        Master master = MasterManager.getMaster();
        // Runs for any result; only a reply about the master updates the bind phone, others are
        // dropped.
        if (master.getUserId() == userId) {
            master.setBindPhone(bindPhone);
            MessageProxy.sendMessage(40030016, userId, bindPhone);
        }

    }

    @Override
    public void onOperationFocus(int result, int friendId, int operateType) {
        if (result == 0) {
            // operateType 1 gets the follow-success text; any other type gets the cancel text.
            AppUtils.showToast(operateType == 0x01 ? R.string.my_focus_success_tips : R.string.my_focus_cancel_success_tips);
            // Type 0 removes the friend; any nonzero type re-syncs the focus category, and type 1
            // also adds the id to FriendManager's id set.
            if (operateType == 0x0) {
                FriendManager.removeFriend(friendId);
            } else {
                FriendManager.getFocusCategory().sync();
            }

            if (operateType == 0x1) FriendManager.getIdSet().add(friendId);
            MessageProxy.sendMessage(40030035, friendId, operateType);
        } else if (result == 1020043) AppUtils.showToast(R.string.my_focus_count_max_tips);
        else if (result != 1020044)
            AppUtils.showToast(operateType == 0x01 ? R.string.my_focus_fail_tips : R.string.my_focus_cancel_fail_tips);
    }

    @Override
    public void onOperationFollower(int result, int optType, int userId) {
        if (result == 0) {
            // optType is ignored; every success removes the user from the fans list.
            FriendManager.removeFan(userId);
            MessageProxy.sendMessage(40030053);
        }
    }

    @Override
    public void onOperationFocusRemind(int result, int userId, int remind) {
        if (result == 0) {
            AppUtils.showToast(remind == 1 ? R.string.my_focus_remind_open_tips : R.string.my_focus_remind_close_tips);
            MessageProxy.sendMessage(40030037, userId, remind);
        }
    }

    @Override
    public void onGetFocusList(int result, int totalNum, int totalPage, int currPage, List<FriendPeerInfo> friends) {
        if (result == 0) {
            // When the stored total is 0 the list is cleared before appending; since a non-empty
            // page sets the total, later pages append to the earlier ones.
            if (FriendManager.getFocusCategory().getTotal() == 0) FriendManager.getFocusCategory().getFriends().clear();

            if (!friends.isEmpty()) FriendManager.getFocusCategory().setTotal(totalNum);
            FriendManager.getFocusCategory().setPending(totalPage);
            FriendManager.getFocusCategory().setLoaded(currPage);
            FriendManager.getFocusCategory().getFriends().addAll(friends);
            // Passing through a LinkedHashSet drops entries equal under FriendPeerInfo's equality
            // while keeping first-seen order, e.g. pages [a,b] then [b,c] give [a,b,c].
            LinkedHashSet<FriendPeerInfo> set = new LinkedHashSet<>(FriendManager.getFocusCategory().getFriends());
            FriendManager.getFocusCategory().getFriends().clear();
            FriendManager.getFocusCategory().getFriends().addAll(set);
            MessageProxy.sendMessage(40030036, currPage, totalNum, friends);
            if (!friends.isEmpty()) FriendManager.getFocusCategory().sync();
        }
    }

    @Override
    public void onGetFollowerList(int result, int masterId, int count, int totalPage, int currPage, List<FriendPeerInfo> fans) {
        if (result == 0) {

            // Only the master's fans are stored; replies for other users still post page and
            // count.
            if (masterId == MasterManager.getMasterId()) {
                if (FriendManager.getFansCategory().getTotal() == 0) {
                    FriendManager.getFansCategory().getFriends().clear();
                }

                if (!fans.isEmpty()) FriendManager.getFansCategory().setTotal(count);
                FriendManager.getFansCategory().setPending(totalPage);
                FriendManager.getFansCategory().setLoaded(currPage);
                FriendManager.getFansCategory().getFriends().addAll(fans);
                LinkedHashSet<FriendPeerInfo> set = new LinkedHashSet<>(FriendManager.getFansCategory().getFriends());
                FriendManager.getFansCategory().getFriends().clear();
                FriendManager.getFansCategory().getFriends().addAll(set);
            }

            MessageProxy.sendMessage(40030038, currPage, count);
        }
    }

    @Override
    public void onQueryFocusInfo(int result, FavoriteInfo info) {
        if (result == 0) {
            MessageProxy.sendMessage(40030034, result, info);
        }
    }

    @Override
    public void onQueryUserHonorInfo(int result, UserHonor userHonor) {
        // The "<userId>_queryRoomGrade" transaction ends for every result, so waiters are released
        // even on failure; the cache changes only on success.
        String transactionKey = String.format("%s_queryRoomGrade", userHonor.getUserId());
        TransactionManager.endTransaction(transactionKey, userHonor);

        if (result == 0) UserHonorCache.updateHonorCache(userHonor);
    }

    @Override
    public void onQueryUserLabel(int result, int userId, String sign) {
        if (result == 0) {
            // Only label_sign is written to the row, and the message below goes out for every
            // result.
            final UserCard card = UserCardManager.requestCard(userId, null);
            card.setLabelSign(sign);
            final UserCard finalCard = new UserCard(card);
            ContentValues values = new ContentValues();
            values.put("label_sign", finalCard.getLabelSign());
            DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).updateUserCard(finalCard.getUserId(), values);
        }
        MessageProxy.sendMessage(40030050, result, userId);
    }

    @Override
    public void onSetUserLabel(int result, String sign) {
        if (result == 0) {
            // Only the in-memory master card changes; nothing is written to the database here.
            UserCardManager.getMasterCard().setLabelSign(sign);
            MessageProxy.sendMessage(40030052);
        } else if (result == 1010003) {
            // Other failures are silent.
            AppUtils.showToast(R.string.profile_my_custom_label_illegal);
        }
    }

    @Override
    public void onQueryAccompanyApproachID(int result, ProfileMetrics profile) {
        if (result == 0) {
            UserCardManager.cacheProfile(profile);
            MessageProxy.sendMessage(40030040);
        }

        // Posted for every result with the profile, after 40030040 on success.
        MessageProxy.sendMessage(40030042, result, profile);
    }

    @Override
    public void onQueryCardPraiseList(int result, List<PraiseInfo> visited, List<PraiseInfo> praise) {
        if (result == 0) {
            PraiseListCache.setItems(visited, praise);
            MessageProxy.sendMessage(40030056, result);
        }
    }

    @Override
    public void onQueryCardPraiseCnt(int result, PraiseCount counter) {
        if (result == 0) MessageProxy.sendMessage(40030055, result, counter);
    }

    @Override
    public void onCardPraise(int result, PraiseCount counter) {
        if (result == 0) {
            // Adds a PraiseInfo built from the counter's user id and praise time to the cached
            // list.
            PraiseListCache.addPraise(new PraiseInfo(counter.getUserId(), counter.getPraiseTime()));
            MessageProxy.sendMessage(40030057, result, counter);
        }
    }
}
