/*
 * Room summary with eleven fields; the setters below cover eight of them. Strings start empty and
 * numbers at 0.
 */
package chatroom.core.model;

public class RoomSummary {
    private String name = "";
    private int count = 0;
    private String intro = "";
    private int level = 0;
    /**
     * A long, unlike the int fields around it.
     */
    private long time = 0;
    private int type = 0;
    private String icon = "";
    private int state = 0;
    /**
     * extra1 to extra3 have no setters here, so they keep 0.
     */
    private int extra1 = 0;
    private int extra2 = 0;
    private int extra3 = 0;

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setState(int state) {
        this.state = state;
    }
}
