/*
 * Routes Android messages by their what code to registered MessageHandler objects through one
 * Handler whose callback is dispatch. register stores each code's handler and registers the code
 * with MessageProxy against that Handler. release disposes the stored disposables and unregisters
 * every code. Subclasses decide in interceptMessage whether a message is consumed before the
 * registered handler sees it.
 */
package common.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.util.Log;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.List;

public abstract class BaseMessageDispatcher implements MessageDispatcher {
    private Handler handler;
    private SparseArray<MessageHandler> messageHandlers;
    private SparseArray<io.reactivex.subjects.Subject<Message>> messageActors;
    private SparseArray<io.reactivex.disposables.Disposable> releasables;
    private String tag;

    public BaseMessageDispatcher() {
        handler = new Handler(Looper.getMainLooper());
        messageHandlers = new SparseArray<>();
        messageActors = new SparseArray<>();
        releasables = new SparseArray<>();
        tag = "MessageActor";
        // Handler(Callback) binds to the looper of the thread that runs this constructor and sends
        // every message to dispatch. This is the Handler that register gives to MessageProxy.
        handler = new Handler(this::dispatch);
    }

    public abstract boolean interceptMessage(Message message);

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void register(List<Pair<Integer, MessageHandler>> handlers) {
        for(Pair<Integer, MessageHandler> pair: handlers) {
            // A repeated code replaces the earlier handler in the map.
            messageHandlers.put(pair.first, pair.second);
            MessageProxy.register(pair.first, handler);
        }
    }

    @Override
    public void release() {
        for(int i = 0; i < releasables.size(); ++i) {
            releasables.valueAt(i).dispose();
        }

        for(int i = 0; i < messageHandlers.size(); ++i) {
            MessageProxy.unregister(messageHandlers.keyAt(i), handler);
        }
    }

    @Override
    public boolean dispatch(Message msg) {
        if (interceptMessage(msg)) {
            return true;
        } else {
            MessageHandler messageHandler = messageHandlers.get(msg.what);
            if (messageHandler == null) {
                return false;
            } else {
                try {
                    io.reactivex.subjects.Subject<Message> actor = messageActors.get(msg.what);
                    if (actor != null) {
                        // A copy is pushed because the Looper recycles the original Message once
                        // dispatch returns.
                        actor.onNext(Message.obtain(msg));
                    } else {
                        messageHandler.handle(msg);
                    }
                } catch (Throwable e) {
                    // A handler that throws is logged under the tag and reported as unhandled by
                    // returning false.
                    Log.e(tag, "Failed to handle message " + msg.what, e);
                    return false;
                }

                return true;
            }
        }
    }
}
