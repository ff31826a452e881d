package common.model;

import java.io.Serializable;

/**
 * A contact entry identified by user id, or by name together with kind; see equals for how the two
 * keys combine.
 */
public class ContactInfo implements Serializable {

    private int userId;
    private String name;
    private int kind;
    private String avatarUrl;
    protected String alias;
    private String extra;

    /**
     * Fills every field but alias and extra so the getters of a default contact return empty
     * strings, not null.
     */
    public ContactInfo() {
        this.userId = 0;
        this.name = "";
        this.kind = 0;
        this.avatarUrl = "";
    }

    /**
     * Leaves userId at 0, so equals tells two contacts built this way apart by name and kind.
     */
    public ContactInfo(String name, int kind, String avatarUrl) {
        this.name = name;
        this.kind = kind;
        this.avatarUrl = avatarUrl;
    }

    public ContactInfo(int userId, String alias, String name, int kind, String avatarUrl) {
        this.userId = userId;
        this.alias = alias;
        this.name = name;
        this.kind = kind;
        this.avatarUrl = avatarUrl;
    }

    public ContactInfo(int userId, String alias, String name, int kind, String avatarUrl, String extra) {
        this.userId = userId;
        this.alias = alias;
        this.name = name;
        this.kind = kind;
        this.avatarUrl = avatarUrl;
        this.extra = extra;
    }

    public String getAlias() {
        return alias;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ContactInfo) {
            ContactInfo contactInfo = (ContactInfo) o;

            // Throws NullPointerException when the other contact has a null name.
            if (contactInfo.getName().equals(name) && contactInfo.getKind() == kind) {
                return true;
            }

            // A matching user id alone is enough, even when the names differ; 0 is no user id.
            if (userId != 0 && contactInfo.getUserId() == userId) {
                return true;
            }
        }

        return super.equals(o);
    }

    // Equal contacts may share only a user id or only a name and kind, so every contact
    // must hash alike to stay consistent with equals.
    @Override
    public int hashCode() {
        return 0;
    }
}
