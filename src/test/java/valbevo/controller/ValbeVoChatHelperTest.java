/*
 * Checks that ValbeVoChatHelper.parseMessage turns a relayed JSON text message into a Message2
 * whose TextData holds the content.
 */
package valbevo.controller;

import static org.junit.Assert.assertEquals;

import message.data.Message2;
import message.data.TextData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room chat messages as the server relays them. */
@RunWith(RobolectricTestRunner.class)
public class ValbeVoChatHelperTest {
    @Test
    public void aTextMessageWithAnEmptyExtraInfoIsParsed() throws Exception {
        // ValbeVo.sendSms sends "_exInfo" as an empty string.
        JSONObject response = new JSONObject()
                .put("_sendID", 7401).put("_seqID", 3).put("_mediaType", 0)
                .put("_content", "hello").put("_exInfo", "");

        Message2 message = ValbeVoChatHelper.parseMessage(response);

        // An empty "_exInfo" must not stop parsing: the "_content" value still comes through as
        // the text.
        assertEquals("hello", message.getDataOf(TextData.class).getText());
    }
}
