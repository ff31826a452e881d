/*
 * Saves a draft for group 3003 under kind 2 and checks that the row built from it carries 3003 as
 * its type. It then checks that the draft is found again from that row's message and from a
 * separately built group message. The draft is overwritten with an empty text in a finally block.
 */
package message.manager;

import static org.junit.Assert.assertEquals;

import home.FrameworkUI;

import login.TestDevice;

import message.data.TeamRankData;
import message.list.ReferItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drafts of group chats, as the message list shows them. */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxManagerTest {
    @Test
    public void aGroupDraftRowNamesItsGroupAndFindsItsDraft() {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        // Loads drafts for the signed-in user before any save or lookup.
        DraftBoxManager.load();
        DraftBoxManager.saveDraft(2, 3003, "see you");
        try {
            ReferItem row = (ReferItem) DraftBoxManager.toMessageItem(DraftBoxManager.findDraft(2, 3003));
            assertEquals(3003, row.getType());
            assertEquals("see you", DraftBoxManager.findDraftFor(2, row.getMessage()).getMsg());

            // A stored group message keeps its group in score and its row number in rank.
            TeamRankData groupMessage = new TeamRankData();
            groupMessage.setGroupId(3003);
            groupMessage.setViceSmsId(7);
            assertEquals("see you", DraftBoxManager.findDraftFor(2, groupMessage).getMsg());
        } finally {
            // Overwrites the draft with an empty text so later tests do not find "see you" under
            // this key.
            DraftBoxManager.saveDraft(2, 3003, "");
        }
    }
}
