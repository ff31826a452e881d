/*
 * Turns group operations into named requests by filling a HashMap and passing it to
 * AppBootstrap.requestWithParams. Those operations are create, edit settings, invite, join, apply
 * handling, membership, group messaging, history and manager changes. Several methods add data the
 * caller does not pass: the master's id and name from MasterManager, and invitee names looked up
 * through UserCardManager. Settings, remarks and message content are encoded as JSON strings under
 * a single parameter, and all three settings methods reuse the setGroupInfo request with different
 * keys inside _groupSetting. No state is kept between calls, so the methods can be called in any
 * order.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import booter.AppBootstrap;
import common.util.UserCardManager;
import message.data.AltData;
import message.data.EmojiData;
import message.data.LongTextAttachmentData;
import message.data.PictureAttachmentData;
import message.data.ShareLinkData;
import message.data.ShareMomentData;
import message.data.TagData;
import message.data.TextData;
import message.data.TextData2;
import message.data.TeamRankData;
import message.data.VoiceAttachmentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder; each public method makes exactly one requestWithParams call per invocation.
 */
public class GroupRequest {

    /**
     * 创建群组
     *
     * @param groupName   群名字
     * @param groupIntro  群介绍
     * @param area        地区
     * @param gender      性别
     * @param groupTag    群标签
     * @param groupPortID 群头像ID
     */
    public static void createGroup(String groupName, String groupIntro, String area,
                                   int gender, int groupTag, int groupPortID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupName", groupName);
        params.put("_groupIntro", groupIntro);
        params.put("_area", area);
        params.put("_gender", gender);
        params.put("_groupTag", groupTag);
        // The groupPortID argument is sent under the key _groupAvatar.
        params.put("_groupAvatar", groupPortID);
        AppBootstrap.requestWithParams("createGroup", params);
    }

