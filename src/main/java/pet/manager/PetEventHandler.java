/*
 * Receives pet-related callbacks from a PetListener source and routes each one onward. Most are
 * rebroadcast through MessageProxy.sendMessage under a fixed message code with the result and
 * payload. Some are handed to PetManager, and a few update UserSettings, the badge, a pending
 * transaction or a chat session. Several handlers act only when result is 0, while others forward
 * whatever the result. The return and activation notifications set PetManager.setPending(true)
 * before their broadcasts, and the class keeps no state of its own.
 */
package pet.manager;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.UserSettings;
import common.util.BadgeManager;

import gift.model.GiftConstants;

import message.data.ScoreData;
import message.list.SessionManager;

import pet.model.PetBaseInfo;
import pet.model.PetEventInfo;
import pet.model.PetTagInfo;
import pet.model.PetLevelInfo;
import pet.model.PetDetailInfo;
import pet.model.PetAttrInfo;
import pet.model.PetFeedInfo;
import pet.model.PetUpgradeInfo;
import pet.model.PetActionInfo;
import pet.model.PetActivateInfo;
import pet.model.PetIdentity;
import pet.model.PetStatusInfo;
import pet.model.PetTaskInfo;
import pet.model.PetQuotaInfo;

/**
 * 消息回调
 */
public class PetEventHandler implements PetListener {

    @Override
    public void onQueryPetState(int result, PetFeedInfo info) {
        MessageProxy.sendMessage(40320001, result, info);
    }

    @Override
    public void onQueryPetInfo(int result, PetDetailInfo info) {
        // Only a successful query finishes the transaction keyed by "getPetInfo_" plus the pet id,
        // so a waiter on a failed query is not ended here; info is read only in this branch.
        if (result == 0) {
            TransactionManager.endTransaction("getPetInfo_" + info.getPetId(), info);
        }
    }

    @Override
    public void onSendPetMsg(int result, PetIdentity info) {
        MessageProxy.sendMessage(40320005, result, info);
    }

    @Override
    public void onNotifyPetBack(int result, PetEventInfo info) {
        PetManager.setPending(true);
        // A peer id of 0 marks the notification as unread. The event is stored as JSON whatever
        // the peer id, and the badge is cleared afterwards.
        if (info.getPeerId() == 0) {
            UserSettings.setPetHaveUnreadMessage(true);
        }
        UserSettings.setPetBackNotifyInfo(PetEventInfo.toJson(info));
        BadgeManager.clearNotify();

        // For peer id 1 coming from the chat-gift source, a PetBaseInfo is assembled from the
        // event fields plus the current master's id and name. It is passed to
        // PetManager.onChatGift before the broadcast below.
        if (info.getPeerId() == 1 && info.getGiveModule() == GiftConstants.GiftSource.FROM_CHAT_GIFT.getCode()) {
            PetBaseInfo petInfo = new PetBaseInfo();
            petInfo.setPetId(info.getGiftPetId());
            petInfo.setPetName(info.getPeerName());
            petInfo.setOwnerId(MasterManager.getMasterId());
            petInfo.setOwnerName(MasterManager.getMasterName());
            petInfo.setStatus(info.getGiveModule());
            petInfo.setNickname(info.getPetName());
            petInfo.setGrade(info.getPetId());
            petInfo.setLevel(info.getPetType());
            PetManager.onChatGift(petInfo);
        }
        MessageProxy.sendMessage(40320002, result, info);
    }

    @Override
    public void onMemberPetAction(int result, PetActionInfo info) {
        PetManager.onMemberPetAction(result, info);
    }

    @Override
    public void onMemberHitPet(int result, int petType, String petName, int gradeLevel, String roomId) {
        // The result code is ignored and the call is forwarded with all its fields.
        PetManager.sendBeckonMessage(petType, petName, gradeLevel, roomId);
    }

    @Override
    public void onMemberPetDurationChg(int result, PetTagInfo info) {
        PetManager.onPetBeckonResult(info);
    }

    @Override
    public void onNotifyPetActivate(int result, PetActivateInfo info) {
        PetManager.setPending(true);
        MessageProxy.sendMessage(40320012, result, info);
    }

