/*
 * Builds two apprentice-card messages with different task counts, then asks ChatAdapter for the
 * second row while passing in the first row's view. The recycled row must end up with a single
 * task view holding the second card's text. Any of the first card's two tasks left in the
 * container would fail the check.
 */
package message.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import login.TestDevice;

import message.ChatUI;
import message.data.Message2;
import message.data.RoomMemberInfo;
import message.data.TutorMessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat list's apprentice cards: a recycled card shows the tasks of the message it now holds. */
@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {
    @Test
    public void aRecycledApprenticeCardShowsOnlyItsOwnTasks() {
        TestDevice.prepare(ChatUI.class);
        TestDevice.signIn(1001);
        // A bare Activity is enough as the adapter's context; the prepare and signIn calls above
        // give it the app-wide state it needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatAdapter adapter = new ChatAdapter(activity);
        adapter.getItems().add(apprenticeCard(1, "Join a room", "Send a gift"));
        adapter.getItems().add(apprenticeCard(2, "Add a friend"));
        FrameLayout list = new FrameLayout(activity);

        // Passing the first row's view back to getView for position 1 is what makes it recycled.
        View row = adapter.getView(0, null, list);
        row = adapter.getView(1, row, list);
        LinearLayout tasks = row.findViewById(R.id.item_apprentice_content_container);
        assertEquals(1, tasks.getChildCount());
        TextView task = tasks.getChildAt(0).findViewById(R.id.item_apprentice_content);
        assertEquals("Add a friend", task.getText().toString());
    }

    /**
     * Each task text is set as a RoomMemberInfo's member name, which the card shows in
     * item_apprentice_content; the two cards differ only in seqId and tasks.
     */
    private static Message2 apprenticeCard(int seqId, String... taskTexts) {
        TutorMessageData data = new TutorMessageData();
        for (String text : taskTexts) {
            RoomMemberInfo task = new RoomMemberInfo();
            task.setMemberName(text);
            data.getTasks().add(task);
        }
        Message2 msg = new Message2();
        msg.setUserId(3001);
        msg.setSeqId(seqId);
        msg.setMediaType(1002);
        msg.addData(data);
        return msg;
    }
}
