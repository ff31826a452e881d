package message.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A gift notice keeps its product through a deep message copy, which goes through its JSON. */
@RunWith(RobolectricTestRunner.class)
public class GiftNotifyDataTest {
    @Test
    public void productAndBonusProductSurviveACopy() {
        GiftNotifyData gift = new GiftNotifyData();
        gift.setProductId(12);
        gift.setBonusProductId(7);
        Message2 message = new Message2();
        message.addData(gift);

        GiftNotifyData copy = new Message2(message, true).getDataOf(GiftNotifyData.class);
        assertEquals(12, copy.getProductId());
        assertEquals(7, copy.getBonusProductId());
    }
}
