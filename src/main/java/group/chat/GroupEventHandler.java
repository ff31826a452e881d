/*
 * Handles the results and pushes delivered through GroupEventListener. Each callback checks a
 * status code, treating zero as the success branch in most of them. It then updates local state
 * through GroupInfoManager, GroupManager, GroupMemberCache, GroupChatManager and the FunctionDb
 * tables, and may fire follow-up GroupRequest queries. Most callbacks end by posting the outcome
 * with MessageProxy.sendMessage so listeners can react. Several paths use
 * MasterManager.getMasterId() as a group id, for example when a dismissed group is deleted or
 * applications are refreshed.
 */
package group.chat;

import android.content.ContentValues;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.prefs.UserSettings;
import common.util.BadgeManager;
import common.util.UserCardManager;

import database.FunctionDb;
import database.group.GroupInfoTable;
import database.group.GroupListTable;
import database.group.GroupMessageTable;
import database.group.MemberApplyTable;
import database.group.MessageTable;

import group.model.GroupInfo;
import group.model.GroupMember;
import group.model.GroupRole;
import group.model.GroupSettings;

import java.util.ArrayList;
import java.util.List;

import message.data.GroupUriData;
import message.data.Message2;
import message.data.TeamRankData;
import message.data.VoiceAttachmentData;
import message.list.SessionManager;

/**
 * Holds no fields, so every callback works only through static managers and tables and re-reads
 * shared state on each call.
 */
