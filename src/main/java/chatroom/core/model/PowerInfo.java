/*
 * Holds three ints fixed at construction: a privilege id, the room's current power and the power
 * required. It offers getters only and does not compare or compute anything from them.
 */
package chatroom.core.model;

/**
 * 房间特权进度: for the privilege powerId (1 expressions, 2 custom labels, 4 tools ...) the room's
 * current power and the power the privilege needs.
 */
public class PowerInfo {
    private int powerId;
    private int power;
    private int requiredPower;

    public PowerInfo(int powerId, int power, int requiredPower) {
        this.powerId = powerId;
        this.power = power;
        this.requiredPower = requiredPower;
    }

    public int getPowerId() {
        return powerId;
    }

    public int getPower() {
        return power;
    }

    public int getRequiredPower() {
        return requiredPower;
    }
}
