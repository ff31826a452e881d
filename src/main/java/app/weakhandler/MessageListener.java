/*
 * Receives the messages WeakHandler forwards, on the thread of that handler's looper.
 */
package app.weakhandler;

import android.os.Message;

/**
 * 接收 {@link WeakHandler} 转来的消息.
 */
public interface MessageListener {

    void handleMessage(Message msg);
}
