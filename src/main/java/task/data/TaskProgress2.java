/*
 * An immutable id, type, current and total. getProgress returns the same field as getCurrent, and
 * getTarget the same as getTotal.
 */
package task.data;

/**
 * A task's progress, current of total.
 */
public class TaskProgress2 {
    private int id;
    private int type;
    private int current;
    private int total;

    /**
     * Nothing relates current to total, so a current above total is stored as given.
     */
    public TaskProgress2(int id, int type, int current, int total) {
        this.id = id;
        this.type = type;
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getId() {
        return id;
    }

    public int getProgress() {
        return current;
    }

    public int getTarget() {
        return total;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }
}
