/*
 * Opens a screen with a header titled by privilege_title and a ViewPager filled by
 * NewPrivilegeAdapter.
 */
package privilege;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import privilege.adapter.NewPrivilegeAdapter;

/**
 * 我的特权: one page per privilege. While it is open, privilege notices raise no badge
 * (BadgeManager checks for this screen).
 */
public class PrivilegeUI extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivilegeUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onInitView looks up R.id.privilege_pager, so this layout must be set before that runs.
        setContentView(R.layout.ui_privilege);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.privilege_title);
        ViewPager pager = findViewById(R.id.privilege_pager);
        pager.setAdapter(new NewPrivilegeAdapter(this));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Returning false leaves every message unhandled by this screen.
        return false;
    }
}
