/*
 * Checks the texts the time-together card builder makes from a card. It checks the number of
 * texts, the last-contact text at position 6 and the call-time text at position 3, each built from
 * resource strings around a whole number. Two cards are checked: one contacted 7300 before the
 * current time with a 59 call duration, then one contacted 50 after the current time with a 125
 * call duration.
 */
package profile.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiubanapp.android.R;
import cn.velmeria.withu.model.WithuCard;

/** The "time together" card on a profile: durations are shown in one rounded unit. */
@RunWith(RobolectricTestRunner.class)
public class AccompanyCardBuilderTest {
    @Test
    public void lastContactAndCallTimeAreShownInWholeUnits() {
        Context context = RuntimeEnvironment.getApplication();
        WithuCard card = new WithuCard(1);
        card.setCurDT(1000000);
        // 7300 before the current time is 7200 plus 100, so the text shows 2 with the hour string.
        card.setLastInteractDT(1000000 - 7300);
        card.setCallDur(59);

        List<SpannableStringBuilder> texts = AccompanyCardBuilder.buildCardTexts(context, card);
        // The builder makes seven texts for this card, and only positions 6 and 3 are checked
        // below.
        assertEquals(7, texts.size());
        assertEquals(context.getString(R.string.profile_accompany_last_times) + "2"
                        + context.getString(R.string.profile_accompany_last_times_hour)
                        + context.getString(R.string.profile_accompany_last_times_before),
                texts.get(6).toString());
        // A call duration of 59 is shown as 1, so it is not cut down to 0.
        assertEquals(context.getString(R.string.profile_accompany_calldur_first) + "1"
                + context.getString(R.string.profile_accompany_calldur_Time), texts.get(3).toString());

        // A last contact later than the current time gives a difference of minus 50, which is
        // shown as 1 with the plain time string.
        card.setLastInteractDT(1000000 + 50);
        card.setCallDur(125);
        texts = AccompanyCardBuilder.buildCardTexts(context, card);
        assertEquals(context.getString(R.string.profile_accompany_last_times) + "1"
                        + context.getString(R.string.profile_accompany_time)
                        + context.getString(R.string.profile_accompany_last_times_before),
                texts.get(6).toString());
        // A call duration of 125 is shown as 2.
        assertEquals(context.getString(R.string.profile_accompany_calldur_first) + "2"
                + context.getString(R.string.profile_accompany_calldur_Time), texts.get(3).toString());
    }
}
