/*
 * Holds one process-wide instance of each room sub-manager in static final fields and resets
 * room-scoped state on entering and leaving a room. onEnterRoom clears the pet, loads the new
 * room's data and resets the seat manager. onLeaveRoom clears the same three areas and also drops
 * expression sessions.
 */
package chatroom.core.manager;

import chatroom.core.model.RoomInfo2;

import chatroom.expression.loader.ExpressionLoader;
import chatroom.expression.loader.ExpressionRepository;
import chatroom.musicroom.manager.SeatManager;
import chatroom.ownerswitch.callback.RoomSwitchHandler;

import pet.manager.PetManager;

public final class ChatRoomManagers {

    private static final ChatRoomManager roomSessionManager = new ChatRoomManager();
    private static final SeatManager musicRoomManager = new SeatManager();
    private static final SeatOrderManager roomStateManager = new SeatOrderManager();
    private static final ExpressionRepository expressionManager = new ExpressionRepository();
    private static final ExpressionLoader expressionPanelManager = new ExpressionLoader();
    private static final RoomSwitchHandler decorManager = new RoomSwitchHandler();

    public static SeatManager getMusicRoomManager() {
        return musicRoomManager;
    }

    public static ExpressionRepository getExpressionManager() {
        return expressionManager;
    }

    public static ExpressionLoader getExpressionPanelManager() {
        return expressionPanelManager;
    }

    public static RoomSwitchHandler getDecorManager() {
        return decorManager;
    }

    public static void onEnterRoom(RoomInfo2 roomInfo) {
        PetManager.resetPet();
        ChatRoomManager.initRoomData(roomInfo);
        musicRoomManager.reset();
    }

    /**
     * Expression sessions are dropped only here, so entering a room without leaving the previous
     * one keeps them.
     */
    public static void onLeaveRoom() {
        PetManager.resetPet();
        ChatRoomManager.clearRoomData();
        musicRoomManager.clearAll();
        expressionManager.clearSessions();
    }
}
