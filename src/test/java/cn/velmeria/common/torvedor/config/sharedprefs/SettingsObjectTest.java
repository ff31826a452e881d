/*
 * Subscribes typed listeners to keys of a settings file. Each setter reaches only the listeners of
 * its own key, through the main looper, and once per listener however often it was added. Removing
 * a listener stops it from hearing later changes.
 */
package cn.velmeria.common.torvedor.config.sharedprefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings file whose subscribers hear each change of their key, read as their own type. */
@RunWith(RobolectricTestRunner.class)
public class SettingsObjectTest {
    @Test
    public void subscribersHearTheirKeyOnceEachUntilRemoved() {
        SettingsObject settings = new SettingsObject(RuntimeEnvironment.getApplication(), "settings_test");
        List<String> heard = new ArrayList<>();
        SettingsObject.IntValueSubscriber volume = (key, val) -> heard.add(key + "=" + val);
        SettingsObject.StringValueSubscriber name = (key, val) -> heard.add(key + "=" + val);
        settings.addSubscriber("volume", volume);
        // The same listener is added twice but still hears each change once.
        settings.addSubscriber("volume", volume);
        settings.addSubscriber("name", name);

        settings.setInt("volume", 7);
        settings.setString("name", "amy");
        // Nobody subscribes to muted, so no one hears this change.
        settings.setBoolean("muted", true);
        // Notices arrive through the main looper, so they are counted only after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("volume=7", "name=amy"), heard);
        assertEquals(7, settings.getInt("volume", 0));

        settings.removeSubscriber("volume", volume);
        settings.setInt("volume", 8);
        shadowOf(Looper.getMainLooper()).idle();
        // There are still two entries, because the removed listener did not hear volume=8.
        assertEquals(2, heard.size());
    }
}
