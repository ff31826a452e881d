/*
 * Turns the JSON strings returned by the native friend module into model objects and hands each
 * result to one shared listener. Each static method takes a result code and a JSON string, reads
 * fields with org.json, and builds Friend, FriendApply, UserState, FriendGroupInfo or
 * FriendUpdateInfo objects, or plain id lists, from them. It then calls the same-named method on
 * sIFriendResponse. A JSONException is caught and printed; most methods still forward their
 * defaults or the partial list, but a few skip the callback. onUpdFriend also ends a
 * TransactionManager transaction keyed by the friend id, and onGetFriendApplyList dispatches on a
 * scheduled thread after two seconds.
 */
package api.cpp.response;

import api.JsonUtils;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import friend.manager.FriendEventHandler;
import friend.manager.FriendEventListener;
import friend.model.FriendApply;
import friend.model.FriendGroupInfo;
import friend.model.FriendUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response to friend module native c/cpp methods.
 */
public class FriendResponse {

    /**
     * Every method reads this public static field at call time and skips dispatch when it is null.
     * Reassigning it redirects all later callbacks, including an apply list already scheduled but
     * not yet run.
     */
    public static FriendEventListener sIFriendResponse = new FriendEventHandler();

    /**
     * 添加好友
     */
    public static void onAddFriend(final int result, String info) {
        // These defaults are what the listener receives when parsing fails. Fields read before a
        // failing key keep their parsed values; for example, a missing _applyModule leaves the id
        // and time set but keeps 7 and the empty remark.
        int _friendId = 0;
        long _requestTime = 0;
        String _remark = "";
        int _applyModule = 7;
        // Unlike the delete and blacklist handlers, parsing here does not depend on result, so
        // failure codes also forward whatever fields the JSON carries.
        try {
            JSONObject root = new JSONObject(info);
            _friendId = root.getInt("_friendID");
            _requestTime = JsonUtils.getLong(root, "_requestDT");
            _applyModule = root.getInt("_applyModule");
            // optString returns an empty string for a missing key, so the remark alone never
            // raises an exception.
            _remark = root.optString("_remark");

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (null != sIFriendResponse) {
                sIFriendResponse.onAddFriend(result, _friendId, _requestTime, _applyModule, _remark);
            }
        }
    }

