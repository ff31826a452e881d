/*
 * Streams encoded audio frames to an HTTP endpoint while they are still being recorded. The
 * recorder's FileListener callbacks feed AudioChunk objects into chunkQueue, starting with an AMR
 * header. onStart also starts this thread, whose run posts a ChunkRequestBody that drains the
 * queue until it is empty after recording has ended, or until a discard. The producer wakes the
 * consumer when 40 chunks are waiting or on finish. After the call returns, run waits for
 * recording to end, parses a path from the JSON reply when code is 0, and calls onSuccess when a
 * response arrived or onProgress when none did.
 */
package message.manager;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONObject;

import com.calrovio.RecorderTypes;

public class VoiceUploadThread extends Thread implements RecorderTypes.FileListener {
    /**
     * True from onStart until onFinish; the consumer blocks on an empty queue only while this is
     * true.
     */
    private boolean uploading;
    private boolean cancelled;
    private boolean failed;
    private String url;
    private int lastCode;
    private String filePath;
    private UploadListener listener;

    public VoiceUploadThread(String url, UploadListener listener) {
        uploading = false;
        cancelled = false;
        failed = false;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Shared between the recorder callbacks, which produce, and the HTTP body writer, which
     * consumes; its monitor also carries the wait and notify signals.
     */
    private final ConcurrentLinkedQueue<AudioChunk> chunkQueue = new ConcurrentLinkedQueue<>();

    private void enqueueChunk(AudioChunk chunk) {
        synchronized (chunkQueue) {
            chunkQueue.offer(chunk);
            // The consumer is woken only at 40 queued chunks, so frames are written in batches,
            // e.g. after 39 chunks the writer keeps waiting until the 40th arrives or onFinish
            // runs.
            if (chunkQueue.size() >= 40) {
                chunkQueue.notify();
            }
        }
    }

    private AudioChunk dequeueChunk() {
        synchronized (chunkQueue) {
            // Waits once, not in a loop: after any wake it returns whatever poll gives, and a null
            // there ends the request body.
            if (chunkQueue.size() == 0 && uploading) {
                try {
                    chunkQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After a discard, null is returned so the body stops writing.
            return !cancelled ? chunkQueue.poll() : null;
        }
    }

    @Override
    public void onDiscard(String s) {
        // A discard marks the upload cancelled, then reuses onFinish with code 0 to release the
        // waiting thread.
        cancelled = true;
        onFinish(s, 0, 0);
    }

    @Override
    public void onStart(String s) {
        filePath = s;
        uploading = true;
        AudioChunk chunk = new AudioChunk();
        // The first chunk is the AMR header text, so it precedes every encoded frame in the body.
        chunk.data = "#!AMR\n".getBytes();
        chunk.length = chunk.data.length;
        enqueueChunk(chunk);
        // start() runs after uploading is set and the header is queued, so the writer finds data
        // at once; a second onStart would throw, since a Thread can start only once.
        start();
        listener.onStart(filePath);
    }


    @Override
    public void onFinish(String s, int i, int i1) {
        lastCode = i;
        // lastCode is stored first so run reports the same code later; the third argument is
        // cancelled, which only onDiscard sets.
        listener.onFinish(filePath, lastCode, cancelled);
        uploading = false;
        // Wakes the upload thread, whether it is blocked inside the body writer or after the call
        // has returned.
        synchronized (chunkQueue) {
            chunkQueue.notify();
        }
    }

    @Override
    public void onEncodedFrame(String s, byte[] bytes, int i) {
        if (!failed)
            enqueueChunk(AudioChunk.of(bytes, i));
        listener.onFailure(filePath);
    }

    @Override
    public void run() {
        String responseValue = null;
        // Timeouts are 10 s to connect and 20 s each for read and write.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(new ChunkRequestBody())
                .build();
        Response response = null;
        try {
            // execute() writes the body on this thread, so it returns only after writeTo has
            // drained the queue.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            // Either failure leaves response null; failed also stops onEncodedFrame from queueing
            // further chunks.
            failed = true;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            failed = true;
            e.printStackTrace();
        }
        synchronized (chunkQueue) {
            // If the body ended before recording did, this waits for onFinish so lastCode is set
            // before reporting.
            if (uploading) {
                try {
                    chunkQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (response != null && !cancelled) {
            try {
                String json = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // Only code 0 yields a path; other codes leave responseValue null, while a
                    // body that is not valid JSON passes through as raw text.
                    if (code == 0) {
                        responseValue = jsonObject.getString("path");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseValue = json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A discard reports nothing; otherwise onSuccess gets the path, null or raw text, and a
        // missing response goes to onProgress with lastCode.
        if (!cancelled) {
            if (response != null) {
                listener.onSuccess(filePath, lastCode, responseValue);
            } else {
                listener.onProgress(filePath, lastCode);
            }
        }
        if (response != null) {
            response.close();
        }
    }

    public static class AudioChunk {
        byte[] data;
        int length;

        public static AudioChunk of(byte[] data, int length) {
            // Copies only the first length bytes into a fresh array, so later changes to the
            // caller's buffer do not reach the queued chunk.
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);

            AudioChunk chunk = new AudioChunk();
            chunk.data = copy;
            chunk.length = length;

            return chunk;
        }
    }

    public class ChunkRequestBody extends RequestBody {
        @Override
        public MediaType contentType() {
            return null;
        }

        @Override
        public void writeTo(BufferedSink res) throws IOException {
            AudioChunk chunk;
            while ((chunk = dequeueChunk()) != null) {
                res.write(chunk.data, 0, chunk.length);
            }
        }
    }
}
