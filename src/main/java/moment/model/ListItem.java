/*
 * Plain mutable list row with id, name, avatar, title, subtitle, time and three flags; unlike the
 * moment types, it is not Serializable.
 */
package moment.model;

public class ListItem {
    private int id;
    private String name;
    private String avatar;
    private String title;
    private String subtitle;
    private long time;
    private boolean checked;
    private boolean enabled;
    /**
     * All three flags default to false; of these, only checked has both a getter and a setter.
     */
    private boolean hidden;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHidden() {
        return hidden;
    }
}
