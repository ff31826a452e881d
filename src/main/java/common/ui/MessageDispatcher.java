/*
 * Contract for routing Message codes to registered handlers through a Handler and releasing the
 * registrations afterwards.
 */
package common.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;

import java.util.List;

public interface MessageDispatcher {
    Handler getHandler();

    void register(List<Pair<Integer, MessageHandler>> handlers);

    void release();

    boolean dispatch(Message msg);
}
