/*
 * Contract for anything with an on/off state that can be set and read back.
 */
package chatroom.core.model;

public interface ToggleState {
    void setToggled(boolean toggled);
    boolean isToggled();
}
