/*
 * Identifies a peer user along with a remind flag and an insert time; instances are equal by peer
 * id alone.
 */
package friend.model;

import org.json.JSONObject;

public class FriendPeerInfo {
	int peerId;
	long insertTime;
	boolean remind;
	
	public static FriendPeerInfo fromJson(JSONObject obj){
		// Reads the underscore-prefixed keys. Missing keys give 0, so remind is true only when
		// _isRemind equals 1.
		int peerID = obj.optInt("_peerID");
		boolean remind = (obj.optInt("_isRemind") == 1);
		long insertDT = obj.optLong("_insertDT");
		return new FriendPeerInfo(peerID, remind, insertDT);
	}
	
	public FriendPeerInfo(int peerId, boolean remind, long insertTiem) {
		this.peerId = peerId;
		this.remind = remind;
		this.insertTime = insertTiem;
	}
	
	public int getPeerId() {
		return peerId;
	}
	
	public boolean getRemind() {
		return remind;
	}
	
	public void setRemind(boolean remind) {
		this.remind = remind;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof FriendPeerInfo && o != null){
			FriendPeerInfo info = (FriendPeerInfo)o;
			// Matches hashCode below: two infos with the same peer id, a FavoriteInfo included,
			// are equal and hash alike. Any other object falls back to identity comparison.
			return info.getPeerId() == peerId;
		}
		return super.equals(o);
	}
	
	@Override
	public int hashCode(){
		return peerId;
	}
}
