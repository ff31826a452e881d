/*
 * Tracks which member sits on which numbered seat of a chat room, along with seat locks, member
 * groups and a seat cooldown for the user whose id equals MasterManager.getMasterId() (the master
 * user below). Seated members live in a seat-index map and a uid-to-index reverse map, which
 * setSeat, setSeats and leaveSeat keep in step. A separate uid-keyed cache of MemberInfo objects
 * outlives seat changes, so wealth info and speak state carry over when a member moves. A move
 * goes through updateSeat, which calls leaveSeat and then updateSeatUser; for the master user,
 * updateMasterTimes stamps the times behind the click throttle and the three-second re-seat
 * cooldown. The free-seat and slot checks count lock keys as taken seats.
 */
package chatroom.musicroom.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import chatroom.cache.PendingQueue;
import chatroom.cache.StateCache;
import chatroom.cache.StatusCache;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberSlot;
import chatroom.core.model.MemberWealthInfo;
import chatroom.core.model.lock.FemaleOnlyLock;
import chatroom.core.model.lock.FriendOnlyLock;
import chatroom.core.model.lock.LockEntry;
import chatroom.core.model.lock.MaleOnlyLock;
import chatroom.core.model.lock.OpenLock;
import chatroom.core.model.lock.PasswordLock;
import chatroom.core.model.lock.PasswordValueLock;
import chatroom.core.model.lock.SeatLock;
import chatroom.core.model.lock.SpecifiedIdLock;

import api.cpp.request.ChatRoomRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.LogTraceHelper;
import common.util.UserHonorCache;

