/*
 * Marks a group id as created through GroupInfoManager before any info exists, then checks that
 * the default info returned for that id reports isCreate. tearDown clears the static store between
 * tests.
 */
package group.chat;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group info kept in memory: what the app learns of a group before the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoManagerTest {
    @After
    public void tearDown() {
        GroupInfoManager.clearGroupInfos();
    }

    @Test
    public void aGroupJustCreatedIsKnownAsCreatedBeforeItsInfoArrives() {
        GroupInfoManager.setGroupInfoFlag(true, 5501);

        assertTrue(GroupInfoManager.getGroupInfoOrDefault(5501).isCreate());
    }
}
