/*
 * Room search landing page. When the view is created, it loads the presenter's labels and flags
 * two room-list tabs in RoomListManager. A handler registered for one message id then reacts to
 * each result: it shows a failure toast when the result reports failure, and it reloads whichever
 * room section matches the tab in arg1.
 */
package search;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;

import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIFragment;

import java.util.List;

import search.presenter.SearchRoomPresenter;

public class SearchRoomFragment extends UIFragment {

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Registers handleResult for this one message id on top of the builder's existing
        // handlers.
        return builder.add(40120017, message -> handleResult(message)).getMessages();
    }

    @Override
    protected SearchRoomPresenter createPresenter() {
        return new SearchRoomPresenter(this);
    }

    public static Fragment newInstance() {
        return new SearchRoomFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((SearchRoomPresenter) presenter).loadLabels();

        // request the room lists of tabs 14 and 9
        RoomListManager.setTabFlags(14, true, true);
        RoomListManager.setTabFlags(9, true, true);
    }

    private void handleResult(Message message) {
        // The message object carries a Boolean success flag.
        boolean success = (boolean) message.obj;
        // A failure only adds a toast; the section reload below still runs.
        if (!success) {
            showToast(R.string.renlalia_get_data_failed_toast);
        }

        // For example, arg1 9 with obj false shows the toast and then calls loadNewestRooms; any
        // tab other than 14 or 9 triggers no reload.
        if (message.arg1 == 14) {
            ((SearchRoomPresenter) presenter).loadFlowerRooms();
        } else if (message.arg1 == 9) {
            ((SearchRoomPresenter) presenter).loadNewestRooms();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_room;
    }
}
