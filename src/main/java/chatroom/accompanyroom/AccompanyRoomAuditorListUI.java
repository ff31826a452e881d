/*
 * Hosts the audience list as a fragment under a header with a transparent background, a minimize
 * icon on the left and a white title. The screen closes when the left icon is tapped or when
 * either of the two registered message ids arrives. While it is in the foreground, RoomUIManager
 * messages are turned off; they are turned back on when it pauses.
 */
package chatroom.accompanyroom;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import chatroom.core.AudienceListUI;
import chatroom.core.manager.RoomUIManager;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class AccompanyRoomAuditorListUI extends BaseActivity implements View.OnClickListener{

    /**
     * Registered in onCreate; handleMessage finishes the activity for each of these ids, so the
     * two places must keep the same values.
     */
    private int[] finishMessageIds = new int[]{
            40500006,
            40120016,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(finishMessageIds);
        setContentView(R.layout.accompany_room_auditor_list);

        setupHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause below, so messages are off only between onResume and onPause, and
        // turned back on whenever the screen leaves the foreground.
        RoomUIManager.setMessagesEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        RoomUIManager.setMessagesEnabled(true);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40120016 || msg.what == 40500006) {
            finish();
        }
        // Returns false for every message, including the two that close the screen.
        return false;
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);

        getHeader().getContainer().setBackgroundResource(android.R.color.transparent);

        getHeader().getLeftIconButton().setImageResource(R.drawable.chat_room_icon_minimize);

        getHeader().getTitleText().setTextColor(getResources().getColor(R.color.white));
        getHeader().getTitleText().setText(getString(R.string.chat_room_audience));

        getHeader().getLeftIconButton().setOnClickListener(this);

        // A new fragment replaces whatever is in the container each time this runs.
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        AudienceListUI audienceListUI = new AudienceListUI();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(cn.velmeria.lmkit.R.id.container, audienceListUI)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the header's left icon closes the screen; other clicks routed here are ignored.
        if(v.getId() == R.id.common_header_left_icon_btn){
            finish();
        }
    }

}