    @Override
    public void onFeedPet(int result, PetLevelInfo info) {
        MessageProxy.sendMessage(40320011, result, info);
    }

    @Override
    public void onGivePet(int result, PetBaseInfo info) {
        // The broadcast goes out for every result, while PetManager.onChatGift is reached only on
        // success.
        MessageProxy.sendMessage(40320014, result, info);
        if (result == 0) {
            PetManager.onChatGift(info);
        }
    }

    @Override
    public void onNotifyPetLevelUp(int result, PetUpgradeInfo info) {
        if (result == 0) {
            PetManager.sendPetUpgradeTask(info);
        }
    }

    @Override
    public void onQueryBeckonPetCnt(int result, PetStatusInfo info) {
        PetManager.setRoomPet(info);
        MessageProxy.sendMessage(40320015, result, info);
    }

    @Override
    public void onBeckonPet(int result, PetStatusInfo info) {
        MessageProxy.sendMessage(40320016, result, info);
    }

    @Override
    public void onNotifyPetAdoption(int result, PetTaskInfo info) {
        PetManager.sendPetGiftMessage(info);
    }

    @Override
    public void onDealPetAdoption(int result, PetTaskInfo info) {
        // Success always forwards. On failure, a status of 0 forwards unchanged. Otherwise only
        // codes 1020050 and 1020034 show a toast, reset status to 0 and forward. Any other failure
        // code ends here with nothing forwarded.
        if (result == 0) {
          PetManager.forwardPetMessage(info);
        } else {
            if (info.getStatus() == 0) {
                PetManager.forwardPetMessage(info);
            } else {
                switch (result) {
                    //操作超时
                    case 1020050:
                        AppUtils.showToast("\u64cd\u4f5c\u8d85\u65f6");
                        info.setStatus(0);
                        PetManager.forwardPetMessage(info);
                        break;
                    //领养的宠物数量已达上限
                    case 1020034:
                        AppUtils.showToast("\u9886\u517b\u5931\u8d25\uff0c\u4f60\u7684\u5ba0\u7269\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650");
                        info.setStatus(0);
                        PetManager.forwardPetMessage(info);
                        break;
                }
            }
        }
    }

    @Override
    public void onNotifyPetMsg(int result, PetAttrInfo info) {
        // All three checks key on maxValue, so at most one can match. For 4 the step field is
        // compared against the master; for 3 or 1 the minValue field is compared. A match is sent
        // with code 40320018, and PetManager.sendPetActionMessage runs in every case.
        if (info.getMaxValue() == 4 && MasterManager.isMaster(info.getStep())) {
            MessageProxy.sendMessage(40320018, info.getStep());
        }
        if (info.getMaxValue() == 3 && MasterManager.isMaster(info.getMinValue())) {
            MessageProxy.sendMessage(40320018, info.getMinValue());
        }
        if (info.getMaxValue() == 1 && MasterManager.isMaster(info.getMinValue())) {
            MessageProxy.sendMessage(40320018, info.getMinValue());
        }
        PetManager.sendPetActionMessage(info);
    }

    @Override
    public void onNotifyFeedPet(int test, PetQuotaInfo info) {
        // Only a zero test value builds the session entry. Priority 1 gives extra 5 and any other
        // priority gives 1, e.g. priority 2 yields extra 1. Used, label and limit fill weight,
        // title and count.
        if (test == 0) {
            ScoreData feedData1 = new ScoreData();
            if (info.getPriority() == 1) {
                feedData1.setExtra(5);
            } else {
                feedData1.setExtra(1);
            }
            feedData1.setWeight(info.getUsed());
            feedData1.setTitle(info.getLabel());
            feedData1.setCount(info.getLimit());
            SessionManager.updateSession(feedData1);
        }
    }

    @Override
    public void onHitPet(int test, int count) {
        // Nonzero test values are dropped without a broadcast.
        if (test == 0) {
            MessageProxy.sendMessage(40320021, count);
        }
    }

    @Override
    public void onNotifyPetDivination(int test, int status) {

    }
}
