/*
 * Unchecked exception for a rejected transaction. It can carry a message, a cause, both or
 * neither, matching RuntimeException's own constructors.
 */
package cn.velmeria.common.support.transmgr;

public class TransactionRejectedException extends RuntimeException {

    private static final long serialVersionUID = -4496490118718560276L;

    public TransactionRejectedException() {}

    public TransactionRejectedException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransactionRejectedException(String message) {
        super(message);
    }

    public TransactionRejectedException(Throwable cause) {
        super(cause);
    }

}
