/*
 * Binds one tips view twice, first to a tips message of type 4 and then to one of type 1. It then
 * checks that the text view holds no click listener. The same view is reused the way a list
 * recycles rows, so a listener set by the first bind has to be gone after the second.
 */
package message.widget;

import static org.junit.Assert.assertFalse;

import cn.jiubanapp.android.R;

import home.FrameworkUI;

import login.TestDevice;

import message.data.Message2;
import message.data.TipsBoardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tips rows of a chat, as the list recycles them. */
@RunWith(RobolectricTestRunner.class)
public class MessageTipsViewTest {
    @Test
    public void aRecycledRowDropsThePreviousTipsTap() {
        TestDevice.prepare(FrameworkUI.class);
        MessageTipsView view = new MessageTipsView(RuntimeEnvironment.getApplication());
        view.bindMessage(tips(4, "Add as friend"), 5);
        view.bindMessage(tips(1, "You are friends now"), 5);
        assertFalse(view.findViewById(R.id.message_tips_text).hasOnClickListeners());
    }

    /**
     * Builds a media type 8 message carrying a TipsBoardData with the given tips type and title.
     */
    private static Message2 tips(int type, String title) {
        TipsBoardData data = new TipsBoardData(type);
        data.setTipsTitle(title);
        Message2 message = new Message2();
        message.setMediaType(8);
        message.addData(data);
        return message;
    }
}
