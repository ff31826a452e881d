/*
 * Pages through invite reward entries for one category, accumulating them in a list. Each
 * loadMissions call opens a "loadMissionList" transaction with a ten-second timeout and sends the
 * request with the current cursor. On completion, the new entries are appended, page.total becomes
 * the next cursor, and message 40400006 is posted. A timeout posts the same message using the
 * unchanged cursor.
 */
package invitation.listener;

import api.cpp.request.InviteRequest;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import invitation.model.item.InvitationEntry;
import invitation.model.item.InvitationPage;

import java.util.ArrayList;
import java.util.List;

public class MissionLoader {

    private List<InvitationEntry> missions;
    private int category;
    private long nextCursor;

    public MissionLoader(int category) {
        this.category = category;
        // The first request uses Long.MAX_VALUE as its cursor; after each completed page the
        // cursor is replaced by that page's total.
        this.nextCursor = Long.MAX_VALUE;
        this.missions = new ArrayList<>();
    }

    public void loadMissions() {

        ClientTransaction transaction = TransactionManager.newTransaction("loadMissionList", null, 10 * 1000, new ClientTransaction.TransactionListener() {

            @Override
            public void onTransactionTimeout(Object clientTransaction) {
                // Second argument is 1 while more pages remain, 0 when the cursor reached the end
                MessageProxy.sendMessage(40400006, nextCursor==0 ? 0 : 1);
            }

            @Override
            public void onTransactionCompleted(Object clientTransaction, Object o) {
                InvitationPage page = (InvitationPage) o;
                if (page.entries != null) {
                    // Entries are appended, never replaced, so repeated loads grow the list page
                    // by page; a page with null entries adds nothing but still moves the cursor.
                    missions.addAll(page.entries);
                }
                nextCursor = page.total;
                MessageProxy.sendMessage(40400006, nextCursor==0 ? 0: 1);
            }

            @Override
            public void onTransactionCreated(Object clientTransaction, boolean b) {

            }
        });

        // When the transaction manager reports this transaction as repeated, no second request is
        // sent, so overlapping calls produce one request.
        if (transaction.isRepeated()) {
            return;
        }

        InviteRequest.getInviteUserRewardList(category, nextCursor);
    }

    /**
     * Returns the live list that completed pages keep appending to.
     */
    public List<InvitationEntry> getMissions() {
        return missions;
    }

}
