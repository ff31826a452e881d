/*
 * Declares two no-argument callbacks, one for a primary click and one for a secondary click.
 */
package chatroom.core.model;

public interface ClickListener {

    void onClickPrimary();

    void onClickSecondary();

}
