/*
 * Pop with one bind-phone button that allows automatic login, blocks the rest of the pop queue,
 * closes the pop screen and sends message 40010012.
 */
package task.data;

import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import login.flow.LoginManager;

import task.manager.TaskPopManager;

public class BindPhonePop extends TaskPopModel {
    @Override
    protected boolean bindViewData(ViewGroup pop) {
        pop.findViewById(R.id.btn_bind_phone).setOnClickListener(this::onBindClick);
        return true;
    }

    private void onBindClick(View view) {
        LoginManager.setAutoLoginAllowed(true);
        // Blocking must come before onOverlayClick, so that call finishes the pop activity instead
        // of showing the next queued pop.
        TaskPopManager.setPopBlocked(true);
        onOverlayClick();
        MessageProxy.sendMessage(40010012);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pop_task_bind_phone;
    }

    @Override
    protected int getPriority() {
        return 1;
    }

    @Override
    protected boolean isActivityStyle() {
        return false;
    }
}
