package common.debug;

/**
 * Inherits all of ThreadStackUI unchanged; ProcessInfoUI's second stack row opens it.
 */
public class ThreadStackUI2 extends ThreadStackUI {

}
