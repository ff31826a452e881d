/*
 * Runs a background loop that delivers video frames to a consumer and recycles them. Producers
 * call obtainFrame to get a reusable YUV frame, fill it, and hand it to enqueueFrame. The loop
 * takes the oldest pending frame, passes it to the consumer, and then returns it to the free pool.
 * Both lists are shared across threads, so each access locks the list it touches. The consumer is
 * held weakly, and the loop ends once it has been garbage-collected.
 */
package com.velmeria.video.base;

import android.os.Process;
import android.os.SystemClock;

import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PreviewThread extends Thread {
    /**
     * Held weakly so this thread does not keep the consumer alive; when get() returns null, the
     * loop exits.
     */
    private WeakReference<FrameConsumer> listenerRef = null;
    protected ArrayList<VideoFrame> pendingFrames = null;
    protected ArrayList<VideoFrame> freeFrames = null;
    private boolean running = false;

    public PreviewThread(FrameConsumer listener){
        listenerRef = new WeakReference<FrameConsumer>(listener);
        pendingFrames = new ArrayList<VideoFrame>();
        freeFrames = new ArrayList<VideoFrame>();
    }

    @Override
    public void run() {
        // Runs at display priority so that delivering frames is not starved by other work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        Logger.debug("Capture preview thread priority: " + Process.getThreadPriority(Process.myTid()));
        VideoFrame frame = null;
        while (running){
            frame = null;
            if(pendingFrames == null){
                break;
            }
            synchronized (pendingFrames){
                // The queue is FIFO: the oldest frame is taken first.
                if(pendingFrames.size() > 0){
                    frame = pendingFrames.get(0);
                    pendingFrames.remove(0);
                }
            }
            if(frame == null){
                // When nothing is queued, the loop polls every 10 ms instead of blocking.
                SystemClock.sleep(10);
                continue;
            }
            if(listenerRef.get() != null){
                listenerRef.get().consume(frame);
            }
            else{
                break;
            }
            // The frame goes back to the pool only after consume returns, so obtainFrame may hand
            // it out again from then on.
            synchronized (freeFrames){
                freeFrames.add(frame);
            }
        }
        running = false;
    }

    /**
     * The buffer size follows the YUV 4:2:0 layout of width*height*3/2 bytes; for example, 640x480
     * gives 460800 bytes.
     */
    public VideoFrame obtainFrame(int width, int height){
        try {
            int dataLen = width * height * 3 / 2;

            VideoFrame frame = null;
            synchronized (freeFrames){
                if(freeFrames.size() > 0){
                    frame = freeFrames.get(0);
                    freeFrames.remove(0);
                }
            }
            // A pooled frame is reused only if its recorded width and height cover the request;
            // otherwise a fresh frame is allocated.
            if(frame == null || frame.width < width || frame.height < height){
                frame = new VideoFrame();
                frame.data = new byte[dataLen];
            }
            return frame;
        }
        catch (Exception e){
            Logger.error("get frame fail, " + e.toString());
        }
        return null;
    }

    public void enqueueFrame(VideoFrame frame){
        synchronized (pendingFrames){
            pendingFrames.add(frame);
        }
    }

    /**
     * A Thread can be started only once, so after stopLoop a new PreviewThread is needed.
     */
    public void startLoop(){
        if(!running){
            running = true;
            this.start();
        }
    }

    /**
     * Blocks the caller until the loop sees the cleared flag, which can mean waiting for an
     * in-flight consume call to return.
     */
    public void stopLoop(){
        if(running){
            running = false;
            try {
                this.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public interface FrameConsumer{
        void consume(VideoFrame frame);
    }
}
