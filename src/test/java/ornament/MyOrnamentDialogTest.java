/*
 * Checks that a MyOrnamentDialog shown on a FragmentActivity is rebuilt with its ornament's
 * description as its title after the activity is recreated from saved state. The state is saved
 * from the first controller and written to a Parcel. It is then read back and passed to a new
 * activity's setup, and the dialog is found again by its tag.
 */
package ornament;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ornament.model2.NormalOrnament;
import ornament.model2.OrnamentPriority;

/** The dialog that shows one ornament of the dress-up store. */
@RunWith(RobolectricTestRunner.class)
public class MyOrnamentDialogTest {
    @Test
    public void theDialogStillShowsItsOrnamentAfterThePageIsRecreated() {
        TestDevice.prepare(FragmentActivity.class);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        NormalOrnament ornament = new NormalOrnament();
        ornament.setDesc("Gold frame");
        // Gives the ornament one privilege before it is shown.
        ornament.getPrivileges().add(new OrnamentPriority(0, 300, 0));
        new MyOrnamentDialog(ornament).showSafely(controller.get(), "MyOrnamentDialog");
        // Runs the show transaction now, so the dialog is in the fragment manager when the state
        // is saved.
        controller.get().getSupportFragmentManager().executePendingTransactions();

        // The saved state goes through a parcel, as on a device.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the data just written.
        parcel.setDataPosition(0);
        saved = Bundle.CREATOR.createFromParcel(parcel);
        // The bundle read from the parcel needs the test's class loader to unparcel the app's
        // classes in it.
        saved.setClassLoader(getClass().getClassLoader());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup(saved);

        // Looks the dialog up by the tag given to showSafely; its view must have been recreated
        // with the page.
        MyOrnamentDialog dialog = (MyOrnamentDialog) controller.get().getSupportFragmentManager().findFragmentByTag("MyOrnamentDialog");
        assertEquals("Gold frame", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
    }
}