    /**
     * 设置群信息
     *
     * @param groupID     群ID
     * @param groupAvatar 群头像
     * @param groupTag    群标签
     * @param groupName   群名字
     * @param groupIntro  群介绍
     * @param souPons     群主权限
     */
    public static void setGroupInfo(int groupID, int groupAvatar, int groupTag, String groupName,
                                    String groupIntro, String souPons) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        // All five settings values go into one JSON object under the short keys ga, gt, gn, gi and
        // gpm, and that object is sent as a string in _groupSetting.
        JSONObject groupSettingJson = new JSONObject();
        try {
            groupSettingJson.put("ga", groupAvatar);
            groupSettingJson.put("gt", groupTag);
            groupSettingJson.put("gn", groupName);
            groupSettingJson.put("gi", groupIntro);
            groupSettingJson.put("gpm", souPons);
        } catch (JSONException e) {
            // A failed put prints the trace, and the partly filled settings object is still sent.
            e.printStackTrace();
        }
        params.put("_groupSetting", groupSettingJson.toString());
        //JSON传递相关信息
        AppBootstrap.requestWithParams("setGroupInfo", params);
    }

    /**
     * 设置群打赏总榜是否开启
     */
    public static void setGroupGiftInfoEnabled(int groupID, boolean isGiftComponentOn) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        JSONObject groupSettingJson = new JSONObject();
        try {
            // Maps the flag to an integer: true gives {"gic":1} and false gives {"gic":0}. Only
            // this key is placed in _groupSetting before the setGroupInfo request is made.
            groupSettingJson.put("gic", isGiftComponentOn ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("_groupSetting", groupSettingJson.toString());
        //JSON传递相关信息
        AppBootstrap.requestWithParams("setGroupInfo", params);
    }

    /**
     * 设置群短信是否开启
     *
     * @param groupID  群ID
     * @param isSmsOn 群短信是否开启
     */
    public static void setGroupSmsEnabled(int groupID, boolean isSmsOn) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        JSONObject groupSettingJson = new JSONObject();
        try {
            // Same pattern as the gift switch, but under gsms: true sends {"gsms":1} and false
            // sends {"gsms":0}.
            groupSettingJson.put("gsms", isSmsOn?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("_groupSetting", groupSettingJson.toString());
        //JSON传递相关信息
        AppBootstrap.requestWithParams("setGroupInfo", params);
    }


    /**
     * 查询用户群列表
     */
    public static void queryUserGroupList(int beQueryID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", beQueryID);
        AppBootstrap.requestWithParams("queryUserGroupList", params);
    }

    /**
     * 邀请加群
     *
     * @param list      邀请人列表
     * @param groupID   群ID
     * @param groupName 群名字
     */
    public static void inviteJoinGroup(int[] list, int groupID, String groupName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        params.put("_groupName", groupName);
        // The inviter's name comes from MasterManager, not from the caller.
        params.put("_userName", MasterManager.getMasterName());
        JSONArray jarray = new JSONArray();
        // Builds one JSON object per invitee id, in array order, and looks up each name through
        // UserCardManager. An empty array yields an empty _inviteList, and duplicate ids produce
        // duplicate entries.
        for (int i = 0; i < list.length; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", list[i]);
                json.put("user_name", UserCardManager.getUserName(list[i]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarray.put(json);
        }
        // The JSONArray itself is stored, not its string form as with _groupSetting, _remark and
        // _exInfo.
        params.put("_inviteList", jarray);
        AppBootstrap.requestWithParams("inviteJoinGroup", params);
    }

    /**
     * 处理拉群邀请
     *
     * @param groupID  群ID
     * @param gender   性别
     * @param userName 用户名称
     */
    public static void dealInviteJoinGroup(int groupID, int gender, String userName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        params.put("_gender", gender);
        params.put("_userName", userName);
        AppBootstrap.requestWithParams("dealInviteJoinGroup", params);
    }

    /**
     * 解散群
     */
    public static void dismissGroup(int groupID) {
        AppBootstrap.requestWithParams("dismissGroup", (Map<String, Object>) null);
    }

    /**
     * Requests a group's information by id, with _groupID as the only parameter.
     */
    public static void getGroupInfo(int groupID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        AppBootstrap.requestWithParams("getGroupInfo", params);
    }

    /**
     * 加入群请求
     *
     * @param groupID 群ID
     */
    public static void joinGroup(int groupID, String p, String f) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        // The two remark values are combined into one JSON object with keys p and f and sent as a
        // string in _remark.
        Map<String, String> remarkMap = new HashMap<>();
        remarkMap.put("p", p);
        remarkMap.put("f", f);
        params.put("_remark", new JSONObject(remarkMap).toString());
        AppBootstrap.requestWithParams("joinGroup", params);
    }

    /**
     * 处理申请
     *
     * @param applyUserID   申请人ID
     * @param dealResult    处理结果
     * @param applyUserName 申请人名称
     */
    public static void dealGroupApply(int applyUserID, int dealResult, String applyUserName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_applyUserID", applyUserID);
        params.put("_dealResult", dealResult);
        params.put("_applyUserName", applyUserName);
        AppBootstrap.requestWithParams("dealGroupApply", params);
    }

    /**
     * 查询群申请
     */
    public static void getGroupApplyCacheList() {
        AppBootstrap.requestWithParams("getGroupApplyCacheList", (Map<String, Object>) null);
    }

    /**
     * 查询用户群
     */
    public static void getGroupList() {
        AppBootstrap.requestWithParams("getGroupList", (Map<String, Object>) null);
    }

    /***
     * 退群
     * @param groupID 群ID
     */
    public static void exitGroup(int groupID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        AppBootstrap.requestWithParams("exitGroup", params);
    }

    /**
     * 移除群成员
     *
     * @param groupID  群ID
     * @param memberID 群成员
     */
    public static void kickOutGroupMember(int groupID, int memberID, String groupName) {
        Map<String, Object> params = new HashMap<>();
        // The operator's own id and name are added from MasterManager alongside the target member
        // and group.
        params.put("_userID", MasterManager.getMasterId());
        params.put("_userName", MasterManager.getMasterName());
        params.put("_groupID", groupID);
        params.put("_memberID", memberID);
        params.put("_groupName", groupName);
        AppBootstrap.requestWithParams("kickOutGroupMember", params);
    }

    /**
     * 发群短信
     *
     * @param tul 消息
     */
    public static void sendGroupSms(TeamRankData tul) {
        Map<String, Object> params = new HashMap<>();
        // The value sent as _groupID is read from getScore of the TeamRankData argument, and
        // _seqID from its getSeqId, so both must be set on the object before sending.
        params.put("_groupID", tul.getScore());
        params.put("_seqID", tul.getSeqId());
        JSONObject exInfoJson = new JSONObject();
        try {
            // Each data type attached to the message adds its fields to one JSON object when
            // present. The blocks run in a fixed order and share keys, so a later block overwrites
            // an earlier one. For example, a message with TextData "hi" and a
            // LongTextAttachmentData text X ends with c set to X. Likewise, picture data placed
            // after voice data replaces f and p, and TextData2's ar is replaced by nothing but its
            // at can be replaced by the mention block.
            exInfoJson.put("mt", tul.getMediaType());
            //标签处理
            TagData tagData = tul.getDataOf(TagData.class);
            if (tagData != null) {
                exInfoJson.put("tag", tagData.getTagId());
            }
            TextData textData = tul.getDataOf(TextData.class);
            if (textData != null) {
                exInfoJson.put("c", textData.getText());
            }
            LongTextAttachmentData longTextAttachmentData = tul.getDataOf(LongTextAttachmentData.class);
            if (longTextAttachmentData != null) {
                exInfoJson.put("c", longTextAttachmentData.getText());
                exInfoJson.put("f", longTextAttachmentData.getFileName());
                exInfoJson.put("p", longTextAttachmentData.getWebPath());
            }
            VoiceAttachmentData voiceData = tul.getDataOf(VoiceAttachmentData.class);
            if (voiceData != null) {
                exInfoJson.put("f", voiceData.getFileName());
                exInfoJson.put("p", voiceData.getWebPath());
                exInfoJson.put("t", voiceData.getDuration());
            }
            PictureAttachmentData pictureData = tul.getDataOf(PictureAttachmentData.class);
            if (pictureData != null) {
                exInfoJson.put("f", pictureData.getFileName());
                exInfoJson.put("p", pictureData.getWebPath());
                exInfoJson.put("ar", pictureData.getPictureType());
            }
            TextData2 textData2 = tul.getDataOf(TextData2.class);
            if (textData2 != null) {
                exInfoJson.put("id", textData2.getText());
                exInfoJson.put("at", textData2.getTextColor());
                exInfoJson.put("ar", textData2.getTextStyle());
            }
            EmojiData emojiData = tul.getDataOf(EmojiData.class);
            if (emojiData != null) {
                exInfoJson.put("p", emojiData.getEmojiId());
                exInfoJson.put("f", emojiData.getEmojiCount());
                exInfoJson.put("s_msg_ej", emojiData.getEmojiId());
            }
            AltData atData = tul.getDataOf(AltData.class);
            // Mentions are written only when the list is non-empty. The first item goes flat under
            // at, atn and alttype, and the rest form the ats array. With three items, at and atn
            // come from item 0 and ats holds items 1 and 2; with one item, ats is left out.
            if (atData != null && !atData.getItems().isEmpty()) {
                List<AltData.AltItem> items = atData.getItems();
                exInfoJson.put("at", items.get(0).attachId);
                exInfoJson.put("atn", items.get(0).name);
                JSONArray ats = new JSONArray();
                for (int i = 1; i < items.size(); i++) {
                    AltData.AltItem atItem = items.get(i);
                    JSONObject atJson = new JSONObject();
                    atJson.put("at", atItem.attachId);
                    atJson.put("atn", atItem.name);
                    ats.put(atJson);
                }
                if (ats.length() > 0) {
                    exInfoJson.put("ats", ats);
                }
                exInfoJson.put("alttype", items.get(0).altType);
            }
            ShareLinkData shareLinkData = tul.getDataOf(ShareLinkData.class);
            if (shareLinkData != null) {
                exInfoJson.put("t", shareLinkData.getLinkTitle());
                exInfoJson.put("c", shareLinkData.getLinkDescription());
                exInfoJson.put("u", shareLinkData.getLinkUrl());
            }
            ShareMomentData shareMomentData = tul.getDataOf(ShareMomentData.class);
            if (shareMomentData != null) {
                exInfoJson.put("uid", shareMomentData.getUserId());
                exInfoJson.put("tid", shareMomentData.getMomentTitle());
                exInfoJson.put("i", shareMomentData.getMomentCover());
                exInfoJson.put("t", shareMomentData.getMomentCount());
                exInfoJson.put("c", shareMomentData.getMomentLink());
            }
        } catch (JSONException e) {
            // A failure stops the remaining blocks, and whatever was added before it is still sent
            // as _smsContent.
            e.printStackTrace();
        }
        // Unlike sendMsg in MessageRequest, the whole content, text included, travels as one JSON
        // string in _smsContent.
        params.put("_smsContent", exInfoJson.toString());
        AppBootstrap.requestWithParams("sendGroupSms", params);
    }

    /**
     * 请求群消息
     *
     * @param groupID   群ID
     * @param lastSmsID 上次消息ID
     */
    public static void getGroupHistorySms(int groupID, long lastSmsID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        params.put("_lastSmsID", lastSmsID);
        AppBootstrap.requestWithParams("getGroupHistorySms", params);
    }

    /**
     * 请求群消息缓存
     *
     * @param groupID   群ID
     * @param lastSmsID 上次消息ID
     * @param cacheCnt  请求条数
     */
    public static void getGroupSmsCache(int groupID, long lastSmsID, int cacheCnt) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        params.put("_lastSmsID", lastSmsID);
        params.put("_cacheCnt", cacheCnt);
        // The group id, last message id and requested count are passed through unchecked.
        AppBootstrap.requestWithParams("getGroupSmsCache", params);
    }

    /**
     * 设置群内马甲名称
     *
     * @param groupID    群ID
     * @param memberID   成员ID
     * @param memberName 马甲名称
     */
    public static void setGroupMemberName(int groupID, int memberID, String memberName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        params.put("_memberID", memberID);
        params.put("_memberName", memberName);
        AppBootstrap.requestWithParams("setGroupMemberName", params);
    }

    /**
     * 设置群免打扰
     *
     * @param groupID 群ID
     * @param opType  免打扰设置
     */
    public static void groupIndisturbSet(int groupID, int opType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        params.put("_opType", opType);
        AppBootstrap.requestWithParams("groupIndisturbSet", params);
    }

    /**
     * 获取群成员分布
     *
     * @param groupID 群组ID
     * @param type    消息类型
     * @param bd      生日分布
     */
    public static void getGroupMemberDistribute(int groupID, int type, int bd) {
        Map<String, Object> params = new HashMap<>();
        params.put("_groupID", groupID);
        params.put("_type", type);
        JSONObject exInfoJson = new JSONObject();
        try {
            // bd is sent inside the _exInfo JSON string rather than as its own parameter. This
            // catch takes any Exception, not only JSONException.
            exInfoJson.put("bd", bd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("_exInfo", exInfoJson.toString());
        AppBootstrap.requestWithParams("getGroupMemberDistribute", params);
    }

    /**
     * 设置管理员
     *
     * @param opType    操作类型
     * @param managerID 成员ID
     */
    public static void setGroupManager(int managerID, int opType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_managerID", managerID);
        params.put("_opType", opType);
        AppBootstrap.requestWithParams("setGroupManager", params);
    }
}
