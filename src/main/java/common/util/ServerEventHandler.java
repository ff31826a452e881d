package common.util;

import api.cpp.request.GiftRequest;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import common.debug.bubble.NamedId;
import common.model.KeyValueModel;
import common.model.PowerInfo;
import common.prefs.RedDotSettings;
import common.prefs.UserSettings;
import setting.store.SettingsStore;

import java.util.List;

public class ServerEventHandler implements ResultListener {

    @Override
    public void onQueryUserAllPower2(int result, int type) {
        AppLogger.d("onQueryUserAllPower(), result:" + result + " power:" + type);
        MessageProxy.sendMessage(40000021, result, type);
    }

    @Override
    public void onQueryUserPurePower2(int result, int trans, boolean purePower) {
        AppLogger.d("onQueryUserPurePower(), result:" + result + " powerType:" + trans + " hasPower:" + purePower);
    }

    @Override
    public void onQueryUserPowerEx2(int result, int trans, boolean hasPower, int count, int limitType, int limitLevel) {
        AppLogger.d("onQueryUserPowerEx(), result:" + result + " powerType:" + trans + " hasPower:" + hasPower + " id:" + count + " cost:" + limitType + " costValue:" + limitLevel);
        MessageProxy.sendMessage(40120001, result, new PowerInfo(trans, hasPower, count, limitType, limitLevel));

    }

    @Override
    public void onUserInfoUpdated(int masterId, int os) {
        Master master = MasterManager.getMaster();
        // Updates are dropped for guests, meaning a missing master or user id 0.
        if (master == null || master.getUserId() == 0) {
            AppLogger.d("user is guest");
            return;
        }
        MessageProxy.sendMessage(40030015, masterId, os);
    }

    @Override
    public void onCustomLabelChecked(int retCode, int failureReason) {
        // Failure reason 1 only records whether the name is legal and leaves the transaction open;
        // other results end it.
        if (failureReason == 1) {
            MasterManager.getMaster().setNameIsLegal(retCode != 1020047);
        } else {
            MessageProxy.sendMessage(40000016, retCode, failureReason);
            TransactionManager.endTransaction("CustomLabel_Check", retCode);
        }
    }

    @Override
    public void onSettingSaved(int result, int flag) {
        // The flag is narrowed to a short, so high bits are lost.
        SettingsStore.setShortValue((short) flag);
        UserCardManager.requestCardWithOptions(MasterManager.getMasterId(),null, true, true);
        MessageProxy.sendMessage(40000019, result, flag);
    }

    @Override
    public void onSettingChanged(int result, int flag, int userId) {
        // The setting is stored only on success and only for the current user, but listeners are
        // always notified.
        if (result == 0 && MasterManager.isMaster(userId)) {
            SettingsStore.setShortValue((short) flag);
        }
        MessageProxy.sendMessage(40000020, result, flag, userId);
    }

    @Override
    public void onSendPackOverspeed(int totalCount, List<NamedId> countInfo) {
        AppLogger.w("onSendPackOverspeed");

        // The per-function breakdown is shown only when debug is enabled.
        if (DebugConfig.isEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("onSendPackOverspeed: totalSize = ").append(totalCount).append(":\n");

            for (NamedId pair : countInfo) {
                sb.append(String.format("----count:%d, func: %s\n", pair.id, pair.name));
            }

            AppUtils.showToast(sb.toString());
        }
    }

    @Override
    public void onClearTrack(int result, int peerId) {
        if(result == 0){
            // On success the user's gifts are re-queried before listeners hear the result.
            GiftRequest.queryUserGift(MasterManager.getMasterId());
        }
        MessageProxy.sendMessage(40230001,result);
    }

    @Override
    public void onSetMsgSetting(int result, int remindSetting) {
        if (result == 0) {
            MessageProxy.sendMessage(40270001, remindSetting);
        }
    }

    @Override
    public void onGetMsgSetting(int result, int msgSetting) {
        if (result == 0) {
            UserSettings.setStrangerApply(msgSetting == 0);
        }
    }

    @Override
    public void onStringResult(int retCode, String desc) {

    }


    @Override
    public void onValueMapUpdated(int retCode, List<KeyValueModel> valueList) {
        // A null list would throw here before any notification is sent.
        for (KeyValueModel value : valueList) {
            OperationGuard.cacheValue(value);
        }

        MessageProxy.sendEmptyMessage(40000040);
    }

    @Override
    public void onUserNotified(int retCode) {

        MessageProxy.sendMessage(40500001, retCode);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onTaskStatusChanged(int taskId, int taskType) {
        MessageProxy.sendMessage(40500002, taskId, taskType);
    }

    @Override
    public void onLoginComplete() {
        RedDotSettings.setFollow(true);
        BadgeManager.refreshMessageBadge();
        BadgeManager.refreshMomentBadge();
    }

    @Override
    public void onOptionSet(int retCode, int optionValue) {
        if (retCode == 0) {
            // Shares both the store and the message id with onOptionSetAlt.
            SettingsStore.setBooleanValue(optionValue == 1);
            MessageProxy.sendMessage(40030041, optionValue);
        }
    }

    @Override
    public void onOptionSetAlt(int retCode, int optionValue) {
        if (retCode == 0) {
            SettingsStore.setBooleanValue(optionValue == 1);
            MessageProxy.sendMessage(40030041, optionValue);
        }
    }

    @Override
    public void onBlockSettingChanged(int retCode, int optionValue) {
        if (retCode == 0) {
            SettingsStore.setBlockValue(optionValue == 1);
            MessageProxy.sendMessage(40030043, optionValue);
        }
    }

    @Override
    public void onQueryInteractNotifySetting(int retCode, int setting) {
        if (retCode == 0) {
            UserSettings.setBooleanByKey("is_open_interact_notify", setting == 1);
        }
    }
}
