/*
 * Declares a single callback that receives a boolean success flag.
 */
package api.request;

public interface SuccessListener {

    void isSuccess(boolean success);
}
