/*
 * Read-only view of a named countdown: its duration, its start time and the seconds still
 * remaining.
 */
package zalvira.data;

public interface Countdown {

    String getName();

    int getDuration();

    int getStartTime();

    int getRemainingSeconds();
}
