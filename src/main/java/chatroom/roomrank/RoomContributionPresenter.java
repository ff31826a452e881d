/*
 * Presenter that both rank fragments return; it only forwards its host to Presenter.
 */
package chatroom.roomrank;

import common.ui.Presenter;
import common.ui.PresenterHost;

public class RoomContributionPresenter extends Presenter {

    public RoomContributionPresenter(PresenterHost host) {
        super(host);
    }

}
