/*
 * Opens the gift-spreading setup page for room 5001 as user 1001 and types an eleven-digit count
 * into the gift count field. The field must not accept it.
 */
package gift.spreadgift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.jiubanapp.android.R;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Spreading gifts in a room: the gift count is typed in and kept in range. */
@RunWith(RobolectricTestRunner.class)
public class SpreadGiftUITest {
    @Test
    public void aGiftCountTooLongForANumberKeepsTheCountBefore() {
        TestDevice.prepare(SpreadGiftSetUI.class);
        TestDevice.signIn(1001);
        SpreadGiftSetUI ui = Robolectric.buildActivity(SpreadGiftSetUI.class, new Intent(RuntimeEnvironment.getApplication(),
                SpreadGiftSetUI.class).putExtra("extra_room_id", 5001)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText count = ui.findViewById(R.id.gift_num_edit_text);
        // Eleven nines are beyond the int range, whose maximum has only ten digits, so this text
        // cannot be read as an int.
        count.setText("99999999999");

        // The field then reads 0, the count it showed before this input.
        assertEquals("0", count.getText().toString());
    }
}
