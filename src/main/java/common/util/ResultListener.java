/*
 * Callback contract for results and notifications from the server layer. It covers privilege
 * queries, free-call counts, sensitive-word checks, privacy, message, approach and interact
 * settings, gender changes, label tokens and follower updates. Most methods take a result code
 * first, followed by the values the request returned.
 */
package common.util;

import common.debug.bubble.NamedId;
import common.model.KeyValueModel;

import java.util.List;

public interface ResultListener {

    void onQueryUserAllPower(int retCode, int power);

    void onQueryUserPurePower(int retCode, int powerType, boolean hasPower);

    /**
     * Carries the privilege type, whether it is held, and its id, cost type and cost value.
     */
    void onQueryUserPowerEx(int retCode, int powerType, boolean hasPower, int id, int costType, int costValue);

    void onFreeCallNumChg(int freeNum, int maxFreeNum);

    void onCheckSensitiveWord(int retCode, int taskId);

    void onSetPrivacy(int retCode, int privacy);

    void onQueryPrivacy(int retCode, int privacy, int userId);

    /**
     * Gives a total count and a list of named ids; the handler in this document treats each id as
     * a count and each name as a function.
     */
    void onSendPackOverspeed(int totalSize, List<NamedId> countInfo);

    void onClearTrack(int result,int peerId);

    void onSetMsgSetting(int result, int remindSetting);

    void onGetMsgSetting(int result, int msgSetting);

    void onSetLoginIP(int retCode, String ip);

    /**
     * Delivers key/value pairs that the handler in this document caches in OperationGuard.
     */
    void onNotifyNewLabelToken(int result, List<KeyValueModel> valueList);

    void onNotifyFocusUpd();

    void onQueryChangeGender(int retCode);

    void onChangeGender(int retCode, int gender);

    void onNotifyFollowerUpd();

    void onSetApproachSetting(int retCode, int setting);

    void onGetApproachSetting(int retCode, int setting);

    void onGiftWeekRankShow(int retCode, int isShow);

    void onQueryInteractNotifySetting(int retCode, int setting);

}
