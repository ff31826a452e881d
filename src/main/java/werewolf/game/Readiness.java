/*
 * Contract for objects that can report whether they are ready to proceed.
 */
package werewolf.game;

public interface Readiness {

    boolean isReady();

}
