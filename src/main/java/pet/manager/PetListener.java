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
 * Callbacks for pet events pushed from the pet and room layers. The parameter types do not always
 * match the parameter names, so rely on the declared type rather than the name when implementing.
 */
public interface PetListener {

    void onPetStatusChanged(int petId, int status);

    void onPetBeckonNotified(int petId, int userId, String userName, int productId, String giftName);

    void onChatGiftReceived(int msgType, PetBaseInfo petDetail);

    void onPetUpdated(int petId, PetActionInfo updatedPet);

    void onPetActionReceived(int petId, PetActivateInfo actionInfo);

    void onPetGiftSent(int petId, PetTaskInfo giftInfo);

    void onPetInfoReceived(int petId, PetEventInfo petInfo);

    void onRoomPetChanged(int petId, PetStatusInfo roomPet);

    void onPetTripReceived(int petId, PetTagInfo tripInfo);

    void onPetHitReceived(int petId, PetLevelInfo hitResult);

    void onPetFeedReceived(int petId, PetQuotaInfo feedResult);

    void onPetOwnerChanged(int petId, PetDetailInfo ownerDetail);

    void onPetLevelChanged(int petId, PetIdentity levelInfo);

    void onPetActionResult(int petId, PetAttrInfo result);

    void onPetSkillReceived(int petId, PetFeedInfo skillInfo);

    void onPetAwardReceived(int petId, PetUpgradeInfo awardInfo);

    void onPetCountChanged(int userId, int petCount);

    void onPetGiftRemoved(int petId, PetTaskInfo giftInfo);

    /**
     * The second parameter is a PetStatusInfo even though it is named petId.
     */
    void onRoomPetRemoved(int roomId, PetStatusInfo petId);
}
