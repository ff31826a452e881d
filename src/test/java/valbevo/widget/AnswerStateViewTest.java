/*
 * Sets a wrong answer (state 2, content cat) and then a correct one (state 3, point 2) on an
 * AnswerStateView. It advances the main looper by six seconds, then checks that the view is still
 * visible and that the correct answer's state is still 3. Advancing the clock lets any hide that
 * the first state posted run before the check.
 */
package valbevo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valbevo.model.VipGoldInfo;

/** The answer overlay: a correct answer shown soon after a wrong one stays shown. */
@RunWith(RobolectricTestRunner.class)
public class AnswerStateViewTest {
    @Test
    public void aCorrectAnswerAfterAWrongOneStaysShown() {
        AnswerStateView view = new AnswerStateView(RuntimeEnvironment.getApplication());
        VipGoldInfo wrong = new VipGoldInfo();
        wrong.setAnswerState(2);
        wrong.setAnswerContent("cat");
        VipGoldInfo correct = new VipGoldInfo();
        correct.setAnswerState(3);
        correct.setPoint(2);

        view.setState(wrong);
        view.setState(correct);
        // idleFor runs every task posted to the main looper that falls due within the next six
        // seconds of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(View.VISIBLE, view.getVisibility());
        // Checks that setState left the state of the object passed to it at 3.
        assertEquals(3, correct.getAnswerState());
    }
}
