/*
 * Lets the user forward one chat message to a single friend or group. start passes the message as
 * a parcelable extra and waits for a result, and onPreInitView accepts it only as BadgeData,
 * TeamRankData or Message2. onInitView hides the group option for some media types, and onClick
 * opens a friend or group selector. onActivityResult takes the first chosen id and forwards a copy
 * of the message, setting RESULT_OK before finishing.
 */
package message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendSelectorUI;

import group.GroupSelectorUI;
import group.chat.GroupChatManager;

import java.util.ArrayList;

import message.data.AltData;
import message.data.BadgeData;
import message.data.Message2;
import message.data.TeamRankData;
import message.manager.MessageManager;

/**
 * 消息转发
 */
public class MessageForwardUI extends BaseActivity implements View.OnClickListener {

    /**
     * A null message starts nothing; the caller receives this page's result under request code
     * 110.
     */
    public static void start(Activity context, Parcelable message) {
        if (message != null) {
            Intent intent = new Intent(context, MessageForwardUI.class);
            intent.putExtra("extra_message", message);
            context.startActivityForResult(intent, 110);
        }
    }

    /**
     * Holds the incoming message; the copies sent by forwardToFriend and forwardToGroup are both
     * built from it.
     */
    private Message2 forwardMessage;

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPreInitView() {
        Parcelable message = getIntent().getParcelableExtra("extra_message");
        if (message == null) finish();
        // All three types are stored in a Message2 field, so BadgeData and TeamRankData must be
        // Message2 subtypes; any other parcelable finishes the page.
        if (message instanceof BadgeData) {
            forwardMessage = (BadgeData)message;
        }else if (message instanceof TeamRankData) {
            forwardMessage = (TeamRankData)message;
        }else if (message instanceof Message2) {
            forwardMessage = (Message2)message;
        }else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_forword_way_select);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.common_forward);
        findViewById(R.id.my_friend_layout).setOnClickListener(this);
        findViewById(R.id.my_group_layout).setOnClickListener(this);
        // For media types 1, 31 and 6 only the friend route is offered.
        if (forwardMessage != null && (forwardMessage.getMediaType() == 1
                || forwardMessage.getMediaType() == 31
                || forwardMessage.getMediaType() == 6))
            findViewById(R.id.my_group_layout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_friend_layout:
                FriendSelectorUI.FriendSelectorParams friendParams = new FriendSelectorUI
                        .FriendSelectorParams();
                friendParams.topTitle = getString(R.string.message_forward_title);
                friendParams.buttonTitle = getString(R.string.common_ok);
                friendParams.online = false;
                // The selector is asked for a count of 1 with an empty filter list; whatever it
                // returns, only the first id is used in onActivityResult.
                friendParams.count = 1;
                friendParams.filterIds = new ArrayList<Integer>();
                FriendSelectorUI.start(this, friendParams, 111);
                break;
            case R.id.my_group_layout:
                GroupSelectorUI.SelectorParams groupParams = new GroupSelectorUI.SelectorParams();
                groupParams.topTitle = getString(R.string.group_member_title);
                groupParams.buttonTitle = getString(R.string.common_ok);
                groupParams.count = 1;
                groupParams.filterIds = new ArrayList<Integer>();
                GroupSelectorUI.start(this, groupParams, 112);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled selector, forwards nothing and leaves this
        // page open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 111://好友
                    int[] userId = data.getIntArrayExtra("friend_selector_userid_list");
                    if (userId != null && userId.length > 0) forwardToFriend(userId[0]);
                    break;
                case 112://群
                    // The group result is read under the same extra key as the friend result.
                    int[] teamId = data.getIntArrayExtra("friend_selector_userid_list");
                    if (teamId != null && teamId.length > 0) forwardToGroup(teamId[0]);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void forwardToFriend(int userId) {
        // Removes AltData from the held message itself before the copy is made, so the forwarded
        // copy is built without it.
        forwardMessage.removeDataOfClass(AltData.class);
        MessageManager.sendMessageWithFlag(userId, new Message2(forwardMessage, false));
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * A team id of 0 sends nothing and finishes without setResult, so the caller gets the
     * activity's default result, RESULT_CANCELED.
     */
    private void forwardToGroup(int teamId) {
        if (teamId != 0) {
            GroupChatManager.resendGroupMessage(teamId, new TeamRankData(forwardMessage, false));
            setResult(Activity.RESULT_OK);
        }
        finish();
    }


}
