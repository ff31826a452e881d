/*
 * Holds the master user's current couple record and partner id in static fields, set from the
 * query and pairing results handled in CoupleEventHandler. The reportHonor methods fetch the
 * master user's wealth, online minutes and charm and send them with a couple query or check-in. A
 * missing honor record is replaced by a new UserHonor, so the request is still sent.
 */
package couple.relation;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;

import api.cpp.request.Couple;

import common.ui.UserViewHelper;

import couple.model.CoupleInfo;

public class CoupleState {
    private static CoupleInfo currentCouple;
    private static int currentCpId;

    /**
     * Stores only a successful record whose user is the master user, taking the partner id from
     * getPartnerId; anything else clears both fields.
     */
    public static void setCurrentCouple(boolean result, CoupleInfo couple) {
        if (result && couple.getUserId() == MasterManager.getMasterId()) {
            currentCouple = couple;
            currentCpId = couple.getPartnerId();
        } else {
            currentCouple = null;
            currentCpId = 0;
        }
    }

    /**
     * Leaves currentCouple untouched, so after a release the id is 0 while the old record stays.
     */
    public static void setCurrentCpId(boolean result, int cpId) {
        currentCpId = result ? cpId : 0;
    }

    /**
     * With nothing stored the id is 0, so isCurrentCp(0) returns true.
     */
    public static boolean isCurrentCp(int cpId) {
        return currentCpId == cpId;
    }

    public static void reportHonor(int cpId) {
        // Uses style 0.
        reportHonor(cpId, 0);
    }

    public static void reportHonor(int cpId, int style) {
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), new UserInfoCallback() {
            @Override
            public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                if (userHonor == null) {
                    userHonor = new UserHonor();
                }

                Couple.queryCouple(cpId, userHonor.getWealth(), userHonor.getOnlineMinutes(), userHonor.getCharm(), style);
            }
        }, false);
    }

    /**
     * Sends both ids with the master user's wealth, online minutes and charm to clockCouple.
     */
    public static void reportHonorLong(long cpId, long anotherCpId) {
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), new UserInfoCallback() {
            @Override
            public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                if (userHonor == null) {
                    userHonor = new UserHonor();
                }

                Couple.clockCouple(cpId, anotherCpId, userHonor.getWealth(), userHonor.getOnlineMinutes(), userHonor.getCharm());
            }
        }, false);
    }

}
