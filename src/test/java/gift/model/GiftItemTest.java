/*
 * Checks that a GiftItem with one gift count added survives Java serialization with that count
 * intact. The item goes into an in-memory byte array with ObjectOutputStream and is read back with
 * ObjectInputStream.
 */
package gift.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** A gift notice with its gift counts, as it is passed on. */
public class GiftItemTest {
    @Test
    public void anItemWithGiftCountsSerializesWithItsCounts() throws Exception {
        GiftItem item = new GiftItem(1, "gifts", 1000L);
        item.addCount(1019, 3);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the stream, flushing it, before toByteArray is read below.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(item);
        }
        GiftItem read = (GiftItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // The count added as (1019, 3) is the first entry of getCounts, so its count must still
        // read 3.
        assertEquals(3, read.getCounts().get(0).getCount());
    }
}