public class GroupEventHandler implements GroupEventListener {
    @Override
    public void onCreateGroup(int result, int sessId) {
        // On success the new group's info is requested, its flag set, an invite tip added and its
        // last-cleared message id reset to 0L; the result is posted whether or not creation
        // succeeded.
        if (result == 0) {
            GroupInfoManager.getGroupInfo(sessId, null, true);
            GroupInfoManager.setGroupInfoFlag(true, sessId);
            GroupChatManager.addInviteTip(sessId);
            DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).setLastClearSmsId(sessId, 0L);
        }
        MessageProxy.sendMessage(40130023, result, sessId);
    }

    @Override
    public void onSetGroupInfo(int result, int avatarToken, int categoryId, int pending, String name, String introduce, int locked, String remark, int groupId) {
        if (result == 0) {
            // Builds a new GroupInfo from the one getGroupInfoOrDefault returns, sets the edited
            // fields and saves it; pending and locked arrive as ints where only 1 maps to true, so
            // 0 or 2 both give false.
            GroupInfo info = new GroupInfo(GroupInfoManager.getGroupInfoOrDefault(groupId));
            info.setAvatarToken(avatarToken);
            info.setCategoryId(categoryId);
            info.setName(name);
            info.setIntroduce(introduce);
            info.setPending(pending == 1);
            info.setLocked(locked == 1);
            info.setRemark(remark);
            GroupInfoManager.saveGroupInfo(info);
        }

        MessageProxy.sendMessage(40130047, result);
    }

    @Override
    public void onSendMsgStateChanged(int result, int sessId, boolean lock) {
        // Only on success is the lock flag stored and 40130062 posted; a failed change posts
        // nothing, unlike most callbacks here.
        if (result == 0) {
            GroupInfo info = new GroupInfo(GroupInfoManager.getGroupInfoOrDefault(sessId));
            info.setLocked(lock);
            GroupInfoManager.saveGroupInfo(info);
            MessageProxy.sendMessage(40130062);
        }
    }

    @Override
    public void onDismissGroup(int result) {
        // The callback carries only a result code, so all cleanup is keyed by the master id: the
        // group, the official session item, the member table and member ids are cleared, info is
        // re-requested, the member-apply tip is turned off and the group-info flag is cleared.
        if (result == 0) {
            GroupManager.deleteGroup(MasterManager.getMasterId());

            SessionManager.clearOfficialItem();

            GroupManager.clearMemberTable();
            GroupManager.clearMemberIds(MasterManager.getMasterId());

            GroupInfoManager.getGroupInfo(MasterManager.getMasterId(), null, true);
            UserSettings.setMessageTipShowForMemberApply(false);
            GroupInfoManager.setGroupInfoFlag(false, MasterManager.getMasterId());
        }

        MessageProxy.sendMessage(40130024, result);
    }

    @Override
    public void onGroupDismissed(int result, String extparam) {
        // The first parameter is used as the group id for deletion and refresh, not as a status,
        // and no success check is made; both group lists are re-queried afterwards.
        GroupManager.deleteGroup(result);
        GroupInfoManager.getGroupInfo(result, null, true);
        GroupRequest.getGroupList();
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        MessageProxy.sendMessage(40130031, result, extparam);
    }

    @Override
    public void onDealInviteJoinGroup(final int result, final int masterId) {
        // The toast is delayed 500 ms and run on the UI thread regardless of outcome;
        // showApplyToast skips it when no activity is current.
        Dispatcher.delayRunOnUiThread(()->showApplyToast(result), 500);

        if (result == 0) {
            // Records the sent application locally: rank holds the current user's id, level holds
            // the masterId argument, apply time is in seconds (currentTimeMillis / 1000), with
            // apply type 2 and state 1.
            GroupRole role = new GroupRole();
            role.setRank(MasterManager.getMasterId());
            role.setApplyType(2);
            role.setApplyTime(System.currentTimeMillis() / 1000L);
            role.setApplyState(1);
            role.setLevel(masterId);
            DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).saveApply(role);

            DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).setLastClearSmsId(masterId, 0L);
        }
        MessageProxy.sendMessage(40130001, result, masterId);
    }

    private static void showApplyToast(int result) {
        if (AppUtils.getCurrentActivity() == null) {
            return;
        }
        // Result 0 picks the success string, 1051005 picks group_toast_appply_group_not_exist, and
        // any other code the generic failure string.
        AppUtils.showToast(result == 0 ? R.string.group_toast_send_apply_success :
                ( result == 1051005) ? R.string.group_toast_appply_group_not_exist : R.string.group_toast_send_apply_failed);
    }

    @Override
    public void onJoinGroup(int sessId, int result) {
        // sessId acts as the status here and result as the group id: only when sessId is 0 is
        // result added to the joined ids.
        if (sessId == 0) {
            GroupManager.addGroupId(result);
        }

        MessageTable messageTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        // Every stored type-9 message whose GroupUriData has this group id gets uri value 1 and is
        // saved again, whether or not the join succeeded; messages without that data are skipped.
        List<Message2> groupVideos = messageTable.loadSmsType9Messages();
        for (Message2 message2 : groupVideos) {
            GroupUriData uriData = message2.getDataOf(GroupUriData.class);
            if(uriData != null && uriData.getGroupId() == result) {
                uriData.setUriValue(1);
                messageTable.saveMessage(message2);
            }
        }
        MessageProxy.sendMessage(40130053, sessId, result);
    }

    @Override
    public void onDealGroupApply(int result, int applyId, int masterId, String extparam) {
        // Code 1051004 is handled like success, so in both cases the applicant's row is set to
        // apply_state 1 and the member list and info for the master id are refreshed.
        if (result == 0 || result == 1051004) {
            ContentValues values = new ContentValues();
            values.put("apply_state", 1);
            DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).updateByApplyUserId(applyId, values);

            GroupMemberCache.ensureMemberList(MasterManager.getMasterId());
            GroupMemberCache.requestMembers(MasterManager.getMasterId(), 1, true);
            GroupInfoManager.getGroupInfo(MasterManager.getMasterId(), null, true);
        }

        MessageProxy.sendMessage(40130002, result, applyId);
    }

    @Override
    public void onGetGroupApplyCacheList(int result, List<GroupRole> applyList) {
        if (result == 0) {
            // Each application is first handed to SessionManager and then saved; on failure
            // nothing is stored but the result is still posted.
            for (GroupRole role : applyList) {
                SessionManager.onGroupEvent(role);
                DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).saveApply(role);
            }
        }
        MessageProxy.sendMessage(40130003, result);
    }

    @Override
    public void onGroupApplyID(int result, List<GroupRole> applyList) {
        for (GroupRole role : applyList) {

            // Entries with rank 0 are neither announced nor saved; unlike the cache-list callback,
            // this loop runs without checking result.
            if(role.getRank() == 0) {
                continue;
            }

            SessionManager.onGroupEvent(role);
            DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).saveApply(role);
        }
        MessageProxy.sendMessage(40130004, result);
    }

    @Override
    public void onGroupMemberChanged(int result, int masterId, int addId, String errcode,
                            int errmsg) {
        // errmsg, not result, picks the branch: 0 removes addId from group masterId, and any other
        // value adds addId to that group's cached members.
        if (errmsg == 0) {
            // When the group id equals the current user's id, only the member and its apply record
            // are removed; for any other group the whole group and its cached member list are
            // dropped as well.
            if (masterId == MasterManager.getMasterId()) {
                GroupMemberCache.removeMember(masterId, addId);
                DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).deleteByApplyUserId(addId);
            } else {
                GroupManager.deleteGroup(masterId);
                GroupMemberCache.removeMemberList(masterId);
                GroupMemberCache.removeMember(masterId, addId);
            }
            GroupManager.removeMemberId(masterId, addId);
            MessageProxy.sendMessage(40130007, masterId, addId);
        }else{
            GroupMemberCache.addMember(masterId, new GroupMember(addId));
            MessageProxy.sendMessage(40130006, masterId, addId);
        }

        // Both branches end by re-querying both group lists and this group's info.
        GroupRequest.getGroupList();
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        GroupInfoManager.getGroupInfo(masterId, null, true);
    }

    @Override
    public void onGetGroupInfo(int result, GroupInfo info) {
        // On failure the pending info callbacks for the group are removed instead of notified;
        // info is read in both branches and in the post, so it must not be null.
        if (result == 0) {
            GroupInfoManager.saveGroupInfo(info);
            GroupInfoManager.notifyGroupInfoCallbacks(info.getGroupId());
        } else {
            GroupInfoManager.removeInfoCallbacks(info.getGroupId());
        }
        MessageProxy.sendMessage(40130018, result, info.getGroupId());
    }

    @Override
    public void onGetGroupList(int result, int sessId, int maxFlag, long minSms, int am, int enable,
                                  List<GroupSettings> listGroupRooms) {
        if (result == 0) {
            // sessId is stored as the count for the master id and seeds sessionCount; each room
            // adds its version to its own count and to the total, e.g. sessId 2 with rooms of
            // version 3 and 0 gives 5, which triggers the new-message badge.
            GroupManager.addMemberCount(MasterManager.getMasterId(), sessId);
            DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).saveGroupRooms(listGroupRooms, true);
            int sessionCount = sessId;
            for (GroupSettings room : listGroupRooms) {
                GroupManager.addMemberCount(room.getSessionId(), room.getVersion());
                sessionCount += room.getVersion();
            }
            GroupManager.updateGroupInfo(listGroupRooms, true);
            // An empty room list removes every stored room and group message except those of the
            // master id.
            if (listGroupRooms.size() == 0) {
                DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).removeRoomsExcept(MasterManager.getMasterId());
                DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).deleteMessagesExceptGroup(MasterManager.getMasterId());
            }
            // When more groups are joined locally than the reply lists, the joined set is synced
            // to the list.
            if (GroupManager.getJoinedGroups().size() > listGroupRooms.size()) {
                GroupManager.syncJoinedGroups(listGroupRooms);
            }

            SessionManager.loadSessions();

            if (sessionCount > 0) {
                BadgeManager.onNewMessage();
            }
            // The flags badge is refreshed on every successful list; nothing is posted, and a
            // failed reply does nothing.
            BadgeManager.refreshFlagsBadge();
        }

    }

    @Override
    public void onExitGroup(int result, int masterId) {
        if (result == 0) {
            // On success the group is deleted, its info re-requested and both group lists
            // re-queried; the result is posted either way.
            GroupManager.deleteGroup(masterId);
            GroupInfoManager.getGroupInfo(masterId, null, true);
            GroupRequest.getGroupList();
            GroupRequest.queryUserGroupList(MasterManager.getMasterId());
        }
        MessageProxy.sendMessage(40130008, result, masterId);
    }

    @Override
    public void onKickOutGroupMember(int result, int systemIdiom, int masterId) {
        // systemIdiom is used as the removed user's id: it leaves the member cache, apply records
        // and member ids of group masterId, and it is the value posted with the result.
        if (result == 0) {
            GroupMemberCache.removeMember(masterId, systemIdiom);
            DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).deleteByApplyUserId(systemIdiom);
            GroupInfoManager.getGroupInfo(masterId, null, true);
            GroupManager.removeMemberId(masterId, systemIdiom);
        }
        MessageProxy.sendMessage(40130009, result, systemIdiom);
    }

    @Override
    public void onSendGroupSms(int result, int sequence, int sessId, long smsId, int sendDT) {
        GroupChatManager.logGroupChat("++++++++++onSendGroupSms, result:" + result + ", groupId:" + sequence + ", smsId:" + smsId
                + ", seqId:" + sessId + ", sendDT:" + sendDT);
        // The log labels sequence as groupId and sessId as seqId; the arguments reach
        // updateSentMessage in their declared order.
        GroupChatManager.updateSentMessage(result, sequence, sessId, smsId, sendDT);
    }

    @Override
    public void onRecvGroupSms(int result, List<TeamRankData> rankInfoList) {
        // Delegates entirely; result is passed on without being checked.
        GroupChatManager.receiveGroupMessages(result, rankInfoList);
    }

    @Override
    public void onGetGroupHistorySms(int result, int userId, boolean isFinish,
                                     List<TeamRankData> vargroupsmslist) {
        GroupChatManager.logGroupChat("++++++++++onGetGroupHistorySms, result:" + result + ", groupId:" + userId + ", isFinish:" + isFinish + ", list.size:" + vargroupsmslist.size());
        // pos stays 0 unless loading succeeds, and it is posted with userId as the group id and
        // the result.
        int pos = 0;
        if (result == 0) {
            pos = GroupChatManager.loadGroupHistory(userId, isFinish, vargroupsmslist);
        }
        AppLogger.e("onGetGroupHistorySms result = " + result + " pos = " + pos + " groupId = " + userId);
        MessageProxy.sendMessage(40130015, userId, result, pos);
    }

    @Override
    public void onGroupPreloadSms(int result, List<TeamRankData> grouplist) {
        GroupChatManager.saveGroupMessageList(result, grouplist);
        MessageProxy.sendMessage(40130017, result);

        // Sessions are reloaded after saving and posting, whatever the result.
        SessionManager.loadSessions();
    }

    @Override
    public void onGetGroupSmsCache(int versionSize, int groupId, List<TeamRankData> grouplist) {
        GroupChatManager.logGroupChat("++++++++++onGetGroupSmsCache, groupId:" + groupId + ", list.size:" + grouplist.size());
        // Voice messages are collected first and removed afterwards, because removing inside the
        // for-each loop would throw ConcurrentModificationException; this changes the caller's
        // list.
        List<TeamRankData> voice = new ArrayList<>();
        for (TeamRankData data : grouplist) {
            if (data.getDataOf(VoiceAttachmentData.class) != null) {
                voice.add(data);
            }
        }
        grouplist.removeAll(voice);
        // versionSize acts as the status: only 0 saves the remaining messages, but the post always
        // happens.
        if (versionSize == 0) {
            GroupChatManager.saveGroupMessages(groupId, grouplist);
        }
        MessageProxy.sendMessage(40130028, groupId, versionSize);
    }

    @Override
    public void onSetGroupMemberName(int versionSize, int groupId, int extra, String groupName) {
        if (versionSize == 0) {
            // Sets the field through setGroupInfoField and writes the resulting info directly to
            // GroupInfoTable rather than through saveGroupInfo.
            GroupInfoManager.setGroupInfoField(groupId, groupName);
            DatabaseManager.getDataTable(FunctionDb.class, GroupInfoTable.class)
                    .saveGroupInfo(GroupInfoManager.getGroupInfoOrDefault(groupId));
        }
        MessageProxy.sendMessage(40130025, versionSize, groupId, groupName);
    }

    @Override
    public void onGroupIndisturbSet(int versionSize, int groupId, int off) {
        if (versionSize == 0) {
            GroupInfo info = new GroupInfo(GroupInfoManager.getGroupInfoOrDefault(groupId));
            // off is stored as given, with no mapping to a boolean.
            info.setDisturbSet(off);
            GroupInfoManager.saveGroupInfo(info);
        }
        MessageProxy.sendMessage(40130026, versionSize, groupId, off);
    }

    @Override
    public void onGetGroupMemberName(int m_nResult, int m_nSessId, String strAutograph) {
        if (m_nResult == 0) {
            // Same write path as onSetGroupMemberName, keyed on m_nResult and m_nSessId.
            GroupInfoManager.setGroupInfoField(m_nSessId, strAutograph);
            DatabaseManager.getDataTable(FunctionDb.class, GroupInfoTable.class)
                    .saveGroupInfo(GroupInfoManager.getGroupInfoOrDefault(m_nSessId));
        }
        MessageProxy.sendMessage(40130027, m_nResult, m_nSessId, strAutograph);
    }

    @Override
    public void onQueryUserGroupList(int result, int groupId, List<GroupInfo> listGroupMember) {
        // Joined group ids are replaced only when the queried user is the current user; two
        // message ids carry the same payload, so listeners of either receive it.
        if (groupId == MasterManager.getMasterId()) {
            GroupManager.setGroupIds(listGroupMember);
        }
        MessageProxy.sendMessage(40130049, result, groupId, listGroupMember);
        MessageProxy.sendMessage(40130048, result, groupId, listGroupMember);
    }

    @Override
    public void onGetGroupMemberDistribute(int result, GroupInfo info) {
        if (result == 0) {
            // On success only the max and min levels are copied onto the object
            // getGroupInfoOrDefault returns, and that object is posted instead; on failure the
            // reply itself is posted.
            GroupInfo temp = GroupInfoManager.getGroupInfoOrDefault(info.getGroupId());
            temp.setMaxLevel(info.getMaxLevel());
            temp.setMinLevel(info.getMinLevel());
            info = temp;
        }
        MessageProxy.sendMessage(40130054, result, info);
    }

    @Override
    public void onInviteJoinGroup(int nResult, int nGroupId, int nSystemIdiom) {
        // Toasts only for 0 or 1020054; the transaction keyed "inviteJoinGroup" plus the group id,
        // e.g. inviteJoinGroup42, is ended with the result in every case.
        if(nResult == 0){
            AppUtils.showToast(R.string.friends_invite_success);
        }else if(nResult == 1020054){
            AppUtils.showToast(R.string.group_invite_setting_toast);
        }

        TransactionManager.endTransaction("inviteJoinGroup"+nGroupId, nResult);
    }

    @Override
    public void onSetGroupManager(int result, int groupId, int allow) {
        if (result == 0) {
            // Info is refreshed for the current user's id from UserCardManager rather than
            // groupId; allow 0 selects the cancel strings and any other value the set strings, and
            // 1020063 has its own failure toast only when allow is nonzero.
            GroupInfoManager.getGroupInfo(UserCardManager.getMasterCard().getUserId(), null, true);
            MessageProxy.sendMessage(40130063, result, groupId, allow);
            if (allow == 0){
                AppUtils.showToast(R.string.group_content_cancel_manager_success);
            } else {
                AppUtils.showToast(R.string.chat_room_background_setting_success);
            }
        } else {
            if (allow == 0){
                AppUtils.showToast(R.string.group_content_cancel_manager_failed);
            } else {
                if (result == 1020063){
                    AppUtils.showToast(R.string.group_content_set_manager_enough);
                } else {
                    AppUtils.showToast(R.string.chat_room_background_setting_faild);
                }
            }
        }
    }

    @Override
    public void onGroupManagerChanged(int result, int opt, int managerId, int allow) {
        if (result == 0) {
            // opt is used as the group id; the manager tip and clear-id reset happen only when the
            // changed manager is the current user, while 40130063 is posted on every success with
            // managerId where onSetGroupManager posts groupId.
            GroupInfoManager.getGroupInfo(opt, null, true);
            if (UserCardManager.getMasterCard().getUserId() == managerId) {
                GroupChatManager.addManagerTip(opt, allow);
                DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).setLastClearSmsId(opt, 0L);
            }
            MessageProxy.sendMessage(40130063, result, managerId, allow);
        }
    }
}
