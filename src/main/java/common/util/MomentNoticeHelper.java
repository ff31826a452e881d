/*
 * Its only method, refresh(), forwards to BadgeManager.onPrivilegeRead() and does no work of its
 * own.
 */
package common.util;

/**
 * Called when the moment news list changes: sets the moment red dot again from what is pending.
 */
public class MomentNoticeHelper {

    public static void refresh() {
        BadgeManager.onPrivilegeRead();
    }
}
