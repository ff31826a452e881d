/*
 * Static registry of rank loaders keyed by room id, weakly held listeners keyed by id, and a
 * flag-indexed table of rank records. Every loader reports to one shared listener, which forwards
 * each result to the listener registered under the result's request id, if that listener is still
 * reachable.
 */
package valbevo.controller;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.lang.ref.WeakReference;
import java.util.List;

import valbevo.model.RankRecord;

public class ValbeVoCache {

    private static SparseArray<ValbeVoRankLoader> rooms = new SparseArray<>();
    private static SparseArray<WeakReference<ValbeVoRankLoader.RankLoadListener>> roomListeners = new SparseArray<>();

    private static SparseArray<RankRecord> gameItems = new SparseArray<>();

    public static void init() {
        // Calling clear first also drops every listener registered earlier; rooms 1 to 3 are then
        // created eagerly.
        clear();
        for (int i = 1; i <= 3; i++) {
            rooms.put(i, new ValbeVoRankLoader(i, roomListener));
        }
    }

    public static void clear() {
        if (rooms != null) {
            rooms.clear();
        }
        if (roomListeners != null) {
            roomListeners.clear();
        }
        if (gameItems != null) {
            gameItems.clear();
        }
    }

    private static ValbeVoRankLoader.RankLoadListener roomListener = new ValbeVoRankLoader.RankLoadListener() {

        @Override
        public void onRankLoaded(boolean manual, boolean success, int requestId, List<RankRecord> ranks) {
            // Results for an id with no registration, or whose listener has been
            // garbage-collected, are dropped.
            if (roomListeners.get(requestId) != null) {
                ValbeVoRankLoader.RankLoadListener listener = roomListeners.get(requestId).get();
                if (listener != null) {
                    listener.onRankLoaded(manual, success, requestId, ranks);
                }
            }
        }
    };

    public static void registerListener(ValbeVoRankLoader.RankLoadListener listener, int id) {
        roomListeners.put(id, new WeakReference<>(listener));
    }

    /**
     * An id that init did not create gets a loader on first request, and that loader is reused
     * afterwards.
     */
    public static ValbeVoRankLoader getRoom(int id) {
        ValbeVoRankLoader room = rooms.get(id);
        if (room == null) {
            room = new ValbeVoRankLoader(id, roomListener);
            rooms.put(id, room);
        }
        return room;
    }

    public static RankRecord getGameItem(int flag) {
        if (gameItems != null) {
            return gameItems.get(flag, null);
        }
        return null;
    }

    public static void setGameItems(List<RankRecord> items) {
        // A null or empty list leaves the current table untouched and sends no message. Items that
        // share a flag keep the last one in the list.
        if (items != null && items.size() > 0 && gameItems != null) {
            gameItems.clear();
            for (RankRecord item : items) {
                gameItems.put(item.getFlag(), item);
            }
            MessageProxy.sendMessage(40310030);
        }
    }

}
