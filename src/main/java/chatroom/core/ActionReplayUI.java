/*
 * Hosts an ActionReplayFragment for the user id in the launching intent and forwards activity
 * results to it.
 */
package chatroom.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;

public class ActionReplayUI extends BaseActivity {

    protected int userId;

    private ActionReplayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_wrapper);
    }

    @Override
    protected void onPreInitView() {
        // A missing extra gives user id 0, which is passed on to the fragment.
        userId = getIntent().getIntExtra("extra_user_id", 0);
    }

    @Override
    protected void onInitView() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the restored fragment is reused instead of adding a second one to the
        // container.
        Fragment existing = fm.findFragmentById(R.id.moment_container);
        if (existing instanceof ActionReplayFragment) {
            fragment = (ActionReplayFragment) existing;
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        fragment = ActionReplayFragment.newInstance(userId);
        ft.add(R.id.moment_container, fragment);
        // Added only when no fragment was restored after recreation.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the fragment held in the field that onInitView sets.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }
}
