/*
 * Hands out one ChatMessageList per chatId from a static SparseArray of RefCounted wrappers and
 * forwards per-chat calls to it. create acquires a reference and release gives one back. An entry
 * is removed when RefCounted.release returns true or when the removal is forced. get, and the
 * forwarding methods built on it, create an entry on first use, while methods built on getIfExists
 * ignore unknown chats. The cross-chat lookups scan every registered list.
 */
package message.manager;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.data.Message2;
import common.model.RefCounted;

/**
 * 多会话消息管理入口类 - 集中管理所有 chatId 的 ChatMessageList，通过 RefCounted 管理引用计数
 */
public class ChatMessageListManager {
    public static Map<Integer, Integer> lastReadMsgIds = new HashMap<>();
    public static Map<Integer, Integer> unreadCounts = new HashMap<>();
    /**
     * Keyed by chatId; an entry and its in-memory messages stay until release removes it.
     */
    private static SparseArray<RefCounted<ChatMessageList>> instances = new SparseArray<>();

    /**
     * 获取指定 chatId 的 ChatMessageList（不存在时创建）
     */
    public static ChatMessageList get(int chatId) {
        // An existing entry is returned without acquiring. A missing one goes through create,
        // which does acquire, so only the first get on a chat takes a reference.
        if (instances.get(chatId) != null) {
            return instances.get(chatId).getValue();
        }
        return create(chatId);
    }

    /**
     * 获取指定 chatId 的 ChatMessageList（不增加引用计数）
     */
    public static ChatMessageList getIfExists(int chatId) {
        if (instances.get(chatId) != null) {
            return instances.get(chatId).getValue();
        }
        return null;
    }

    /**
     * 检查是否存在该 chatId 的实例
     */
    public static boolean exists(int chatId) {
        return instances.get(chatId) != null;
    }

    /**
     * 创建新的 ChatMessageList（增加引用计数）
     */
    public static ChatMessageList create(int chatId) {
        RefCounted<ChatMessageList> refCounted = instances.get(chatId);
        // Reusing an entry takes one more reference and reloads the latest page, which discards
        // older pages loaded earlier.
        if (refCounted != null && refCounted.getValue() != null) {
            ChatMessageList list = refCounted.acquire();
            list.refresh();
            return list;
        }
        // The constructor starts the async load, so the returned list is still empty.
        ChatMessageList list = new ChatMessageList(chatId);
        refCounted = new RefCounted<>(list, true);
        refCounted.acquire();
        instances.put(chatId, refCounted);
        return list;
    }

    /**
     * 释放指定 chatId 的 ChatMessageList 引用
     */
    public static void release(int chatId, boolean force) {
        RefCounted<ChatMessageList> refCounted = instances.get(chatId);
        // With force, the entry is dropped whatever its count; otherwise it goes only when
        // release() returns true. An unknown chatId does nothing.
        if (force || (refCounted != null && refCounted.release())) {
            instances.remove(chatId);
        }
    }

    /**
     * 是否还有更多历史消息
     */
    public static boolean hasMore(int chatId) {
        // Goes through get, so asking about an unregistered chat registers a list and starts its
        // load; a new list reports false until that load finishes.
        ChatMessageList list = get(chatId);
        if (list != null) {
            return list.hasMore();
        } else {
            return true;
        }
    }

    /**
     * 获取会话消息列表
     */
    public static List<Message2> getMessages(int chatId) {
        // Also goes through get, so for a new chat this returns the new backing list, which stays
        // empty until the async load fills it.
        ChatMessageList list = get(chatId);
        if (list != null) {
            return list.getMessages();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 刷新会话消息列表
     */
    public static void refresh(int chatId) {
        ChatMessageList list = get(chatId);
        if (list != null) {
            list.loadLatestAsync();
        }
    }

    /**
     * 加载更多历史消息
     */
    public static void loadMore(int chatId) {
        ChatMessageList list = get(chatId);
        if (list != null) {
            list.loadMore();
        }
    }

    /**
     * 添加消息到末尾（新消息）
     */
    public static void addMessage(int chatId, Message2 message) {
        // Uses getIfExists, so messages for chats with no registered list are not kept in memory.
        ChatMessageList list = getIfExists(chatId);
        if (list != null) {
            list.addMessage(message);
        }
    }

    /**
     * 插入消息到头部（历史消息）
     */
    public static void prependMessage(int chatId, Message2 message) {
        ChatMessageList list = getIfExists(chatId);
        if (list != null) {
            list.prependMessage(message);
        }
    }

    /**
     * 根据消息ID查找消息
     */
    public static Message2 findMessageById(long smsId) {
        Message2 message = null;
        // Scans the lists in SparseArray index order, which is ascending chatId, and returns the
        // first match, or null.
        for (int i = 0; i < instances.size(); i++) {
            RefCounted<ChatMessageList> refCounted = instances.valueAt(i);
            if (refCounted != null && refCounted.getValue() != null) {
                message = refCounted.getValue().getMessageById(smsId);
                if (message != null) {
                    break;
                }
            }
        }
        return message;
    }

    /**
     * 根据消息seq查找消息
     */
    public static Message2 findMessageBySeq(int seq) {
        Message2 message = null;
        for (int i = 0; i < instances.size(); i++) {
            RefCounted<ChatMessageList> refCounted = instances.valueAt(i);
            if (refCounted != null && refCounted.getValue() != null) {
                message = refCounted.getValue().getMessageBySeq(seq);
                if (message != null) {
                    break;
                }
            }
        }
        return message;
    }

    /**
     * 替换指定ID的消息
     */
    public static void replaceMessage(int chatId, long oldSmsId, Message2 newMessage) {
        if (instances.get(chatId) != null) {
            instances.get(chatId).getValue().replaceMessage(oldSmsId, newMessage);
        } else {
            // 临时创建实例完成替换后立即移除
            ChatMessageList list = ChatMessageListManager.create(chatId);
            list.replaceMessage(oldSmsId, newMessage);
            ChatMessageListManager.release(chatId, true);
        }
    }

    /**
     * 移除指定消息
     */
    public static void removeMessage(int chatId, Message2 message) {
        ChatMessageList list = get(chatId);
        if (list != null) {
            list.removeMessage(message);
        }
    }

    /**
     * 清空消息
     */
    public static void clearMessages(int chatId) {
        ChatMessageList list = getIfExists(chatId);
        if (list != null) {
            list.clearMessages();
            // Clearing is followed by a fresh load from the database, so the list refills with the
            // latest page.
            list.loadLatestAsync();
        }
    }
}
