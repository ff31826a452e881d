/*
 * Activity that shows the message list kept by ChatMessageListManager under id 10000, oldest
 * first. It subscribes to two message codes and rebuilds the list whenever one arrives for that
 * id. A pull-to-refresh asks the manager for older messages, and a later message rebuilds the
 * list. The static visible flag is true from onPreInitView until finish, when the list, session
 * item and voice playback for the same id are released.
 */
package message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import message.adapter.OfficialChatAdapter;
import message.data.Message2;
import message.list.SessionManager;
import message.manager.ChatMessageListManager;
import message.manager.MessageManager;
import message.manager.VoicePlayerManager;

public class SystemChatUI extends BaseActivity implements OnRefreshListener {

    /**
     * Codes passed to registerMessages in onInitView; handleMessage switches on the same two
     * values, so the two places must change together.
     */
    private int[] messageIds;
    protected PtrWithListView refreshView;
    private ListView listView;
    private OfficialChatAdapter adapter;
    /**
     * Static, so it is shared by every instance: set true in onPreInitView, reset in finish, read
     * through isVisible2.
     */
    public static boolean visible;

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemChatUI.class);
        context.startActivity(intent);
    }

    public SystemChatUI() {
        messageIds = new int[]{40070001, 40070021};
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Marked visible before the views are built, so the flag is already set when the first
        // message arrives.
        setVisibleState(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_system_msg);
        // Every manager call in this class uses id 10000; the create here is paired with the
        // release in finish.
        ChatMessageListManager.create(10000);
        MessageManager.clearChatHistory(10000);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        refreshView = (PtrWithListView) findViewById(R.id.list_message);
        // Empty, loading and load-more views are all off, so older messages come only through the
        // pull gesture handled in onPullToRefresh.
        refreshView.setEmptyViewEnabled(false);
        refreshView.setLoadingViewEnabled(false);
        refreshView.setLoadMoreEnabled(false);

        setupHeader();
        adapter = new OfficialChatAdapter(this, new ArrayList<Message2>());
        refreshView.setOnRefreshListener(this);
        listView = refreshView.getListView();
        listView.setAdapter(adapter);

        // Registered last because handleMessage touches adapter, listView and refreshView, which
        // are assigned above.
        registerMessages(messageIds);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40070001:
                // Updates for any other id are ignored.
                if (msg.arg1 == 10000) {
                    refreshList(false);
                }
                break;
            case 40070021:
                // Unboxed before the id check, so every 40070021 message must carry a non-null
                // Boolean in obj.
                boolean isJump = (boolean) msg.obj;
                if (msg.arg1 == 10000) {
                    refreshList(isJump);
                    // When not jumping to the end, arg2 picks the row to select, offset by list
                    // headers: arg2 = 5 with one header selects position 5.
                    if (!isJump&& msg.arg2 > 0){
                        listView.setSelection(msg.arg2 - 1 + listView.getHeaderViewsCount());
                    }
                    // Pull-to-refresh stays available only while the manager reports more messages
                    // for this id.
                    refreshView.setPullToRefreshEnabled(ChatMessageListManager.hasMore(10000));
                }
                break;
        }
        return false;
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.message_list_system_message);
    }

    private void refreshList(boolean isJump) {
        // Measured before the data is replaced: with 20 rows, a last visible position of 18 (> 17)
        // keeps the view pinned to the bottom, while 17 does not.
        boolean scroll = isJump || listView.getLastVisiblePosition() > listView.getCount() - 3;
        List<Message2> messages = ChatMessageListManager.getMessages(10000);
        boolean hasData = !messages.isEmpty();
        // The right header button is enabled only when there is at least one message.
        getHeader().getRightView().setEnabled(hasData);

        // Ascending by leave time puts the newest message at the bottom; Collections.sort is
        // stable, so equal times keep the manager's order.
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareLeaveTime((Message2) o1, (Message2) o2);
            }

            public int compareLeaveTime(Message2 message1, Message2 message2) {
                if (message1.getLeaveTime() > message2.getLeaveTime()) {
                    return 1;
                } else if (message1.getLeaveTime() < message2.getLeaveTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The adapter's own list is refilled in place rather than swapped for a new one.
        adapter.getItems().clear();
        adapter.getItems().addAll(messages);
        adapter.notifyDataSetChanged();

        // The adapter's empty state is passed along when the refresh indicator is closed.
        refreshView.onRefreshComplete(adapter.isEmpty());

        if (scroll) {
            // Jumps to the newest row, which is last after the sort.
            listView.setSelection(adapter.getCount() - 1);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // All teardown sits in finish, so it runs on every exit routed through finish.
        setVisibleState(false);
        ChatMessageListManager.release(10000, false);
        SessionManager.clearMessageItem(10000);
        VoicePlayerManager.getInstance().stopPlayback();
    }

    public static boolean isVisible2() {
        return visible;
    }

    public static void setVisibleState(boolean vis) {
        visible = vis;
    }

    /**
     * Never needed, because load-more was disabled in onInitView.
     */
    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {

    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frameLayout) {
        // Only requests older messages; the list is rebuilt solely by refreshList, when
        // handleMessage receives a matching message.
        ChatMessageListManager.loadMore(10000);
    }
}
