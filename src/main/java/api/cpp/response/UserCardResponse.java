/*
 * Turns JSON replies about user cards, chat settings, follows, honors, labels and praise into
 * values or model objects. It hands them to one shared UserInfoListener, which a static
 * initializer sets to a UserCardEventHandler. onQueryUserCard updates a card already held by
 * UserCardManager in place, clears the avatar cache when the avatar value changes and then posts a
 * message. onSetProperty also posts a message, and onGetFocusList adds each followed peer id to
 * FriendManager's id set. Most other handlers only parse and forward. Every JSON error is printed
 * and skips the callback.
 */
package api.cpp.response;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import api.JsonUtils;
import common.image.AvatarOrnamentHelper;
import common.util.UserCardEventHandler;
import common.util.UserCardManager;
import common.util.UserInfoListener;

import friend.manager.FriendManager;
import friend.model.FavoriteInfo;
import friend.model.FriendPeerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import profile.label2.PraiseCount;
import profile.label2.PraiseInfo;
import profile.label2.ProfileMetrics;

public class UserCardResponse {

    /**
     * Shared receiver for all card replies. It is public and reassignable. Some handlers check it
     * for null and some call it directly.
     */
    public static UserInfoListener sIUserCardResponse;

    static {
        sIUserCardResponse = new UserCardEventHandler();
    }

