/*
 * Concrete Presenter that adds nothing to the base class and only passes the host on to it.
 */
package common.ui;

public class DumpPresenter extends Presenter {

    public DumpPresenter(PresenterHost container) {
        super(container);
    }

}
