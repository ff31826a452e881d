package common.debug;

/**
 * Inherits all of ThreadStackUI unchanged; ProcessInfoUI's third stack row opens it.
 */
public class ThreadStackUI3 extends ThreadStackUI {

}
