/*
 * refresh reads the stored update time and sends a query through requestMemberShip only if that
 * time is 0 or falls on another calendar day. A successful answer then sets, in order, the
 * master's VIP state, the cached MemberShipInfo and the stored update time. A failed or timed-out
 * query changes none of these, so the next refresh asks again. requestMemberShip runs the query as
 * a transaction keyed by user id and turns its outcome into a callback state of 0 or -1.
 */
package vip.manager;

import java.util.Calendar;

import api.cpp.request.Payment;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import common.prefs.UserSettings;
import vip.model.MemberShipInfo;

/**
 * Holds the master's membership. The state is queried from the server at most once a day (the
 * time of the last update is kept in UserSettings; 0 forces a new query) and the master's VIP state
 * follows the answer.
 */
public class VipManager {
    /**
     * Ten seconds; after that the transaction reports a timeout instead of completing.
     */
    private static final long QUERY_TIMEOUT_MS = 10000L;

    /**
     * volatile, so a value set on a callback thread is seen by readers on other threads.
     */
    private static volatile MemberShipInfo memberShip;

    public static void init() {
        memberShip = null;
    }

    /** Drops the cached membership; the caller clears the update time. */
    public static void reset() {
        memberShip = null;
    }

    /** Queries the master's membership unless it was already updated today. */
    public static void refresh() {
        long last = UserSettings.getUpdateMemberShipFlag();
        // Dates are compared in the device's default time zone, so the limit is one query per
        // local day. Example: an update at 23:50 and a refresh at 00:10 the next day gives a new
        // query.
        if (last != 0 && isSameDay(last, System.currentTimeMillis())) {
            return;
        }
        requestMemberShip(MasterManager.getMasterId(), new Callback<MemberShipInfo>() {
            @Override
            public void onCallback(int requestId, int state, MemberShipInfo result) {
                // Both checks are needed for success. requestMemberShip maps a null result to -1,
                // so state 0 comes with a non-null result from that path.
                if (state == 0 && result != null) {
                    MasterManager.getMaster().setVipState(result.getVipState());
                    setMemberShip(result);
                    // The update time is stored last, only after the state is applied, so a failed
                    // query leaves it unchanged.
                    UserSettings.setUpdateMemberShipFlag(System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Sends the membership query; CurrencyEventHandler ends the transaction with the server's
     * answer, which is null when the query failed.
     */
    public static void requestMemberShip(int userId, final Callback<MemberShipInfo> callback) {
        // The key is built from the user id. When isRepeated reports a transaction already open
        // with this key, the query is not sent again.
        ClientTransaction transaction = TransactionManager.newTransaction(String.format("%d_queryUserMemberShipState", userId), null,
                QUERY_TIMEOUT_MS, new ClientTransaction.SimpleTransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object key, Object result) {
                        if (callback != null) {
                            // requestId is always 0 here; the state is -1 for a null result and 0
                            // otherwise.
                            callback.onCallback(0, result == null ? -1 : 0, (MemberShipInfo) result);
                        }
                    }

                    @Override
                    public void onTransactionTimeout(Object key) {
                        if (callback != null) {
                            // A timeout goes to onTimeout, not onCallback, so the onCallback in
                            // refresh does not run and the update time stays unchanged.
                            callback.onTimeout(0);
                        }
                    }
                });
        if (!transaction.isRepeated()) {
            Payment.queryMemberShipState(userId);
        }
    }

    public static MemberShipInfo getMemberShip() {
        return memberShip;
    }

    public static void setMemberShip(MemberShipInfo info) {
        memberShip = info;
    }

    /**
     * Two times count as the same day when the year and the day of year both match, each read in
     * the default time zone of Calendar.getInstance.
     */
    private static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
