/*
 * Activity that hosts one OrnamentTypeFragment. The intent's "type" extra, defaulting to 0, is
 * passed under the same key as the fragment's argument, and the fragment replaces the
 * ornament_frame container.
 */
package ornament;

import android.os.Bundle;
import android.os.Message;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;

public class OrnamentTypeUI extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout provides the ornament_frame container that showTypeFragment replaces into.
        setContentView(R.layout.layout_ornamenttype_ui);

    }

    @Override
    protected void onInitView() {
        super.onInitView();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Returning false leaves every message unhandled by this activity.
        return false;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        showTypeFragment(getIntent().getIntExtra("type", 0));
    }

    public void showTypeFragment(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        OrnamentTypeFragment fragment = new OrnamentTypeFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.ornament_frame, fragment).commit();
    }
}
