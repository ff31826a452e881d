/*
 * Turns chat-room actions into named commands: each static method fills a fresh HashMap of
 * parameter keys, mostly underscore-prefixed, and hands it with a command string to
 * AppBootstrap.requestWithParams, so the class keeps no state and imposes no call order of its
 * own. Keys are plain strings, so their exact spelling and casing is what links a value to a
 * command, and several commands spell the same idea differently. Lists of users, songs or video
 * streams are wrapped as a JSONArray of one-field JSONObjects, while settings, lock parameters and
 * message bodies are built as a JSONObject and sent as its string form. Only isVoiceStateIdle
 * reads a result back; every other method fires the command and returns nothing, and a few pass
 * null instead of an empty map.
 */
package api.cpp.request;

import android.text.TextUtils;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.JoinRoomParam;
import chatroom.core.model.RoomTagModel;
import chatroom.core.model.lock.SeatLock;
import chatroom.daodao.message.PetDivinationMessage;
import chatroom.music.model.PlayInfo;
import chatroom.video.manager.VideoManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.debug.AppLogger;

import common.util.UserCardManager;
import common.util.UserHonorCache;

import booter.AppBootstrap;

import message.data.AltData;
import message.data.EmojiData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TextData2;
import message.data.VoiceAttachmentData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音聊天室
 */

public class ChatRoomRequest {

    /**
     * 判断底层音频流是否空闲
     */
    public static boolean isVoiceStateIdle() {
        // The command takes no arguments, but an empty map is passed rather than null.
        Map<String, Object> params = new HashMap<>();
        // Before the JNI side is initialized the literal "true" is parsed, so the method reports
        // idle. Afterwards the returned string is parsed by Boolean.valueOf, which yields true
        // only for a case-insensitive "true"; null or any other text, such as "1", yields false.
        Boolean b = Boolean.valueOf(AppBootstrap.isJniInitialized() ? AppBootstrap.requestWithParams("isVoiceStateIdle", params) : "true");
        AppLogger.e("isVoiceStateIdle result = " + b);
        // Unboxing cannot throw here because Boolean.valueOf never returns null.
        return b;
    }

    /**
     * 踢出某人
     *
     * @param userID 用户id
     */
    public static void kickOutUser(int userID) {
        Map<String, Object> params = new HashMap<>();
        // The id goes under "_userId"; other commands in this class use "_userID", "_memberID" or
        // "_peerID", so each key must be kept exactly as written for its own command.
        params.put("_userId", userID);
        AppBootstrap.requestWithParams("kickOut", params);
    }


    /**
     * 踢出麦上的用户,转到听众
     *
     * @param userID 用户id
     */
    public static void kickMemberToListen(int userID) {
        // The id is logged before the request so the kick appears in the room log even if the
        // command has no visible effect.
        ChatRoomManager.logRoom("kickMemberToListen   userId : "+userID);
        Map<String, Object> params = new HashMap<>();
        // Although the parameter is named userID, the command reads it as "_memberID".
        params.put("_memberID", userID);
        AppBootstrap.requestWithParams("kickMemberToListen", params);
    }

    /**
     * 加入聊天室
     * <p>
     * _roomId：房间号
     * _clientVersion：客户端版本号
     * _roomType：房间类型
     * _userName：玩家昵称
     * _password：房间密码，如果不需要密码则传空字符串
     * _isJoinSelfRoom：是否加入自己的房间，true-是，false-否
     * _isSwitchRoom：是否为切换房间，true-是，false-否
     * _joinType：入口类型
     * _phoneType：手机类型
     * _phoneOS：手机操作系统
     * _gender：玩家性别
     * _birthDay：生日
     * _wealth：财富
     * _onlineDur：在线时间
     * _charm：魅力值
     * _reserved：预留字段（0:普通用户，1：房管，2：房主，3：管理员）
     * _mountsID：坐骑id
     * _followUserID：跟随id
     * _followUserName：跟随name
     */
    public static void joinChatRoom(JoinRoomParam param) {
        // Each JoinRoomParam getter is copied into its own key, so any field added to the join
        // request must be added here as well as to JoinRoomParam.
        Map<String, Object> params = new HashMap<>();
        params.put("_roomId", param.getRoomId());
        params.put("_clientVersion", param.getClientVersion());

        params.put("_roomType", param.getRoomType());

        params.put("_userName", param.getUserName());
        // "_chatRoomName" and the "_memberShipState" key below are sent even though the Javadoc
        // key list above does not mention them.
        params.put("_chatRoomName", param.getRoomName());
        params.put("_password", param.getPassword());
        params.put("_isJoinSelfRoom", param.isJoinSelfRoom());
        params.put("_isSwitchRoom", param.isSwitchRoom());
        params.put("_joinType", param.getJoinType());

        params.put("_phoneType", param.getPhoneType());
        params.put("_phoneOS", param.getPhoneOs());
        params.put("_gender", param.getGender());
        params.put("_birthDay", param.getBirthDay());
        params.put("_wealth", param.getWealth());
        params.put("_onlineDur", param.getOnlineDur());
        params.put("_charm", param.getCharm());
        params.put("_reserved", param.getReserved());
        // Membership is taken from the current master's VIP flag, not from JoinRoomParam: 1 for a
        // VIP, 0 otherwise.
        params.put("_memberShipState", MasterManager.getMaster().isVip() ? 1 : 0);
        params.put("_mountsID", param.getMountsId());
        // A follow id of 0 means no one is being followed, so both follow keys are left out
        // entirely rather than sent as 0 and an empty name.
        if (param.getFollowUserId() != 0) {
            params.put("_followUserID", param.getFollowUserId());
            params.put("_followUserName", param.getFollowUserName());
        }
        // The map is complete only after the optional follow keys, so the request has to come
        // last.
        AppBootstrap.requestWithParams("joinChatRoom", params);
    }


    /**
     * 根据麦位和管理角色获取成员列表 **
     */
    public static void getMemberList(int theMemberType, int theOpType) {
        // Both codes are forwarded unchanged; what the member and operation types mean is decided
        // by the receiver of "getMemberList".
        Map<String, Object> params = new HashMap<>();
        params.put("_memberType", theMemberType);
        params.put("_opType", theOpType);
        AppBootstrap.requestWithParams("getMemberList", params);
    }

    /**
     * 上下麦位
     *
     * @param userSeat
     * @param password
     */
    public static void changeSeatState(int userSeat, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userSeat", userSeat);
        // A null password leaves "_password" out of the map; an empty string is still sent as the
        // key with an empty value.
        if (password != null) {
            params.put("_password", password);
        }
        AppBootstrap.requestWithParams("changeSeatState", params);
    }

    /**
     * 退出聊天室
     */
    public static void exitChatRoom() {
        // Exiting takes no arguments; an empty map is sent.
        Map<String, Object> params = new HashMap<>();
        AppBootstrap.requestWithParams("exitChatRoom", params);
    }

    /**
     * 修改用户标签
     *
     * @param chatRoomChangeTips
     */
    public static void changeChatRoomTips(RoomTagModel chatRoomChangeTips) {
        // A null model sends nothing at all, with no error or log, so callers get no sign that the
        // request was skipped.
        if (chatRoomChangeTips != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("_tips", chatRoomChangeTips.getTips());
            params.put("_tagType", chatRoomChangeTips.getTagType());
            params.put("_tagColour", chatRoomChangeTips.getTagColour());
            params.put("_tagName", chatRoomChangeTips.getTagName());
            AppBootstrap.requestWithParams("changeChatRoomTips", params);
        }
    }

