/*
 * Reads a pair of peers from a JSON response: two ids and names, a duration, a room id, a state, a
 * follower user id and a join type. Fields have getters only and are filled in parseFields from a
 * JSONObject.
 */
package chatroom.core.model;

import common.model.JsonResponse;
import org.json.JSONObject;

public class PeerPairInfo extends JsonResponse {
    private int peerId1;
    private String peerName1;
    private int peerId2;
    private String peerName2;
    private int duration;
    private int roomId;
    private int state;
    private int followerUserId;
    private int joinType;

    public PeerPairInfo() {
    }

    public PeerPairInfo(int resultCode, String strResult) {
        super(resultCode, strResult);
    }

    public int getPeerId1() {
        return peerId1;
    }

    public String getPeerName1() {
        return peerName1;
    }

    public int getPeerId2() {
        return peerId2;
    }

    public String getPeerName2() {
        return peerName2;
    }

    public int getDuration() {
        return duration;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getState() {
        return state;
    }

    public int getFollowerUserId() {
        return followerUserId;
    }

    public int getJoinType() {
        return joinType;
    }

    /**
     * True when the id matches either peer. Example: peers 7 and 9 give true for 9 and false for
     * 8; if both ids were missing from the JSON they are 0, so 0 matches.
     */
    public boolean involvesUser(int userId) {
        return userId == peerId1 || userId == peerId2;
    }

    /**
     * Uses the opt getters of org.json, so a missing key gives 0 for ints and an empty string for
     * names instead of throwing.
     */
    @Override
    protected void parseFields(JSONObject data) {
        peerId1 = data.optInt("_peerID1");
        peerName1 = data.optString("_peerName1");
        peerId2 = data.optInt("_peerID2");
        peerName2 = data.optString("_peerName2");
        duration = data.optInt("_duration");
        roomId = data.optInt("_roomID");
        state = data.optInt("_state");
        followerUserId = data.optInt("_followerUserID");
        joinType = data.optInt("_joinType");

    }



}
