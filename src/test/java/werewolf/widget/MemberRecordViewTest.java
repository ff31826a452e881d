/*
 * Clicks the send-gift button on a MemberRecordView for player 12 while WerewolfManager has no
 * game, and checks that no activity is started. The current game is saved, set to null for the
 * test and restored in finally. SoLoader is put in test mode and Fresco is initialized before the
 * card is built.
 */
package werewolf.widget;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.jiubanapp.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;
import werewolf.model.PlayerStats;

/** A player's card in a werewolf room. */
@RunWith(RobolectricTestRunner.class)
public class MemberRecordViewTest {
    @Test
    public void sendGiftOnACardWithNoGameOpensNothing() {
        WerewolfGame saved = WerewolfManager.getGame();
        WerewolfManager.setGame(null);
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            SoLoader.setInTestMode();
            Fresco.initialize(activity);
            MemberRecordView card = new MemberRecordView(activity, new PlayerStats(12));
            card.setOnDismiss(() -> { });
            card.findViewById(R.id.werewolf_member_btn_send_gift).performClick();
            // getNextStartedActivity gives null when the activity has started nothing since it was
            // set up.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            WerewolfManager.setGame(saved);
        }
    }
}
