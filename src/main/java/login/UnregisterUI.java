/*
 * Hosts the unregister flow as a stack of fragments in unregister_container, starting with
 * UnregisterIntroduceUI. The Back key pops that stack while it has entries, and activity results
 * are forwarded to the account-verification page.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;

public class UnregisterUI extends BaseActivity {

    /**
     * Starts the activity from the given context with no extras.
     */
    public static void start(Context context) {

        Intent intent = new Intent(context, UnregisterUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_unregister);
    }

    @Override
    protected void onInitView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment introduceUI = new UnregisterIntroduceUI();
        // Added without a back stack entry, so the introduction page is the base that popping
        // never removes.
        ft.add(R.id.unregister_container, introduceUI, UnregisterIntroduceUI.class.getSimpleName());

        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            // With entries left, one pop goes back a page, e.g. from the reminder to the
            // introduction; with none, the default key handling runs.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        // Only UnregisterIntroduceUI uses this tag, for the account-verification page; the result
        // is not forwarded when that page was never added.
        Fragment fragment = fm.findFragmentByTag("UnregisterAccountVerifyUI");
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
