/*
 * A Handler that forwards each message to a weakly held MessageListener, so queued messages cannot
 * keep their receiver alive. The one-argument constructor binds to the main looper.
 */
package app.weakhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用消息接收者的 Handler, 接收者被回收后消息被丢弃.
 */
public class WeakHandler extends Handler {

    /**
     * The caller must keep its own strong reference to the listener; otherwise it can be collected
     * and every later message dropped.
     */
    private final WeakReference<MessageListener> mListenerRef;

    public WeakHandler(MessageListener listener) {
        this(Looper.getMainLooper(), listener);
    }

    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        mListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = mListenerRef.get();
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
