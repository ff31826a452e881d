/*
 * Shows the conversation list with drafts merged in, together with a recommended-people panel and
 * a network error view that has an animated icon. loadMessages merges SessionManager items with
 * DraftBoxManager drafts on the dispatcher's common thread. updateList then refills the shared
 * messages list and picks which of the list, empty view and error view to show, leaving them alone
 * while the panel is visible. Message 40070029 fetches the panel's users through TaskApi, and
 * apply-all sends each chosen user a greeting and uploads their ids. needsRecommend blocks a
 * second apply-all until message 40070028 resets it, and 40150016 sends a message carrying
 * GiftChatData.
 */
package home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import api.cpp.request.MessageRequest;
import api.request.ApiResult2;
import api.request.TaskApi;

import call.CallLogUI;

import zalvira.hall.ZalviRaManager;

import chatroom.core.RoomNotifyUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.config.RecommendSayHelloConfig;
import common.model2.RecommendSayHelloGroup;
import common.prefs.AppSettings;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.config.table.ConfigTableManager;
import common.ui.BaseFragment;
import common.util.AnalyticsEventQueue;
import common.util.LogTraceHelper;
import common.util.NotificationHelper;
import common.util.UserCardManager;

import group.GroupChatUI;
import group.chat.GroupChatManager;

