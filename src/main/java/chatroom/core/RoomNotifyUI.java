/*
 * Shows the message list kept by ChatMessageListManager under the key 10001, rebuilt from that
 * manager's messages whenever one of the two registered messages arrives for that key. Pulling to
 * refresh asks the manager for older messages, and the reply arrives as a list-update message that
 * also decides whether pulling stays enabled. A static visible flag is set to true while the views
 * are set up and to false in finish. On destroy the read time is saved in seconds and the list for
 * 10001 is released.
 */
package chatroom.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import chatroom.core.adapter.RoomNotifyAdapter;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FavoriteUI;

import message.manager.ChatMessageListManager;
import message.manager.MessageManager;

public class RoomNotifyUI extends BaseActivity implements OnRefreshListener {

    /**
     * This is shared by all instances and written only through setVisibleFlag; nothing in this
     * class reads it.
     */
    private static boolean visible = false;
    private RoomNotifyAdapter adapter;
    private PtrWithListView refreshView;
    private ListView listView;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40070001:
                if (msg.arg1 == 10001) {
                    refreshList(false);
                }
                break;
            case 40070021:
                // msg.obj must be a Boolean, because the cast unboxes it and a null would throw.
                boolean boo = (boolean) msg.obj;
                if (msg.arg1 == 10001) {
                    refreshList(boo);
                    if (!boo && msg.arg2 > 0) {
                        // After older messages load, the list stays at the old position: with arg2
                        // = 5 new items and one header view, position 5 is selected.
                        listView.setSelection(msg.arg2 - 1 + listView.getHeaderViewsCount());
                    }
                    // Pulling stays enabled only while the manager reports more messages for
                    // 10001.
                    refreshView.setPullToRefreshEnabled(
                            ChatMessageListManager.hasMore(10001));
                }
                break;
            default:
                break;
        }
        return false;
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RoomNotifyUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_notify_list);
    }

    @Override
    protected void onPreInitView() {
        setVisibleFlag(true);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(R.string.message_room_notify);
        getHeader().getRightImageView().setImageResource(R.drawable.icon_message_room_notify_remind);
        refreshView = (PtrWithListView) findViewById(R.id.list_message);
        listView = refreshView.getListView();
        refreshView.setEmptyText(R.string.message_tip_list_no_data);
        refreshView.bindEmptyViewToList();
        refreshView.setLoadMoreEnabled(false);
        refreshView.setOnRefreshListener(this);
        adapter = new RoomNotifyAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onInitData() {
        // Registration comes before create, so replies set off by creating or clearing the list
        // are not missed.
        registerMessages(40070001, 40070021);
        ChatMessageListManager.create(10001);
        MessageManager.clearChatHistory(10001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The read time is stored in whole seconds, not milliseconds.
        UserSettings.setMessageListReadDt(System.currentTimeMillis() / 1000);
        ChatMessageListManager.release(10001, true);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        FavoriteUI.start(this, 0);
    }

    private void refreshList(boolean isLatest) {
        // This is computed before the items are replaced, so it uses the old count. For example,
        // with 20 rows and last visible position 17, 17 <= 17 keeps the position; at 18 the list
        // jumps to the end.
        boolean isSendMessage = !isLatest && listView.getLastVisiblePosition() <= adapter.getCount() - 3;
        adapter.getItems().clear();
        adapter.getItems().addAll(ChatMessageListManager.getMessages(10001));
        adapter.notifyDataSetChanged();
        // The empty state comes from the adapter after the reload, so an empty result shows the
        // no-data text.
        refreshView.onRefreshComplete(adapter.isEmpty());
        if (!isSendMessage) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is cleared after super.finish, so it stays true until the screen is leaving.
        setVisibleFlag(false);
    }

    public static void setVisibleFlag(boolean visible) {
        RoomNotifyUI.visible = visible;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Pull to refresh loads older messages for 10001; the reply arrives as message 40070021
        // with obj false.
        ChatMessageListManager.loadMore(10001);
    }

    /**
     * Left empty, since loading more at the bottom is turned off in onInitView.
     */
    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {

    }

}
