/*
 * Builds couple requests (applying, answering, deleting, praising, clock-in, display settings,
 * background and naming) by putting arguments into a HashMap and passing it with a command name to
 * AppBootstrap.requestWithParams. Requests made as the current user read the master's name from
 * MasterManager and gender from UserCardManager's master card at call time, so each request
 * carries whatever those managers hold when it is built. No method returns the reply.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import common.util.UserCardManager;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;

public class Couple {

    public static void applyCouple(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userName", MasterManager.getMasterName());
        param.put("_gender", UserCardManager.getMasterCard().getGenderType());
        // _phoneOS is sent as the fixed value 1 here and also in dealCoupleApply, praiseCouple and
        // clockCouple.
        param.put("_phoneOS", 1);
        param.put("_peerID", peerId); //peer id
        AppBootstrap.requestWithParams("applyCouple", param);
    }

    public static void dealCoupleApply(int peerId, int opType) {
        Map<String, Object> param = new HashMap<>();
        param.put("_gender", UserCardManager.getMasterCard().getGenderType());
        param.put("_phoneOS", 1);
        param.put("_peerID", peerId); //peer id
        param.put("_opType", opType); //operation type
        param.put("_userName", MasterManager.getMasterName());
        AppBootstrap.requestWithParams("dealCoupleApply", param);
    }

    public static void deleteCouple(int peerId) {
        // Deletion, like deleteFriend and addBlackList, first calls AppLogger.printCallStatck
        // under the "dangerous-op" tag, before any parameter is read.
        AppLogger.printCallStatck("dangerous-op", true);
        Map<String, Object> param = new HashMap<>();
        param.put("_userName", MasterManager.getMasterName());
        param.put("_peerID", peerId); //peer id
        AppBootstrap.requestWithParams("delCouple", param);
    }

    public static void setCoupleShow(int opType) {
        Map<String, Object> param = new HashMap<>();
        param.put("_opType", opType); //operation type
        AppBootstrap.requestWithParams("setCoupleShow", param);
    }

    /**
     * Sends an empty map instead of null, and the reply is not handed back to the caller.
     */
    public static void getCoupleShow() {
        Map<String, Object> param = new HashMap<>();
        AppBootstrap.requestWithParams("getCoupleShow", param);
    }

    /**
     * Wealth, grade and charm come from the caller here; unlike applyCouple, nothing is read from
     * the master's profile.
     */
    public static void queryCouple(int beQueryId, long wealth, int grade, int charm, int module) {
        Map<String, Object> param = new HashMap<>();
        param.put("_beQueryID", beQueryId);
        param.put("_wealth", wealth);
        param.put("_grade", grade);
        param.put("_charm", charm);
        param.put("_module", module);
        AppBootstrap.requestWithParams("queryCouple", param);
    }

    public static void praiseCouple(long coupleId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userName", MasterManager.getMasterName());
        param.put("_gender", UserCardManager.getMasterCard().getGenderType());
        param.put("_phoneOS", 1);
        param.put("_coupleID", coupleId);
        AppBootstrap.requestWithParams("praiseCouple", param);
    }

    /**
     * clockDt goes out unchanged as a long under _clockDT, alongside the caller's wealth, grade
     * and charm and the master's name and gender.
     */
    public static void clockCouple(long coupleId, long clockDt, long wealth, int grade, int charm) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userName", MasterManager.getMasterName());
        param.put("_gender", UserCardManager.getMasterCard().getGenderType());
        param.put("_phoneOS", 1);
        param.put("_coupleID", coupleId);
        param.put("_clockDT", clockDt);
        param.put("_wealth", wealth);
        param.put("_grade", grade);
        param.put("_charm", charm);
        AppBootstrap.requestWithParams("clockCouple", param);
    }

    public static void setCoupleBackground(String background, long coupleId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_background", background);
        param.put("_coupleID", coupleId);
        AppBootstrap.requestWithParams("setCoupleBackground", param);
    }

    /**
     * Both user IDs come from the caller, so this query is not tied to the master.
     */
    public static void queryCoupleAccompanyFrequency(int firstUserId, int secondUserId){
        Map<String, Object> param = new HashMap<>();
        param.put("_firstUserID", firstUserId);
        param.put("_secondUserID", secondUserId);
        AppBootstrap.requestWithParams("queryCoupleAccompanyFrequency", param);
    }

    public static void setCoupleName(String coupleName,long coupleId){
        Map<String, Object> param = new HashMap<>();
        param.put("_coupleName", coupleName);
        param.put("_coupleID", coupleId);
        AppBootstrap.requestWithParams("setCoupleName", param);
    }
}
