/*
 * Checks that reward items built from RewardLevel 31 and RewardLevel 32 compare as 0. The
 * comparison is made in both directions, so compareTo stays symmetric for this pair.
 */
package invitation.model;

import static org.junit.Assert.assertEquals;

import invitation.model.item.RewardLevel;

import org.junit.Test;

/** Reward items order by their counts, the larger first. */
public class RewardItemImplTest {
    @Test
    public void itemsWithEqualCountsCompareAsEqual() {
        RewardItemImpl first = new RewardItemImpl(new RewardLevel(31));
        RewardItemImpl second = new RewardItemImpl(new RewardLevel(32));

        assertEquals(0, first.compareTo(second));
        assertEquals(0, second.compareTo(first));
    }
}