    /**
     * 禁言用户
     *
     * @param userId
     * @param opType
     * @param second
     */
    public static void forbidSpeak(int userId, int opType, int second) {
        Map<String, Object> params = new HashMap<>();
        // The target user goes under "_forbidedID", spelled as the command expects.
        params.put("_forbidedID", userId);
        params.put("_opType", opType);
        // The value arrives as the parameter named second and is sent as "_duration"; opType
        // selects the operation and is forwarded unchanged.
        params.put("_duration", second);
        AppBootstrap.requestWithParams("forbidSpeak", params);
    }

    /**
     * Adds or removes a user on the room black list as chosen by opType; both ints are forwarded
     * unchanged under "_userId" and "_opType".
     */
    public static void setBlackList(int userId, int opType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userId", userId);
        params.put("_opType", opType);
        AppBootstrap.requestWithParams("setBlackList", params);
    }


    /**
     * 设置视频音质
     */
    public static void setPccParam(String theEq, String theJoinLevel, int theRecordSourceType, int thePlayStreamType) {
        // The two string settings and two int types are passed as given, with no check on their
        // content.
        Map<String, Object> params = new HashMap<>();
        params.put("_eq", theEq);
        params.put("_joinLevel", theJoinLevel);
        params.put("_recordSourceType", theRecordSourceType);
        params.put("_playStreamType", thePlayStreamType);
        AppBootstrap.requestWithParams("setPccParam", params);
    }

    /**
     * Starts a dice game whose variant is chosen by type, forwarded as "_type".
     */
    public static void playDiceGame(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("_type", type);
        AppBootstrap.requestWithParams("playDiceGame", params);
    }

    //申请解除禁言
    public static void applyCancelForbid() {
        // Requests that a speaking ban be lifted; unApplyCancelForbidSpeak below withdraws that
        // request.
        AppBootstrap.requestWithParams("applyCancelForbid", new HashMap<>());
    }

    //取消解除禁言的申请
    public static void unApplyCancelForbidSpeak() {
        // Neither this nor applyCancelForbid needs arguments, so each sends an empty map.
        AppBootstrap.requestWithParams("unApplyCancelForbidSpeak", new HashMap<>());
    }

