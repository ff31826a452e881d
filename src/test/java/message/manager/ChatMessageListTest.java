/*
 * Opens a chat's message list, adds its only tips message and sets a new extra value. It then
 * checks that the TipsBoardData's tips level became 2. The list's load and the update both run on
 * the common thread pool, so the test waits for that pool to drain after each step.
 */
package message.manager;

import static org.junit.Assert.assertEquals;

import cn.velmeria.common.torvedor.thread.CommonThreadPool;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import home.FrameworkUI;

import java.util.concurrent.ThreadPoolExecutor;

import login.TestDevice;

import message.data.Message2;
import message.data.TipsBoardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An open chat's messages, as the chat screen changes them. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageListTest {
    @Test
    public void theOnlyTipsMessageOfAChatTakesTheNewLevel() throws Exception {
        TestDevice.prepare(FrameworkUI.class);
        TestDevice.signIn(1001);
        // The cast to ThreadPoolExecutor exposes the active count and the queue that the waits
        // poll.
        ThreadPoolExecutor common = (ThreadPoolExecutor) Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService();
        ChatMessageList chat = new ChatMessageList(2002);
        // The list loads and writes on the common threads; each step waits for them.
        TestDevice.waitFor(() -> common.getActiveCount() == 0 && common.getQueue().isEmpty());
        Message2 tips = new Message2();
        tips.setMediaType(1013);
        tips.addData(new TipsBoardData());
        chat.addMessage(tips);

        // Arguments 0 and 2 go in as given; the assertion below expects that 2 to end up as the
        // tips message's level.
        chat.setExtraValue(0, 2);
        TestDevice.waitFor(() -> common.getActiveCount() == 0 && common.getQueue().isEmpty());
        assertEquals(2, tips.getDataOf(TipsBoardData.class).getTipsLevel());
    }
}
