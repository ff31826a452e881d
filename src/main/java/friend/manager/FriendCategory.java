/*
 * Holds one friend list with its counters; each subclass decides how reset and sync issue their
 * list requests.
 */
package friend.manager;

import friend.model.FriendPeerInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class FriendCategory {
    /**
     * getFriends returns this same list object, so FriendManager removes and updates peers
     * directly in it.
     */
    List<FriendPeerInfo> friends;
    int total;
    int loaded;
    int pending;

    public FriendCategory() {
        friends = new ArrayList<>();
    }

    public List<FriendPeerInfo> getFriends() {
        return friends;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLoaded(int loaded) {
        this.loaded = loaded;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    /**
     * Both subclasses clear friends and set total to 0 before re-requesting from 0.
     */
    public abstract void reset();

    public abstract void sync();
}
