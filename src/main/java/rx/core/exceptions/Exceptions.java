package rx.core.exceptions;

/**
 * Helpers for throwables that must never be swallowed.
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * Rethrows VirtualMachineError, ThreadDeath and LinkageError; other throwables are ignored.
     */
    public static void throwIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
