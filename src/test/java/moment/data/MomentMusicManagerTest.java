/*
 * Checks that a reload of the user's music list on the common thread pool leaves an iterator
 * already taken on the test thread usable. The list must still hold the one added item afterwards.
 * Background work is awaited through the pool's completed task count, read before each call and
 * polled after it.
 */
package moment.data;

import static org.junit.Assert.assertEquals;

import cn.velmeria.common.torvedor.thread.CommonThreadPool;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.music.model.MusicItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import login.TestDevice;

import moment.MomentMusicListUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's music list for moment recordings, kept in memory and in the music table. */
@RunWith(RobolectricTestRunner.class)
public class MomentMusicManagerTest {
    /**
     * The common pool's executor, cast to ThreadPoolExecutor so its task counters can be read.
     */
    private static final ThreadPoolExecutor pool = (ThreadPoolExecutor) Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService();

    /** Waits, leaving the main looper alone, until the common thread has run one more task. */
    private static void awaitCommonThread(long done) throws InterruptedException {
        // For example, with done at 4 this keeps sleeping until the count passes 4 and no task is
        // active; a count already past done with nothing active returns at once.
        while (pool.getCompletedTaskCount() == done || pool.getActiveCount() > 0) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aReloadDoesNotChangeTheListUnderAReaderOnTheUiThread() throws InterruptedException {
        TestDevice.prepare(MomentMusicListUI.class);
        TestDevice.signIn(7001);
        MusicItem item = new MusicItem();
        item.setTitle("Rain");
        item.setUrl("/music/rain.mp3");
        // Read before addMusics, so the task it starts is the one awaitCommonThread waits for.
        long done = pool.getCompletedTaskCount();
        MomentMusicManager.addMusics(Collections.singletonList(item));
        awaitCommonThread(done);
        TestDevice.waitFor(() -> MomentMusicManager.getUserMusic().size() == 1);
        // Taken before the reload; the assertion below needs it to still give the added item after
        // the reload.
        Iterator<MusicItem> reading = MomentMusicManager.getUserMusic().iterator();

        done = pool.getCompletedTaskCount();
        MomentMusicManager.loadUserMusic();
        // Waits only for the pool, so any main-looper work the reload posts is still pending while
        // the iterator is read.
        awaitCommonThread(done);

        assertEquals("/music/rain.mp3", reading.next().getUrl());
        // Once the reload's work has run, the list must still hold exactly the one item.
        TestDevice.waitFor(() -> MomentMusicManager.getUserMusic().size() == 1);
    }
}
