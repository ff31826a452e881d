/*
 * A fragment that inflates the chat room chat layout and ignores every message it receives.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import common.ui.BaseFragment;

public class RoomChatUI extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_chat_room_chat, container, false);
        return rootView;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
