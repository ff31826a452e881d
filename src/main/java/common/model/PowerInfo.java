/*
 * Stores the five values of a power query answer. All are fixed at construction, and nothing here
 * changes or exposes them afterwards.
 */
package common.model;

/**
 * The server's answer to a power query: the power's type, whether the user has it, its id and
 * what it costs (type and value).
 */
public class PowerInfo {
    private int powerType;
    private boolean hasPower;
    private int id;
    private int costType;
    private int costValue;

    public PowerInfo(int powerType, boolean hasPower, int id, int costType, int costValue) {
        this.powerType = powerType;
        this.hasPower = hasPower;
        this.id = id;
        this.costType = costType;
        this.costValue = costValue;
    }
}
