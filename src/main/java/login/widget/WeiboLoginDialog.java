/*
 * Builds a list dialog with a single choice that runs the callback set beforehand, plus a cancel
 * button that only closes it.
 */
package login.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import cn.jiubanapp.android.R;

/**
 * The login page's "other ways" sheet, offering Weibo login; choosing it runs the login callback.
 */
public class WeiboLoginDialog extends DialogFragment {

    /**
     * Held only in this field, not in saved state; when it is null, choosing the item just closes
     * the dialog.
     */
    private Runnable loginCallback;

    public void setLoginCallback(Runnable loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.login_weibo)};
        return new AlertDialog.Builder(getActivity())
                .setItems(items, (dialog, which) -> {
                    if (loginCallback != null) {
                        loginCallback.run();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }
}
