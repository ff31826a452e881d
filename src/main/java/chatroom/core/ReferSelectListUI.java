/*
 * Hosts an AudienceListUI fragment under a transparent header whose minimize icon closes the
 * activity; the fragment's mode comes from the from_type extra and is 0 when absent.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class ReferSelectListUI extends BaseActivity implements View.OnClickListener {

    /**
     * Empty list; handleMessage ignores every message in any case.
     */
    private int[] messageIds = {
    };

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.refer_select_list);

        setupHeader();
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getRootLayout().setBackgroundResource(android.R.color.transparent);
        getHeader().getLeftIconButton().setImageResource(R.drawable.chat_room_icon_minimize);
        getHeader().getTitleView().setTextColor(getResources().getColor(R.color.white));
        getHeader().getTitleView().setText(getString(R.string.alt_list_title));
        getHeader().getLeftIconButton().setOnClickListener(this);
        Bundle b = getIntent().getExtras();
        int fromType = b.getInt("from_type", 0);
        AudienceListUI fragment = new AudienceListUI();
        fragment.setMode(fromType);
        // commitAllowingStateLoss lets the replace run even after state was saved, at the cost of
        // the transaction being lost if the activity is later restored from that state.
        getSupportFragmentManager().beginTransaction().replace(cn.velmeria.lmkit.R.id.container, fragment)
                .commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        // This listener is set only on the header's left icon, so that id is the one expected
        // here.
        if (v.getId() == R.id.common_header_left_icon_btn) {
            finish();
        }
    }
}
