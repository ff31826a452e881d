package moment.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A moment's attachments upload side by side; the poster hears combined progress and one finish. */
public class UploadManagerTest {
    /** An attachment upload that sends its bytes in two halves, as the network tasks report them. */
    private static class Attachment implements UploadTask {
        /**
         * Used both as the progress key and as the attachment name in results, so the result
         * recorded for "a" reads "a=url/a".
         */
        private final String name;
        /**
         * Supplied by the manager through setLatch before the runnable runs; the task must count
         * it down on both the success and the failure path.
         */
        private CountDownLatch latch;
        private UploadListener listener;
        /**
         * Volatile because the task's worker thread writes it while the manager may read it from
         * another thread to combine progress.
         */
        private volatile long uploaded;

        private final boolean fails;

        Attachment(String name) {
            this(name, false);
        }

        Attachment(String name, boolean fails) {
            this.name = name;
            this.fails = fails;
        }

        @Override
        public Runnable getRunnable() {
            return () -> {
                // The uploaded count is set before each progress call so anything that reads
                // getUploaded while handling that call already sees the new amount.
                uploaded = 50;
                listener.onProgress(name, 50);
                if (fails) {
                    // A failing task stops at half: it reports failure and counts down, but sends
                    // no 100 progress and no result.
                    listener.onFailed(name);
                    latch.countDown();
                    return;
                }
                uploaded = 100;
                listener.onProgress(name, 100);
                listener.onResult(name, "url/" + name);
                latch.countDown();
            };
        }

        @Override
        public void setLatch(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void setListener(UploadListener listener) {
            this.listener = listener;
        }

        @Override
        public long getUploaded() {
            return uploaded;
        }

        @Override
        public long getTotal() {
            // Each task is 100 bytes, so two tasks make 200 between them.
            return 100;
        }
    }

    @Test
    public void progressIsCombinedAndAllDoneComesOnceAfterEveryResult() throws InterruptedException {
        // Copy-on-write lists, because the callbacks arrive on the manager's threads while this
        // thread reads the lists afterwards.
        List<String> events = new CopyOnWriteArrayList<>();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        UploadManager manager = new UploadManager();
        manager.setCallback(new UploadCallback() {
            @Override
            public void onProgress(String transaction, int percent) {
                progress.add(percent);
            }

            @Override
            public <T> void onResult(String attachName, T result) {
                events.add(attachName + "=" + result);
            }

            @Override
            public void onAllDone() {
                events.add("done");
                done.countDown();
            }

            @Override
            public void onError() {
                events.add("error");
            }
        });

        manager.startUpload(Arrays.asList(new Attachment("a"), new Attachment("b")));

        // Waits up to five seconds for all-done instead of assuming the uploads end quickly.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(3, events.size());
        assertTrue(events.containsAll(Arrays.asList("a=url/a", "b=url/b")));
        // The two results may come in either order, but all-done must be the third and last event.
        assertEquals("done", events.get(2));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // No reported percentage may be 0 or above 100, even while the two tasks are at different
        // points.
        assertTrue(progress.stream().allMatch(p -> p > 0 && p <= 100));
    }

    @Test
    public void aFailedTaskThatCountsDownGetsErrorButNoAllDone() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        UploadManager manager = new UploadManager();
        manager.setCallback(new UploadCallback() {
            @Override
            public void onProgress(String transaction, int percent) {
            }

            @Override
            public <T> void onResult(String attachName, T result) {
            }

            @Override
            public void onAllDone() {
                events.add("done");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        });

        manager.startUpload(Arrays.asList(new Attachment("a", true)));
        // The executor is private, so reflection is the only way to wait for the task; the
        // assertion can hold only if the manager shuts the executor down once its tasks end.
        Field executor = UploadManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(manager)).awaitTermination(5, TimeUnit.SECONDS));

        // One error and no "done", though the failing task still counted down its latch.
        assertEquals(Arrays.asList("error"), events);
    }
}
