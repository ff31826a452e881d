/*
 * Shows the conversation list as a fragment, with a header holding a chat-hall entry and a
 * recommended-room strip above a ListView backed by PendingMsgAdapter. The adapter reads the
 * shared messages list. Rows come from SessionManager.getAllItems() on the dispatcher's common
 * thread and are swapped into messages by updateList through runIfActive. refreshAsync runs on
 * view creation, on every resume and for several registered message codes, while other codes feed
 * the recommended-room strip. Clicks send each item type to its screen with an analytics event,
 * and a long press offers delete or pin toggling through SessionManager.
 */
package home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import call.CallLogUI;

import zalvira.ZalviRaUI;

import zalvira.hall.ZalviRaManager;

import chatroom.core.RoomNotifyUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.config.MockPropertyConfig;
import common.model2.MockProperty;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.config.table.ConfigTableManager;
import common.ui.BaseFragment;
import common.util.AnalyticsEventQueue;
import common.util.NotificationHelper;
import common.widget.RoundImageButton;

import group.GroupChatUI;
import group.chat.GroupChatManager;

import home.adapter.PendingMsgAdapter;

import java.util.ArrayList;
import java.util.List;

import message.ChatUI;
import message.InteractionNotifyUI;
import message.OfficialChatUI;
import message.SystemChatUI;
import message.list.CallLogItem;
import message.list.LoadResult;
import message.list.MessageListItem;
import message.list.ReferItem;
import message.list.NotifyItem;
import message.list.ImageItem;
import message.list.TextItem;
import message.list.RoomNotifyItem;
import message.list.SystemMessageItem;
import message.list.SessionManager;
import message.widget.RecommendRoomLayout;

@Deprecated
public class MessageUI extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FrameworkUI.TabReselectListener {

    private LinearLayout emptyView;
    private ListView listView;
    private PendingMsgAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced. It is created in onCreate so it exists before onCreateView builds the adapter.
     */
    private List<MessageListItem> messages;

    private View zalviRaLayout, tagNewView;

    private RecommendRoomLayout recommendRoomLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = new ArrayList<>();

