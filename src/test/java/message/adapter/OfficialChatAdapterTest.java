/*
 * Builds one received message carrying a tips board and hands it to the official chat adapter. It
 * then checks the text of the row the adapter renders. The device is prepared for the official
 * chat screen before anything is built.
 */
package message.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import java.util.Collections;

import login.TestDevice;

import message.OfficialChatUI;
import message.data.Message2;
import message.data.TipsBoardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The official chat's list: a received tips message shows its text as a tips row. */
@RunWith(RobolectricTestRunner.class)
public class OfficialChatAdapterTest {
    @Test
    public void aReceivedTipsMessageOfMediaTypeMinusOneShowsItsText() {
        TestDevice.prepare(OfficialChatUI.class);
        Context context = RuntimeEnvironment.getApplication();
        Message2 msg = new Message2();
        msg.setMediaType(-1);
        // Io type 1 marks the message as received, as the class comment puts it. With media type
        // -1, the adapter has to take the tips row from the attached TipsBoardData.
        msg.setIoType(1);
        TipsBoardData tips = new TipsBoardData();
        tips.setTipsTitle("Welcome back");
        msg.addData(tips);

        OfficialChatAdapter adapter = new OfficialChatAdapter(context, Collections.singletonList(msg));
        // Position 0 is the only item. A null convert view makes the adapter build a fresh row,
        // and the FrameLayout only serves as the parent.
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Welcome back", ((TextView) row.findViewById(R.id.message_tips_text)).getText().toString());
    }
}
