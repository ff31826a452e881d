package privilege.bubble;

public class PrivilegeItem {
}
