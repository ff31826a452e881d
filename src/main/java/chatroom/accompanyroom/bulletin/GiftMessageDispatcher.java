/*
 * Queues gift messages for display. Each gift is offered to every registered bulletin group,
 * filtered on the main thread, and then stored on a worker thread in a map sorted by the gift's
 * natural ordering. pollGift removes the lowest entry. The pendingGifts map's lock guards both the
 * map and the group list, and the instance is a lazily created singleton.
 */
package chatroom.accompanyroom.bulletin;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.widget.FilterCallback;

import cn.velmeria.lmkit.debug.AppLogger;

import gift.model.GiftCount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 礼物消息调度器
 *
 */
public class GiftMessageDispatcher<T extends ViewGroup & FilterCallback> {

    /**
     * A TreeMap with no comparator, so GiftMessageBulletin keys must be Comparable. Two gifts that
     * compare equal share one entry, and the later put replaces its count.
     */
    private final Map<GiftMessageBulletin, GiftCount> pendingGifts = new TreeMap<>();
    // 主线程的handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 非主线程的handler
    private final Handler workHandler;

    private List<MagicFingerBulletin<T>> groups;

    /**
     * 构造函数
     */
    public GiftMessageDispatcher() {
        HandlerThread workThread = new HandlerThread("work_thread", 10);
        workThread.start();
        // The worker thread is started once per instance, and its looper backs workHandler.
        this.workHandler = new Handler(workThread.getLooper());
        groups = new ArrayList<>();
    }

    /**
     * 静态内部类
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created when getInstance first touches this class.
         */
        private static final GiftMessageDispatcher INSTANCE = new GiftMessageDispatcher();
    }

    /**
     * 获取实例
     */
    public static GiftMessageDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 调度一个消息
     */
    public void dispatchGift(GiftMessageBulletin gift) {
        synchronized (pendingGifts) {
            // With no registered groups the gift is dropped. With several groups it is offered to
            // each, so the same key may be put more than once.
            if (!groups.isEmpty()) {
                for (MagicFingerBulletin<T> g : groups) {
                    postGiftToGroup(pendingGifts, workHandler, g, gift);
                }
            }
        }
    }

    /**
     * 注册一个公屏版
     */
    public void registerGroup(T bulletinGroup) {
        AppLogger.d("GiftMessageManager", "registerGroupData: publicBulletinGroup  " + bulletinGroup);
        // 先清除上一次未处理的消息
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        synchronized (pendingGifts) {
            pendingGifts.clear();
            groups.add(new MagicFingerBulletin<>(bulletinGroup, mainHandler, 2, 5 * 1000));
        }
    }


    /**
     * 移除一个公屏版
     */
    public void unregisterGroup(T bulletinGroup) {
        AppLogger.d("GiftMessageManager", "unregister: TAG  GiftMessageManager");
        synchronized (pendingGifts) {
            Iterator<MagicFingerBulletin<T>> it = groups.iterator();
            while (it.hasNext()) {
                MagicFingerBulletin<T> g = it.next();
                // Matches by identity, not equals, and removes every match.
                if (g.getContainer() == bulletinGroup) {
                    AppLogger.d("GiftMessageManager", "unregister: publicBulletin  " + bulletinGroup);
                    it.remove();
                }
            }
        }
    }

    /**
     * 取出map中排在最前的数据
     */
    private GiftMessageBulletin takeFirstGift(Map<GiftMessageBulletin, GiftCount> pendingGifts) {
        GiftMessageBulletin gift = null;
        Iterator<Map.Entry<GiftMessageBulletin, GiftCount>> it = pendingGifts.entrySet().iterator();
        // TreeMap iteration starts at the lowest key, and null is returned when the map is empty.
        // Callers must hold the pendingGifts lock.
        if (it.hasNext()) {
            gift = it.next().getKey();
            it.remove();
        }
        return gift;
    }

    /**
     * 将礼物消息发送到公屏版
     */
    private void postGiftToGroup(final Map<GiftMessageBulletin, GiftCount> pendingGifts, final Handler workHandler,
                                 final MagicFingerBulletin<T> group, final GiftMessageBulletin bulletin) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //保存礼物数据
                if (!group.isBlocked(bulletin) && !group.isDuplicate(bulletin) && !group.isAllowed(bulletin)) {
                    workHandler.post(createGiftTask(pendingGifts, group, bulletin));
                }
            }
        });
    }

    /**
     * 创建礼物task
     */
    private Runnable createGiftTask(final Map<GiftMessageBulletin, GiftCount> pendingGifts, final MagicFingerBulletin<
            T> group, final GiftMessageBulletin bulletin) {

        return new Runnable() {
            @Override
            public void run() {
                synchronized (pendingGifts) {
                    pendingGifts.put(bulletin, new GiftCount(bulletin.getProductId(), bulletin.getCount()));
                }
            }
        };
    }

    /**
     * 从队列中获取一个消息
     */
    public GiftMessageBulletin pollGift() {
        synchronized (pendingGifts) {
            return takeFirstGift(pendingGifts);
        }
    }

}
