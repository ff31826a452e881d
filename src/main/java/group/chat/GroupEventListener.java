/*
 * Declares the callbacks through which group operation results and pushes reach the app, and
 * GroupEventHandler implements all of them. Most calls lead with an int status, but the handler
 * binds arguments by position and sometimes reads a differently named one as the status or id. For
 * example, onGetGroupList's versionSize arrives as the handler's sessId, so parameter names here
 * need not match how the values are used.
 */
package group.chat;

import java.util.List;

import group.model.GroupInfo;
import group.model.GroupRole;
import group.model.GroupSettings;
import message.data.TeamRankData;

/**
 * 群聊事件监听器
 */

public interface GroupEventListener {

    /** 退出群回调 */
    void onCreateGroup(int nResult, int nSessId);

    /** 获取当前群信息回调 */
    void onSetGroupInfo(int result, int avatarToken, int categoryId, int pending, String name,
                        String introduce, int locked, String remark, int groupId);

    /** 设置群标记回调 */
    void onSendMsgStateChanged(int nResult, int nSession, boolean isLocked);

    /** 清空群数据回调 */
    void onDismissGroup(int nResult);

    /** 验证群验证码回调 */
    void onGroupDismissed(int nResult, String strCode);

    /** 群申请发送回调 */
    void onDealInviteJoinGroup(int result, int masterId);

    /** 群消息更新回调 */
    void onJoinGroup(int result, int groupId);

    /** 群申请处理回调 */
    void onDealGroupApply(int result, int applyId, int masterId, String extparam);

    /** 群申请列表回调 */
    void onGetGroupApplyCacheList(int result, List<GroupRole> list);

    /**
     * The handler skips entries whose rank is 0, saves the rest and posts m_nResult without
     * checking it.
     */
    void onGroupApplyID(int m_nResult, List<GroupRole> list);

    /**
     * The fifth argument, not result, decides in the handler whether userId is removed from or
     * added to group masterId's cached members.
     */
    void onGroupMemberChanged(int result, int masterId, int userId, String m_strSessKey, int errmsg);

    /** 修改群信息完成回调 */
    void onGetGroupInfo(int result, GroupInfo groupInfo);

    /** 获取群列表回调 */
    void onGetGroupList(int result, int versionSize, int am, long sessId, int maxFlag, int stopFlag,
                           List<GroupSettings> listGroupRooms);

    /** 群删除回调 */
    void onExitGroup(int m_nResult, int m_nSessId);

    /** 群踢人回调 */
    void onKickOutGroupMember(int m_Nresult, int m_Nthread, int m_NsessID);

    /** 群内容发送回调 */
    void onSendGroupSms(int result, int seqId, int sequence, long smsId, int sendDT);

    /** 接收群内容回调 */
    void onRecvGroupSms(int m_nsessId, List<TeamRankData> smsList);

    /** 获取群内容完成回调 */
    void onGetGroupHistorySms(int result, int userId, boolean isFinish, List<TeamRankData> smsList);

    /** 同步群内容回调 */
    void onGroupPreloadSms(int result, List<TeamRankData> msgList);

    /** 获取群信息缓存回调 */
    void onGetGroupSmsCache(int result, int groupId, List<TeamRankData> smsList);

    /** 设置群名称回调 */
    void onSetGroupMemberName(int result, int groupId, int extra, String groupName);

    /** 设置群消息屏蔽回调 */
    void onGroupIndisturbSet(int result, int groupId, int off);

    /** 设置群备注回调 */
    void onGetGroupMemberName(int result, int groupId, String groupNotice);

    /** 获取群成员列表回调 */
    void onQueryUserGroupList(int result, int groupId, List<GroupInfo> listGroupMember);

    /** 群成员更新回调 */
    void onGetGroupMemberDistribute(int result, GroupInfo group);

    /** 邀请回调 */
    void onInviteJoinGroup(int nResult, int nGroupId, int nSystemIdiom);

    /**
     * 添加群管理员
     * @param result 返回结果
     * @param groupId 群ID
     * @param isAdd 是否添加群管理员
     * */
    void onSetGroupManager(int result, int groupId, int isAdd);

    /**
     * 群成员更新,系统通知，管理员改变
     * @param result 返回结果
     * @param groupId 群ID
     * @param masterId 管理员ID
     * @param isAdd 是否是增加
     * */
    void onGroupManagerChanged(int result, int groupId, int masterId, int isAdd);

}
