/*
 * Countdown entry filled through setters. The remaining time is not stored; it is recomputed on
 * each call from the end time, an offset and the current clock.
 */
package zalvira.data;

public class CountdownItem implements Countdown {

    private String name;
    private String description;
    private int duration;
    private int startTime;
    private int endTime;
    private int offset;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public int getRemainingSeconds() {
        // Compares against epoch seconds: endTime 1000 and offset 20 at clock 990 give 1000 + 20 -
        // 990 = 30. The result goes negative after the end and is not clamped.
        return endTime + offset - (int) (System.currentTimeMillis() / 1000);
    }
}
