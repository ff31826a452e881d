/*
 * Activity for the moment reward ranking. On API 21 and later it requests activity and content
 * transition window features, then sets up a titled header and fills its container with a
 * DynamicMomentFragment through a fragment transaction.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * @业务点 动态榜单界面
 */
public class MomentLatestListUI extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MomentLatestListUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this comes
        // first; these transition features exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_discover_moment_latest_list);

    }

    @Override
    protected void onPreInitView() {

    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.moment_reward_rank);
        showRewardFragment();
    }

    /**
     * Uses replace rather than add, so the container holds a single fragment each time this runs.
     */
    private void showRewardFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The argument 12 is the loader id given to DynamicMomentFragment.newInstance.
        Fragment fragment = DynamicMomentFragment.newInstance(12);
        transaction.replace(R.id.moment_latest_fragment, fragment);
        transaction.commit();
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }
}
