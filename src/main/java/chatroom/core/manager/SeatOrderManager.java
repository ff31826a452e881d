/*
 * Holds a static, process-wide ordered list of ids for the speak or seat queue, plus a countdown
 * timer and a flag recording whether the current user was in the list. Server requests go out
 * through ChatRoomRequest. The list is replaced by setOrder and edited by insertSeat and
 * removeSeat, and most list access locks on the class object, which the static synchronized
 * methods share. showUpSeatToastIfNeeded compares the list against preMySelfInOrder and then
 * refreshes the flag, so it belongs after each list update.
 */
package chatroom.core.manager;

import api.cpp.request.ChatRoomRequest;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SeatOrderManager {
    /**
     * Shared by startJoinChatAgainTimer and reset; replaced on every start.
     */
    private static Timer joinAgainTimer;
    private static List<Integer> seatOrderList = new ArrayList<>(0);
    private static int joinAgainCountdown;
    public static boolean preMySelfInOrder = false;

    /**
     * Only sends querySpeakOrderList, through leaveRoomNative.
     */
    public static void resetUpSeatTip() {
        leaveRoomNative();
    }


    /**
     * Clears the list, stops any running timer and zeroes both the countdown and the flag.
     */
    public static void reset() {
        seatOrderList.clear();
        if (joinAgainTimer!=null){
            joinAgainTimer.cancel();
            joinAgainTimer = null;
        }
        joinAgainCountdown = 0;
        preMySelfInOrder = false;
    }

    public static synchronized void clearOrder() {
        seatOrderList.clear();
    }


    public static void leaveRoomNative() {
        ChatRoomRequest.querySpeakOrderList();
    }

    public static void sendOrderNative(int OpType, int costType, int userId) {
        ChatRoomRequest.operateSpeakOrder(OpType, costType, userId);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not affect the order; a null
     * list throws from addAll after the old order is already cleared.
     */
    public static synchronized void setOrder(List<Integer> orderList) {
        seatOrderList.clear();
        seatOrderList.addAll(orderList);
    }


    /**
     * Returns a fresh list, so callers can iterate without holding the class lock.
     */
    public static List<Integer> getOrderCopy() {
        synchronized (SeatOrderManager.class) {
            List<Integer> list = new ArrayList<>();
            for (Integer i : seatOrderList) {
                list.add(i);
            }
            return list;
        }
    }

    public static boolean containsSeat(int seatId) {
        synchronized (SeatOrderManager.class) {
            for (int id : seatOrderList) {
                if (id == seatId)
                    return true;
            }
            return false;
        }
    }

    /**
     * Removes only the first occurrence and returns at once, so the for-each iterator never
     * advances after the list changes. The Integer cast selects remove(Object), not remove(int
     * index).
     */
    public static void removeSeat(int userId) {
        synchronized (SeatOrderManager.class) {
            for (int uId : seatOrderList) {
                if (uId == userId) {
                    MasterManager.getMasterId();
                    seatOrderList.remove((Integer) uId);
                    return;
                }
            }
        }
    }

    /**
     * Puts the id at index 0 through insertSeat.
     */
    public static void addToTail(int seatId) {
        insertSeat(0, seatId);
    }

    /**
     * Inserts the current user's id, not seatId, at index seatId - 1. For example, seatId 3 places
     * it at index 2, while seatId 0 gives -1, which insertSeat rejects after removing the user.
     */
    public static void addToHead(int seatId) {
        insertSeat(seatId - 1, MasterManager.getMasterId());
    }

    /**
     * Any earlier occurrence of the id is removed first, so the id appears once. A position below
     * 0 or at 100 or more leaves it removed and not re-added. A position past the current size
     * throws IndexOutOfBoundsException, which is caught and the id appended instead: position 5 on
     * a 2-element list lands at index 2.
     */
    public static synchronized void insertSeat(int position, int seatId) {
        try {
            removeSeat(seatId);
            if (position < 0 || position >= 100)
                return;
            seatOrderList.add(position, seatId);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            seatOrderList.add(seatId);
        }
    }

    /**
     * Returns the last index holding userId, or 0 when it is absent, so 0 also means not found.
     */
    public static int indexOfSeat(int userId) {
        synchronized (SeatOrderManager.class) {
            int seatId = 0;
            for (int i = 0; i < seatOrderList.size(); i++) {
                if (seatOrderList.get(i) == userId) {
                    seatId = i;
                }
            }
            return seatId;
        }
    }

    /**
     * Scans the whole list and reports whether any entry equals the current user's id.
     */
    public static boolean isMySelfInOrder() {
        boolean is = false;
        for (int i = 0; i < seatOrderList.size(); i++) {
            if (seatOrderList.get(i) == MasterManager.getMasterId()) {
                is = true;
            }
        }
        return is;
    }

    public static void showUpSeatToastIfNeeded() {
        AppLogger.d("showUpSeatToast preMySelfInOrder="+preMySelfInOrder+",isMySelfInOrderList()="+isMySelfInOrder());

        // Shows the toast only on a change from in the list to not in the list, then stores the
        // current state for the next call.
        if (preMySelfInOrder && !isMySelfInOrder()) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_up_seat_tip));
        }
        preMySelfInOrder = isMySelfInOrder();
    }

    public static void setPreMySelfInOrder(boolean selfInOrder) {
        preMySelfInOrder = selfInOrder;
    }


    public static void startJoinChatAgainTimer() {
        AppLogger.d("startJoinChatAgainTimer");
        if (joinAgainTimer != null) {
            joinAgainTimer.cancel();
            joinAgainTimer = null;
        }
        joinAgainTimer = new Timer();
        joinAgainCountdown = 15;
        // The first tick comes after 1 s, then one every second; 15 ticks bring the countdown to 0
        // and the timer cancels itself, so getJoinCountdown goes 15, 14, and so on down to 0.
        joinAgainTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                joinAgainCountdown--;
                if (joinAgainCountdown <= 0) {
                    joinAgainTimer.cancel();
                }
            }
        }, 1000, 1000);
    }

    public static int getJoinCountdown() {
        return joinAgainCountdown;
    }
}
