/*
 * Contract exposing an active flag and an integer status code.
 */
package werewolf.game;

public interface StatusHolder {

    boolean isActive();

    int getStatus();
}
