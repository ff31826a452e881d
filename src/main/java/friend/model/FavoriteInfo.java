/*
 * A FriendPeerInfo with an added accepted flag; equality and hashing still go by peer id alone.
 */
package friend.model;

public class FavoriteInfo extends FriendPeerInfo {
	boolean accepted;
	
	public FavoriteInfo(int peerId, boolean remind, long insertTiem, boolean accepted) {
		super(peerId, remind, insertTiem);
		this.accepted = accepted;
	}

	public boolean getAccepted(){
		return accepted;
	}	
}
