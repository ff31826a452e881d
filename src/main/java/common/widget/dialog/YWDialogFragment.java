/*
 * Extends DialogFragment so that show ignores a null FragmentManager. showSafely adds the fragment
 * only to an activity that is neither finishing nor destroyed, committing with state loss allowed
 * so that a late show does not throw.
 */
package common.widget.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class YWDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) return;
        super.show(manager, tag);
    }

    private void showFragment(FragmentActivity activity, String tag){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void showSafely(FragmentActivity activity, String tag){
        // Activity.isDestroyed needs API level 17 or higher.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        showFragment(activity,tag);
    }
}
