/*
 * Holds a task id and type fixed at construction, plus an icon resource set later; getIconRes
 * returns 0 until setIconRes is called.
 */
package task.data;

/**
 * A growth task and the icon shown for it.
 */
public class TaskProgress {
    private int id;
    private int type;
    private int iconRes;

    public TaskProgress(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
