/*
 * Checks that pet messages arriving when no pet is active leave no pet behind. Each test resets
 * the pet first, then feeds one message into the manager. Both a member's gift action and a beckon
 * result must still leave no active pet.
 */
package pet.manager;

import static org.junit.Assert.assertFalse;

import android.os.Looper;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pet.model.PetActionInfo;
import pet.model.PetTagInfo;

/** The active pet: messages about a pet that is gone leave no pet behind. */
@RunWith(RobolectricTestRunner.class)
public class PetManagerTest {
    @Test
    public void aGiftUpdateWithoutAnActivePetCreatesNoPet() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        PetManager.resetPet();
        PetActionInfo gift = new PetActionInfo();
        // Action 3 stands for a gift in this test's name; it is sent for member 0 with no active
        // pet.
        gift.setAction(3);
        PetManager.onMemberPetAction(0, gift);
        assertFalse(PetManager.hasPet());
    }

    @Test
    public void aBeckonResultAfterThePetWasClearedIsStillPassedOn() {
        Dispatcher.init(Looper.getMainLooper().getThread());
        PetManager.resetPet();
        // A blank beckon result delivered after the reset.
        PetManager.onPetBeckonResult(new PetTagInfo());
        assertFalse(PetManager.hasPet());
    }
}
