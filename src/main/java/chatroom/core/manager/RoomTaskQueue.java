/*
 * Static first-in-first-out queue of gift messages shared across the process; push appends and
 * sends a notification message, while pop and peek return the head, or null when the queue is
 * empty.
 */
package chatroom.core.manager;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import chatroom.core.model.GiftMessage;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 房间礼物消息队列
 */
public class RoomTaskQueue {
    private static Queue<GiftMessage> queue = new LinkedList<>();

    public static void push(GiftMessage giftMessageInfoData) {
        if (queue != null) {
            queue.add(giftMessageInfoData);
            MessageProxy.sendEmptyMessage(40120312);
        }
    }

    public static GiftMessage pop() {
        return queue != null ? queue.poll() : null;
    }

    public static GiftMessage peek() {
        return queue != null ? queue.peek() : null;
    }
}
