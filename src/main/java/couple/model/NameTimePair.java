/*
 * Pairs a name with a long time value; the no-argument constructor leaves name null and time 0,
 * and no setters exist to change either later.
 */
package couple.model;

public class NameTimePair {
    private String name;
    private long time;

    public NameTimePair(String name, long time) {
        this.name = name;
        this.time = time;
    }

    public NameTimePair() {

    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
