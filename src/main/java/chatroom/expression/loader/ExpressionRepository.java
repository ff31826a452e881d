/*
 * Holds the chat room's expression catalogue and the per-seat state of expressions being shown.
 * loadExpressions and loadRoomActions fetch lists from the server asynchronously. The first
 * filters by the current user's gender, sorts by weight and appends the fixed game and action
 * items; the second keeps its own sorted list, and both index every server item by id. Sessions
 * map a seat id to an ExpressionSession holding a displayed item and an action item. updateSession
 * decides by item type what to store, and changes are announced through MessageProxy messages that
 * carry either the seat id or nothing.
 */
package chatroom.expression.loader;

import android.util.SparseArray;

import api.request.ApiResult2;
import api.request.RoomWebApi;

import chatroom.core.manager.RoomUIManager;
import chatroom.expression.model2.ExpressionModel;
import chatroom.expression.model2.ExpressionItem2;
import chatroom.expression.entity.ExpressionSession;
import chatroom.expression.model2.Gender;
import chatroom.expression.model2.StickerItem;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.sort.WeightComparator;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.UserCardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpressionRepository {
    /**
     * Panel list: gender-filtered server items sorted by weight, then the three game items, then
     * the six action items. It is replaced on each successful load.
     */
    private List<ExpressionItem> items = new ArrayList<>();
    private List<ExpressionItem> serverItems = new ArrayList<>();
    /**
     * Every server item from both loads, keyed by expression id. Entries are added or replaced but
     * never cleared, so ids from older loads stay.
     */
    private SparseArray<ExpressionItem> itemsById = new SparseArray<>();
    /**
     * Both this map and actionItems are rebuilt, keyed by item id, each time the matching create
     * method runs.
     */
    private SparseArray<ExpressionItem> gameItems = new SparseArray<>();
    private SparseArray<ExpressionItem> actionItems = new SparseArray<>();
    /**
     * Seat id to session. putSession, removeSession, removeSessionSilently, clearSessions and
     * getSession lock on this map.
     */
    private SparseArray<ExpressionSession> sessions = new SparseArray<>();

    public void loadExpressions() {
        RoomWebApi.getExpressionList(response -> onExpressionsLoaded(response));
    }

    /**
     * A failed response leaves items unchanged. Each item is indexed by id before filtering, so
     * items hidden by gender can still be found by id.
     */
    private void onExpressionsLoaded(ApiResult2 response) {
        if (response.isSuccess()) {
            List<ExpressionModel> newItems = (List<ExpressionModel>) response.getData();
            List<ExpressionModel> filteredItems = new ArrayList<>();
            // A gender type of 1 sets isMale. An item with WOMAN's type is then dropped while
            // MAN's or any other Gender value is kept; for any other gender type the reverse
            // applies.
            boolean isMale = UserCardManager.getMasterCard().getGenderType() == 1;
            for (ExpressionModel item : newItems) {
                itemsById.put(item.getExpressionId(), item);
                // items meant for the other gender are left out
                for (Gender type : Gender.values()) {
                    // Only types equal to some Gender value pass, so a type that matches none is
                    // dropped.
                    if (item.getExpressionType() == type.getValue()) {
                        if (isMale) {
                            if (Gender.WOMAN.getValue() != item.getExpressionType()) {
                                filteredItems.add(item);
                            }
                        } else {
                            if (Gender.MAN.getValue() != item.getExpressionType()) {
                                filteredItems.add(item);
                            }
                        }
                    }
                }
            }
            // The sort runs before the fixed items are appended, so game and action items stay at
            // the end in their fixed order.
            Collections.sort(filteredItems, new WeightComparator());
            items.clear();
            items.addAll(filteredItems);
            // These calls also rebuild gameItems and actionItems as a side effect.
            items.addAll(createGameItems());
            items.addAll(createActionItems());
        }
    }

    public void loadRoomActions() {
        RoomWebApi.getExclusiveExpressionList(response -> onRoomActionsLoaded(response));
    }

    /**
     * Unlike the main list, no gender filter is applied, and the response list is sorted in place.
     */
    private void onRoomActionsLoaded(ApiResult2 response) {
        if (response.isSuccess()) {
            List<ExpressionModel> newItems = (List<ExpressionModel>) response.getData();
            Collections.sort(newItems, new WeightComparator());
            for (ExpressionModel item : newItems) {
                itemsById.put(item.getExpressionId(), item);
            }
            serverItems.clear();
            serverItems.addAll(newItems);
        }
    }

    /**
     * Builds three fresh StickerItems with ids 1 to 3 on every call and re-registers them in
     * gameItems.
     */
    public List<ExpressionItem> createGameItems() {
        List<ExpressionItem> list = new ArrayList<>();

        StickerItem dice = new StickerItem(1, 2, AppUtils.getContext().getString(R.string.expression_dice), 1, 6, 1, R.drawable.expression_dice, R.drawable.anim_list_chat_room_dice, 1);
        StickerItem octopus = new StickerItem(2, 2, AppUtils.getContext().getString(R.string.expression_octopus_machine), 0, 999, 111, R.drawable.expression_octopus_manchine, 0, 3);
        StickerItem fingerGame = new StickerItem(3, 2, AppUtils.getContext().getString(R.string.expression_finger_game), 1, 3, 1, R.drawable.expression_finger_game, R.drawable.anim_expression_finger_game, 2);

        gameItems.clear();
        gameItems.put(dice.getId(), dice);
        gameItems.put(octopus.getId(), octopus);
        gameItems.put(fingerGame.getId(), fingerGame);

        list.add(dice);
        list.add(octopus);
        list.add(fingerGame);

        return list;
    }

    /**
     * Ids 1 to 5 are actions and id 0 is the cancel entry, which updateSession treats as removing
     * the seat's session. The cancel entry is listed last.
     */
    public List<ExpressionItem> createActionItems() {
        List<ExpressionItem> list = new ArrayList<>();

        ExpressionItem2 support = new ExpressionItem2(1, R.drawable.icon_room_action_guanzhu, R.drawable.icon_room_action_guanzhu, AppUtils.getContext().getString(R.string.expression_qiuzhichi));
        ExpressionItem2 gouda = new ExpressionItem2(2, R.drawable.icon_room_action_gouda, R.drawable.icon_room_action_gouda, AppUtils.getContext().getString(R.string.expression_qiugouda));
        ExpressionItem2 jushou = new ExpressionItem2(3, R.drawable.icon_room_action_jushou, R.drawable.icon_room_action_jushou, AppUtils.getContext().getString(R.string.expression_jugeshou));
        ExpressionItem2 guaji = new ExpressionItem2(4, R.drawable.icon_room_action_guaji, R.drawable.icon_room_action_guaji, AppUtils.getContext().getString(R.string.expression_gaugeji));
        ExpressionItem2 huahua = new ExpressionItem2(5, R.drawable.icon_room_action_huahua, R.drawable.icon_room_action_huahua, AppUtils.getContext().getString(R.string.expression_qiuhuahua));
        ExpressionItem2 cancel = new ExpressionItem2(0, R.drawable.expression_seat_cancel, R.drawable.expression_seat_cancel, AppUtils.getContext().getString(R.string.expression_cancel));

        actionItems.clear();
        actionItems.put(support.getExpressionId(), support);
        actionItems.put(gouda.getExpressionId(), gouda);
        actionItems.put(jushou.getExpressionId(), jushou);
        actionItems.put(guaji.getExpressionId(), guaji);
        actionItems.put(huahua.getExpressionId(), huahua);
        actionItems.put(cancel.getExpressionId(), cancel);

        list.add(support);
        list.add(gouda);
        list.add(jushou);
        list.add(guaji);
        list.add(huahua);
        list.add(cancel);

        return list;
    }

    public void putSession(int seatId, ExpressionSession session) {
        synchronized (sessions) {
            sessions.put(seatId, session);
        }
    }

    /**
     * Sends the seat message while holding the lock; removeSessionSilently does the same removal
     * without a message.
     */
    public void removeSession(int seatId) {
        synchronized (sessions) {
            sessions.remove(seatId);
            MessageProxy.sendMessage(40120269, seatId);
        }
    }

    public void removeSessionSilently(int seatId) {
        synchronized (sessions) {
            sessions.remove(seatId);
        }
    }

    public void clearSessions() {
        synchronized (sessions) {
            sessions.clear();
        }
    }

    /**
     * Clears only each session's displayed item, so the sessions and their action items stay. The
     * message is sent only when at least one session exists.
     */
    public void resetSessions() {
        if (sessions.size() > 0) {
            for (int i = 0; i < sessions.size(); i++) {
                ExpressionSession session = sessions.valueAt(i);
                session.setSessionItem(null);
            }
            MessageProxy.sendEmptyMessage(40120270);
        }
    }

    /**
     * Null data is ignored. A new session is created when the seat has none, but it is stored only
     * by the branches that call putSession; other item types do nothing.
     */
    public void updateSession(int seat, ExpressionItem data) {
        if (data == null) {
            return;
        }

        ExpressionSession session = getSession(seat);
        if (session == null) {
            session = new ExpressionSession();
        }
        if (data instanceof ExpressionItem2) {
            // the action with id 0 cancels the seat's action
            if (((ExpressionItem2) data).getExpressionId() == 0) {
                // removeSession sends the seat message itself, so this branch sends no second one.
                removeSession(seat);
            } else {
                session.setActionItem(data);
                putSession(seat, session);
                // Notifies only when no displayed item is set; for example, setting an action
                // while a sticker shows sends nothing here.
                if (session.getSessionItem() == null) {
                    MessageProxy.sendMessage(40120269, seat);
                }
            }
        } else if ((data instanceof StickerItem || data instanceof ExpressionModel)
                && !RoomUIManager.isMessagesEnabled()
                && !RoomUIManager.isShutdownNotice()) {
            // Reached only when both RoomUIManager checks are false; otherwise a sticker or server
            // expression is dropped and nothing is sent.
            session.setSessionItem(data);
            putSession(seat, session);

            MessageProxy.sendMessage(40120269, seat);
        }
    }

    public ExpressionSession getSession(int seat) {
        synchronized (sessions) {
            return sessions.get(seat);
        }
    }

    /**
     * Like resetSessions, but sends no message and skips null sessions.
     */
    public void clearPendingStates() {
        if (sessions != null) {
            for (int i = 0; i < sessions.size(); i++) {
                ExpressionSession session = sessions.valueAt(i);
                if (session != null) {
                    session.setSessionItem(null);
                }
            }
        }
    }

    /**
     * Announces a change of the seats' sessions made silently, with the same message as
     * resetSessions.
     */
    public void notifyChanged() {
        MessageProxy.sendEmptyMessage(40120270);
    }

    public boolean hasSession(int seat) {
        return getSession(seat) != null;
    }

    /**
     * These getters return the live collections rather than copies, so callers see later loads.
     */
    public List<ExpressionItem> getItems() {
        return items;
    }

    public List<ExpressionItem> getServerItems() {
        return serverItems;
    }

    public SparseArray<ExpressionItem> getItemsById() {
        return itemsById;
    }

    public SparseArray<ExpressionItem> getGameItems() {
        return gameItems;
    }

    public SparseArray<ExpressionItem> getActionItems() {
        return actionItems;
    }
}
