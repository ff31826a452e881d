/*
 * Turns pet-feature replies and notifications, each a JSON string paired with a result code, into
 * pet model objects and passes them to one listener. Each public static method parses the string
 * into a JSONObject and copies the keys it needs into a model object, or into bare values. It then
 * calls the matching method on the shared listener, passing the result code through untouched.
 * Keys missing from the reply fall back to the org.json opt* defaults, 0 for numbers and empty
 * text for strings, so the listener can receive default-filled objects. A string that is not a
 * JSON object raises JSONException, which is printed and ends the call before the listener is
 * reached.
 */
package api.cpp.response;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pet.manager.PetEventHandler;
import pet.manager.PetListener;
import pet.model.PetActionInfo;
import pet.model.PetActivateInfo;
import pet.model.PetAttrInfo;
import pet.model.PetBaseInfo;
import pet.model.PetDetailInfo;
import pet.model.PetEventInfo;
import pet.model.PetFeedInfo;
import pet.model.PetIdentity;
import pet.model.PetLevelInfo;
import pet.model.PetQuotaInfo;
import pet.model.PetStatusInfo;
import pet.model.PetTagInfo;
import pet.model.PetTaskInfo;
import pet.model.PetUpgradeInfo;

/**
 * 宠物相关的回调消息
 */
public class PetResponse {
    /**
     * Log tag prefixed to the debug lines written by this class.
     */
    private static final String TAG = "PetResponse";
    /**
     * Typed as the PetListener interface; the static block below assigns it before any static
     * callback can run.
     */
    private static PetListener sPetResponse;

    static {
        // Runs once when the class is loaded, so sPetResponse is non-null by the time any callback
        // executes, and every callback in this class shares this one PetEventHandler instance.
        sPetResponse = new PetEventHandler();
    }


