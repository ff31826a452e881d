/*
 * Builds one grab record holding six gifts, binds it through GiftListAdapter into a new row, and
 * checks that the fifth gift's image and count views are visible. The test device is prepared for
 * SpreadGiftResultUI first, and an empty GrabGiftEntity is set on the adapter before binding.
 */
package gift.spreadgift.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.model.GiftItem;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.model.GrabRecord;

import java.util.ArrayList;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grab list of a spread gift: each record shows the gifts its user grabbed. */
@RunWith(RobolectricTestRunner.class)
public class GiftListAdapterTest {
    @Test
    public void aRecordOfSixGiftsShowsTheFirstFive() {
        TestDevice.prepare(SpreadGiftResultUI.class);
        GiftListAdapter adapter = new GiftListAdapter(RuntimeEnvironment.getApplication());
        adapter.setGiftEntity(new GrabGiftEntity());
        ArrayList<GiftItem> gifts = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            GiftItem gift = new GiftItem();
            gift.setGiftId(i);
            // Each gift's count equals its id, so gift i carries count i, from 1 through 6.
            gift.setGiftNum(i);
            gifts.add(gift);
        }
        GrabRecord record = new GrabRecord();
        record.setUserId(42);
        record.setGifts(gifts);

        // No recycled view is passed, so the row is built by bindView itself; the FrameLayout is
        // only the parent argument.
        View row = adapter.bindView(record, 0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        // Slot 5 is the last slot the test checks, and with six gifts in the record it must be
        // shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rose_image_view5).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_item_gift_count5).getVisibility());
    }
}
