package common.util;

import common.debug.bubble.NamedId;
import common.model.KeyValueModel;

import java.util.List;

/**
 * Receives server results; implementations decide what to broadcast.
 */
public interface ResultListener {

    void onQueryUserAllPower2(int retCode, int balance);

    void onQueryUserPurePower2(int retCode, int powerType, boolean hasPower);

    /**
     * Parameter names here differ from those in ServerEventHandler, which logs them as power type,
     * id, cost and cost value.
     */
    void onQueryUserPowerEx2(int retCode, int type, boolean hasPower, int userId, int retCode2, int gold);

    void onUserInfoUpdated(int retCode, int opId);

    void onCustomLabelChecked(int retCode, int failReason);

    void onSettingSaved(int retCode, int flag);

    void onSettingChanged(int retCode, int flag, int userId);

    void onSendPackOverspeed(int totalSize, List<NamedId> countInfo);

    void onClearTrack(int result,int peerId);

    void onSetMsgSetting(int result, int remindSetting);

    void onGetMsgSetting(int result, int msgSetting);

    void onStringResult(int retCode, String desc);

    void onValueMapUpdated(int result, List<KeyValueModel> valueList);

    void onReset();

    void onUserNotified(int retCode);

    void onTaskStatusChanged(int taskId, int taskType);

    void onLoginComplete();

    void onOptionSet(int retCode, int value);

    void onOptionSetAlt(int retCode, int value);

    void onBlockSettingChanged(int retCode, int value);

    void onQueryInteractNotifySetting(int retCode, int setting);

}