    /**
     * Parses a pet state reply into a PetFeedInfo; parsing happens whatever the result code is.
     * The peer id is read with optLong, unlike the int ids used elsewhere, so a peer id beyond the
     * int range is kept intact here.
     */
    public static void onQueryPetState(int result, String json) {
        AppLogger.d(TAG, "onQueryPetState result:" + result + " json:" + json);

        try {
            // Throws JSONException when the text is not a JSON object, which skips the listener
            // call below entirely.
            JSONObject jsonObject = new JSONObject(json);
            long peerId = jsonObject.optLong("_peerID");
            int petId = jsonObject.optInt("_petID");
            int state = jsonObject.optInt("_state");
            int petType = jsonObject.optInt("_petType");
            int roomId = jsonObject.optInt("_roomID");
            String goldList = jsonObject.optString("_list");

            PetFeedInfo info = new PetFeedInfo();
            info.setPetId(petId);
            info.setPeerId(peerId);
            info.setState(state);
            info.setPetType(petType);
            info.setRoomId(roomId);
            sPetResponse.onQueryPetState(result, info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full pet detail reply; the field-by-field mapping lives in jsonToPetInfo, so this method
     * only wraps parsing and dispatch.
     */
    public static void onQueryPetInfo(int result, String json) {
        AppLogger.d(TAG, "onQueryPetInfo result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            PetDetailInfo info = jsonToPetInfo(jsonObject);
            sPetResponse.onQueryPetInfo(result, info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards just the _petID value from the reply, as a bare int, together with the result code.
     */
    public static void onHitPet(int result, String json) {
        AppLogger.d(TAG, "onHitPet result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int petType = jsonObject.optInt("_petID");
            sPetResponse.onHitPet(result, petType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Another member hit a pet: the hitter's user id and name and the pet's id and name are passed
     * as four separate arguments rather than as a model object.
     */
    public static void onMemberHitPet(int result, String json) {
        AppLogger.d(TAG, "onMemberHitPet result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int hitId = jsonObject.optInt("_userID");
            String hitName = jsonObject.optString("_userName");
            int hitPetId = jsonObject.optInt("_petID");
            String hitPetName = jsonObject.optString("_petName");

            sPetResponse.onMemberHitPet(result, hitId, hitName, hitPetId, hitPetName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onMemberPetAction(int result, String json) {
        // Unlike the other callbacks this one writes no debug log; it calls
        // ChatRoomResponse.removeResponsIfNeed with its own method name before the JSON is parsed,
        // so that call happens even when parsing later fails.
        ChatRoomResponse.removeResponsIfNeed("onMemberPetAction");

        try {
            // The PetActionInfo is created before parsing but reaches the listener only if every
            // step below succeeds.
            PetActionInfo info = new PetActionInfo();
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.optInt("_petID");

            int type = jsonObject.optInt("_petType");
            String pet_name = jsonObject.optString("_petName", "");
            int owner_id = jsonObject.optInt("_ownerID");

            int grade = jsonObject.optInt("_petGrade");
            int grade_level = jsonObject.optInt("_petGradeLevel");
            String grade_name = jsonObject.optString("_petGradeName");

            int product_id = jsonObject.optInt("_productID");
            int giver_id = jsonObject.optInt("_giverID");
            String giver_name = jsonObject.optString("_giveName", "");

            int durationTime = jsonObject.optInt("_duration");
            int action = jsonObject.optInt("_action");
            int reason = jsonObject.optInt("_reason");
            int ownerId2 = jsonObject.optInt("_ownerID2");
            int ownerType = jsonObject.optInt("_ownerType");
            // _coupleID is the only value of this reply read as a long; if it is absent it becomes
            // 0.
            long coup_id = jsonObject.optLong("_coupleID");


            info.setPetId(id);
            info.setPetType(type);
            info.setPetName(pet_name);
            info.setOwnerId(owner_id);
            info.setPetGrade(grade);
            info.setPetGradeLevel(grade_level);
            info.setPetGradeName(grade_name);
            info.setProductId(product_id);
            info.setGiverName(giver_name);
            info.setGiverId(giver_id);
            info.setDuration(durationTime);
            info.setAction(action);
            info.setReason(reason);
            info.setOwnerId2(ownerId2);
            info.setOwnerType(ownerType);
            info.setCoupleId(coup_id);

            sPetResponse.onMemberPetAction(result, info);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public static void onNotifyPetBack(int result, String json) {
        AppLogger.d(TAG, "onNotifyPetBack result:" + result + " json:" + json);

        try {
            // Parsing is delegated to PetEventInfo.fromJson, which must declare JSONException for
            // the catch below to compile; a malformed string again means no listener call.
            PetEventInfo info = PetEventInfo.fromJson(json);
            sPetResponse.onNotifyPetBack(result, info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSendPetMsg(int result, String json) {
        AppLogger.d(TAG, "onSendPetMsg result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int petId = jsonObject.optInt("_petID");
            String fileName = jsonObject.optString("_content");

            // The reply's _content text becomes the second PetIdentity argument, paired with the
            // pet id.
            PetIdentity petIdentity = new PetIdentity(petId, fileName);
            sPetResponse.onSendPetMsg(result, petIdentity);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onMemberPetDurationChg(int result, String json) {
        AppLogger.d(TAG, "onMemberPetDurationChg result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int duration = jsonObject.optInt("_duration");
            String content = jsonObject.optString("_content");
            int reason = jsonObject.optInt("_reason");

            // Duration, content text and reason from the reply are bundled into a PetTagInfo.
            PetTagInfo tagInfo = new PetTagInfo();
            tagInfo.setDuration(duration);
            tagInfo.setContent(content);
            tagInfo.setReason(reason);
            sPetResponse.onMemberPetDurationChg(result, tagInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyPetActivate(int result, String json) {
        AppLogger.d(TAG, "onNotifyPetActivate result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int petId = jsonObject.optInt("_petID");
            int petType = jsonObject.optInt("_petType");
            String goldList = jsonObject.optString("_list");

            // Only the pet id and pet type are carried to the listener for an activation
            // notification.
            PetActivateInfo info = new PetActivateInfo();
            info.setPetId(petId);
            info.setPetType(petType);

            sPetResponse.onNotifyPetActivate(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onFeedPet(int result, String json) {
        AppLogger.d(TAG, "onFeedPet result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int petId = jsonObject.optInt("_petID");
            int vitalityCur = jsonObject.optInt("_vitalityCur");
            int vitalityMax = jsonObject.optInt("_vitalityMax");

            // The pet's current and maximum vitality after feeding; if the keys are missing, both
            // become 0.
            PetLevelInfo info = new PetLevelInfo();
            info.setPetId(petId);
            info.setVitalityCur(vitalityCur);
            info.setVitalityMax(vitalityMax);
            sPetResponse.onFeedPet(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyFeedPet(int result, String json) {
        AppLogger.d(TAG, "onNotifyFeedPet result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int petId = jsonObject.optInt("_petID");
            int peerId = jsonObject.optInt("_peerID");
            String peerName = jsonObject.optString("_peerName");
            int feedDT = jsonObject.optInt("_feedDT");
            int ownerType = jsonObject.optInt("_ownerType");

            PetQuotaInfo info = new PetQuotaInfo();
            info.setPetId(petId);
            info.setPeerId(peerId);
            info.setPeerName(peerName);
            // _feedDT is passed to setFeedTime as read, as an int, with no unit conversion.
            info.setFeedTime(feedDT);
            info.setOwnerType(ownerType);
            sPetResponse.onNotifyFeedPet(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyPetDivination(int result, String json) {
        AppLogger.d(TAG, "onNotifyPetDivination result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int petId = jsonObject.optInt("_petID");

            // Only the pet id is forwarded for this notification.
            sPetResponse.onNotifyPetDivination(result, petId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onActivatePet(int result, String json) {
        AppLogger.d(TAG, "onActivatePet result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int petId = jsonObject.optInt("_petID");
            String goldList = jsonObject.optString("_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one pet detail object onto a PetDetailInfo. Every read uses an opt* getter, so this
     * method raises no JSONException; absent keys leave 0 or empty text. Its only caller here is
     * onQueryPetInfo.
     */
    private static PetDetailInfo jsonToPetInfo(JSONObject jsonObject) {
        PetDetailInfo info = new PetDetailInfo();
        info.setPetId(jsonObject.optInt("_petID"));
        info.setPetType(jsonObject.optInt("_petType"));
        info.setShowId(jsonObject.optInt("_showID"));
        info.setOwnerId(jsonObject.optInt("_ownerID"));
        info.setPetGender(jsonObject.optInt("_petGender"));
        info.setPetName(jsonObject.optString("_petName"));
        info.setPetIntro(jsonObject.optString("_petIntro"));
        // _receiveDT is scaled by 1000 in long arithmetic, so a seconds value such as
        // 1,500,000,000 becomes 1,500,000,000,000 milliseconds without int overflow.
        info.setReceiveTime(jsonObject.optLong("_receiveDT") * 1000);
        info.setGrade(jsonObject.optInt("_grade"));
        info.setGradeLevel(jsonObject.optInt("_gradeLevel"));
        info.setCurGradeLevel(jsonObject.optString("_curGradeLevel"));
        info.setCurLevelMinGrade(jsonObject.optInt("_curLevelMinGrade"));
        info.setCurLevelMaxGrade(jsonObject.optInt("_curLevelMaxGrade"));
        info.setHitsCount(jsonObject.optInt("_hitsCnt"));
        info.setAllPraiseCount(jsonObject.optInt("_allPraiseCnt"));
        info.setReceiveGiftCount(jsonObject.optInt("_receiveGiftCnt"));
        info.setFeedGold(jsonObject.optInt("_feedGold"));
        info.setFeedVitality(jsonObject.optInt("_feedVitality"));
        info.setVitalityCur(jsonObject.optInt("_vitalityCur"));
        info.setVitalityMax(jsonObject.optInt("_vitalityMax"));
        info.setTripMinVitality(jsonObject.optInt("_tripMinVitality"));

        // Each reply list is an array of objects whose "content" strings are collected in order. A
        // missing or non-array key gives an empty list, never null. Elements that are not objects
        // are skipped, so [{"content":"hi"}, 5] yields ["hi"], and an object without "content"
        // adds an empty string.
        JSONArray tagList = jsonObject.optJSONArray("_hitReplyList");
        List<String> hitReplyList = new ArrayList<>();
        if (tagList != null) {
            for (int i = 0; i < tagList.length(); i++) {
                JSONObject object = tagList.optJSONObject(i);
                if (object != null)
                    hitReplyList.add(object.optString("content"));
            }
        }

        info.setHitReplyList(hitReplyList);

        // The same variable is reused for the gift reply array, which is read by the same rules as
        // the hit replies.
        tagList = jsonObject.optJSONArray("_giftReplyList");
        List<String> giftReplyList = new ArrayList<>();
        if (tagList != null) {
            for (int i = 0; i < tagList.length(); i++) {
                JSONObject object = tagList.optJSONObject(i);
                if (object != null)
                    giftReplyList.add(object.optString("content"));
            }
        }

        info.setGiftReplyList(giftReplyList);
        info.setOwnerId2(jsonObject.optInt("_ownerID2"));
        info.setCpId(jsonObject.optLong("_cpID"));
        info.setOwnerType(jsonObject.optInt("_ownerType"));
        return info;
    }


    public static void onNotifyPetLevelUp(int result, String json) {
        AppLogger.d(TAG, "onNotifyPetLevelUp result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Level-up notification: pet id and type, the new grade level with its label text, the
            // grade bounds of the current level, a content text and the owner type.
            PetUpgradeInfo info = new PetUpgradeInfo();
            info.setPetId(jsonObject.optInt("_petID"));
            info.setPetType(jsonObject.optInt("_petType"));
            info.setCurGradeLevel(jsonObject.optString("_curGradeLevel"));
            info.setGradeLevel(jsonObject.optInt("_gradeLevel"));
            info.setCurLevelMaxGrade(jsonObject.optInt("_curLevelMaxGrade"));
            info.setCurLevelMinGrade(jsonObject.optInt("_curLevelMinGrade"));
            info.setContent(jsonObject.optString("_content"));
            info.setOwnerType(jsonObject.optInt("_ownerType"));
            sPetResponse.onNotifyPetLevelUp(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void onGivePet(int result, String json) {
        AppLogger.d(TAG, "onGivePet result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            PetBaseInfo petBaseInfo = new PetBaseInfo();
            petBaseInfo.setPetId(jsonObject.optInt("_petID"));
            petBaseInfo.setPetType(jsonObject.optInt("_petType"));
            petBaseInfo.setPetName(jsonObject.optString("_petName"));
            petBaseInfo.setGiveModule(jsonObject.optInt("_giveModule"));
            // The user id comes from MasterManager.getMasterId() rather than from the reply, while
            // the user name is still read from _userName and the peer fields come from the reply.
            petBaseInfo.setUserId(MasterManager.getMasterId());
            petBaseInfo.setUserName(jsonObject.optString("_userName"));
            petBaseInfo.setPeerId(jsonObject.optInt("_peerID"));
            petBaseInfo.setPeerName(jsonObject.optString("_peerName"));

            sPetResponse.onGivePet(result, petBaseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryBeckonPetCnt(int result, String json) {
        AppLogger.d(TAG, "onQueryBeckonPetCnt result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Fills a PetStatusInfo for both the pet and its _cp counterpart: state, current and
            // total counts and grade level for each, plus the room pet id.
            PetStatusInfo info = new PetStatusInfo();
            info.setPetId(jsonObject.optInt("_petID"));
            info.setPetType(jsonObject.optInt("_petType"));
            info.setState(jsonObject.optInt("_state"));
            info.setCurCount(jsonObject.optInt("_curCnt"));
            info.setTotalCount(jsonObject.optInt("_totalCnt"));
            info.setRoomPetId(jsonObject.optInt("_roomPetID"));
            info.setGradeLevel(jsonObject.optInt("_gradeLevel"));
            info.setCpPetId(jsonObject.optInt("_cpPetID"));
            info.setCpPetType(jsonObject.optInt("_cpPetType"));
            info.setCpPetState(jsonObject.optInt("_cpPetState"));
            info.setCpPetCurCount(jsonObject.optInt("_cpPetCurCnt"));
            info.setCpPetTotalCount(jsonObject.optInt("_cpPetTotalCnt"));
            info.setCpGradeLevel(jsonObject.optInt("_cpGradeLevel"));
            sPetResponse.onQueryBeckonPetCnt(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onBeckonPet(int result, String json) {
        AppLogger.d(TAG, "onBeckonPet result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Shares PetStatusInfo with onQueryBeckonPetCnt but sets the room id instead of the cp
            // fields, which this method does not set.
            PetStatusInfo info = new PetStatusInfo();
            info.setPetId(jsonObject.optInt("_petID"));
            info.setPetType(jsonObject.optInt("_petType"));
            // the state is taken from the reply as reported
            info.setState(jsonObject.optInt("_state"));
            info.setCurCount(jsonObject.optInt("_curCnt"));
            info.setTotalCount(jsonObject.optInt("_totalCnt"));
            info.setRoomPetId(jsonObject.optInt("_roomPetID"));
            info.setRoomId(jsonObject.optInt("_roomID"));
            sPetResponse.onBeckonPet(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyPetAdoption(int result, String json) {
        AppLogger.d(TAG, "onNotifyPetAdoption result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            // This method and onDealPetAdoption below both build a PetTaskInfo from different
            // subsets of keys: this one carries names and pet type, while the deal reply carries
            // _opType instead.
            PetTaskInfo info = new PetTaskInfo();
            info.setPetId(jsonObject.optInt("_petID"));
            info.setPetName(jsonObject.optString("_petName"));
            info.setPeerId(jsonObject.optInt("_peerID"));
            info.setPeerName(jsonObject.optString("_peerName"));
            info.setPetType(jsonObject.optInt("_petType"));
            sPetResponse.onNotifyPetAdoption(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onDealPetAdoption(int result, String json) {
        AppLogger.d(TAG, "onDealPetAdoption result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            PetTaskInfo info = new PetTaskInfo();
            info.setPetId(jsonObject.optInt("_petID"));
            info.setPeerId(jsonObject.optInt("_peerID"));
            info.setOpType(jsonObject.optInt("_opType"));
            sPetResponse.onDealPetAdoption(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyPetMsg(int result, String json) {
        AppLogger.d(TAG, "onNotifyPetMsg result:" + result + " json:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Sender id and name, content, reason, owner id and _agencyID go into a PetAttrInfo.
            PetAttrInfo info = new PetAttrInfo();
            info.setPetId(jsonObject.optInt("_petID"));
            info.setSendId(jsonObject.optInt("_sendID"));
            info.setSendName(jsonObject.optString("_sendName"));
            info.setContent(jsonObject.optString("_content"));
            info.setReason(jsonObject.optInt("_reason"));
            info.setOwnerId(jsonObject.optInt("_ownerID"));
            info.setAgencyId(jsonObject.optInt("_agencyID"));
            sPetResponse.onNotifyPetMsg(result, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