        // The user card is loaded only while the recommended-room setting is on. hideRecommendRoom
        // clears that setting, so later creations skip this load.
        if (UserSettings.isMessageRecommendRoomState()) {
            SessionManager.loadUserCard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ui_message_list, container, false);
        emptyView = view.findViewById(R.id.message_list_empty);
        listView = view.findViewById(R.id.list_message);
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.custom_message_list_view_footer, null, false));

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.ui_message_list_header, null);

        // 聊天室
        zalviRaLayout = header.findViewById(R.id.chat_hall_layout);
        tagNewView = header.findViewById(R.id.tag_new);

        // 推荐房间
        recommendRoomLayout = header.findViewById(R.id.recommend_room_layout);
        // Closing the strip goes through hideRecommendRoom, which hides it and also persists the
        // choice.
        recommendRoomLayout.setOnCloseClickListener(this::hideRecommendRoom);

        zalviRaLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AnalyticsEventQueue.addEvent(301);
                ZalviRaUI.start(getActivity(), 1, 0);
            }
        });

        // The header is a ListView row, so position 0 is the header and real items start at
        // position 1.
        listView.addHeaderView(header);

        // Property 1 of the mock property table overrides the chat-hall title and icon. A null
        // table or property, an empty title or an empty icon name leaves the layout defaults in
        // place.
        MockPropertyConfig config = ConfigTableManager.getTable(MockPropertyConfig.class);
        MockProperty mock = null;
        if (config != null) {
            mock = config.getProperty(1);
        }

        if (mock != null) {
            if (!TextUtils.isEmpty(mock.getTitle())) {
                TextView title = header.findViewById(R.id.chat_hall_title);
                title.setText(mock.getTitle());
            }
            if (!TextUtils.isEmpty(mock.getIconName())) {
                int resId = ViewHelper.getDrawableIdWithName(getActivity(), mock.getIconName());
                // Only a positive resource id is applied, so an icon name that resolves to nothing
                // keeps the default icon.
                if (resId > 0) {
                    RoundImageButton icon = header.findViewById(R.id.chat_hall_icon);
                    icon.setIcon(resId);
                }
            }
        }

        adapter = new PendingMsgAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Registration happens after the views exist, so onHandleMessage can use
        // recommendRoomLayout and the adapter.
        registerMessages(messageCodes);
        refreshAsync();

        onUnreadChanged(1);
        return view;
    }

    /**
     * Hides the strip for this view and stores false in UserSettings, which also stops onCreate
     * from loading the user card next time.
     */
    private void hideRecommendRoom() {
        recommendRoomLayout.setVisibility(View.GONE);
        UserSettings.setMessageRecommendRoomState(false);
    }

    /**
     * Codes passed to registerMessages. A code only has an effect if onHandleMessage has a case
     * for it.
     */
    private int[] messageCodes = {
            40000025,
            40060008,
            40220004,
            40130058,
            40070017,
            40030002,
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        // 40000025, 40060008 and 40130058 reload the list. 40220004 and 40030002 act only when
        // arg1 is 0, and 40220004 forwards arg2 as the unread number. 40070017 fills the strip
        // from SessionManager's cached group list.
        switch (msg.what) {
            case 40000025:
            case 40060008:
                refreshAsync();
                break;
            case 40220004:
                if (msg.arg1 == 0) {
                    onUnreadChanged(msg.arg2);
                }
                break;
            case 40130058:
                refreshAsync();
                break;
            case 40070017:
                recommendRoomLayout.setRooms(SessionManager.getCachedGroupList());
                break;
            case 40030002:
                if (msg.arg1 == 0) {
                    recommendRoomLayout.refresh();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsHelper.onFragmentResume(this);
        // Reloads on every resume, but runs the visible path only when the fragment is not hidden,
        // since onHiddenChanged handles visibility changes while resumed.
        refreshAsync();
        if (!isHidden()) {
            onVisible2();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onFragmentPause(this);
        // Mirrors onResume, so onHidden pairs with onVisible2 only when the fragment was actually
        // showing.
        if (!isHidden()) {
            onHidden();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHidden();
        } else {
            onVisible2();
        }
    }

    /**
     * Entering the visible list cancels chat, group and missed-call notifications. It then
     * schedules an unread update 300 ms later on the fragment handler, shows the chat-hall new tag
     * according to UserSettings, and requests the chat-hall online count.
     */
    public void onVisible2() {
        //消息List进来后直接取消消息栏的通知
        NotificationHelper.cancelChatNotification();
        NotificationHelper.cancelGroupNotification();
        NotificationHelper.cancelMissedCallNotification();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onUnreadChanged(1);
            }
        }, 300);

        tagNewView.setVisibility(UserSettings.isShowRedDotOnZalviRa() ? View.VISIBLE : View.GONE);
        ZalviRaManager.requestOnlineCount(1);
    }

    public void onHidden() {
    }

    /**
     * Loads on the dispatcher's common thread. loadMessages then hands the finished list to
     * runIfActive rather than calling updateList, which touches views, directly from the loading
     * thread.
     */
    private void refreshAsync() {
        Dispatcher.runOnCommonThread(this::loadMessages);
    }

    private void loadMessages() {
        final List<MessageListItem> list = SessionManager.getAllItems();
        runIfActive(() -> updateList(list));
    }

    /**
     * Refills the shared list in place and notifies the adapter. The empty view is shown only when
     * no rows came back, so 0 rows gives VISIBLE and 3 rows gives GONE.
     */
    private void updateList(List<MessageListItem> list) {
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void onUnreadChanged(int number) {
    }

    @Override
    public void onTabReselected() {
        // Scrolls back to position 0, which is the header row.
        if (listView.getAdapter().getCount() > 0) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows were added without data objects, so getItemAtPosition returns
        // null for them and the click is ignored. A failed cast is logged and treated the same
        // way.
        MessageListItem item;
        try {
            item = (MessageListItem) parent.getItemAtPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }

        if (item == null) {
            return;
        }
        // Call log items open CallLogUI. Every other type uses getType() as the id passed to the
        // group and single chat screens, and a type with no branch below does nothing.
        if (item instanceof CallLogItem) {
            AnalyticsEventQueue.addEvent(305);
            startActivity(new Intent(getActivity(), CallLogUI.class));
        } else {
            int userId = item.getType();
            if (item instanceof ReferItem) {
                AnalyticsEventQueue.addEvent(302);
                GroupChatUI.startWithAltMessage(getActivity(), userId,
                        GroupChatManager.getReceivingMessage(userId), item.getCount());
            } else if (item instanceof SystemMessageItem) {
                AnalyticsEventQueue.addEvent(306);
                SystemChatUI.start(getActivity());
            } else if (item instanceof RoomNotifyItem) {
                AnalyticsEventQueue.addEvent(307);
                RoomNotifyUI.launch(getActivity());
            } else if (item instanceof TextItem) {
                AnalyticsEventQueue.addEvent(304);
                OfficialChatUI.start(getActivity());
            } else if (item instanceof NotifyItem) {
                AnalyticsEventQueue.addEvent(317);
                InteractionNotifyUI.start(getActivity());
            } else if (item instanceof ImageItem) {
                AnalyticsEventQueue.addEvent(303);
                ChatUI.startWithCalling(getActivity(), userId, false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageListItem messageListItem;
        try {
            messageListItem = (MessageListItem) parent.getItemAtPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            messageListItem = null;
        }
        if (messageListItem == null) {
            return false;
        }
        // 长按：删除和置顶/取消置顶
        String armUpStr = getActivity().getString(messageListItem.isRead() ? R.string.message_placed_top_cancel : R.string.message_placed_top);
        String[] itemsStr = new String[]{
                getActivity().getString(R.string.common_delete),
                armUpStr,
        };
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(R.string.common_please_select);
        final MessageListItem item = messageListItem;
        builder.setItems(itemsStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 deletes through SessionManager.onCallEvent and logs an out-of-range
                // index instead of crashing. Index 1 saves a LoadResult with the inverted flag,
                // the current time and the item's type, then reloads so the new order appears.
                if (which == 0) {
                    try {
                        SessionManager.onCallEvent(item);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (which == 1) {
                    LoadResult result = new LoadResult();
                    result.setFlag(!item.isRead());
                    result.setTime(System.currentTimeMillis());
                    result.setState(item.getType());
                    SessionManager.saveSessionSetting(result);
                    refreshAsync();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }
}
