/*
 * Adds a NotingFragment to a resumed FragmentActivity and pauses the activity. It then reads the
 * sub presenter's calls in the order they were recorded. The fragment builds one presenter and one
 * sub presenter, and the sub presenter records its lifecycle calls into the fragment's list.
 */
package common.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;

import cn.jiubanapp.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A presenter fragment passes its lifecycle on to its sub presenters. */
@RunWith(RobolectricTestRunner.class)
public class UIFragmentTest {
    @Test
    public void theSubPresentersAreToldToPauseWhenTheFragmentPauses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        NotingFragment page = new NotingFragment();
        // commitNow adds the fragment at once to an already resumed activity, so it resumes before
        // pause is called.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        controller.pause();
        // "resume, pause" means onResume ran, onReady ran after it on the pause, and onPostResume
        // did not run at all.
        assertEquals("resume, pause", String.join(", ", page.calls));
    }

    /** A fragment with one sub presenter that notes its resume and its pause (onReady). */
    public static class NotingFragment extends UIFragment<Presenter> {
        /**
         * Records calls in order; the sub presenter writes to it through the enclosing fragment.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return R.layout.ui_favorite;
        }

        @Override
        protected Presenter createPresenter() {
            // An empty presenter: only the sub presenter's calls are under test.
            return new Presenter<NotingFragment>(this) {
            };
        }

        @Override
        protected List<SubPresenter> createSubPresenters(PresenterHost presenterHost) {
            List<SubPresenter> list = new ArrayList<>();
            // The sub presenter gets the host the fragment passes in, and its overrides append to
            // calls.
            list.add(new SubPresenter<PresenterHost>(presenterHost) {
                @Override
                protected void onResume() {
                    calls.add("resume");
                }

                @Override
                protected void onPostResume() {
                    calls.add("post-resume");
                }

                @Override
                protected void onReady() {
                    calls.add("pause");
                }
            });
            return list;
        }

        @Override
        protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
            return builder.getMessages();
        }
    }
}
