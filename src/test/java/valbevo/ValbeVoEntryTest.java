/*
 * Builds the entry activity under Robolectric, passes a point-query answer to ValbeVoResponse,
 * runs the main looper and reads four text views. SoLoader is put in test mode and Fresco is
 * initialized before the activity is built. The answer fields map to the views as follows: _allCnt
 * to the game count, _drawPoint and _guessPoint to their own views, and _point to the sum.
 */
package valbevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import api.cpp.response.ValbeVoResponse;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The draw-and-guess entry: the player's record from the server is shown on the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class ValbeVoEntryTest {
    /**
     * Reads a view's text as a String. It throws ClassCastException if the view with that id is
     * not a TextView, and NullPointerException if the screen has no view with that id.
     */
    private static String text(ValbeVoEntryUI screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theServersRecordOfThePlayerIsShown() {
        Context app = RuntimeEnvironment.getApplication();
        Dispatcher.init(Looper.getMainLooper().getThread());
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        ValbeVoEntryUI screen = Robolectric.buildActivity(ValbeVoEntryUI.class, new Intent(app, ValbeVoEntryUI.class)).setup().get();

        // Every number here is distinct (9, 40, 80, 120), so a value shown in the wrong view fails
        // the matching assertion. _peerID 5 is not checked.
        ValbeVoResponse.onValbeVoQueryPoint(0, "{\"_point\":120,\"_peerID\":5,\"_allCnt\":9,\"_drawPoint\":40,\"_guessPoint\":80}");
        // The texts are read only after the main looper has run whatever the response posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", text(screen, R.id.text_draw_guess_record_game_num));
        assertEquals("40", text(screen, R.id.text_draw_guess_record_draw_point));
        assertEquals("80", text(screen, R.id.text_draw_guess_record_guess_point));
        assertEquals("120", text(screen, R.id.text_draw_guess_record_sum_point));
    }
}
