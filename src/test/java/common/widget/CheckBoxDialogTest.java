/*
 * Builds a CheckBoxDialog with a title and a message and checks that each text lands in its own
 * view, not swapped. The dialog is created but never shown, and its views are read right after
 * create.
 */
package common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tip dialog with a "do not show again" box, as the room's audio mix shows it. */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxDialogTest {
    @Test
    public void theTitleShowsInTheTitleAndTheMessageInTheMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // create is called without show, so the assertions read the views as they are after
        // create.
        CheckBoxDialog dialog = new CheckBoxDialog.Builder(activity)
                .setTitle("Mix tips").setMessage("The room hears the music you play").create();

        assertEquals("Mix tips", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("The room hears the music you play",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }
}
