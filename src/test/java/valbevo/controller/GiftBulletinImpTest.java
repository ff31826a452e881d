/*
 * Builds a GiftBulletinImp over a real banner layout, with arguments 2 and 2000 and a main-looper
 * Handler. It offers two gift banners, then checks that a third is refused while the layout holds
 * two children. The entry activity and the recording link are prepared before the layout is built;
 * tearDown removes the link.
 */
package valbevo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valbevo.ValbeVoEntryUI;

/** The gift banners: no more than the set number show at once. */
@RunWith(RobolectricTestRunner.class)
public class GiftBulletinImpTest {
    @After
    public void tearDown() {
        RecordingServerLink.uninstall();
    }

    @Test
    public void aGiftBeyondTheVisibleLimitIsNotShown() {
        TestDevice.prepare(ValbeVoEntryUI.class);
        RecordingServerLink.install();
        GiftMessageBulletinAnimGroupLayout group = new GiftMessageBulletinAnimGroupLayout(RuntimeEnvironment.getApplication());
        GiftBulletinImp<GiftMessageBulletinAnimGroupLayout> bulletins =
                new GiftBulletinImp<>(group, new Handler(Looper.getMainLooper()), 2, 2000);

        // The results of these first two isAllowed calls are not checked; the calls only fill the
        // group.
        for (int id = 1; id <= 2; id++) {
            bulletins.isAllowed(new GiftMessageBulletin.Builder(id).withSendFromId(7401).withSendToId(7402).build());
        }

        // Gift ids 1, 2 and 3 are all distinct, with the same sender 7401 and receiver 7402, so
        // the third is not a repeat of an earlier banner. It is expected to be refused because two
        // banners are already showing.
        assertFalse(bulletins.isAllowed(new GiftMessageBulletin.Builder(3).withSendFromId(7401).withSendToId(7402).build()));
        // The group holds exactly the first two banners as children.
        assertEquals(2, group.getChildCount());
    }
}
