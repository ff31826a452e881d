/*
 * Holds a dice game's point value and status as two ints, both 0 until set, with plain accessors
 * and a toString that prints both values.
 */
package chatroom.core.model;

/**骰子游戏的信息
 *
 */
public class DiceGame {
    /**游戏中骰子的点数*/
    private int diceNumber;
    /**游戏的状态*/
    private int diceStatus;

    public int getDiceNumber() {
        return diceNumber;
    }

    public void setDiceNumber(int diceNumber) {
        this.diceNumber = diceNumber;
    }

    public int getDiceStatus() {
        return diceStatus;
    }

    public void setDiceStatus(int diceStatus) {
        this.diceStatus = diceStatus;
    }

    @Override
    public String toString() {
        return "DiceGame{" +
                "mDiceNumber=" + diceNumber +
                ", mDiceStatus=" + diceStatus +
                '}';
    }
}
