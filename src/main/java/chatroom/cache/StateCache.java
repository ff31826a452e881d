/*
 * Holds a static map of dice game states keyed by index, rebuilt from status lists by loadStates
 * and advanced by markWaiting.
 */
package chatroom.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import chatroom.core.model.DiceGame;

public class StateCache {
    private static SparseArray<DiceGame> stateMap = new SparseArray<>();

    public static void clear() {
        stateMap.clear();
    }

    public static void reset() {
        stateMap.clear();
    }

    public static void removeAll() {
        stateMap.clear();
    }

    public static void loadStates(SparseIntArray statusList, int status) {
        // Only status 1 loads entries; any other status empties the map. A value of 0 means status
        // 0, anything else means status 1 with that value as the number: the list {3:5, 4:0} gives
        // index 3 status 1 number 5 and index 4 status 0 number 0. Keys not in the list keep their
        // old entries.
        if (status == 1) {
            for (int i = 0; i < statusList.size(); i++) {
                int index = statusList.keyAt(i);
                int value = statusList.valueAt(i);
                DiceGame diceGame = new DiceGame();
                diceGame.setDiceStatus(value == 0 ? 0 : 1);
                diceGame.setDiceNumber(value);
                stateMap.put(index, diceGame);
            }
        } else {
            removeAll();
        }
    }

    // Moves every rolled dice that shows a number into status 2.
    public static void markWaiting() {
        for (int i = 0; i < stateMap.size(); i++) {
            stateMap.keyAt(i);
            DiceGame diceGame = stateMap.valueAt(i);
            if (diceGame.getDiceNumber() == 0 || diceGame.getDiceStatus() != 1) {
                continue;
            }
            diceGame.setDiceStatus(2);
        }
    }

    public static DiceGame getState(int gameId) {
        synchronized (stateMap) {
            return stateMap.get(gameId);
        }
    }

    public static void removeState(int gameId) {
        synchronized (stateMap) {
            stateMap.remove(gameId);
        }
    }
}
