package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import gift.model.GiftConstants;

import booter.AppBootstrap;

import java.util.HashMap;
import java.util.Map;

/**
 * note ：宠物相关
 */
public class PetRequest {

    /**
     * note ：查询宠物数据
     *
     * @param peerId         被查询id
     */
    public static void queryPetState(long peerId) {
        // The peer id is a long here, while the other pet methods use int ids.
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID", peerId);
        AppBootstrap.requestWithParams("queryPetState", inMap);
    }

    /**
     * note ：查询宠物信息
     *
     * @param petId         被查询宠物id
     *
     */
    public static void queryPetInfo(long petId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_petID",petId);
        AppBootstrap.requestWithParams("queryPetInfo",inMap);
    }

    /**
     * note ：打宠物
     *
     * @param petId         宠物id
     * @param userName      操作人的名字
     *
     */
    public static void hitPet(int petId,String userName) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_petID",petId);
        inMap.put("_userName",userName);
        AppBootstrap.requestWithParams("hitPet",inMap);
    }


    /**
     * note ：回复宠物房间留言
     *
     * @param petId         宠物id
     * @param content       内容
     * @param userName      用户名
     *
     */
    public static void sendPetMsg(int petId,String content,String userName) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_petID",petId);
        inMap.put("_userName",userName);
        inMap.put("_content",content);
        AppBootstrap.requestWithParams("sendPetMsg",inMap);
    }

    /**
     * note ：喂饲料
     *
     * @param petId         宠物id
     * @param userId        用户id
     * @param userName      用户名
     *
     */
    public static void feedPet(int petId,int userId,String userName) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_petID",petId);
        inMap.put("_userID",userId);
        inMap.put("_userName",userName);
        AppBootstrap.requestWithParams("feedPet",inMap);
    }

    /**
     * note ：赠送宠物
     *
     * @param petType     宠物类型
     * @param peerId      对方用户id
     * @param peerName    接收者名字
     * @param roomId      房间号
     * @param giftSource  赠送来源
     *
     */
    public static void givePet(int petType,int peerId,String peerName,long roomId,GiftConstants.GiftSource giftSource) {
        // The sender name is not a parameter; it is taken from MasterManager when the call is
        // made.
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_roomID", roomId);

        String userName = MasterManager.getMasterName();
        inMap.put("_userName", userName);
        inMap.put("_peerID",peerId);
        inMap.put("_peerName",peerName);
        inMap.put("_petType",petType);
        // Sends the enum's code, not its ordinal or name; giftSource must not be null.
        inMap.put("_giveModule",giftSource.getCode());
        AppBootstrap.requestWithParams("givePet",inMap);
    }

    /**
     * note ：查询招财猫召回数
     *
     * @param userId      用户id
     * @param roomId      房间id
     *
     */
    public static void queryBeckonPetCnt(int userId,int roomId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_userID",userId);
        inMap.put("_roomID",roomId);
        AppBootstrap.requestWithParams("queryBeckonPetCnt",inMap);
    }

    /**
     * note ：召回招财猫
     *
     * @param petId         宠物id
     * @param roomId        房间号
     */
    public static void beckonPet(int petId,int roomId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_petID",petId);
        inMap.put("_roomID",roomId);
        AppBootstrap.requestWithParams("beckonPet",inMap);
    }

    /**
     * note ：处理领养宠物
     *
     * @param userID 被给宠物的ID
     * @param petID  宠物的ID
     * @param operate    操作类型
     *
     */
    public static void dealPetAdoption(int userID, int petID, int operate) {
        Map<String, Object> inMap = new HashMap<>();
        // The acting user's name comes from MasterManager, and userID is sent as "_peerID", not
        // "_userID".
        String userName = MasterManager.getMasterName();
        inMap.put("_userName", userName);
        inMap.put("_peerID", userID);
        inMap.put("_petID", petID);
        inMap.put("_opType", operate);
        AppBootstrap.requestWithParams("dealPetAdoption", inMap);
    }
}
