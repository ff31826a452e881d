/*
 * Abstract base for fragments that edit a moment. A host passes data in through onDataReady,
 * starts publishing through onSubmit, and asks handleKeyEvent and canGoBack about keys and
 * leaving; by default keys are declined and leaving is allowed. Subclasses report back through the
 * EditCallback set with setListener.
 */
package moment;

import android.view.KeyEvent;

import common.ui.BaseFragment;

import java.util.List;

import moment.model.UserBrief;

public abstract class BaseMomentEditFragment extends BaseFragment {

    private EditCallback listener;

    public EditCallback getListener() {
        return listener;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public BaseMomentEditFragment setListener(EditCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 给子类的fragment使用的回调接口
     */
    public interface EditCallback {
        void onResult(boolean result);

        String getTitle();

        /**
         * The text typed above the fragment.
         */
        String getText();

        /**
         * Whether the fragment holds something to publish.
         */
        void setHasContent(boolean hasContent);
    }

    public abstract void onDataReady(String voice, int duration, List<UserBrief> users, int tag, List<Integer> tags);

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean canGoBack() {
        return true;
    }

    public abstract void onSubmit();

}
