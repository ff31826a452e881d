/*
 * Static message bus. register maps a message number to a list of Handlers, and each send builds
 * one Message per registered Handler and queues it there, optionally delayed. The SparseArray is
 * only touched under its own lock, while each per-number list is copy-on-write. Sending can
 * therefore iterate a snapshot outside the lock while other threads register or unregister.
 */
package cn.velmeria.common.torvedor.utils;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用内消息总线: 按消息号登记 Handler, 发送的消息投递给登记了该消息号的每个 Handler.
 */
public class MessageProxy {

    private static final SparseArray<List<Handler>> sHandlers = new SparseArray<>();

    public static void register(int what, Handler handler) {
        register(what, handler, false);
    }

    /**
     * @param first 为 true 时排在已登记的 Handler 之前收到消息
     */
    public static void register(int what, Handler handler, boolean first) {
        if (handler == null) {
            return;
        }
        synchronized (sHandlers) {
            List<Handler> handlers = sHandlers.get(what);
            if (handlers == null) {
                handlers = new CopyOnWriteArrayList<>();
                sHandlers.put(what, handlers);
            }
            // Duplicates are ignored, so registering an existing Handler again with first set does
            // not move it to the front.
            if (!handlers.contains(handler)) {
                if (first) {
                    handlers.add(0, handler);
                } else {
                    handlers.add(handler);
                }
            }
        }
    }

    public static void register(int[] whats, Handler handler) {
        register(whats, handler, false);
    }

    public static void register(int[] whats, Handler handler, boolean first) {
        // A null array registers nothing; a null handler is dropped for each number by the
        // single-number register.
        if (whats == null) {
            return;
        }
        for (int what : whats) {
            register(what, handler, first);
        }
    }

    public static void unregister(int what, Handler handler) {
        synchronized (sHandlers) {
            List<Handler> handlers = sHandlers.get(what);
            if (handlers != null) {
                handlers.remove(handler);
                // Empty lists are dropped so that sending to that number returns false again.
                if (handlers.isEmpty()) {
                    sHandlers.remove(what);
                }
            }
        }
    }

    public static void unregister(int[] whats, Handler handler) {
        if (whats == null) {
            return;
        }
        for (int what : whats) {
            unregister(what, handler);
        }
    }

    public static boolean sendEmptyMessage(int what) {
        // Identical to sendMessage(int): no arguments and no delay, and true only if some Handler
        // is registered.
        return sendMessageDelay(what, 0, 0, null, 0L);
    }

    public static void sendEmptyMessageDelay(int what, long delayMillis) {
        sendMessageDelay(what, 0, 0, null, delayMillis);
    }

    public static boolean sendMessage(int what) {
        return sendMessageDelay(what, 0, 0, null, 0L);
    }

    /**
     * The int goes in arg1, where the receivers read it.
     */
    public static boolean sendMessage(int what, int arg1) {
        return sendMessageDelay(what, arg1, 0, null, 0L);
    }

    public static boolean sendMessage(int what, Object obj) {
        return sendMessageDelay(what, 0, 0, obj, 0L);
    }

    public static boolean sendMessage(int what, int arg1, Object obj) {
        return sendMessageDelay(what, arg1, 0, obj, 0L);
    }

    public static boolean sendMessage(int what, int arg1, int arg2) {
        return sendMessageDelay(what, arg1, arg2, null, 0L);
    }

    public static boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        return sendMessageDelay(what, arg1, arg2, obj, 0L);
    }

    public static void sendMessageDelay(int what, int arg1, long delayMillis) {
        sendMessageDelay(what, arg1, 0, null, delayMillis);
    }

    public static void sendMessageDelay(int what, int arg1, Object obj, long delayMillis) {
        sendMessageDelay(what, arg1, 0, obj, delayMillis);
    }

    /**
     * 把消息投递给登记了该消息号的每个 Handler, 每个 Handler 得到自己的 Message.
     *
     * @return 是否有 Handler 登记了该消息号
     */
    public static boolean sendMessageDelay(int what, int arg1, int arg2, Object obj, long delayMillis) {
        List<Handler> handlers;
        synchronized (sHandlers) {
            handlers = sHandlers.get(what);
        }
        if (handlers == null || handlers.isEmpty()) {
            return false;
        }
        // The iteration runs over the list as it was at lookup, so a Handler unregistered
        // meanwhile may still get this message.
        for (Handler handler : handlers) {
            // Each Handler needs its own Message because one Message object can be queued only
            // once; obtain also sets that Handler as the target.
            Message msg = Message.obtain(handler, what, arg1, arg2, obj);
            // A delay of zero or less sends at once.
            if (delayMillis > 0) {
                handler.sendMessageDelayed(msg, delayMillis);
            } else {
                handler.sendMessage(msg);
            }
        }
        return true;
    }

    /**
     * 移除尚未投递的该消息号的消息.
     */
    public static void removeMessage(int what) {
        List<Handler> handlers;
        synchronized (sHandlers) {
            handlers = sHandlers.get(what);
        }
        if (handlers == null) {
            return;
        }
        for (Handler handler : handlers) {
            // Removes every pending message with this number from each registered Handler,
            // including ones that Handler received from outside the bus.
            handler.removeMessages(what);
        }
    }
}