    /**
     * 删除好友
     */
    public static void onDelFriend(final int result, String info) {
        int _friendId = 0;
        // Only a success code is parsed; any other code forwards friend id 0.
        if (result == 0) {
            try {
                JSONObject root = new JSONObject(info);
                _friendId = root.getInt("_friendID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onDelFriend(result, _friendId);
        }
    }

    /**
     * 更新好友
     */
    public static void onUpdFriend(final int result, String info) {
        Friend friend = null;
        try {
            JSONObject root = new JSONObject(info);
            // The id is read before the result check, so even failure responses must carry
            // _friendID. If it is missing, neither the transaction nor the listener is reached.
            int _friendId = root.getInt("_friendID");
            if (result == 0) {
                // 好友信息
                friend = new Friend(_friendId);
                // _friendInfo holds JSON text inside a string, so it is read with getString and
                // parsed a second time. A failure here also skips the transaction end and the
                // listener.
                JSONObject _friendInfo = new JSONObject(root.getString("_friendInfo"));
                // The fgid value goes to setIsXingFriend, the same setter onGetFriendList fills
                // from _friendGrpID.
                friend.setIsXingFriend(_friendInfo.getInt("fgid"));
                friend.setUserName(_friendInfo.getString("fn"));
                // 好友类型
                friend.setRelationType(_friendInfo.getInt("rt"));
                friend.setRelationRemark(_friendInfo.getString("rr"));
            }

            // The key is the prefix plus the id; for example, friend 1234 gives
            // "onUpdFriend_1234". On a non-zero result friend is still null, so the transaction
            // ends with null before the listener is told.
            TransactionManager.endTransaction("onUpdFriend_" + _friendId, friend);

            if (null != sIFriendResponse) {
                sIFriendResponse.onUpdFriend(result, friend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询特别关注用户
     */
    public static void onQuerySpecialFriendsList(int result, String info) {
        // A failure code forwards nothing, and because the listener call sits inside the try, a
        // parse error anywhere discards the whole list.
        if (result == 0) {
            try {
                List<UserRelationFriend> list = new ArrayList<>();
                JSONObject root = new JSONObject(info);
                JSONArray relationArr = root.getJSONArray("_list");
                // The queried user's id is passed to the listener beside the list so the receiver
                // can match the answer to its query.
                int queryId = root.getInt("_beQueryID");
                for (int i = 0; i < relationArr.length(); i++) {
                    UserRelationFriend arrFriend = new UserRelationFriend();
                    JSONObject joFriend = relationArr.getJSONObject(i);
                    // The opt getters give 0 or an empty string for missing keys, so an incomplete
                    // entry is still added rather than ending the loop.
                    arrFriend.setRelationId(joFriend.optInt("uid"));
                    arrFriend.setRelationType(joFriend.optInt("rt"));
                    arrFriend.setRelationRemark(joFriend.optString("rr"));
                    list.add(arrFriend);
                }
                if (null != sIFriendResponse) {
                    sIFriendResponse.onQuerySpecialFriendsList(result, queryId, list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加黑名单
     */
    public static void onAddBlackList(final int result, String info) {
        int _friendId = 0;
        long _requestTime = 0;
        if (result == 0) {
            try {
                JSONObject root = new JSONObject(info);
                // Blacklist responses carry the user as _peerID, not _friendID.
                _friendId = root.getInt("_peerID");
                _requestTime = JsonUtils.getLong(root, "_requestDT");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onAddBlackList(result, _friendId, _requestTime);
        }
    }

    /**
     * 删除黑名单
     */
    public static void onDelBlackList(final int result, final String info) {
        // Same pattern as onAddBlackList: only success is parsed, and failure forwards id 0.
        int _friendId = 0;
        if (result == 0) {
            try {
                JSONObject root = new JSONObject(info);
                _friendId = root.getInt("_peerID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onDelBlackList(result, _friendId);
        }
    }

    /**
     * 获取黑名单列表
     */
    public static void onGetBlackList(final int result, final String info) {
        // The empty list is forwarded on failure. A parse error mid-array keeps the entries built
        // before it, so the listener may get a partial list.
        List<Friend> list = new ArrayList<>(0);
        if (result == 0) {
            try {
                // The payload here is a bare JSON array, not an object wrapping a _list array.
                JSONArray arr = new JSONArray(info);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    int _friendId = json.getInt("_friendID");
                    long _addDt = JsonUtils.getLong(json, "_addDT");
                    Friend triend = new Friend(_friendId);
                    triend.setAddFriendTime(_addDt);
                    // Entries from this list get friend type 2, while onGetFriendList sets 0 and
                    // onFriendChg sets 0 or 1.
                    triend.setFriendType(2);
                    list.add(triend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onGetBlackList(result, list);
        }
    }

    /**
     * 获取好友列表回调
     */
    public static void onGetFriendList(final int result, final String info) {
        List<Friend> list = new ArrayList<>(0);
        if (result == 0) {
            try {
                JSONArray arr = new JSONArray(info);
                // All reads use strict getters, so one entry missing _friendName or _friendGrpID
                // ends the loop; earlier entries stay in the list.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    int _friendId = json.getInt("_friendID");
                    int _friendGrpId = json.getInt("_friendGrpID");
                    String _friendName = json.getString("_friendName");
                    long _addDt = JsonUtils.getLong(json, "_addDT");
                    Friend triend = new Friend(_friendId);
                    triend.setAddFriendTime(_addDt);
                    triend.setUserName(_friendName);
                    triend.setFriendType(0);
                    triend.setIsXingFriend(_friendGrpId);
                    list.add(triend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onGetFriendList(result, list);
        }
    }

    /**
     * 获取申请列表回调
     */
    public static void onGetFriendApplyList(final int result, final String info) {
        // Declared final because the anonymous Runnable below captures it.
        final List<FriendApply> friendApplyList = new ArrayList<>(0);
        if (result == 0) {
            try {
                JSONArray arr = new JSONArray(info);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    int _friendId = json.getInt("_friendID");
                    String _friendName = json.getString("_friendName");
                    long _applyDt = JsonUtils.getLong(json, "_applyDT");
                    String _remark = json.getString("_remark");
                    int _applyType = json.getInt("_applyType");
                    FriendApply friendApply = new FriendApply(_friendId);
                    friendApply.setUserName(_friendName);
                    friendApply.setApplyTime(_applyDt);
                    friendApply.setRemark(_remark);
                    friendApply.setApplyType(_applyType);
                    friendApplyList.add(friendApply);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only a non-empty list is dispatched. A failure code, an empty array or a parse error on
        // the first entry produces no callback at all, unlike the other list handlers.
        if (friendApplyList.size() > 0) {
            // 延迟2秒分发申请列表
            Dispatcher.runOnScheduledThread(new Runnable() {
                @Override
                public void run() {
                    // The null check runs when the task fires, so it sees the field's value at
                    // that moment, not at scheduling time.
                    if (null != sIFriendResponse) {
                        sIFriendResponse.onGetFriendApplyList(result, friendApplyList);
                    }
                }
            }, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * 处理申请回调
     */
    public static void onDealFriendApply(final int result, String info) {
        int _friendId = 0;
        boolean isPass = false;
        // Result 1040001 is parsed as well as 0, so both codes deliver the friend id and approval
        // flag; every other code forwards id 0 and false.
        if (result == 0 || result == 1040001) {
            try {
                JSONObject root = new JSONObject(info);
                _friendId = root.getInt("_friendID");
                int _reason = root.getInt("_reason");
                // Only a zero _reason counts as passed; for example, _reason 3 gives false.
                isPass = (_reason == 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != sIFriendResponse) {
            sIFriendResponse.onDealFriendApply(result, _friendId, isPass);
        }
    }

    /**
     * 获取好友在线状态
     */
    public static void onGetFriendOnlineState(final int result, String info) {
        UserState friendState = null;
        if (result == 0) {
            try {
                JSONObject root = new JSONObject(info);
                int _friendId = root.getInt("_friendID");
                int _onlineState = root.getInt("_onlineState");
                int _openChat = root.getInt("_openChat");
                int _netType = 0;
                // _netType is read only for online state 1, so other states need no such key and
                // keep net type 0. Values 1 and 2 pass through and any other value becomes 0; for
                // example, 5 gives 0.
                if (_onlineState == 1) {
                    switch (root.getInt("_netType")) {
                        case 1:
                            _netType = 1;
                            break;
                        case 2:
                            _netType = 2;
                            break;
                        default:
                            break;
                    }
                }
                // friendState stays null on a failure code or a parse error, and that null is what
                // the listener receives.
                friendState = new UserState(_friendId, _onlineState, _netType, _openChat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onGetFriendOnlineState(result, friendState);
        }
    }

    /**
     * 回调好友属性缓存
     */
    public static void onGetFriendPropertyCache(final int result, String info) {
        // No callback happens on failure, null info, the exact text "[]" or a parse error. Text
        // such as "[ ]" still parses to an empty list and is forwarded.
        if (result == 0 && info != null && !info.equals("[]")) {
            try {
                JSONArray root = new JSONArray(info);
                List<FriendGroupInfo> list = new ArrayList<>();
                for (int i = 0; i < root.length(); i++) {
                    FriendGroupInfo groupInfo = new FriendGroupInfo();
                    JSONObject json = root.getJSONObject(i);
                    groupInfo.setUserId(json.getInt("_friendID"));
                    // The mapping is taken as written: _avatarState fills the group id, _signature
                    // the name and _friendName the remark.
                    groupInfo.setGroupId(json.getInt("_avatarState"));
                    groupInfo.setName(json.getString("_signature"));
                    groupInfo.setRemark(json.getString("_friendName"));
                    list.add(groupInfo);
                }
                if (null != sIFriendResponse) {
                    sIFriendResponse.onGetFriendPropertyCache(result, list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收好友数据变更
     */
    public static void onFriendChg(final int result, String info) {
        // Parsed whatever the result code is. A missing key skips the callback entirely because
        // the listener call is inside the try.
        try {
            JSONObject root = new JSONObject(info);
            int _friendId = root.getInt("_friendID");
            int _type = root.getInt("_chgType");
            long _time = JsonUtils.getLong(root, "_chgDT");

            // Any non-zero change type collapses to 1; for example, 0 gives 0 and 3 gives 1.
            int type = (_type == 0 ? 0 : 1);
            Friend friend = new Friend(_friendId);
            friend.setAddFriendTime(_time);
            friend.setFriendType(type);
            if (null != sIFriendResponse) {
                sIFriendResponse.onFriendChg(result, friend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收好友申请变更
     */
    public static void onFriendApplyChg(final int result, final String info) {
        // Forwarded even when empty, and at once, unlike the delayed apply-list handler.
        final List<FriendApply> friendApplyList = new ArrayList<>(0);
        if (result == 0) {
            try {
                JSONArray arr = new JSONArray(info);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    int _friendId = json.getInt("_friendID");
                    String _friendName = json.getString("_friendName");
                    long _applyDt = JsonUtils.getLong(json, "_applyDT");
                    String _remark = json.getString("_remark");
                    int _applyType = json.getInt("_applyType");
                    FriendApply friendApply = new FriendApply(_friendId);
                    friendApply.setUserName(_friendName);
                    friendApply.setApplyTime(_applyDt);
                    // The receive time is the local clock in whole seconds; for example, 5500 ms
                    // gives 5.
                    friendApply.setReceivedTime(System.currentTimeMillis() / 1000);
                    friendApply.setRemark(_remark);
                    // The incoming type is remapped, 1 to 2 and 2 to 4. Any other value calls no
                    // setter, so the object keeps whatever apply type it was constructed with.
                    switch (_applyType) {
                        case 1:
                            friendApply.setApplyType(2);
                            break;
                        case 2:
                            friendApply.setApplyType(4);
                            break;
                    }

                    friendApplyList.add(friendApply);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onFriendApplyChg(result, friendApplyList);
        }
    }

    /**
     * 接收好友上下线通知
     */
    public static void onFriendOnline(final int result, final String info) {
        // Entries come from a _list array inside an object.
        final List<UserState> list = new ArrayList<>();
        if (result == 0) {
            try {
                JSONObject root = new JSONObject(info);
                JSONArray arr = root.getJSONArray("_list");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    int _friendId = json.getInt("_friendID");
                    int _onlineState = json.getInt("_onlineState");
                    // Unlike onGetFriendOnlineState, _netType is required on every entry, even
                    // offline ones, and a missing key ends the loop with the entries gathered so
                    // far.
                    int _netType = json.getInt("_netType");
                    int _openChat = json.getInt("_openChat");
                    int netType = 0;
                    if (_onlineState == 1) {
                        switch (_netType) {
                            case 1:
                                netType = 1;
                                break;
                            case 2:
                                netType = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    list.add(new UserState(_friendId, _onlineState, netType, _openChat));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onFriendOnline(result, list);
        }
    }

    /**
     * 获取好友最新更新
     */
    public static void onGetFriendLastUpdCache(int result, String info) {
        // Parsed regardless of result; after a parse error the entries read so far are still
        // forwarded.
        final List<FriendUpdateInfo> friendUpdateInfos = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(info);
            JSONArray jsonArray = object.getJSONArray("_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                int uid = json.getInt("uid");
                int type = json.getInt("type");
                String value = json.getString("value");
                friendUpdateInfos.add(new FriendUpdateInfo(uid, type, value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onGetFriendLastUpdCache(result, friendUpdateInfos);
        }
    }

    /**
     * 推送好友最新更新
     */
    public static void onFriendLastUpdNotify(int result, String info) {
        // Same parsing as the cache variant, but the result code is not passed to the listener.
        final List<FriendUpdateInfo> friendUpdateInfos = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(info);
            JSONArray jsonArray = object.getJSONArray("_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                int uid = json.getInt("uid");
                int type = json.getInt("type");
                String value = json.getString("value");
                friendUpdateInfos.add(new FriendUpdateInfo(uid, type, value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onFriendLastUpdNotify(friendUpdateInfos);
        }
    }

    public static void onQueryUserRelation(int result, String info) {
        // If parsing fails, a Friend from the no-argument constructor is forwarded with only the
        // fields set before the failure.
        Friend friend = new Friend();
        try {
            JSONObject jsonObject = new JSONObject(info);
            friend.setUserId(jsonObject.getInt("_beQueryID"));
            // optInt yields 0 when _relationType is absent, so only _beQueryID is required.
            friend.setUserType(jsonObject.optInt("_relationType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != sIFriendResponse) {
            sIFriendResponse.onQueryUserRelation(result, friend);
        }
    }

    /**
     * The result code is not checked, and because the listener call is inside the try, a parse
     * error means no callback.
     */
    public static void onSetTutor(int result, String info) {
        List<Integer> tutorUserIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(info);
            JSONArray jsonArray = jsonObject.getJSONArray("_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int userId = object.getInt("user_id");
                tutorUserIds.add(userId);
            }
            if (null != sIFriendResponse) {
                sIFriendResponse.onSetTutor(result, tutorUserIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetLoginNotifyList(int result, String info) {
        List<Integer> userIdList = new ArrayList<>();
        if (result == 0) {
            try {
                JSONObject root = new JSONObject(info);
                // A missing _list is not an error; the listener then receives an empty list.
                if (root.has("_list")) {
                    JSONArray arr = root.optJSONArray("_list");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject json = arr.getJSONObject(i);
                        // Entries without user_id contribute 0 instead of ending the loop.
                        userIdList.add(json.optInt("user_id"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (null != sIFriendResponse) {
            sIFriendResponse.onGetLoginNotifyList(result, userIdList);
        }
    }

    public static void onSetLoginNotify(int result, String info) {
        int userId = 0;
        int opType = 0;
        try {
            JSONObject root = new JSONObject(info);
            // optInt returns 0 for missing keys, so only malformed JSON reaches the catch, and
            // both values then stay 0.
            userId = root.optInt("_userID");
            opType = root.optInt("_opType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != sIFriendResponse) {
            sIFriendResponse.onSetLoginNotify(result, userId, opType);
        }
    }

    public static void onNotifyFriendLogin(int result, String info) {
        // Non-zero results are dropped with no callback.
        if (result == 0) {
            int userId = 0;
            String userName = null;
            int sendDt = 0;
            try {
                JSONObject root = new JSONObject(info);
                userId = root.optInt("_userID");
                // The send time is read as an int through optInt, unlike the other timestamps,
                // which are read as long through JsonUtils.getLong.
                sendDt = root.optInt("_sendDT");
                // optString returns an empty string for a missing name, so userName stays null
                // only when the JSON itself fails to parse.
                userName = root.optString("_userName");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null != sIFriendResponse) {
                sIFriendResponse.onNotifyFriendLogin(result, userId, userName, sendDt);
            }
        }
    }
}
