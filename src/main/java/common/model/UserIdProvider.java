/*
 * Supplies the user id that WeakUserInfoCallback matches results against.
 */
package common.model;

public interface UserIdProvider {
    int getUserID();
}