import gift.model.GiftSendRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatManager {
    /**
     * Changes only through setReady and reset; both the constructor and reset leave it false.
     */
    private boolean ready = false;
    private static String[] RECORD_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    private final Map<Integer, MemberInfo> seats = new HashMap<>();
    /**
     * Reverse of seats, mapping uid to seat index; setSeat and setSeats write both maps under the
     * seats lock.
     */
    private final SparseIntArray uidToSeatIndex = new SparseIntArray();
    /**
     * Set by applyLock and applyLockAndNotify, cleared by resetBusy, so only one startRecord call
     * goes out until the master user's seat update arrives.
     */
    private boolean recordPending;
    /**
     * Keyed by user id, as putSeat uses getUserId; getSeat reuses these objects and leaveSeat does
     * not remove them, so per-user data survives leaving a seat.
     */
    private final SparseArray<MemberInfo> seatsByIndex = new SparseArray<>();
    /**
     * Keys are counted as seat slots by countOccupiedSlots, findFreeSeatIndex, checkSeatSlot and
     * syncSeatLocks; several of these copy the key set without holding any lock.
     */
    private final Map<Integer, SeatLock> seatLocks = new ConcurrentHashMap<>(8);
    /**
     * Both times are set only by updateMasterTimes and zeroed by reset; a masterDownTime of 0
     * means no cooldown is running.
     */
    private long lastActionTime = 0;
    private long masterDownTime = 0;

    @SuppressLint("UseSparseArrays")
    public SeatManager() {
        ready = false;
    }

    /**
     * Unlike clearAll, this also zeroes both timers, clears recordPending and ready, and calls
     * clear() on the three caches after clearState has already called their reset and clearAll.
     */
    public void reset() {
        clearState();
        lastActionTime = 0;
        masterDownTime = 0;
        recordPending = false;
        ready = false;
        StatusCache.clear();
        StateCache.clear();
        PendingQueue.clear();
    }

    public void clearAll() { clearState(); }

    /**
     * Empties seats, both uid maps, groups and locks; the groups are cleared under their own
     * monitor because addMember and getGroup synchronize on it.
     */
    private void clearState() {
        clearSeatMap();
        clearSeats();
        synchronized (memberGroups) { memberGroups.clear(); }
        uidToSeatIndex.clear();
        seatLocks.clear();
        StatusCache.reset();
        StateCache.reset();
        PendingQueue.clearAll();
    }

    public boolean isReady() { return ready; }

    public void setReady(boolean ready) { this.ready = ready; }

    private boolean playing;
    private boolean autoUpSeat;

    public boolean isPlaying() { return playing; }

    public void setPlaying(boolean playing) { this.playing = playing; }

    public void setAutoUpSeat(boolean autoUpSeat) { this.autoUpSeat = autoUpSeat; }

    /**
     * In free-seat mode a user goes up straight to a free seat instead of joining the order.
     */
    public boolean isFreeSeatMode() { return autoUpSeat; }

    /**
     * Group lists are created lazily by getGroup, and every access to this array goes through its
     * monitor.
     */
    private final SparseArray<List<MemberInfo>> memberGroups = new SparseArray<>();
    private String lastError;

    public void setError(String message) { lastError = message; }

    /**
     * Group 1 holds the owner and the admins. A member already in the group is replaced.
     */
    public void addMember(int group, MemberInfo member) {
        // The loop runs backwards so removing an entry does not shift the ones still to be
        // checked; every entry with the same user id is dropped before the append, so the member
        // ends up last.
        List<MemberInfo> members = getGroup(group);
        synchronized (memberGroups) {
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getUserId() == member.getUserId()) { members.remove(i); }
            }
            members.add(member);
        }
    }

    /**
     * The manager's own list of group 1 is returned, not a copy.
     */
    public List<MemberInfo> getWaitingMembers() { return getGroup(1); }

    private List<MemberInfo> getGroup(int group) {
        // Never returns null: a missing group gets an empty list stored in place, so callers that
        // add to the returned list change the manager's own list.
        synchronized (memberGroups) {
            List<MemberInfo> members = memberGroups.get(group);
            if (members == null) {
                members = new ArrayList<>();
                memberGroups.put(group, members);
            }
            return members;
        }
    }

    /**
     * Moves the user to seatIndex (0 or less leaves the seat), keeping the member's wealth info.
     */
    public void updateSeat(int uid, int seatIndex) {
        // The old index is passed on as updateSeatUser's stage, so moving from one seat to another
        // clears receiveNotice; getSeat runs after leaveSeat, which leaves the uid cache alone, so
        // the member's existing wealth info is kept.
        int oldIndex = leaveSeat(uid);
        updateSeatUser(uid, seatIndex, oldIndex, getSeat(uid).getMemberWealthInfo());
    }

    /**
     * Looks up the uid cache; on a miss a blank MemberInfo holding only the id is created and
     * cached, so this never returns null and later calls return the same object.
     */
    public MemberInfo getSeat(int uid) {
        MemberInfo memberInfo = seatsByIndex.get(uid);
        if (memberInfo == null) {
            memberInfo = new MemberInfo();
            memberInfo.setUserId(uid);
            putSeat(memberInfo);
        }
        return memberInfo;
    }

    /**
     * Drops only the cached MemberInfo for that user id; the seat maps are untouched.
     */
    public void removeSeat(int id) {
        synchronized (seatsByIndex) {
            seatsByIndex.delete(id);
        }
    }

    private void putSeat(MemberInfo memberInfo) {
        if (memberInfo != null) {
            synchronized (seatsByIndex) {
                seatsByIndex.put(memberInfo.getUserId(), memberInfo);
            }
        }
    }

    private void clearSeatMap() {
        synchronized (seatsByIndex) {
            seatsByIndex.clear();
        }
    }

    public MemberInfo getSeatAt(int index) { return seats.get(index); }

    /**
     * Replaces the seat layout only for a non-empty list; null or empty leaves the current seats
     * as they are. The uid cache is updated entry by entry, never cleared here.
     */
    public void setSeats(List<MemberInfo> memberInfos) {
        if (memberInfos != null && !memberInfos.isEmpty()) {
            synchronized (seats) { seats.clear(); uidToSeatIndex.clear(); }
            for (MemberInfo seatInfo : memberInfos) {
                int seatIndex = seatInfo.getUserSeat();
                if (seatInfo.getMemberWealthInfo() == null) {
                    Callback callback = new Callback() {
                        @Override
                        public void onCallback(int method, int error, Object data) {
                            handleHonor(method, error, (UserHonor) data);
                        }

                        @Override
                        public void onTimeout(int method) { }

                        public void handleHonor(int method, int error, UserHonor honor) {
                            if (error == 0 && honor != null) {
                                MemberWealthInfo wealthInfo = new MemberWealthInfo(honor.getCharm(), honor.getOnlineMinutes(), honor.getWealth());
                                seatInfo.setMemberWealthInfo(wealthInfo);
                            }
                        }
                    };
                    // The honor request is asynchronous: its callback writes wealth info into this
                    // same MemberInfo later, and on an error, a null honor or a timeout the field
                    // stays null.
                    UserHonorCache.requestHonor(seatInfo.getUserId(), callback, true, true);
                }
                putSeat(seatInfo);
                synchronized (seats) {
                    // Keyed by getUserSeat, so a later member with the same seat index replaces an
                    // earlier one in seats.
                    seats.put(seatIndex, seatInfo);
                    uidToSeatIndex.put(seatInfo.getUserId(), seatIndex);
                }
            }
        }
    }

    /**
     * Deletes the previous occupant's reverse mapping first. Example: seat 3 held by uid 7, then
     * setSeat(3, member with uid 9) gives seats {3: uid 9}, uid 7's mapping deleted, and uid 9
     * mapped to 3.
     */
    public void setSeat(int index, MemberInfo info) {
        synchronized (seats) {
            MemberInfo previous = seats.get(index);
            if (previous != null) {
                seats.remove(index);
                uidToSeatIndex.delete(previous.getUserId());
            }
            seats.put(index, info);
            uidToSeatIndex.put(info.getUserId(), index);
        }
    }

    public List<MemberInfo> getSeats() {
        // The copy is taken under the lock, so callers can iterate while seats change; the
        // MemberInfo objects themselves are shared.
        synchronized (seats) { return new ArrayList<>(seats.values()); }
    }

    public MemberInfo getSeatByUid(int uid) {
        // Linear scan over a snapshot, matching on user id; returns null when no seated member
        // matches.
        List<MemberInfo> seatInfos = getSeats();
        for (MemberInfo seat : seatInfos) {
            if (seat.getUserId() == uid) { return seat; }
        }
        return null;
    }

    public void releaseUser(int uid, int reason) {
        // Order: leave the seat, start the cooldown if this is the master user (seat 0), then post
        // the uid, the old seat index and the reason.
        int seatIndex = leaveSeat(uid);
        updateMasterTimes(uid, 0);
        MessageProxy.sendMessage(40120109, uid, seatIndex, Integer.valueOf(reason));
    }

    private void removeSeatIndex(int index) {
        synchronized (seats) { seats.remove(index); }
    }

    public void clearSeats() {
        synchronized (seats) { seats.clear(); }
    }

    public Integer getSeatIndexOfUid(int uid) { return uidToSeatIndex.get(uid); }

    /**
     * Also drops the uid's StateCache entry, so the mapping and the cached state go together.
     */
    private void removeUidMapping(int uid) {
        uidToSeatIndex.delete(uid);
        StateCache.removeState(uid);
    }

    public void applyLock(int seatIndex, String lockType) {
        // Only the first request passes; later calls are ignored until resetBusy, which
        // updateSeatUser calls when the master user's seat changes.
        if (!recordPending) {
            recordPending = true;
            ChatRoomManager.startRecord(seatIndex, lockType);
        }
    }

    public void applyLockAndNotify(int seatIndex, String lockType, int notify) {
        // Same guard as applyLock; the click trace is logged only when the record request actually
        // goes out.
        if (!recordPending) {
            recordPending = true;
            ChatRoomManager.startRecord(seatIndex, lockType);
            LogTraceHelper.logTraceClick(notify);
        }
    }

    public void updateSeatUser(int uid, int seatIndex, int stage, MemberWealthInfo wealthInfo) {
        // Only a positive seatIndex seats the member; 0 or less only updates the master times and
        // room audio. A non-owner seated while the room speak state is 1 starts forbidden (value
        // 1), with the speak start stamped now; everyone else gets 0. A positive stage clears
        // receiveNotice.
        if (seatIndex > 0) {
            MemberInfo member = getSeat(uid);
            member.setStatus(0x1);
            member.setUserSeat(seatIndex);
            member.setMemberWealthInfo(wealthInfo);
            member.setVideoFullscreen(false);
            member.setVideoInvited(false);
            if (ChatRoomManager.getSpeakState() == 1 && !ChatRoomManager.isOwner(uid)) {
                member.setForbidSpeakValue(1);
                member.getSpeakState().setStartSpeakDate(System.currentTimeMillis());
            } else {
                member.setForbidSpeakValue(0);
            }
            if (stage > 0) { member.setReceiveNotice(false); }
            setSeat(seatIndex, member);
        }
        updateMasterTimes(uid, seatIndex);
        // For the master user the record guard is released; in a public room, leaving the seats
        // turns the speaker off, and in other rooms the private flag is refreshed as true only
        // while seated and isPrivateRoom holds.
        if (uid == MasterManager.getMasterId()) {
            resetBusy();
            if (ChatRoomManager.isPublicRoom()) {
                if (seatIndex <= 0) { ChatRoomRequest.speaker(false); }
            } else {
                ChatRoomManager.setPrivateRoomAndRefresh(seatIndex > 0 && ChatRoomManager.isPrivateRoom() ? true : false);
            }
        }
    }

    public void resetBusy() { recordPending = false; }

    public int leaveSeat(int uid) {
        // Removes the seat entry, the reverse mapping, the StateCache and StatusCache entries and
        // the expression session, then posts message 40120269 with the uid; returns the index read
        // from the uid map, or 0.
        int seatIndex = 0;
        Integer idx = getSeatIndexOfUid(uid);
        if (idx != null) {
            seatIndex = getSeatIndexOfUid(uid);
            removeSeatIndex(seatIndex);
            removeUidMapping(uid);
            StatusCache.remove(uid);
            ChatRoomManagers.getExpressionManager().removeSessionSilently(uid);
            MessageProxy.sendMessage(40120269, uid);
        }
        return seatIndex;
    }

    public void clearUidMap() { uidToSeatIndex.clear(); }

    public boolean canSitDown() {
        // The limit is 9 slots while isCurrentInRoom holds, otherwise 8; locked slots count as
        // taken, and the master user's cooldown must also be over.
        int maxAnchorNum = ChatRoomManager.isCurrentInRoom() ? 9 : 8;
        return countOccupiedSlots() < maxAnchorNum && isCooldownOver();
    }

    public boolean hasFreeSeat() {
        int maxAnchorNum = ChatRoomManager.isCurrentInRoom() ? 9 : 8;
        return countOccupiedSlots() < maxAnchorNum;
    }

    private int countOccupiedSlots() {
        // Union of seated members' getUserSeat values and lock keys, so an occupied locked seat
        // counts once. Example: members at 2 and 3 with locks on 3 and 5 give {2,3,5}, so 3.
        Set<Integer> occupied = new HashSet<>();
        List<MemberInfo> seatsList = getSeats();
        for (MemberInfo seat : seatsList) { occupied.add(seat.getUserSeat()); }
        occupied.addAll(seatLocks.keySet());
        return occupied.size();
    }

    public boolean isCooldownOver() { return getCooldownSeconds() <= 0; }

    /**
     * True only when more than 200 ms have passed since the master user's last seat change; with
     * the initial 0 it is true.
     */
    public boolean isClickAllowed() { return System.currentTimeMillis() - lastActionTime > 200; }

    /**
     * Whole seconds left of a 3-second window after the master user left a seat, using integer
     * division. Example: left 1,500 ms ago gives 1,500/1000 = 1, and 3 − 1 = 2; after 3,000 ms or
     * more it gives 0.
     */
    public int getCooldownSeconds() {
        if (masterDownTime == 0) { return 0; }
        int diff = (int) (3 - ((System.currentTimeMillis() - masterDownTime) / 1000));
        return diff > 0 ? diff : 0;
    }

    public boolean isSeatIndexValid(int uid) {
        // Valid ranges are 1–12 in private-type rooms and 1–9 otherwise.
        Integer seatIndex = uidToSeatIndex.get(uid);
        return ChatRoomManager.isPrivateRoomType() ?
                seatIndex >= 1 && seatIndex <= 12 :
                seatIndex >= 1 && seatIndex < 10;
    }

    private void updateMasterTimes(int uid, int seatIndex) {
        // Only the master user is tracked: leaving (seatIndex 0 or less) starts the cooldown, and
        // sitting clears it.
        if (uid == MasterManager.getMasterId()) {
            lastActionTime = System.currentTimeMillis();
            masterDownTime = seatIndex <= 0 ? lastActionTime : 0;
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Integer, SeatLock> getSeatLocks() { return seatLocks; }

    public void setSeatLock(int uid, SeatLock lock) { seatLocks.put(uid, lock); }

    public SeatLock removeSeatLock(int uid) { return seatLocks.remove(uid); }

    public SeatLock getSeatLock(int uid) { return seatLocks.get(uid); }

    public void updateSeatStates(String json) {
        // Two passes over one snapshot: every non-owner seat is first marked forbidden with time
        // spent 0, then each JSON entry (uid, tspt seconds, md) reopens its matching non-owner
        // seat, stores md as the forbid duration and back-dates the speak start. Example: tspt 30
        // sets the start to now − 30,000 ms. Owners are never touched.
        List<MemberInfo> snapshot = getSeats();
        for (MemberInfo seat : snapshot) {
            if (!ChatRoomManager.isOwner(seat.getUserId())) {
                seat.setForbidSpeakValue(1);
                seat.getSpeakState().setTimeSpent(0);
            }
        }
        // A parse error or a missing key stops processing at that entry; the first-pass marks and
        // any entries already applied stay in place.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int uid = jsonObject.getInt("uid");
                int speakTime = jsonObject.getInt("tspt");
                int speakLevel = jsonObject.getInt("md");
                for (MemberInfo seat2 : snapshot) {
                    if (!ChatRoomManager.isOwner(seat2.getUserId()) && seat2.getUserId() == uid) {
                        seat2.setForbidSpeakValue(0);
                        seat2.getSpeakState().setForbidDuration(speakLevel);
                        seat2.getSpeakState().setTimeSpent(speakTime);
                        seat2.getSpeakState().setStartSpeakDate(System.currentTimeMillis() - (speakTime * 1000));
                    }
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    public void openAllSeats() {
        List<MemberInfo> snapshot = getSeats();
        // Clears only the forbid value; durations and times are left as they are.
        for (MemberInfo seat : snapshot) { seat.setForbidSpeakValue(0); }
    }

    public void setAllSeatsState(int state) {
        List<MemberInfo> snapshot = getSeats();
        for (MemberInfo seat : snapshot) {
            // The current and last forbid durations are set to the same value on every seated
            // member.
            seat.getSpeakState().setForbidDuration(state);
            seat.getSpeakState().setLastForbidDuration(state);
        }
    }

    public SeatLock createSeatLock(int lockMode, int uid, String type) {
        // SPECIFIED_ID and ONLY_FRIEND both give a SpecifiedIdLock for uid; password mode wraps
        // the given string when it is non-null, and a code matching no branch returns null.
        if (lockMode == SeatLock.LockType.ONLY_MALE.getCode()) {
            return new MaleOnlyLock();
        } else if (lockMode == SeatLock.LockType.ONLY_FEMALE.getCode()) {
            return new FemaleOnlyLock();
        } else if (lockMode == SeatLock.LockType.SPECIFIED_ID.getCode() || lockMode == SeatLock.LockType.ONLY_FRIEND.getCode()) {
            return new SpecifiedIdLock(uid);
        } else if (lockMode == SeatLock.LockType.ALL_FRIENDS.getCode()) {
            return new FriendOnlyLock();
        } else if (lockMode == SeatLock.LockType.UNLOCK.getCode()) {
            return new OpenLock();
        } else if (lockMode == SeatLock.LockType.USE_PASSWORD.getCode()) {
            return type != null ? new PasswordValueLock(type) : new PasswordLock();
        }
        return null;
    }

    public List<LockEntry> buildLockMenu(Context context, boolean isLocked, SeatLock lock) {
        // A locked seat gets change-password first for a password lock, then unlock; a free seat
        // gets lock-with-password. The male, female and friends entries follow in every case,
        // giving 4 entries, or 5 for a password-locked seat.
        List<LockEntry> commands = new ArrayList<>(4);
        if (isLocked) {
            if (lock != null && lock.getLockType() == SeatLock.LockType.USE_PASSWORD) {
                commands.add(new LockEntry(SeatLock.LockType.CHANGE_PASSWORD, context.getString(R.string.chat_room_lock_change_password)));
            }
            commands.add(new LockEntry(SeatLock.LockType.UNLOCK, context.getString(R.string.chat_room_lock_seat_unlock)));
        } else {
            commands.add(new LockEntry(SeatLock.LockType.USE_PASSWORD, context.getString(R.string.chat_room_lock_seat_lock)));
        }
        commands.add(new LockEntry(SeatLock.LockType.ONLY_MALE, context.getString(R.string.chat_room_lock_seat_only_male)));
        commands.add(new LockEntry(SeatLock.LockType.ONLY_FEMALE, context.getString(R.string.chat_room_lock_seat_only_female)));
        commands.add(new LockEntry(SeatLock.LockType.ALL_FRIENDS, context.getString(R.string.chat_room_lock_seat_only_friend)));
        return commands;
    }

    public int findFreeSeatIndex() {
        // Returns -1 when 9 or more members are seated; otherwise the lowest index from 2 to 9
        // that is neither seated nor locked, since Set.add returns true only for a new value.
        // Example: seats {2,3} with a lock on 4 gives 5.
        if (seats.size() >= 9) return -1;
        Set<Integer> occupied = new HashSet<>(seats.keySet());
        occupied.addAll(seatLocks.keySet());
        for (int index = 2; index < 10; ++index) {
            if (occupied.add(index)) { return index; }
        }
        return -1;
    }

    public int checkSeatSlot() {
        // Only with fewer than two seated members: returns 2 when seat 2 is neither seated nor
        // locked, otherwise -1.
        if (seats.size() >= 2) { return -1; }
        Set<Integer> occupied;
        synchronized (seats) { occupied = new HashSet<>(seats.keySet()); }
        occupied.addAll(seatLocks.keySet());
        return occupied.add(2) ? 2 : -1;
    }

    public List<GiftSendRequest> getSeatItems() {
        List<GiftSendRequest> results = new ArrayList<>();
        // The first entry is a new MemberInfo whose user id is the room id cast to int, at slot 1
        // with the flag true; seated members at 2–9 follow in index order with false, and empty
        // seats are skipped.
        MemberInfo host = new MemberInfo();
        host.setUserId((int) ChatRoomManager.getRoomInfo().getRoomId());
        results.add(new GiftSendRequest(host, 0x1, true));
        for (int index = 2; index <= 0x9; ++index) {
            MemberInfo info = seats.get(index);
            if (info != null) { results.add(new GiftSendRequest(info, index, false)); }
        }
        return results;
    }

    public List<MemberSlot> getSeatSlots() {
        // Always returns eight slots for indexes 2–9 in order; an empty seat gets a blank
        // MemberInfo, so the list size never changes.
        List<MemberSlot> memberSlots = new ArrayList<>();
        for (int index = 2; index <= 0x9; ++index) {
            MemberInfo seatInfo = seats.get(index);
            if (seatInfo != null) {
                memberSlots.add(new MemberSlot(index, false, seatInfo));
            } else {
                memberSlots.add(new MemberSlot(index, false, new MemberInfo()));
            }
        }
        return memberSlots;
    }

    /**
     * Only removes: each index from 1 to the maximum that is absent from the array loses its
     * stored lock, and indexes present in the array are left as they are.
     */
    public void syncSeatLocks(SparseArray<SeatLock> seatLocksArray) {
        // The upper index is 2 for public rooms, 9 for normal rooms, 12 for private-type rooms and
        // 10 otherwise, checked in that order.
        int maxSeatSlot = ChatRoomManager.isPublicRoom() ? 2 : (ChatRoomManager.isNormalRoom() ? 9 : (ChatRoomManager.isPrivateRoomType() ? 12 : 10));
        for (int index = 1; index <= maxSeatSlot; ++index) {
            // Locks missing from the new set are dropped locally and announced.
            if (seatLocksArray.indexOfKey(index) < 0 && removeSeatLock(index) != null) {
                MessageProxy.sendMessage(40120266, 0, index);
            }
        }
    }
}
