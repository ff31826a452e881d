/*
 * Checks that a TopicNewAdapter given one topic has two rows, the topic and then the "more topics"
 * row, and that binding position 0 puts the topic's title into tv_content. The holder is created
 * with view type 0 on a bare FrameLayout parent, then bound.
 */
package moment.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import home.FrameworkUI;

import java.util.Collections;

import login.TestDevice;

import moment.model.TopicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The topic grid: the given topics, then the "more topics" row. */
@RunWith(RobolectricTestRunner.class)
public class TopicNewAdapterTest {
    @Test
    public void theGivenTopicIsShownBeforeTheMoreRow() {
        // Prepares the test device for FrameworkUI before the adapter is built.
        TestDevice.prepare(FrameworkUI.class);
        TopicInfo topic = new TopicInfo();
        topic.setTitle("Cats");
        TopicNewAdapter adapter = new TopicNewAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(topic));
        TopicNewAdapter.TopicNewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        adapter.onBindViewHolder(holder, 0);

        // One given topic plus the extra row gives 2.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Cats", ((TextView) holder.itemView.findViewById(R.id.tv_content)).getText().toString());
    }
}
