/*
 * Holds a label, an icon resource id and an int type, set once in the constructor and read through
 * getters. The type is stored as given, with no check against any list.
 */
package chatroom.core.model;

/**
 * 分享面板的一项: its label, its icon and the share target (5 QQ, 6 WeChat, 7 WeChat moments,
 * 8 QQ zone, 9 Weibo, 11 moment, 12 save).
 */
public class ShareItem {
    private String name;
    private int iconResId;
    private int type;

    public ShareItem(String name, int iconResId, int type) {
        this.name = name;
        this.iconResId = iconResId;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getType() {
        return type;
    }
}
