/*
 * Two ContactInfo values that differ only in their first constructor argument, with type 4 and an
 * empty third argument, must not be equal.
 */
package common.model;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ContactInfoTest {
    @Test
    public void twoContactsWithDifferentNamesAndNoUserIdAreNotEqual() {
        assertNotEquals(new ContactInfo("13800000001", 4, ""), new ContactInfo("13800000002", 4, ""));
    }
}
