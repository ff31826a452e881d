/*
 * Mutable query bean with a setter and getter for each value: startTime is read through getBeginDt
 * and endTime through getEndDt.
 */
package pet.model;

/**
 * Query for the gifts a pet received: the pet, how many, and the time range.
 */
public class GiftQuery {
    private long endTime;
    private int petId;
    private long startTime;
    /**
     * Read back unchanged by getTimes. No defaults are set, so an unset value reads as 0.
     */
    private long times;

    public long getBeginDt() {
        return startTime;
    }

    public long getEndDt() {
        return endTime;
    }

    public int getPetId() {
        return petId;
    }

    public long getTimes() {
        return times;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimes(long times) {
        this.times = times;
    }
}