    /**
     * The cached card is looked up before the result code is checked. On failure that card is
     * forwarded unchanged, and it may be null. On success with no cached card, nothing is called.
     */
    public static void onQueryUserCard(int result, String optional) {
        try {
            final JSONObject json = new JSONObject(optional);
            int userId = json.getInt("");

            UserCard userCard = UserCardManager.getCard(userId);
            if (result != 0) {
                if (sIUserCardResponse != null) {
                    sIUserCardResponse.onQueryUserCard(result, userCard);
                }
                return;
            }
            if (userCard != null) {
                // The avatar value is saved before it is overwritten, so a change can be detected
                // afterwards.
                int avatarTime = userCard.getAvatarState();
                userCard.setUserName(json.optString("_name"));
                userCard.setAvatarState(json.optInt("_avatar"));
                userCard.setBirthday(json.optInt("_birthday"));
                userCard.setArea(json.optString("_area"));
                userCard.setGenderType(json.optInt("_gender"));
                userCard.setSignature(json.optString("_signature"));
                // Unlike the opt reads around it, the token and voice intro use getInt. A missing
                // key throws after the earlier setters have already run, leaving the card partly
                // updated and skipping the callback.
                userCard.setToken(json.getInt("_propertyToken"));
                userCard.setVoiceIntroState(json.getInt("_voiceIntro"));
                userCard.setBgUrl(json.optString("_backgroundUrl"));
                // For example, a stored avatar value of 3 replaced by 4 clears that user's cached
                // avatar, while an unchanged 3 keeps it.
                if (avatarTime != userCard.getAvatarState()) {
                    AvatarOrnamentHelper.clearAvatarCache(userCard.getUserId());
                }
                if (sIUserCardResponse != null) {
                    sIUserCardResponse.onQueryUserCard(result, userCard);
                }
                // Posted after the listener call, carrying the voice intro state just stored on
                // the card.
                MessageProxy.sendMessage(40030059, userCard.getVoiceIntroState());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryUserAccountState(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            int state = json.optInt("", 0);
            int regDt = 0;
            int lastLoginDt = 0;
            // Registration and last-login times are read only on success and stay 0 otherwise.
            if (result == 0) {
                lastLoginDt = json.optInt("_lastLoginDT");
                regDt = json.optInt("_regDT");
            }
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onQueryUserAccountState(result, state, regDt, lastLoginDt);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onChatSetting(int result, String optional) {
        // Only the result code is forwarded, and the payload is not read.
        sIUserCardResponse.onChatSetting(result);
    }

    public static void onChatSettingEx(int result, String optional) {
        try {
            // A value of -1 means not read, either because the result was a failure or because the
            // optional key was absent. Only echat_open is required.
            int echatOpen = -1;
            int echatCharge = -1;
            int echatExpire = -1;
            int echatDuration = -1;
            if (result == 0) {
                JSONObject json = new JSONObject(optional);
                // "_chatSetting" arrives as a JSON string and is parsed as a nested object.
                JSONObject chatSetting = new JSONObject(json.getString("_chatSetting"));
                echatOpen = chatSetting.getInt("echat_open");
                echatCharge = chatSetting.has("echat_charge") ? chatSetting.getInt("echat_charge") : -1;
                echatExpire = chatSetting.has("echat_expire") ? chatSetting.getInt("echat_expire") : -1;
                echatDuration = chatSetting.has("echat_duration") ? chatSetting.getInt("echat_duration") : -1;
            }
            sIUserCardResponse.onChatSettingEx(result, echatOpen, echatCharge, echatExpire, echatDuration);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryUserChatSetting(int result, String optional) {
        try {
            int userId = 0;
            int openState = 0;
            int callState = 0;
            int room_id = 0;
            int game_state = 0;
            if (result == 0) {
                JSONObject json = new JSONObject(optional);
                userId = json.getInt("_queryUserID");
                String chatSettingStr = json.getString("_chatSetting");
                JSONObject chatSetting = new JSONObject(chatSettingStr);
                openState = chatSetting.getInt("open");
                callState = chatSetting.getInt("callState");
                game_state = chatSetting.optInt("game_state");
                // 仅在通话状态为3或4时读取房间号
                room_id = (callState == 3 || callState == 4) && chatSetting.has("room_id") ? chatSetting.getInt("room_id") : 0;

            }
            sIUserCardResponse.onQueryUserChatSetting(result, userId, openState, callState, room_id, game_state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryMatchingDegree(int result, String optional) {
        // Failure codes produce no callback at all, so listeners only ever see result 0 from this
        // handler.
        if (result == 0) {
            try {
                JSONObject json = new JSONObject(optional);
                int peerID = json.getInt("_peerID");
                int matchingDegree = json.getInt("_matchingDegree");
                if (sIUserCardResponse != null) {
                    sIUserCardResponse.onQueryMatchingDegree(result, peerID, matchingDegree);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onQueryAccountInfo(int result, String optional) {
        // Only a successful reply is parsed. The bound phone is a required string, and if it is
        // absent the reply is dropped.
        if (result == 0) {
            try {
                JSONObject json = new JSONObject(optional);
                int userID = json.getInt("_userID");
                String bindPhone = json.getString("_bindPhone");
                int accountType = json.getInt("_accountType");
                if (sIUserCardResponse != null) {
                    sIUserCardResponse.onQueryAccountInfo(result, userID, bindPhone, accountType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static void onQueryAccompanyDuration(int result, String optional) {
        // Failure codes are dropped without a callback, like the other result-gated queries in
        // this file.
        if (result == 0) {
            try {
                JSONObject json = new JSONObject(optional);
                int userID = json.getInt("");
                int accompanyDur = json.getInt("_accompanyDur");
                if (sIUserCardResponse != null) {
                    sIUserCardResponse.onQueryAccompanyDuration(result, userID, accompanyDur);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onOperationFocus(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            // Both values fall back to 0 when missing, so the callback runs whenever the JSON
            // parses and a listener is set.
            int peerID = json.optInt("_peerID");
            int opType = json.optInt("_opType");
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onOperationFocus(result, peerID, opType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onOperationFocusRemind(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            // Parsed the same way as onOperationFocus, but forwarded to the remind callback.
            int peerID = json.optInt("_peerID");
            int opType = json.optInt("_opType");
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onOperationFocusRemind(result, peerID, opType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged reply in which "_lastUserID" marks where the page ended. Note the callback takes
     * maxCount before totalCount.
     */
    public static void onGetFocusList(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            int lastUserID = json.optInt("_lastUserID");
            int totalCount = json.optInt("_totalCount");
            int maxCount = json.optInt("_maxCount");
            JSONArray array = json.optJSONArray("_list");
            List<FriendPeerInfo> list = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws when an element is not an object, which drops the whole
                    // page.
                    FriendPeerInfo info = FriendPeerInfo.fromJson(array.getJSONObject(i));
                    list.add(info);
                    // Side effect: each followed peer id is added to FriendManager's shared id
                    // set. Nothing here removes ids from it.
                    FriendManager.getIdSet().add(info.getPeerId());
                }
            }

            if (sIUserCardResponse != null) {
                sIUserCardResponse.onGetFocusList(result, lastUserID, maxCount, totalCount, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same paging fields as the focus list plus the owner's user id. This list does not touch
     * FriendManager's id set.
     */
    public static void onGetFollowerList(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);

            int lastUserID = json.optInt("_lastUserID");
            int userId = json.optInt("_userID");
            int totalCount = json.optInt("_totalCount");
            int maxCount = json.optInt("_maxCount");
            JSONArray array = json.optJSONArray("_list");
            List<FriendPeerInfo> list = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    FriendPeerInfo info = FriendPeerInfo.fromJson(array.getJSONObject(i));
                    list.add(info);
                }
            }
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onGetFollowerList(result, userId, lastUserID, maxCount, totalCount, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onQueryFocusInfo(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            int peerID = json.optInt("_peerID");
            // Both flags are true only for exactly 1. For example, 0 or 2 gives false.
            boolean isRemind = json.optInt("_isRemind") == 1;
            int focusDt = json.optInt("_focusDT");
            boolean isFocus = json.optInt("_isFocus") == 1;
            FavoriteInfo favoriteInfo = new FavoriteInfo(peerID, isRemind, focusDt, isFocus);
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onQueryFocusInfo(result, favoriteInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryUserHonorInfo(int result, String optional) {
        try {
            UserHonor userHonor = new UserHonor();
            JSONObject json = new JSONObject(optional);
            // Honor details arrive as a nested JSON string. If it is missing, the handler throws
            // before any field is set and no callback happens.
            JSONObject honorInfo = new JSONObject(json.getString("_honorInfo"));
            userHonor.setUserId(json.getInt(""));
            userHonor.setWealth(JsonUtils.optValue(honorInfo, ""));
            userHonor.setOnlineMinutes(honorInfo.optInt(""));
            userHonor.setSuperAccount(honorInfo.optInt(""));
            userHonor.setCharm(honorInfo.optInt(""));
            userHonor.setContribute(honorInfo.optInt(""));
            userHonor.setGender(honorInfo.optInt(""));

            if (sIUserCardResponse != null) {
                sIUserCardResponse.onQueryUserHonorInfo(result, userHonor);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryUserLabel(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            int queryID = json.optInt("_queryID");
            // The label list is forwarded as its raw string form without being parsed. It becomes
            // an empty string when the key is absent.
            String label = json.optString("_list");
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onQueryUserLabel(result, queryID, label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSetUserLabel(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            String label = json.optString("_list");
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onSetUserLabel(result, label);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The accompany fields are stored in ProfileMetrics slots: duration in paddingTop, id in
     * paddingLeft, approach time in height, query id in width and count in spacing.
     */
    public static void onQueryAccompanyApproachID(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            ProfileMetrics profileMetrics = new ProfileMetrics();
            profileMetrics.setPaddingTop(json.optInt("_accompanyDuration"));
            profileMetrics.setPaddingLeft(json.optInt("_accompanyID"));
            profileMetrics.setHeight(json.optInt("_approachDT"));
            profileMetrics.setWidth(json.optInt("_queryID"));
            // Only the approach count is required here, so a missing count drops the reply.
            profileMetrics.setSpacing(json.getInt("_approachCnt"));
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onQueryAccompanyApproachID(result, profileMetrics);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onInfoViewStat(int result, String optional) {
    }

    /**
     * The payload is parsed only when a listener is set. Missing values default to 0.
     */
    public static void onOperationFollower(int result, String optional) {
        try {
            if (sIUserCardResponse != null) {
                JSONObject json = new JSONObject(optional);
                int module = json.optInt("_module");
                int peerID = json.optInt("_peerID");
                sIUserCardResponse.onOperationFollower(result, module, peerID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onQueryCardPraiseList(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            // Both arrays are required, and getJSONArray throws if either key is missing.
            JSONArray praiseArray = json.getJSONArray("_praiselist");
            JSONArray bePraisedArray = json.getJSONArray("_bePraisedlist");

            List<PraiseInfo> praiseList = new ArrayList<>();
            List<PraiseInfo> bePraisedList = new ArrayList<>();
            if (praiseArray != null) {
                for (int index = 0; index < praiseArray.length(); index++) {
                    PraiseInfo praiseInfo = PraiseInfo.fromJson(praiseArray.getJSONObject(index));
                    praiseList.add(praiseInfo);
                }
            }
            if (bePraisedArray != null) {
                for (int index = 0; index < bePraisedArray.length(); index++) {
                    PraiseInfo praiseInfo = PraiseInfo.fromJson(bePraisedArray.getJSONObject(index));
                    bePraisedList.add(praiseInfo);
                }
            }
            sIUserCardResponse.onQueryCardPraiseList(result, praiseList, bePraisedList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The praised time is required through getInt, while the other counts default to 0.
     */
    public static void onCardPraise(int result, String optional) {
        try {
            JSONObject jsonObject = new JSONObject(optional);
            PraiseCount praiseCount = new PraiseCount();
            praiseCount.setPeerId(jsonObject.optInt("_peerID"));
            praiseCount.setBePraisedCount(jsonObject.optInt("_bePraisedCnt"));
            praiseCount.setCanPraise(jsonObject.optInt("_canPraise"));
            praiseCount.setPraisedTime(jsonObject.getInt("_praisedDT"));
            sIUserCardResponse.onCardPraise(result, praiseCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the same PraiseCount type as onCardPraise, adding the praise count but without a
     * praised time.
     */
    public static void onQueryCardPraiseCnt(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            PraiseCount praiseCount = new PraiseCount();
            praiseCount.setPeerId(json.optInt("_peerID"));
            praiseCount.setPraiseCount(json.optInt("_praiseCnt"));
            praiseCount.setBePraisedCount(json.optInt("_bePraisedCnt"));
            praiseCount.setCanPraise(json.optInt("_canPraise"));
            sIUserCardResponse.onQueryCardPraiseCnt(result, praiseCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is required. The message is posted only when a listener is set, and always after
     * the listener call.
     */
    public static void onSetProperty(int result, String optional) {
        try {
            JSONObject json = new JSONObject(optional);
            int token = json.getInt("_propertyToken");
            if (sIUserCardResponse != null) {
                sIUserCardResponse.onSetProperty(result, token);
                MessageProxy.sendEmptyMessage(40030058);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