import home.adapter.PendingMsgAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import message.ChatUI;
import message.InteractionNotifyUI;
import message.OfficialChatUI;
import message.SystemChatUI;
import message.data.GiftChatData;
import message.data.Message2;
import message.data.TextData;
import message.list.CallLogItem;
import message.list.LoadResult;
import message.list.MessageListItem;
import message.list.NotifyItem;
import message.list.ReferItem;
import message.list.ImageItem;
import message.list.RoomNotifyItem;
import message.list.TextItem;
import message.list.SystemMessageItem;
import message.list.SessionManager;
import message.manager.DraftBoxManager;
import message.manager.MessageManager;
import message.manager.MessageUtils;
import message.widget.RecommendPeopleLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUI35 extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FrameworkUI.TabReselectListener {

    private View emptyView, errorView;
    private ListView listView;
    private PendingMsgAdapter adapter;
    private List<MessageListItem> messages;

    private RecommendPeopleLayout recommendPeopleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = new ArrayList<>();
        // messageCodes is filled by a field initializer, so it already holds its values when
        // onCreate runs, even though it is declared further down.
        registerMessages(messageCodes);

        // The say-hello count is queried only while the per-master setting allows it. Closing the
        // panel, or message 40070028 with arg1 0, turns that setting off.
        if (AppSettings.isCanQueryCountSayHello(MasterManager.getMasterId())) {
            MessageRequest.querySayHelloCnt();
        }

        if (UserSettings.isMessageRecommendRoomState()) {
            SessionManager.loadUserCard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ui_message_list, container, false);
        emptyView = view.findViewById(R.id.message_list_empty);
        errorView = view.findViewById(R.id.message_list_error);
        networkErrorIcon = (ImageView) errorView.findViewById(R.id.ptr_with_list_view_network_error_icon);
        // The reload button on the error view reruns the load, and updateList then decides again
        // which view to show.
        errorView.findViewById(R.id.ptr_with_list_view_network_error_reload).setOnClickListener(this::onReloadClick);
        listView = view.findViewById(R.id.list_message);
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.custom_message_list_view_footer, null, false));

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.ui_message_list_header_35, null);
        // 推荐
        recommendPeopleLayout = header.findViewById(R.id.recommend_people_layout);
        // Closing hides the panel and restores the list or empty view from the current row count.
        // It also stops the say-hello count query for this master account.
        recommendPeopleLayout.setOnPeopleClickListener(new RecommendPeopleLayout.PeopleClickListener() {
            @Override
            public void onCloseClick() {
                LogTraceHelper.logTraceTemp(4);
                recommendPeopleLayout.setVisibility(View.GONE);
                emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                listView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
                AppSettings.setCanQueryCountSayHello(MasterManager.getMasterId(), false);
            }

            @Override
            public void onApplyAllClick(Set<Integer> userIds) {
                // Nothing is sent when showNetworkUnavailableIfNeed returns true. needsRecommend
                // lets one batch go out, then stays false until message 40070028 sets it back to
                // true.
                if (showNetworkUnavailableIfNeed()) {
                    return;
                }
                if (needsRecommend) {
                    needsRecommend = false;
                    unregisterAll(userIds);
                }
            }
        });

        listView.addHeaderView(header);

        adapter = new PendingMsgAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshAsync();

        onUnreadChanged(1);
        return view;
    }

    private void onReloadClick(View view) {
        refreshAsync();
    }

    /**
     * For each id, picks a greeting group from gender (master card) and myGender (that user's
     * card). gender 2 with myGender 2 gives group 1, and gender 2 with any other value gives 2.
     * Any other gender gives 3 when myGender is 2, otherwise 4. Each id is added as a user_id
     * object to one array that is uploaded after the loop.
     */
    private void unregisterAll(Set<Integer> userIds) {
        JSONArray array = new JSONArray();
        for (Integer id : userIds) {
            int gender = UserCardManager.getMasterCard().getGenderType();
            int myGender = UserCardManager.getCard(id).getGenderType();
            int groupId;
            if (gender == 2) {
                groupId = myGender == 2 ? 1 : 2;
            } else {
                groupId = myGender == 2 ? 3 : 4;
            }
            RecommendSayHelloConfig config = ConfigTableManager.getTable(RecommendSayHelloConfig.class);
            RecommendSayHelloGroup group = config.getGroup(groupId);
            String sayHello;
            // A missing group or an empty greeting list both fall back to the
            // recommend_people_say_hello_tips string.
            if (group != null) {
                List<String> list = group.getGreetings();
                if (list.size() > 0) {
                    // nextInt(size) returns 0 to size-1, so with 3 greetings index 0, 1 or 2 is
                    // picked.
                    sayHello = list.get(new Random().nextInt(list.size()));
                } else {
                    sayHello = getString(R.string.recommend_people_say_hello_tips);
                }
            } else {
                sayHello = getString(R.string.recommend_people_say_hello_tips);
            }

            // Each greeting goes out as a text message with media type 0 and message type 102,
            // trimmed before sending.
            Message2 message = new Message2();
            message.setMediaType(0);
            message.setMsgType(102);
            message.addData(new TextData(sayHello.trim()));
            MessageManager.sendMessage(id, message);
            try {
                JSONObject object = new JSONObject();
                object.put("user_id", id);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogTraceHelper.logTraceTemp(5);
        SessionManager.uploadJsonInfo(array);
    }

    /**
     * Builds and sends, on the common thread, a message of media type 18 and state 4 from the
     * master to userId, carrying GiftChatData with id as the product id. The seq id comes from
     * MessageUtils.generateSeqId, the sms id from nextLocalSeqId, and the leave time from
     * DateUtil.getNowTime.
     */
    private void sendGreetingMessage(final int userId, final int id) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                int seqId = MessageUtils.generateSeqId();
                int time = DateUtil.getNowTime();

                Message2 message = new Message2();
                message.setMediaType(18);
                message.setIoType(0);
                message.setSmsId(MessageUtils.nextLocalSeqId());
                message.setSeqId(seqId);
                message.setUserId(userId);
                message.setUserName(UserCardManager.getUserName(userId));
                message.setLeaveTime(time);
                message.setState(4);

                GiftChatData data = new GiftChatData();
                data.setReceiverId(userId);
                data.setReceiverName(UserCardManager.getUserName(userId));
                data.setGiverId(MasterManager.getMasterId());
                data.setGiverName(MasterManager.getMasterName());
                data.setProductId(id);

                message.addData(data);

                MessageManager.sendMessage(message.getUserId(), message);
            }
        });
    }

    /**
     * The same codes as the older list screen plus 40070028, 40070029, 40150016 and 40130063, each
     * handled in onHandleMessage.
     */
    private int[] messageCodes = {
            40000025,
            40060008,
            40220004,
            40130058,
            40070017,
            40030002,
            40070028,
            40070029,
            40150016,
            40130063,
    };

    /**
     * Read from the icon's background on the first startErrorAnimation call and reused after that.
     * stopErrorAnimation relies on it being null until then.
     */
    private AnimationDrawable errorAnimation;
    private ImageView networkErrorIcon;
    /**
     * Starts true so the first apply-all is allowed.
     */
    private boolean needsRecommend = true;

    @Override
    protected boolean onHandleMessage(Message msg) {
        // 40070028 resets needsRecommend whatever arg1 is. With arg1 0 it also turns off the count
        // query, hides the panel and error view, stops the animation, and shows the list or empty
        // view by row count.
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
            case 40070028:
                needsRecommend = true;
                if (msg.arg1 == 0) {
                    AppSettings.setCanQueryCountSayHello(MasterManager.getMasterId(), false);
                    recommendPeopleLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    stopErrorAnimation();
                    listView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
                }
                break;
            case 40070029:
                if (msg.arg1 > 0) {
                    // The fetch is requested only for a positive arg1, with argument 2.
                    TaskApi.fetchGuideRookieList(2, result -> onRecommendLoaded(result));
                }
                break;
            case 40150016:
                if (msg.arg1 == 0) {
                    // obj must be a Combo2 whose first value is the product id as an int, and arg2
                    // is the receiving user.
                    int productId = (int) ((Combo2) msg.obj).getV1();
                    sendGreetingMessage(msg.arg2, productId);
                }
                break;
            case 40130063:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return false;
    }

    private void onRecommendLoaded(ApiResult2 result) {
        // Failure, null data or an empty list change nothing, so the panel keeps its previous
        // state. Otherwise the views are updated only through Dispatcher.runOnUiThread.
        if (!result.isSuccess() || result.getData() == null || ((List) result.getData()).size() <= 0) {
            return;
        }
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyRecommend(result);
            }
        });
    }

    /**
     * Hides the empty view and shows the list so the header panel can be seen even when there are
     * no conversations.
     */
    private void applyRecommend(ApiResult2 result) {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        recommendPeopleLayout.setUsers((List) result.getData());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsHelper.onFragmentResume(this);
        // Reloads on every resume, but runs the visible path only when not hidden, because
        // onHiddenChanged covers changes while resumed.
        refreshAsync();
        if (!isHidden()) {
            onVisible3();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onFragmentPause(this);
        // Pairs onHidden with onVisible3 only when the fragment was showing.
        if (!isHidden()) {
            onHidden();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHidden();
        } else {
            onVisible3();
        }
    }

    /**
     * Cancels chat, group and missed-call notifications, schedules an unread update 300 ms later
     * on the fragment handler, and requests the chat-hall online count.
     */
    public void onVisible3() {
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

        ZalviRaManager.requestOnlineCount(1);
    }

    public void onHidden() {
    }

    private void refreshAsync() {
        Dispatcher.runOnCommonThread(this::loadMessages);
    }

    private void loadMessages() {
        // Drafts are loaded only when the in-memory draft list is empty, then merged into the
        // session items before updateList sees them.
        if (DraftBoxManager.getDrafts().isEmpty()) {
            DraftBoxManager.load();
        }
        final List<MessageListItem> list = DraftBoxManager.mergeDrafts(SessionManager.getAllItems());
        // Sends the result through runIfActive rather than calling updateList, which touches
        // views, straight from the loading thread.
        runIfActive(() -> updateList(list));
    }

    private void updateList(List<MessageListItem> list) {
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
        // While the panel is visible only the rows and the animation change. When the network is
        // available, rows show the list and 0 rows show the empty view. When it is unavailable, 0
        // rows show the error view instead, so 0 rows offline gives error VISIBLE and starts the
        // animation.
        if (recommendPeopleLayout.getVisibility() == View.GONE) {
            boolean unavailable = showNetworkUnavailableIfNeed();
            if (!unavailable) {
                listView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }
        // The animation follows the error view's final visibility, including when the panel branch
        // left that visibility untouched.
        if (errorView.getVisibility() == View.VISIBLE) {
            startErrorAnimation();
        } else {
            stopErrorAnimation();
        }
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
        // Header and footer rows carry no data, so getItemAtPosition returns null for them and the
        // click is ignored. A failed cast is logged and treated the same way.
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
        if (item instanceof CallLogItem) {
            AnalyticsEventQueue.addEvent(305);
            startActivity(new Intent(getActivity(), CallLogUI.class));
        } else {
            // getType() is the id passed to the group and single chat screens. A type with no
            // branch below does nothing.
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
                // Index 0 deletes the session and also drops the item's draft. Both calls share
                // one IndexOutOfBoundsException catch, so a throw from onCallEvent skips
                // removeDraft.
                if (which == 0) {
                    try {
                        SessionManager.onCallEvent(item);
                        DraftBoxManager.removeDraft(item);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (which == 1) {
                    LoadResult result = new LoadResult();
                    result.setFlag(!item.isRead());
                    result.setTime(System.currentTimeMillis());
                    result.setState(item.getType());
                    // ReferItem rows save count 1 and every other type saves 0, together with the
                    // inverted flag, the current time and the type. The reload afterwards shows
                    // the new order.
                    if (item instanceof ReferItem) {
                        result.setCount(1);
                    } else {
                        result.setCount(0);
                    }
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

    /**
     * Sets the animated background on each call, reads the AnimationDrawable only the first time,
     * and starts it only if it is not already running. Nothing happens before onCreateView has set
     * the icon.
     */
    private void startErrorAnimation() {
        if (networkErrorIcon != null) {
            networkErrorIcon.setBackgroundResource(R.drawable.ptr_with_list_network_error_anim);
            if (errorAnimation == null) {
                errorAnimation = (AnimationDrawable) networkErrorIcon.getBackground();
            }
            if (!errorAnimation.isRunning()) {
                errorAnimation.start();
            }
        }
    }

    /**
     * Does nothing until startErrorAnimation has cached the drawable, and stops it only while it
     * is running.
     */
    private void stopErrorAnimation() {
        if (errorAnimation != null) {
            if (errorAnimation.isRunning()) {
                errorAnimation.stop();
            }
        }
    }
}
