/*
 * Checks that a user's profile page asks the server about the user and shows the name and
 * signature from the card answer. A recording server link captures what the page sends while it
 * opens. The test then hands a card answer to the response handler and idles the main looper so
 * the page can redraw.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import api.cpp.response.UserCardResponse;

import cn.jiubanapp.android.R;

import friend.FriendHomeUI;

import login.RecordingServerLink;
import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's profile page asks the server for the user's card and shows the name it answers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileUITest {
    @After
    public void tearDown() {
        // Removes the recording link so later tests talk to the normal link.
        RecordingServerLink.uninstall();
    }

    @Test
    public void theProfileShowsTheCardTheServerAnswers() throws Exception {
        TestDevice.prepare(FriendHomeUI.class);
        TestDevice.signIn(1001);
        RecordingServerLink link = RecordingServerLink.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHomeUI.class).putExtra("userId", 3004);
        FriendHomeUI ui = Robolectric.buildActivity(FriendHomeUI.class, intent).setup().get();
        // Runs the work the page posted while opening, so its requests go out before the wait
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // The wait needs a queryUserAccountState request that names user 3004, the id the page was
        // opened with.
        link.await("queryUserAccountState", "\"_beQueryID\":3004");

        UserCardResponse.onQueryUserCard(0, "{\"\":3004,\"_name\":\"Annabel\",\"_gender\":1,"
                + "\"_signature\":\"hello\",\"_propertyToken\":1,\"_voiceIntro\":0}");
        // The card is applied through the main looper, so the name and signature change only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Annabel", ((TextView) ui.findViewById(R.id.profile_user_name)).getText().toString());
        assertEquals("hello", ((TextView) ui.findViewById(R.id.text_signature)).getText().toString());
    }
}
