/*
 * Hosts DynamicMomentFragment, created with the value 13, under an icon-and-title header.
 */
package moment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class MomentRecordListUI extends BaseActivity {

    @Override
    protected void onPreInitView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_discover_moment_latest_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.moment_wonderful_recordings);

        showLatestFragment();
    }

    /**
     * 添加最新fragment.
     */
    private void showLatestFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container instead of stacking another one
        // on it.
        transaction.replace(R.id.moment_latest_fragment, DynamicMomentFragment.newInstance(13));
        transaction.commit();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No messages are handled here, so every message gets false.
        return false;
    }
}
