/*
 * Declares the callbacks a listener implements to receive pet events. Each method takes an int
 * result code first, followed by the parsed payload: a pet model object or plain ids and names.
 * The interface holds no state, and any order of calls comes from whoever dispatches the events.
 */
package pet.manager;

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
 * Callbacks for pet events pushed from the pet and room layers, one per server method that
 * PetResponse parses.
 */
public interface PetListener {

    void onQueryPetState(int result, PetFeedInfo info);

    void onQueryPetInfo(int result, PetDetailInfo info);

    void onHitPet(int result, int petType);

    /**
     * Unlike most callbacks here, this one carries its payload as separate ids and names rather
     * than one model object.
     */
    void onMemberHitPet(int result, int hitId, String hitName, int hitPetId, String hitPetName);

    void onMemberPetAction(int result, PetActionInfo info);

    void onNotifyPetBack(int result, PetEventInfo info);

    void onSendPetMsg(int result, PetIdentity petIdentity);

    void onMemberPetDurationChg(int result, PetTagInfo tagInfo);

    void onNotifyPetActivate(int result, PetActivateInfo info);

    void onFeedPet(int result, PetLevelInfo info);

    void onNotifyFeedPet(int result, PetQuotaInfo info);

    /**
     * Carries only the pet id, with no model.
     */
    void onNotifyPetDivination(int result, int petId);

    void onNotifyPetLevelUp(int result, PetUpgradeInfo info);

    void onGivePet(int result, PetBaseInfo info);

    void onQueryBeckonPetCnt(int result, PetStatusInfo info);

    void onBeckonPet(int result, PetStatusInfo info);

    void onNotifyPetAdoption(int result, PetTaskInfo info);

    void onDealPetAdoption(int result, PetTaskInfo info);

    void onNotifyPetMsg(int result, PetAttrInfo info);
}
