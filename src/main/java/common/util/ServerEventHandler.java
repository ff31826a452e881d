/*
 * Implements the server result callbacks by logging, storing settings locally and rebroadcasting
 * results as numbered messages through MessageProxy. Several handlers act only when the code is
 * zero, treated as success, while others forward the message whatever the code. Privacy, approach
 * and gift-rank values go to SettingsStore, and stranger and interact-notify settings go to
 * UserSettings. Label tokens are cached in OperationGuard before a single notification is sent.
 */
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
    public void onQueryUserAllPower(int result, int power) {
        // Forwards the result code and power value unchanged as message arguments.
        AppLogger.d("onQueryUserAllPower(), result:" + result + " power:" + power);
        MessageProxy.sendMessage(40000021, result, power);
    }

    @Override
    public void onQueryUserPurePower(int result, int powerType, boolean hasPower) {
        // Only logged; no message is sent for this result.
        AppLogger.d("onQueryUserPurePower(), result:" + result + " powerType:" + powerType + " hasPower:" + hasPower);
    }

    @Override
    public void onQueryUserPowerEx(int result, int powerType, boolean hasPower, int id, int costType, int costValue) {
        AppLogger.d("onQueryUserPowerEx(), result:" + result + " powerType:" + powerType + " hasPower:" + hasPower + " id:" + id + " cost:" + costType + " costValue:" + costValue);
        // Bundles the extended privilege details into one PowerInfo object as the message payload.
        MessageProxy.sendMessage(40120001, result, new PowerInfo(powerType, hasPower, id, costType, costValue));

    }

    @Override
    public void onFreeCallNumChg(int freeNum, int maxFreeNum) {
        // Guests, meaning no master or a master whose user id is 0, get no free-call update.
        Master master = MasterManager.getMaster();
        if (master == null || master.getUserId() == 0) {
            AppLogger.d("user is guest");
            return;
        }
        MessageProxy.sendMessage(40030015, freeNum, maxFreeNum);
    }

    @Override
    public void onCheckSensitiveWord(int retCode, int taskId) {
        // Task id 1 only records whether the name is legal and leaves the transaction open;
        // other results end it.
        if (taskId == 1) {
            // Code 1020047 marks the name as not legal; every other code, including other
            // failures, leaves it legal.
            MasterManager.getMaster().setNameIsLegal(retCode != 1020047);
        } else {
            MessageProxy.sendMessage(40000016, retCode, taskId);
            // Ends the custom-label check transaction and passes the result code as its payload.
            TransactionManager.endTransaction("CustomLabel_Check", retCode);
        }
    }

    @Override
    public void onSetPrivacy(int result, int privacy) {
        // The privacy value is narrowed to a short, so high bits are lost.
        SettingsStore.setShortValue((short) privacy);
        // The new value is stored and the master's card refreshed whatever the result code, before
        // the message is sent.
        UserCardManager.requestCardWithOptions(MasterManager.getMasterId(),null, true, true);
        MessageProxy.sendMessage(40000019, result, privacy);
    }

    @Override
    public void onQueryPrivacy(int result, int privacy, int userId) {
        // Stores the value only on success and only when the query was for the logged-in user. The
        // message is sent in every case, with the user id attached.
        if (result == 0 && MasterManager.isMaster(userId)) {
            SettingsStore.setShortValue((short) privacy);
        }
        MessageProxy.sendMessage(40000020, result, privacy, userId);
    }

    @Override
    public void onSendPackOverspeed(int totalCount, List<NamedId> countInfo) {
        AppLogger.w("onSendPackOverspeed");

        // The detailed toast appears only when debug config is enabled; otherwise only the warning
        // above is logged.
        if (DebugConfig.isEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("onSendPackOverspeed: totalSize = ").append(totalCount).append(":\n");

            for (NamedId pair : countInfo) {
                // Each line shows a pair's id as the count and its name as the function.
                sb.append(String.format("----count:%d, func: %s\n", pair.id, pair.name));
            }

            AppUtils.showToast(sb.toString());
        }
    }

    @Override
    public void onClearTrack(int result, int peerId) {
        // On success the master's gifts are queried again; the result message is sent either way.
        if(result == 0){
            GiftRequest.queryUserGift(MasterManager.getMasterId());
        }
        MessageProxy.sendMessage(40230001,result);
    }

    @Override
    public void onSetMsgSetting(int result, int remindSetting) {
        // A failed update sends nothing, so listeners hear only about successful changes.
        if (result == 0) {
            MessageProxy.sendMessage(40270001, remindSetting);
        }
    }

    @Override
    public void onGetMsgSetting(int result, int msgSetting) {
        if (result == 0) {
            // A setting of 0 enables stranger applications, and any other value disables them;
            // nothing is stored on failure.
            UserSettings.setStrangerApply(msgSetting == 0);
        }
    }

    @Override
    public void onSetLoginIP(int retCode, String ip) {

    }


    @Override
    public void onNotifyNewLabelToken(int retCode, List<KeyValueModel> valueList) {
        // Every token is cached before the single empty notification, so listeners that read
        // OperationGuard.getValue see all the new values.
        for (KeyValueModel value : valueList) {
            OperationGuard.cacheValue(value);
        }

        MessageProxy.sendEmptyMessage(40000040);
    }

    @Override
    public void onQueryChangeGender(int retCode) {

        // Forwards the result code whatever its value.
        MessageProxy.sendMessage(40500001, retCode);
    }

    @Override
    public void onNotifyFocusUpd() {

    }

    @Override
    public void onChangeGender(int retCode, int gender) {
        // Forwards the result code and the gender whatever the code.
        MessageProxy.sendMessage(40500002, retCode, gender);
    }

    @Override
    public void onNotifyFollowerUpd() {
        // Marks the follow red dot first, then refreshes both the message badge and the moment
        // badge.
        RedDotSettings.setFollow(true);
        BadgeManager.refreshMessageBadge();
        BadgeManager.refreshMomentBadge();
    }

    @Override
    public void onSetApproachSetting(int retCode, int setting) {
        if (retCode == 0) {
            // Shares both the store and the message id with onGetApproachSetting.
            SettingsStore.setBooleanValue(setting == 1);
            MessageProxy.sendMessage(40030041, setting);
        }
    }

    @Override
    public void onGetApproachSetting(int retCode, int setting) {
        if (retCode == 0) {
            // Stores true only for a setting of 1; the message carries the raw value.
            SettingsStore.setBooleanValue(setting == 1);
            MessageProxy.sendMessage(40030041, setting);
        }
    }

    @Override
    public void onGiftWeekRankShow(int retCode, int isShow) {
        if (retCode == 0) {
            // Stores true only for an isShow value of 1; the message carries the raw value.
            SettingsStore.setBlockValue(isShow == 1);
            MessageProxy.sendMessage(40030043, isShow);
        }
    }

    @Override
    public void onQueryInteractNotifySetting(int retCode, int setting) {
        if (retCode == 0) {
            // Stores the flag under its key only on success, and sends no message.
            UserSettings.setBooleanByKey("is_open_interact_notify", setting == 1);
        }
    }
}
