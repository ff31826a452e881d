package couple.model;

/**
 * Holds a user's name and icon.
 */
public class UserBrief {
    // 姓名
    private String name;

    // 头像地址名
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