    //保存房间设置
    public static void saveChatRoomSetting(int bitRate, String roomName, int definition) {
        Map<String, Object> params = new HashMap<>();
        // The sender's own name is read from MasterManager at call time, not passed in.
        params.put("_userName", MasterManager.getMasterName());
        try {
            // The settings are packed under short keys: "tk" for the bit rate, "rn" for the room
            // name and "rtt" for the definition.
            JSONObject setting = new JSONObject();
            setting.put("tk", bitRate);
            // TextUtils.isEmpty skips both null and "", so an empty name leaves the room name
            // unchanged instead of clearing it; saveChatRoomSettingDetailed differs here.
            if (!TextUtils.isEmpty(roomName)) {
                setting.put("rn", roomName);
            }
            setting.put("rtt", definition);
            // The JSON object is sent as a string, so the receiver must parse "_setting" itself.
            params.put("_setting", setting.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This and saveChatRoomSettingDetailed send the same command name and differ only in the
        // fields inside "_setting".
        AppBootstrap.requestWithParams("saveChatRoomSetting", params);
    }

    //保存房间设置
    public static void saveChatRoomSettingDetailed(int bitRate, String roomName, String roomId, int definition, int serverBitRate) {
        Map<String, Object> params = new HashMap<>();
        // As in the short variant, the user name comes from MasterManager rather than from a
        // parameter.
        params.put("_userName", MasterManager.getMasterName());
        try {
            JSONObject setting = new JSONObject();
            setting.put("tk", bitRate);
            // Only null is skipped here, so an empty name is sent: roomName "" gives "rn":"" in
            // the setting string, unlike saveChatRoomSetting, which omits it.
            if (roomName != null) {
                setting.put("rn", roomName);
            }
            // The room id is optional and sent under "ri" only when non-null.
            if (roomId != null) {
                setting.put("ri", roomId);
            }
            setting.put("rtt", definition);
            // The server-side bit rate goes under "rcs" next to the local bit rate under "tk".
            setting.put("rcs", serverBitRate);
            params.put("_setting", setting.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reuses the "saveChatRoomSetting" command, so both variants reach the same handler.
        AppBootstrap.requestWithParams("saveChatRoomSetting", params);
    }

    //对应用户用户名片信息
    public static void getChatRoomInfo(int beQueryId) {
        Map<String, Object> params = new HashMap<>();
        // The queried user's id goes under "_beQueryedID", a spelling shared with
        // queryChallengeInfo but not with queryUserGiftInfo.
        params.put("_beQueryedID", beQueryId);
        AppBootstrap.requestWithParams("getChatRoomInfo", params);
    }

    //邀请关注上麦
    public static void inviteFriendJoinRoom(long roomId, String roomName, long serverAddr, int serverPort, int[] uids) {
        // The call is logged to the room log, then each invited uid is logged inside the loop.
        ChatRoomManager.logRoom("inviteFriendJoinRoom");
        Map<String, Object> params = new HashMap<>();
        params.put("_roomID", roomId);
        // The roomName argument is sent under "_masterName" and the caller's own name under
        // "_userName".
        params.put("_masterName", roomName);
        params.put("_userName", MasterManager.getMasterName());
        // The server address arrives as a long and is forwarded unchanged together with the port.
        params.put("_pcmsAddress", serverAddr);
        params.put("_pcmsPort", serverPort);
        // Each uid becomes {"user_id": uid} in array order; duplicates are kept, an empty array
        // still sends an invite with an empty list, and a null array throws a
        // NullPointerException.
        JSONArray i = new JSONArray();
        for (int uid : uids) {
            ChatRoomManager.logRoom("uid:" + uid);
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The append sits outside the try, so if the put failed an empty object would still be
            // added to the list.
            i.put(object);
        }
        // The JSONArray itself goes into the map here, not its string form as with "_setting".
        params.put("_inviteList", i);
        AppBootstrap.requestWithParams("inviteFriendJoinRoom", params);

    }

    /**
     * 发送房间邀请
     */
    public static void roomInvite(Set<Integer> userIdSet) {
        // The set gives no duplicates, and its iteration order decides the order of the array.
        Map<String, Object> parems = new HashMap<>();
        JSONArray i = new JSONArray();
        // Each Integer is unboxed to int, so a null element throws a NullPointerException before
        // any request is sent.
        for (int uid : userIdSet) {
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", uid);
                // Unlike inviteFriendJoinRoom, the append is inside the try, so an entry whose put
                // failed is dropped instead of being sent as an empty object.
                i.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        parems.put("_list", i);
        AppBootstrap.requestWithParams("roomInvite", parems);
    }

    /**
     * 获取个人主页房间列表(1-点歌  2-人气房间)
     */
    public static void getMyRoomList(int lastUserId, int listType) {
        // Per the Javadoc listType is 1 for song rooms or 2 for popular rooms; both values are
        // forwarded unchanged.
        Map<String, Object> params = new HashMap<>();
        params.put("_lastUserID", lastUserId);
        params.put("_listType", listType);
        AppBootstrap.requestWithParams("getMyRoomList", params);
    }


    /**
     * 获取点歌和权限数量
     */
    public static void getRoomOnlineInfo(long _roomId) {
        Map<String, Object> params = new HashMap<>();
        // The room id is a long here, while several other commands take an int room id.
        params.put("_roomID", _roomId);
        AppBootstrap.requestWithParams("getRoomOnlineInfo", params);
    }

    /**
     * 房间点赞
     */
    public static void chatroomPraise() {
        // Null is passed instead of a map; the command takes no arguments.
        AppBootstrap.requestWithParams("chatroomPraise", null);
    }

    /**
     * 获取房间点赞列表
     */
    public static void getRoomPraiseList(int lastUserId) {
        Map<String, Object> params = new HashMap<>();
        // Only the last user id is sent; the command itself decides which entries come back.
        params.put("_lastUserID", lastUserId);
        AppBootstrap.requestWithParams("getRoomPraiseList", params);
    }

    /*=========================m端=========================*/

    /**
     * 开启音乐模式
     *
     * @param modeType 模式    1-主持模式  2-点歌模式
     */
    public static void openMusicMode(int modeType) {
        Map<String, Object> params = new HashMap<>();
        // Per the Javadoc, 1 selects host mode and 2 selects song-request mode.
        params.put("_modeType", modeType);
        AppBootstrap.requestWithParams("openMusicMode", params);
    }

    /**
     * 关闭音乐模式
     */
    public static void closeMusicMode() {
        // An empty typed map is sent; closing needs no arguments.
        AppBootstrap.requestWithParams("closeMusicMode", new HashMap<String, Object>());
    }

    /**
     * 添加点歌
     *
     * @param playInfoList 点歌列表[musicId musicName]
     */
    public static void addMusic(List<PlayInfo> playInfoList) {
        // The whole build and send is inside one try, so a JSONException on any song cancels the
        // entire request; nothing partial is sent.
        try {
            Map<String, Object> params = new HashMap<>();
            JSONArray i = new JSONArray();
            // A null list throws a NullPointerException; an empty list sends an empty "_list".
            for (PlayInfo playInfo : playInfoList) {
                JSONObject object = new JSONObject();
                object.put("music_id", playInfo.getMusicId());
                // Titles shorter than 20 characters are sent whole; otherwise the first 19 are
                // kept and "..." added. A 19-character title is unchanged, while a 25-character
                // title becomes 19 characters plus "...", 22 in all; a null title throws.
                if (playInfo.getTitle().length() < 20) {
                    object.put("music_name", playInfo.getTitle());
                } else {
                    object.put("music_name", playInfo.getTitle().substring(0, 19) + "...");
                }
                i.put(object);
            }
            params.put("_list", i);
            AppBootstrap.requestWithParams("addMusic", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除歌曲
     *
     * @param opType  操作类型
     * @param musicId 歌曲id
     */
    public static void delMusic(int opType, long musicId) {
        //删除指定点歌:opType:1
        Map<String, Object> params = new HashMap<>();
        // The list starts empty, so any opType other than 1 or 2 sends an empty array.
        JSONArray i = new JSONArray();
        // opType 1 sends a one-element list holding the given id as {"music_id": id}.
        if (opType == 1) {
            try {
                JSONObject object = new JSONObject();
                object.put("music_id", musicId);
                i.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (opType == 2) {
            // opType 2 means delete all, so the list is set to null and stored as a null value,
            // which HashMap allows.
            i = null;
        }
        params.put("_opType", opType);
        // Depending on opType, "_list" holds a filled array, an empty array or null.
        params.put("_list", i);
        AppBootstrap.requestWithParams("delMusic", params);
    }

    /**
     * 删除多首歌曲--list
     *
     * @param opType
     * @param strdelmusiclist 要删除的歌曲id列表
     */
    public static void delMusic(int opType, List<Long> strdelmusiclist) {
        //删除多首点歌:opType:1
        //删除所有点歌: opType: 2
        Map<String, Object> params = new HashMap<>();
        // Same shape as the single-id overload: 1 sends the listed ids, 2 sends a null list,
        // anything else an empty array.
        JSONArray i = new JSONArray();
        if (opType == 1) {
            try {
                // With opType 1 a null list throws a NullPointerException, while with opType 2 the
                // list is never read and may be null.
                for (Long mid : strdelmusiclist) {
                    JSONObject object = new JSONObject();
                    object.put("music_id", mid);
                    i.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (opType == 2) {
            i = null;
        }
        params.put("_opType", opType);
        params.put("_list", i);
        AppBootstrap.requestWithParams("delMusic", params);
    }

    /**
     * 播放本地音频
     */
    public static void startLocalMusic(String musicId, String path, String musicName, String musicArtist) {
        Map<String, Object> params = new HashMap<>();
        params.put("_musicID", musicId);
        params.put("_musicPath", path);
        params.put("_musicName", musicName);
        params.put("_musicArtist", musicArtist);
        // Duration is always sent as 0; the caller has no way to supply one.
        params.put("_duration", 0);
        AppBootstrap.requestWithParams("startLocalMusic", params);
    }


    /**
     * 获取音乐列表
     *
     * @param roomId
     */
    public static void getMusicList(long roomId) {
        Map<String, Object> _parems = new HashMap<>();
        // The room id is a long and forwarded under "_roomID".
        _parems.put("_roomID", roomId);
        AppBootstrap.requestWithParams("getMusicList", _parems);
    }


    /**
     * 播放共享音乐
     */

    public static void playShareMusic(int roomId) {
        Map<String, Object> _parems = new HashMap<>();
        // The given room id goes under "_shareRoomID", meaning the room whose shared music is
        // played.
        _parems.put("_shareRoomID", roomId);
        AppBootstrap.requestWithParams("playShareMusic", _parems);
    }

    /**
     * 获取共享音乐列表
     */

    public static void getMusicShareList(int roomType, int roomId) {
        Map<String, Object> _parems = new HashMap<>();
        // Room type and id are both ints, forwarded unchanged.
        _parems.put("_roomType", roomType);
        _parems.put("_roomID", roomId);
        AppBootstrap.requestWithParams("getMusicShareList", _parems);
    }


    /**
     * 播放音乐
     *
     * @param musicId
     */
    public static void playMusic(long musicId) {
        Map<String, Object> _parems = new HashMap<>();
        // The song id is a long, matching topMusic and delMusic.
        _parems.put("_musicID", musicId);
        AppBootstrap.requestWithParams("playMusic", _parems);
    }

    /**
     * 保存播放顺序
     *
     * @param order 0顺序  1随机
     */
    public static void saveMusicPlayOrder(int order) {
        Map<String, Object> _parems = new HashMap<>();
        // Per the Javadoc, 0 is sequential and 1 is random; other values are not filtered.
        _parems.put("_order", order);
        AppBootstrap.requestWithParams("saveMusicPlayOrder", _parems);
    }

    /**
     * 设置音乐权限
     *
     * @param power 0公屏暂停 1公屏播放
     */
    public static void setMusicPower(int power) {
        Map<String, Object> _parems = new HashMap<>();
        // Per the Javadoc, 0 pauses and 1 plays on the public screen; the value is forwarded
        // unchanged.
        _parems.put("_power", power);
        AppBootstrap.requestWithParams("setMusicPower", _parems);
    }

    /**
     * 把点歌置顶
     */
    public static void topMusic(long musicId) {
        Map<String, Object> _parems = new HashMap<>();
        // Moves the given song to the top of the request list; only its id is sent.
        _parems.put("_musicID", musicId);
        AppBootstrap.requestWithParams("topMusic", _parems);
    }

    /**
     * 切歌
     */
    public static void nextMusic() {
        // Skipping to the next song takes no arguments.
        AppBootstrap.requestWithParams("nextMusic", new HashMap<>());
    }


    /**
     * 停止播放音频
     */
    public static void stopLocalMusic() {
        // Stopping local playback needs no arguments; an empty map is sent.
        AppBootstrap.requestWithParams("stopLocalMusic", new HashMap<>());
    }

    /**
     * 拖动音频
     *
     * @param position
     */
    public static void seekMusic(int position) {
        Map<String, Object> _parems = new HashMap<>();
        // The position is forwarded unchanged; its unit is decided by the receiver of "seekMusic".
        _parems.put("_position", position);
        AppBootstrap.requestWithParams("seekMusic", _parems);
    }

    /**
     * Sends a voice option code with a slider value; micSlide goes under the generic key "_value".
     */
    public static void setVoiceOpt(int opType, int micSlide) {
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_opType", opType);
        _parems.put("_value", micSlide);
        AppBootstrap.requestWithParams("setVoiceOpt", _parems);
    }

    /**
     * 暂停播放音频
     */
    public static void pauseMusic() {
        // This pauses normal playback, while pauseBackgroundMusic sends a separate command.
        AppBootstrap.requestWithParams("pauseMusic", new HashMap<>());
    }


    /**
     * 暂停背景播放音频
     */
    public static void pauseBackgroundMusic() {
        // Background playback has its own pause and resume commands, separate from pauseMusic and
        // resumeMusic.
        AppBootstrap.requestWithParams("pauseBackgroundMusic", new HashMap<>());
    }

    /**
     * 继续播放音频
     */
    public static void resumeMusic() {
        // Resumes what pauseMusic paused; no arguments are sent.
        AppBootstrap.requestWithParams("resumeMusic", new HashMap<>());
    }

    /**
     * 继续播放背景音频
     */
    public static void resumeBackgroundMusic() {
        // Counterpart of pauseBackgroundMusic.
        AppBootstrap.requestWithParams("resumeBackgroundMusic", new HashMap<>());
    }

    /**
     * Sets the room's entry restriction; reserv_info is stored as given, including null, under
     * "_reservInfo".
     */
    public static void setEnterLimit(int limitType, String reserv_info) {
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_limitType", limitType);
        _parems.put("_reservInfo", reserv_info);
        AppBootstrap.requestWithParams("setEnterLimit", _parems);
    }

    /**
     * 发送叨叨消息
     *
     * @param message2 要发送的消息
     */
    public static void sendDaoDaoSms(Message2 message2) {

        // The message body is built as one JSON object whose keys are shared between data kinds,
        // so the order of the blocks below decides which value wins when a message carries several
        // kinds.
        Map<String, Object> _parems = new HashMap<>();

        // The sequence id travels as its own parameter, outside the JSON body.
        _parems.put("_seqID", message2.getSeqId());

        JSONObject daoDao = new JSONObject();
        try {

            // The message type is always written; every other key depends on which data objects
            // the message holds.
            daoDao.put("mt", message2.getMsgType());
            // Each getDataOf lookup is checked for null, so a missing data kind simply adds no
            // keys.
            TextData textData = message2.getDataOf(TextData.class);
            if (textData != null) {
                daoDao.put("c", textData.getText());
            }
            LongTextAttachmentData longTextData = message2.getDataOf(LongTextAttachmentData.class);
            if (longTextData != null) {
                // Long text reuses "c", so it overwrites any plain text written just above and
                // also adds the file name and web path.
                daoDao.put("c", longTextData.getText());
                daoDao.put("f", longTextData.getFileName());
                daoDao.put("p", longTextData.getWebPath());
            }
            VoiceAttachmentData voiceAttachmentData = message2.getDataOf(VoiceAttachmentData.class);
            if (voiceAttachmentData != null) {
                // Voice data reuses "f" and "p"; with a long-text attachment present as well, the
                // voice values replace it and "t" adds the duration.
                daoDao.put("f", voiceAttachmentData.getFileName());
                daoDao.put("p", voiceAttachmentData.getWebPath());
                daoDao.put("t", voiceAttachmentData.getDuration());
            }
            PictureAttachmentData pictureAttachmentData = message2.getDataOf(PictureAttachmentData.class);

            if (pictureAttachmentData != null) {
                // Pictures reuse "f" and put their picture type under "ar", the same key TextData2
                // uses for text style.
                daoDao.put("f", pictureAttachmentData.getFileName());
                daoDao.put("ar", pictureAttachmentData.getPictureType());
            }

            TextData2 textData2 = message2.getDataOf(TextData2.class);
            if (textData2 != null) {

                // TextData2 text goes under "id", not "c", and its color under "at"; AltData and
                // the pet message below also write "at" and would overwrite the color.
                daoDao.put("id", textData2.getText());
                daoDao.put("at", textData2.getTextColor());
                daoDao.put("ar", textData2.getTextStyle());
            }
            EmojiData emojiData = message2.getDataOf(EmojiData.class);
            if (emojiData != null) {
                // The emoji id is written twice, under "p" and "s_msg_ej", and the count goes
                // under "f".
                daoDao.put("p", emojiData.getEmojiId());
                daoDao.put("f", emojiData.getEmojiCount());
                daoDao.put("s_msg_ej", emojiData.getEmojiId());
            }
            AltData at = message2.getDataOf(AltData.class);
            // An empty mention list adds nothing; a null list from getItems would throw a
            // NullPointerException.
            if (at != null && !at.getItems().isEmpty()) {
                List<AltData.AltItem> items = at.getItems();
                // The first mention is flattened into top-level "at" and "atn", and later ones go
                // into "ats". With three items, "at" and "atn" hold item 0 and "ats" holds items 1
                // and 2.
                daoDao.put("at", items.get(0).attachId);
                daoDao.put("atn", items.get(0).name);
                JSONArray i = new JSONArray();
                for (int u = 1; u < items.size(); u++) {
                    AltData.AltItem item = items.get(u);
                    JSONObject io = new JSONObject();
                    io.put("at", item.attachId);
                    io.put("atn", item.name);
                    i.put(io);
                }
                // With exactly one mention the array stays empty and "ats" is left out.
                if (i.length() > 0) {
                    daoDao.put("ats", i);
                }
                // Only the first item's mention type is sent; the types of later items are
                // dropped.
                daoDao.put("alttype", items.get(0).altType);
            }
            PetDivinationMessage petMessage = message2.getDataOf(PetDivinationMessage.class);
            if (petMessage != null) {
                // The pet message comes last, so its pid in "c" and sid in "at" win over any text
                // or mention written earlier.
                daoDao.put("c", petMessage.getPid());
                daoDao.put("at", petMessage.getSid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body goes as a string under "_smsContent"; the command name below is
        // "sendDaoDaoSMS", spelled differently from this method.
        _parems.put("_smsContent", daoDao.toString());
        AppBootstrap.requestWithParams("sendDaoDaoSMS", _parems);
    }

    /**
     * 设置公频文字发言时间间隔和能量
     *
     * @param time_second
     * @param power
     */
    public static void setTextTime(int time_second, int power) {

        Map<String, Object> _parems = new HashMap<>();
        // The interval and the power value are forwarded unchanged under "_textTime" and
        // "_textPower".
        _parems.put("_textTime", time_second);
        _parems.put("_textPower", power);
        AppBootstrap.requestWithParams("setTextTime", _parems);

    }

    /**
     * 进入或者刷新房间的时候，要去请求排麦列表
     */
    public static void querySpeakOrderList() {
        // Null is passed; the list itself is expected to come back through a separate path.
        AppBootstrap.requestWithParams("querySpeakOrderList", null);
    }

    /**
     * 排麦操作
     * @param roomId 房间id
     * @param memberId 要发言人的id
     * @param opType 排麦操作
     */
    public static void operateSpeakOrder(int roomId , int memberId, int opType) {

        // All three values are logged before sending, which helps match queue actions with later
        // room events.
        AppLogger.d(" operateSpeakOrder roomId=" + roomId+",memberId="+memberId+",opType="+opType);
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_roomID", roomId);
        _parems.put("_memberID", memberId);
        _parems.put("_opType", opType);
        AppBootstrap.requestWithParams("operateSpeakOrder", _parems);
    }


    /**
     * 查询房间属性信息
     * @param roomID
     */
    public static void queryRoomPropertyInfo(long roomID) {
        // The room id is logged, then sent as a long under "_roomID".
        AppLogger.d(" queryRoomPropertyInfo roomId=" + roomID);
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_roomID", roomID);
        AppBootstrap.requestWithParams("queryRoomPropertyInfo", _parems);
    }


    /**
     * 举报聊天室
     *
     * @param roomID
     * @param roomName 房间名
     * @param isLock   是否上锁
     * @param userID   被举报人的uid
     * @param userName 被举报人的用户名
     * @param reportID 举报人的uid
     * @param repName 举报人的用户名
     * @param reportType 举报类型
     * @param picturePath 当前截屏的文件位置
     */
    public static void chatroomReport(int roomID, String roomName, int isLock, int userID, String userName, int reportID, String repName, int reportType,String picturePath) {
        // All nine values are forwarded unchanged; the screenshot is sent as a path string, not as
        // file content.
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_roomID", roomID);
        _parems.put("_roomName", roomName);
        _parems.put("_isLock", isLock);
        _parems.put("_userID", userID);
        _parems.put("_userName", userName);
        _parems.put("_reporterID", reportID);
        _parems.put("_reporterName", repName);
        _parems.put("_reportType", reportType);
        _parems.put("_picturePath", picturePath);
        AppBootstrap.requestWithParams("chatroomReport", _parems);
    }


    /**
     * 送房间推广信息
     *
     * @param uids
     * @param tag      通知类型
     * @param roomName
     */
    public static void sendNotification(List<Integer> uids,
                                        int notifyListener, String content) {
        // The Javadoc names do not match the signature: the values sent are the uid list, the
        // notifyListener int and the content string.
        Map<String, Object> _parems = new HashMap<>();
        JSONArray list = new JSONArray();
        // A null id makes org.json remove the key, so an empty object is added; a null list throws
        // before any request.
        for (Integer id : uids) {
            JSONObject o = new JSONObject();
            try {
                o.put("user_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The append is outside the try, matching inviteFriendJoinRoom.
            list.put(o);
        }
        _parems.put("_list", list);
        _parems.put("_notifyListener", notifyListener);
        _parems.put("_content", content);
        AppBootstrap.requestWithParams("sendNotification", _parems);
    }

    /**
     * 播放本地音频文件
     */

    public static void playLocalAudio(String path) {
        Map<String, Object> _parems = new HashMap<>();
        // Only the file path is sent; the file is not read or checked here.
        _parems.put("_path", path);
        AppBootstrap.requestWithParams("playLocalAudio", _parems);
    }

    /**
     * 开始录音
     */
    public static void startAudioRecord(String path, int second) {
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_path", path);
        // The length argument named second is sent under "_time".
        _parems.put("_time", second);
        AppBootstrap.requestWithParams("startAudioRecord", _parems);
    }

    /**
     * 暂停录音
     */
    public static void pauseAudioRecord() {
        // Pausing a recording takes no arguments.
        AppBootstrap.requestWithParams("pauseAudioRecord", new HashMap<>());
    }

    /**
     * 继续录音
     */
    public static void resumeAudioRecord() {
        // Resuming a recording takes no arguments.
        AppBootstrap.requestWithParams("resumeAudioRecord", new HashMap<>());
    }


    /**
     * 停止录音
     */
    public static void stopAudioRecord() {
        // Stopping takes no path; the recording is finished wherever startAudioRecord pointed it.
        AppBootstrap.requestWithParams("stopAudioRecord", new HashMap<>());
    }

    /**
     * 设置限时发言状态
     * @param state
     * @param second
     */
    public static void setTimeLimitSpeakState(int state, int second) {
        Map<String, Object> _parems = new HashMap<>();
        // The state value goes under "_opType" and the seconds under "_duration", the same keys
        // forbidSpeak uses.
        _parems.put("_opType", state);
        _parems.put("_duration", second);
        AppBootstrap.requestWithParams("setTimeLimitSpeakState", _parems);
    }

    /**
     * 设置音效--变音（音高调节）
     *
     * @param pitch
     */
    public static void setSoundPitch(int pitch) {
        Map<String, Object> _parems = new HashMap<>();
        // Unlike most commands, the key has no leading underscore: it is "pitch".
        _parems.put("pitch", pitch);
        AppBootstrap.requestWithParams("setSoundPitch", _parems);
    }


    /**
     * 设置音效--效果
     *
     * @param reverbType
     */
    public static void setReverbType(int reverbType) {
        Map<String, Object> _parems = new HashMap<>();
        // The key is "reverbType" without an underscore, and must stay spelled that way.
        _parems.put("reverbType", reverbType);
        AppBootstrap.requestWithParams("setReverbType", _parems);
    }


    /**
     * 设置动作
     */
    public static void setAction(int actionType) {
        Map<String, Object> _parems = new HashMap<>();
        // The action code is forwarded unchanged under "_actionType".
        _parems.put("_actionType", actionType);
        AppBootstrap.requestWithParams("setAction", _parems);
    }

    /**
     * 聊天室支持接口
     *
     * @param speaker
     */
    public static void supportSpeaker(int speaker) {
        Map<String, Object> _parems = new HashMap<>();
        // The speaker's user id goes under "_speakerID".
        _parems.put("_speakerID", speaker);
        AppBootstrap.requestWithParams("supportSpeaker", _parems);
    }

    /**
     * 聊天室pk接口
     *
     * @param theGoldValue 金币值
     * @param theType 0-魅力 1-财富
     * @param thePeerID 对方用户id
     * @param theOpt 0-挑战pk, 1-发起送金币
     */
    public static void sendChallenge(int theGoldValue, int theType, int thePeerID, int theOpt) {
        // All four ints are forwarded unchanged; per the Javadoc type 0 is charm and 1 is wealth,
        // and opt 0 is a challenge while 1 sends gold.
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_goldValue", theGoldValue);
        _parems.put("_type", theType);
        _parems.put("_peerID", thePeerID);
        _parems.put("_opt", theOpt);
        AppBootstrap.requestWithParams("sendChallenge", _parems);
    }

    /**
     * 聊天室pk接口
     * @param theChallengeID 挑战ID
     *  @param theOpt 0-接受, 1-拒绝
     * @param theType opt = 1时使用, 0-免费房间接受, 1-付费房间接受
     */
    public static void challengeResponse(long theChallengeID, int theType, int theOpt) {
        // The signature orders the arguments as id, type, opt, while the Javadoc lists opt before
        // type, so callers must pass type second.
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_challengeID", theChallengeID);
        _parems.put("_type", theType);
        _parems.put("_opt", theOpt);
        AppBootstrap.requestWithParams("challengeResponse", _parems);
    }

    /**
     * 查询聊天室pk信息
     * @param theBeQueryedID 被查询用户ID
     */
    public static void queryChallengeInfo(int theBeQueryedID) {
        Map<String, Object> _parems = new HashMap<>();
        // Uses "_beQueryedID", while queryUserGiftInfo and queryMagicInfo use "_beQueryID".
        _parems.put("_beQueryedID", theBeQueryedID);
        AppBootstrap.requestWithParams("queryChallengeInfo", _parems);
    }

    /**
     * 查询聊天室用户收到的礼物数量
     * @param theBeQueryID 被查询用户ID
     */
    public static void queryUserGiftInfo(int theBeQueryID) {
        Map<String, Object> _parems = new HashMap<>();
        // The spelling "_beQueryID" differs from queryChallengeInfo and has to be kept for this
        // command.
        _parems.put("_beQueryID", theBeQueryID);
        AppBootstrap.requestWithParams("queryUserGiftInfo", _parems);
    }

    /**
     * 视频邀请
     * @param peerID 通信方用户id
     * @param opType 操作类型（0：发送邀请，1：同意邀请，2：拒绝邀请，3：取消邀请，4：关闭视频）
     */
    public static void videoInvite(int peerID, int opType) {
        // Peer id and op type are logged through VideoManager before the request; per the Javadoc
        // opType ranges from 0 (invite) to 4 (close).
        VideoManager.log("videoInvite, peerId = " + peerID + ", opType = " + opType);
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_peerID", peerID);
        _parems.put("_opType", opType);
        AppBootstrap.requestWithParams("videoInvite", _parems);
    }

    /**
     * 屏幕视频邀请
     * @param peerID 通信方用户id
     * @param opType 操作类型（0：发送邀请，1：同意邀请，2：拒绝邀请，3：取消邀请，4：关闭视频）
     */
    public static void screenVideoInvite(int peerID, int opType) {
        // Same shape and op types as videoInvite, but sent as the screen-sharing command.
        VideoManager.log("screenVideoInvite, peerId = " + peerID + ", opType = " + opType);
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_peerID", peerID);
        _parems.put("_opType", opType);
        AppBootstrap.requestWithParams("screenVideoInvite", _parems);
    }

    /**
     * 开始视频采集
     */
    public static void startVideoCapture() {
        // Camera capture starts without a peer id, while stopping requires one.
        AppBootstrap.requestWithParams("startVideoCapture", new HashMap<>());
    }

    /**
     * 开始屏幕视频采集
     */
    public static void startScreenVideoCapture() {
        // Screen capture likewise starts without arguments.
        AppBootstrap.requestWithParams("startScreenVideoCapture", new HashMap<>());
    }

    /**
     * 停止视频采集
     * @param peerID 通信方id
     */
    public static void stopVideoCapture(int peerID) {
        Map<String, Object> _parems = new HashMap<>();
        // The peer id names the other side of the call whose capture stops.
        _parems.put("_peerID", peerID);
        AppBootstrap.requestWithParams("stopVideoCapture", _parems);
    }

    /**
     * 停止屏幕视频采集
     * @param peerID 通信方id
     */
    public static void stopScreenVideoCapture(int peerID) {
        Map<String, Object> _parems = new HashMap<>();
        // Screen capture stops per peer, mirroring stopVideoCapture.
        _parems.put("_peerID", peerID);
        AppBootstrap.requestWithParams("stopScreenVideoCapture", _parems);
    }

    /**
     * 开始视频显示
     * @param ids 视频流所对应的用户id
     */
    public static void startVideoDisplay(int... ids) {
        // The request is inside the try, so a failure on any id sends nothing.
        try {
            Map<String, Object> _parems = new HashMap<>();
            JSONArray uids = new JSONArray();
            // Calling with no ids still sends an empty list; each id becomes {"uid": id}, a key
            // unlike the "user_id" used for invites.
            for(int id : ids) {
                JSONObject object = new JSONObject();
                object.put("uid", id);
                uids.put(object);
            }
            _parems.put("_list", uids);
            AppBootstrap.requestWithParams("startVideoDisplay", _parems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止视频显示
     * @param ids 视频流所对应的用户id
     */
    public static void stopVideoDisplay(int... ids) {
        // Mirrors startVideoDisplay: the same list shape, and no request if building fails.
        try {
            Map<String, Object> _parems = new HashMap<>();
            JSONArray uids = new JSONArray();
            for(int id : ids) {
                JSONObject object = new JSONObject();
                object.put("uid", id);
                uids.put(object);
            }
            _parems.put("_list", uids);
            AppBootstrap.requestWithParams("stopVideoDisplay", _parems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用魔法表情
     * @param peerID 接收魔法用户id
     * @param opType 魔法类型
     */
    public static void useMagic(int peerID, int opType) {
        Map<String, Object> _parems = new HashMap<>();
        // The target goes under "_beMagickedID" and opType under "_magicType".
        _parems.put("_beMagickedID", peerID);
        _parems.put("_magicType", opType);
        // The map is logged before sending; HashMap gives no fixed key order in this output.
        AppLogger.i("ChatRoomRequest", _parems.toString());
        AppBootstrap.requestWithParams("useMagic", _parems);
    }


    /**
     * 查询魔法表情使用情况
     * @param theBeQueryID 被查询用户id
     */
    public static void queryMagicInfo(int theBeQueryID) {
        Map<String, Object> _parems = new HashMap<>();
        // Queries magic-emoji use for one user under "_beQueryID".
        _parems.put("_beQueryID", theBeQueryID);
        AppBootstrap.requestWithParams("queryMagicInfo", _parems);
    }

    /**
     * 开始solo
     */
    public static void startSolo(){
        // Null parameters; startSolo and stopSolo carry no arguments.
        AppBootstrap.requestWithParams("startSolo", null);
    }

    /**
     * 停止solo
     */
    public static void stopSolo(){
        // Counterpart of startSolo, also sent with null.
        AppBootstrap.requestWithParams("stopSolo", null);
    }

    /**
     * 请求房间功能
     */
    public static void requestRoomFunction(int functionType) {
        Map<String, Object> _parems = new HashMap<>();
        // The function type is forwarded unchanged.
        _parems.put("_functionType", functionType);
        AppBootstrap.requestWithParams("requestRoomFunction", _parems);
    }

    /**
     * Sends a shake in the room, with the kind given by opType under "_opType".
     */
    public static void chatroomShake(int opType) {
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_opType", opType);
        AppBootstrap.requestWithParams("chatroomShake", _parems);
    }

    /**
     * Answers a shake with the given opType; it shares the "_opType" key with chatroomShake.
     */
    public static void shakeResponse(int opType) {
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_opType", opType);
        AppBootstrap.requestWithParams("shakeResponse", _parems);
    }

    public static void setBackground(int RoomBgId) {
        // The background id is logged before it is sent as "_background".
        AppLogger.i("ChatRoomRequest", "RoomBgId:"+RoomBgId);
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_background", RoomBgId);
        AppBootstrap.requestWithParams("setBackground", _parems);
    }

    /*** 锁麦操作
     * @param lock 锁麦参数
     * @param theSeatNum  麦位号.
     */
    public static void lockSeat(SeatLock lock , int theSeatNum){
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_seatNum", theSeatNum);
        // A null lock throws here, before any JSON is built.
        _parems.put("_lockType", lock.getLockType().getCode());
        Object value = lock.getValue();
        // lockParam starts empty, so a lock with no value still sends "_lockParam" as an empty
        // string.
        String lockParam = "";
        try {
            JSONObject setting = new JSONObject();
            if(value != null ){
                // Only USE_PASSWORD stores the value as "pwd"; every other lock type stores it as
                // "uid". A password lock with value 1234 gives {"pwd":1234}.
                if(lock.getLockType() == SeatLock.LockType.USE_PASSWORD){
                    setting.put("pwd",value) ;
                }else{
                    setting.put("uid",value) ;
                }
                // The object is sent as a string, not as a JSONObject.
                lockParam = setting.toString() ;
            }
        } catch (JSONException e) {
            // On failure lockParam stays empty and the lock request still goes out.
            e.printStackTrace();
        }
        _parems.put("_lockParam", lockParam);
        AppBootstrap.requestWithParams("lockSeat", _parems);
    }

    /*** 解锁麦位
     * @param theSeatNum  麦位号.
     */
    public static void unlockSeat(int theSeatNum){
        Map<String, Object> _parems = new HashMap<>();
        // Only the seat number is needed; no lock type or parameter is sent.
        _parems.put("_seatNum", theSeatNum);
        AppBootstrap.requestWithParams("unlockSeat", _parems);
    }

    /**
     * 音乐混音功能设置
     * @param isMixedMusic 是否混音
     */
    public static void audioMix(boolean isMixedMusic) {
        Map<String, Object> _parems = new HashMap<>();
        // The boolean becomes 1 for mixing on and 0 for off.
        _parems.put("_opType", isMixedMusic ? 1 : 0);
        AppBootstrap.requestWithParams("audioMix", _parems);
    }

    /**
     * 暂停和播放音频窗口试听使用;
     *
     * @param isPause 是否暂停
     */
    public static void pauseMusicPlay(boolean isPause) {
        Map<String, Object> _parems = new HashMap<>();
        // The boolean is kept as is under "isPause", and the command is "mp_PausePlay" rather than
        // pauseMusic.
        _parems.put("isPause", isPause);
        AppBootstrap.requestWithParams("mp_PausePlay", _parems);
    }

    /**
     * 设置点赞的花费
     *
     * @param theGiftID     礼物ID
     * @param theGiftCnt    礼物的个数
     * @param theOnceGiftCnt 单次送出的礼物的个数
     */
    public static void setPraiseCost(int theGiftID, int theGiftCnt, int theOnceGiftCnt) {
        Map<String, Object> _parems = new HashMap<>();
        // Gift id, total count and per-send count are forwarded without checks.
        _parems.put("_giftID", theGiftID);
        _parems.put("_giftCnt", theGiftCnt);
        _parems.put("_onceGiftCnt", theOnceGiftCnt);
        AppBootstrap.requestWithParams("setPraiseCost", _parems);
    }

    /**
     * 设置动态表情
     *
     * @param theExpressionID 动态表情ID
     */
    public static void setDynamicExpression(int theExpressionID) {
        Map<String, Object> _parems = new HashMap<>();
        // The expression id goes under "_expressionID".
        _parems.put("_expressionID", theExpressionID);
        AppBootstrap.requestWithParams("setDynamicExpression", _parems);
    }

    /**
     * 设置随机表情
     *
     * @param theExpressionID 动态表情ID
     * @param theRandomMin    随机最小值
     * @param theRandomMax    随机最大值
     */
    public static void setRandomExpression(int theExpressionID, int theRandomMin, int theRandomMax) {
        Map<String, Object> _parems = new HashMap<>();
        // The range is not checked, so a minimum above the maximum is sent as given.
        _parems.put("_expressionID", theExpressionID);
        _parems.put("_randomMin", theRandomMin);
        _parems.put("_randomMax", theRandomMax);
        AppBootstrap.requestWithParams("setRandomExpression", _parems);
    }

    /**
     * 斗图功能
     *
     * @param thePicUrl 图片地址
     */
    public static void pictureFight(String thePicUrl) {
        Map<String, Object> _parems = new HashMap<>();
        // Only the picture URL is sent; it is not fetched or checked here.
        _parems.put("_picUrl", thePicUrl);
        AppBootstrap.requestWithParams("pictureFight", _parems);
    }

    /**
     * 陪聊靠近功能
     */
    public static void accompanyApproach() {
        // Null parameters; the command needs no arguments.
        AppBootstrap.requestWithParams("accompanyApproach",null);
    }

    /**
     * Starts graffiti drawing; sent with null parameters.
     */
    public static void startGraffiti() {
        AppBootstrap.requestWithParams("startGraffiti",null);
    }

    /**
     * Ends graffiti drawing; also null parameters.
     */
    public static void stopGraffiti() {
        AppBootstrap.requestWithParams("stopGraffiti",null);
    }

    /**
     * 设置涂鸦画笔颜色
     * @param colour 画笔颜色
     */
    public static void setGraffitiColour(int colour) {
        Map<String, Object> _parems = new HashMap<>();
        // The color int is forwarded unchanged.
        _parems.put("_colour", colour);
        AppBootstrap.requestWithParams("setGraffitiColour", _parems);
    }

    /**
     * 邀请对方换房
     * @param theToUserID 要切换房间人的用户id
     */
    public static void inviteChangeRoom(int theToUserID) {
        Map<String, Object> _parems = new HashMap<>();
        // The target user goes under "_peerID".
        _parems.put("_peerID", theToUserID);
        AppBootstrap.requestWithParams("inviteChangeRoom", _parems);
    }

    /**
     * 请求底层处理被邀请人是否愿意换房
     * @param theOpType 相关人愿意换房的操作（0：拒绝，1：接受）
     */

    public static void dealChangeRoom(int theOpType) {
        Map<String, Object> _parems = new HashMap<>();
        // Per the Javadoc, 0 refuses and 1 accepts the room change.
        _parems.put("_opType", theOpType);
        AppBootstrap.requestWithParams("dealChangeRoom", _parems);
    }

    /**
     在手机窗口点击魔法手指后请求底层，底层接收到请求后通知对方
     @param theFingerID    魔法手指ID
     @param theToUserID    对方用户ID
     */
    public static void startMagicFinger(int theFingerID, int theToUserID) {
        Map<String, Object> _parems = new HashMap<>();
        // The finger id and the target user are forwarded under "_fingerID" and "_peerID".
        _parems.put("_fingerID", theFingerID);
        _parems.put("_peerID", theToUserID);
        AppBootstrap.requestWithParams("startMagicFinger", _parems);
    }

    /**
     * 查询自己的招人次数
     */
    public static void queryBeckonCnt() {
        Map<String, Object> _parems = new HashMap<>();
        // The user's own id is sent under "_peerID", so the count is for the current master.
        _parems.put("_peerID", MasterManager.getMasterId());
        AppBootstrap.requestWithParams("queryBeckonCnt", _parems);
    }

    /**
     * 招人接口
     * @param theRoomID 要处理的房间id
     * @param theShowMaster 要处理的房间主人名字
     */
    public static void beckonUser(int theRoomID, String theShowMaster) {
        Map<String, Object> _parems = new HashMap<>();
        // The master name is sent unchanged alongside the room id.
        _parems.put("_roomID", theRoomID);
        _parems.put("_masterName", theShowMaster);
        AppBootstrap.requestWithParams("beckonUser", _parems);
    }

    /**
     * 查询聊天室标签权限
     */
    public static void queryChatroomTagPower() {
        // Null parameters; the tag power comes back through a separate path.
        AppBootstrap.requestWithParams("queryChatroomTagPower", null);
    }

    /**
     * 保存麦序状态
     * @param isOpen 是否开麦
     */
    public static void setSubsSpeakerOrderState(boolean isOpen) {
        Map<String, Object> _parems = new HashMap<>();
        // true is sent as 1 and false as 0.
        _parems.put("_state", isOpen?1:0);
        AppBootstrap.requestWithParams("setSubsSpeakerOrderState", _parems);
    }

    /**
     * 设置管理员
     * @param userID 用户id
     */
    public static void setManager(int userID) {
        Map<String, Object> _parems = new HashMap<>();
        // The given user id goes under "_managerID".
        _parems.put("_managerID", userID);
        AppBootstrap.requestWithParams("setManager", _parems);
    }

    /**
     * 领取招人礼物
     * @param userID 用户id
     */
    public static void receiveBeckonGift(int userID) {
        Map<String, Object> _parems = new HashMap<>();
        // The user id goes under "_peerID", as in queryBeckonCnt.
        _parems.put("_peerID", userID);
        AppBootstrap.requestWithParams("receiveBeckonGift", _parems);
    }

    /**
     * 启动音频数据回调
     * @param opType 回调分类，1：混音输出数据，2：麦克风输入数据，3：远端语音混音输出数据
     */
    public static void startAudioCallback(int opType) {
        Map<String, Object> _parems = new HashMap<>();
        // The callback type is sent under "_port"; per the Javadoc 1 is mixed output, 2 is
        // microphone input and 3 is remote mixed output.
        _parems.put("_port", opType);
        AppBootstrap.requestWithParams("startAudioCallback", _parems);
    }

    /**
     * 停止音频数据回调
     */
    public static void stopAudioCallback() {
        // Stopping takes no type, so it is not tied to one opType.
        AppBootstrap.requestWithParams("stopAudioCallback", new HashMap<>());
    }

    /**
     * 从列表随机进入房间
     * @param type 类型
     * @param opType 操作类型
     * @param curRoomID 当前房间id
     */
    public static void getRandomRoomId(int type, int opType, int curRoomID) {
        // The card is looked up for the current master; a null card would throw at the gender call
        // below.
        UserCard userCard = UserCardManager.getCard(MasterManager.getMasterId());
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_gender", userCard.getGenderType());
        _parems.put("_getFrom", type);
        _parems.put("_joinType", opType);
        // "_grade" is filled with the master's online minutes from UserHonorCache, not a separate
        // grade value.
        _parems.put("_grade", UserHonorCache.getHonor(MasterManager.getMasterId()).getOnlineMinutes());
        _parems.put("_userID", MasterManager.getMasterId());
        // The current room id is sent too, alongside the type, join type and the user's own id.
        _parems.put("_roomID", curRoomID);
        AppBootstrap.requestWithParams("getRandomRoomId", _parems);
    }

    /**
     * 转移陪聊房间
     * @param beInviteId 被转移的用户id
     * @param newInviteId 新用户id
     */
    public static void transferAccompanyRoom(int beInviteId, int newInviteId) {
        Map<String, Object> _parems = new HashMap<>();
        // Both ids are forwarded as "_peerID1" and "_peerID2".
        _parems.put("_peerID1", beInviteId);
        _parems.put("_peerID2", newInviteId);
        AppBootstrap.requestWithParams("transferAccompanyRoom", _parems);
    }

    /**
     * 处理转移
     * @param accept 是否同意
     */
    public static void dealTransfer(boolean accept) {
        Map<String, Object> _parems = new HashMap<>();
        // Accepting sends 1, refusing 0.
        _parems.put("_opType", accept?1:0);
        AppBootstrap.requestWithParams("dealTransfer", _parems);
    }


    /**
     * 通知换房
     * @param roomId 房间id
     * @param toUid 目标房间id
     */
    public static void notifyChangeRoom(int roomId, int toUid) {
        Map<String, Object> _parems = new HashMap<>();
        _parems.put("_roomID", roomId);
        // The second argument, named toUid, is sent as "_targetRoomID", the room to move to.
        _parems.put("_targetRoomID",toUid );
        AppBootstrap.requestWithParams("notifyChangeRoom", _parems);
    }

    /**
     * 获取特别关注好友房间返回列表
     * @param page 列表类型
     */
    public static void getSpecialFocusFriendRoomList(int page) {
        Map<String, Object> _parems = new HashMap<>();
        // The page argument is sent under "_listType".
        _parems.put("_listType",page );
        AppBootstrap.requestWithParams("getSpecialFocusFriendRoomList", _parems);
    }

    /**
     * 设置公频 扬声器
     *
     * @param isSpeakerOn
     */
    public static void speaker(boolean isSpeakerOn) {
        Map<String, Object> _parems = new HashMap<>();
        // Unlike audioMix, the boolean is sent as is, not converted to 1 or 0.
        _parems.put("_opType", isSpeakerOn);
        AppBootstrap.requestWithParams("speaker", _parems);
    }

    /**
     * 通知底层自身被外界中断
     * @param reconnectMic 中断状态
     * @param tk 是否暂停麦克风
     */
    public static void selfInterrupted(int reconnectMic, boolean tk) {
        Map<String, Object> _parems = new HashMap<>();
        // These keys have no underscore prefix: reconnectMic goes under "interruptState", and tk
        // becomes 1 or 0 under "isPauseMic".
        _parems.put("interruptState",reconnectMic );
        _parems.put("isPauseMic",tk?1:0 );
        AppBootstrap.requestWithParams("selfInterrupted", _parems);
    }

    /**
     * 播放/停止影片
     * @param opType 操作类型，0为停止
     * @param url 影片地址
     * @param identifier 影片标识
     * @param duration 影片时长
     */
    public static void playShortVideo(int opType, String url, String identifier, int duration){
        Map<String, Object> _parems = new HashMap<>();
        // All four values are forwarded unchanged, including a null url or identifier; per the
        // Javadoc opType 0 stops playback.
        _parems.put("_opType", opType);
        _parems.put("_url", url);
        _parems.put("_identifier", identifier);
        _parems.put("_duration", duration);
        AppBootstrap.requestWithParams("playShortVideo", _parems);
    }

}
