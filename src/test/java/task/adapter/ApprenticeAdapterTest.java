/*
 * Binds one view holder to two apprentices in turn: first one with a birthday, then one with an
 * empty birthday. The sex and age view must be visible after the first bind and gone after the
 * second. Reusing the same holder shows that each bind sets the view's visibility itself rather
 * than relying on a freshly inflated layout.
 */
package task.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

import java.util.Arrays;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import task.ApprenticeUI;
import task.data.PopState;

/** The apprentice list: a user who gave no birthday is listed without an age. */
@RunWith(RobolectricTestRunner.class)
public class ApprenticeAdapterTest {
    /**
     * Builds an apprentice as a PopState. The user id goes in through setPopType, the title is
     * user followed by the id, the birthday goes through setButtonText, and the level is 1.
     */
    private static PopState apprentice(int userId, String birthday) {
        PopState state = new PopState();
        state.setPopType(userId);
        state.setPopLevel(1);
        state.setTitle("user" + userId);
        state.setButtonText(birthday);
        return state;
    }

    @Test
    public void aUserWithoutABirthdayIsListedWithoutAnAge() {
        TestDevice.prepare(ApprenticeUI.class);
        ApprenticeAdapter adapter = new ApprenticeAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(apprentice(7201, "20000101"), apprentice(7202, "")));
        // The FrameLayout only serves as the parent for inflation; the view type is 0.
        ApprenticeAdapter.ApprenticeViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_apprentice_sex_age).getVisibility());
        adapter.onBindViewHolder(holder, 1);

        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_apprentice_sex_age).getVisibility());
    }
}
