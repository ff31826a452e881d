/*
 * Debug activity with a header whose right button is labelled as clearing the buffer, and a
 * ListView bound in onInitView. onInitData loads nothing. Clicking the right button only disables
 * that button.
 */
package common.debug;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class AppNetworkLogger extends BaseActivity {
    private ListView networkContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_network_logger);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onInitView() {
        // The third header slot is a text button, which is given its label two lines below.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.debug_app_network_logger);
        getHeader().getRightButton().setText(R.string.debug_clear_buffer_logger);

        networkContentView = (ListView) findViewById(R.id.network_content_view);
    }

    @Override
    protected void onInitData() {

    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Once disabled, the button takes no more clicks on this screen instance.
        getHeader().getRightButton().setEnabled(false);
    }
}
