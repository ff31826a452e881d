/*
 * Type-27 payload that holds werewolf vote results in memory for a room and its seat count. It is
 * not serialized: toJson returns null and fromJson does nothing.
 */
package message.data;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Set;
import java.util.TreeSet;

import werewolf.event.WerewolfManager;
import werewolf.role.Role;

public class WerewolfVoteData extends AbstractMessageData {
    private SparseArray<Set<Integer>> votes = new SparseArray<>();
    private SparseIntArray roleMap = new SparseIntArray();
    private int roomId;
    private int seatCount;

    public WerewolfVoteData(int roomId, int seatCount) {
        super(27);
        this.roomId = roomId;
        this.seatCount = seatCount;
    }

    public void putVotes(int index, Set<Integer> indices) {
        // Each call copies the given set into a sorted TreeSet and replaces any earlier set stored
        // under that index.
        votes.put(index, new TreeSet<>(indices));
        // Every call refreshes the user-id-to-seat map from the current game's players and skips
        // null roles. Entries are added or overwritten, never removed.
        SparseArray<Role> roles = WerewolfManager.getGame().loadPlayers();
        for (int i = 0; i < roles.size(); i++) {
            Role role = roles.valueAt(i);
            if (role != null) {
                roleMap.put(role.getWolfUser().getUserId(), role.getSeat());
            }
        }
    }

    /**
     * The key is a user id as stored by putVotes; an unknown key returns 0.
     */
    public int getRole(int index) {
        return roleMap.get(index);
    }

    public SparseArray<Set<Integer>> getVotes() {
        return votes;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getSeatCount() {
        return seatCount;
    }

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public void fromJson(String json) {
    }
}
