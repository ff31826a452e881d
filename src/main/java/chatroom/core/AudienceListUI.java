/*
 * Shows the people in the current chat room as a pull-to-refresh list, with per-user actions on
 * tap and long press. Member pages are requested through ChatRoomRequest and arrive as message
 * 40120029 in onHandleMessage, which merges them into the audiences list that the adapter reads.
 * isRequesting blocks a second request until that reply clears it. A tap picks one of three action
 * dialogs by the viewer's role, and each dialog's handler matches the chosen label back to an
 * action. Kick and blacklist results come back as messages and remove the user's row, while mode 1
 * turns the list into a picker that returns the tapped member and closes the screen.
 */
package chatroom.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import booter.BaseApplication;
import chatroom.core.adapter.ChatRoomUserAdapter;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberList;
import chatroom.core.model.RoomInfo2;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.magic.MagicInfoUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.config2.ConfigKey;
import common.ui.BaseFragment;
import common.util.UserCardManager;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.model.GiftConstants;

import group.model.GroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudienceListUI extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        OnRefreshListener {
    private PtrWithListView ptrListView;
    private ChatRoomUserAdapter adapter;
    /**
     * The same list is handed to the adapter in onCreate. After that it is only cleared and
     * refilled in place, and each change is followed by notifyDataSetChanged.
     */
    private List<MemberInfo> audiences;

    /**
     * Time of the last refresh started by onVisible. It starts at 0, so the first onVisible always
     * refreshes.
     */
    private long lastRefreshTime;

    private RoomInfo2 roomInfo;

    /**
     * Set when a member-list request goes out and cleared when the 40120029 reply is handled, so
     * pull-to-refresh and load-more cannot stack requests.
     */
    private boolean isRequesting = false;
    /**
     * Computed in onCreate only when room info is valid, and read again on every tap in
     * onItemClick.
     */
    private boolean isRoomOwner;

    /**
     * The dialog most recently shown by any of the three action dialogs, kept so message 40120016
     * can dismiss it.
     */
    private AlertDialog actionDialog;

    /**
     * Value 1 selects picker behaviour. onCreateView reads it once to set up the list, so it must
     * be set before the view is created.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                if (actionDialog != null && actionDialog.isShowing()) {
                    actionDialog.dismiss();
                    actionDialog = null;
                }
                break;

            case 40120029:
                MemberList result = (MemberList) msg.obj;
                // totalCount acts as a status here, and only 0 merges the page. isRequesting and
                // the refresh state are reset either way, so a failed load does not leave the list
                // stuck refreshing or block later requests.
                if (result.totalCount == 0) {
                    onAudienceListResult(result);
                }
                isRequesting = false;
                ptrListView.getListView().setDivider(getResources().getDrawable(R.drawable.chat_room_user_list_divider));
                ptrListView.onRefreshComplete(adapter.isEmpty(), result.hasMore);
                break;

            case 40120006:
                onKickResult(msg.arg1, (MemberInfo) msg.obj);
                break;
            case 40120023:
                onBlacklistResult(msg.arg1, msg.arg2);
                break;

            // Triggers a reload from the start, still subject to the isRequesting guard.
            case 40120242:
                requestAudienceList();
                break;

            case 40120245:
                adapter.notifyDataSetChanged();
                break;

            case 40120238:
                // States 0, 1, 2 and 4 all redraw the list; any other state leaves it as it is.
                int state = msg.arg1;
                switch (state) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        adapter.notifyDataSetChanged();
                        break;
                    case 4:
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;

            default:
                break;


        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Room info is read once here. The guest gift action reuses it and falls back to a fresh
        // read when it is null.
        roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo != null && roomInfo.isValid()) {
            isRoomOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());
        }
        audiences = new ArrayList<>();
        adapter = new ChatRoomUserAdapter(getActivity(), audiences, getHandler(), false);
        adapter.setEditMode(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);

        // Picker mode changes the empty text, drops the long-press popup and always refreshes on
        // open. Otherwise only public rooms refresh automatically.
        boolean groupAt = mode == 1;
        ptrListView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        ptrListView.setBackground(null);
        ptrListView.setEmptyText(groupAt ? R.string.chat_room_online_empty : R.string.chat_room_audiences_empty);
        ptrListView.setEmptyIconGone();

        ptrListView.getListView().setOnItemClickListener(this);
        if (!groupAt) {
            ptrListView.getListView().setOnItemLongClickListener(this);
        }
        ptrListView.setOnRefreshListener(this);
        ptrListView.getListView().setAdapter(adapter);
        // Registration happens only after ptrListView and the adapter are wired, which
        // onHandleMessage relies on when it touches them.
        registerMessages(mMessageIds);

        if (ChatRoomManager.isPublicRoom() || groupAt) {
            ptrListView.getPtrFrame().autoRefresh(true);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mode == 1) {
            // In picker mode the tapped member's id is sent as a GroupMember in message 40120342
            // and the hosting activity closes; no dialog is shown.
            MemberInfo clickAudience = (MemberInfo) ptrListView.getListView().getAdapter().getItem(position);
            MessageProxy.sendMessage(40120342, new GroupMember(clickAudience.getUserId()));
            getActivity().finish();
        } else {
            // Ownership is re-read on every tap rather than trusting the value from onCreate.
            isRoomOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());
            if (isRoomOwner) {
                showAdminActionDialog(position);
            } else if (ChatRoomManager.isAdmin(MasterManager.getMasterId())) {
                // current user is admin
                showMemberActionDialog(position);
            } else {
                // Plain users get the guest dialog only for other people who are not group ids.
                // Taps on their own row or on a group id do nothing.
                MemberInfo clickAudience = (MemberInfo) ptrListView.getListView().getAdapter().getItem(position);
                if (clickAudience == null) {
                    return;
                }
                int userId = clickAudience.getUserId();
                if (userId == MasterManager.getMasterId()) {
                    // do nothing
                } else if (UserCardManager.isGroupUserId(userId)) {
                    // do nothing
                } else {
                    showGuestActionDialog(userId);
                }
            }
        }

    }

    /**
     * Builds the owner's dialog for the tapped user and skips null rows and the viewer's own row.
     * Public rooms offer three items. Other rooms add state-dependent favourite, mask and admin
     * toggles plus more items, so item positions differ between rooms.
     */
    private void showAdminActionDialog(int position) {
        MemberInfo clickAudience = (MemberInfo) ptrListView.getListView().getAdapter().getItem(position);
        if (clickAudience == null) {
            return;
        }
        int userId = clickAudience.getUserId();
        if (userId == MasterManager.getMasterId()) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(UserCardManager.requestCard(userId, null).getUserName());
        List<String> items = new ArrayList<>();
        if (ChatRoomManager.isPublicRoom()) {
            items.add(getString(R.string.chat_room_view_info));
            items.add(getString(R.string.chat_room_give_gift));
            items.add(getString(R.string.chat_room_kick_out));
        } else {
            items.add(getString(R.string.chat_room_view_info));
            if (DaodaoMessageManager.isFavorite(userId)) {
                items.add(getString(R.string.chat_room_daodao_attention_cancel));
            } else {
                items.add(getString(R.string.chat_room_daodao_attention_ta));
            }
            if (DaodaoMessageManager.isMasked(userId)) {
                items.add(getString(R.string.chat_room_mask_cancel));
            } else {
                items.add(getString(R.string.chat_room_mask));
            }
            items.add(getString(R.string.chat_room_give_flower));

            RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();

            if (ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
                items.add(getString(R.string.chat_room_magic_send_button));
            }

            items.add(getString(R.string.chat_room_daodao_alt_ta));
            // The admin toggle and owner switch need room info. The owner switch appears only in
            // room type 0, and only for a member whose status is 1.
            if (roomInfo != null) {
                if (ChatRoomManager.isAdmin(userId)) {
                    items.add(getString(R.string.chat_room_daodao_cancel_admin));
                } else {
                    items.add(getString(R.string.chat_room_daodao_set_admin));
                }
                if (roomInfo.getRoomType() == 0) {
                    MemberInfo clickMember = ChatRoomManager.getMember(userId);
                    if (clickMember != null && clickMember.getStatus() == 1) {
                        items.add(getString(R.string.chat_room_owner_switch));
                    }
                }
            }
            items.add(getString(R.string.chat_room_kick_out));
            items.add(getString(R.string.chat_room_blacklist));
        }
        // The dialog callback captures this array so the handler can read the label at the tapped
        // index.
        String[] actions = items.toArray(new String[items.size()]);

        builder.setItems(actions, (dialog, which) -> onAdminActionSelected(actions, userId, dialog, which));
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        actionDialog = builder.create();
        actionDialog.show();
    }

    /**
     * Matches the tapped label against each string resource instead of using the index, because
     * item order shifts with room type, favourite and mask state and the magic config flag. For
     * example, index 2 is kick in a public room but the mask toggle elsewhere.
     */
    private void onAdminActionSelected(String[] actions, int userId, DialogInterface dialog, int which) {
        if (actions[which].equals(getString(R.string.chat_room_view_info))) {
            FriendHomeUI.start(getActivity(), userId, 0, 4, getActivity().getClass().getSimpleName());
        } else if (actions[which].equals(getString(R.string.chat_room_daodao_attention_cancel)) || actions[which].equals(getString(R.string.chat_room_daodao_attention_ta))) {
            // The toggle re-reads the favourite state at tap time rather than relying on which
            // label was shown; the mask toggle below does the same.
            if (DaodaoMessageManager.isFavorite(userId)) {
                DaodaoMessageManager.removeFavorite(userId);
            } else {
                DaodaoMessageManager.addFavorite(userId);
            }
        } else if (actions[which].equals(getString(R.string.chat_room_mask_cancel)) || actions[which].equals(getString(R.string.chat_room_mask))) {
            if (DaodaoMessageManager.isMasked(userId)) {
                DaodaoMessageManager.removeMasked(userId);
            } else {
                DaodaoMessageManager.addMasked(userId);
            }
        } else if (actions[which].equals(getString(R.string.chat_room_give_flower)) || actions[which].equals(getString(R.string.chat_room_give_gift))) {
            SendGiftUI.startWithUser(getActivity(), userId, GiftConstants.GiftSource.FROM_ROOM_USER_LIST);
        } else if (actions[which].equals(getString(R.string.chat_room_magic_send_button))) {
            MagicInfoUI.start(getActivity(), userId);
        } else if (actions[which].equals(getString(R.string.chat_room_daodao_alt_ta))) {
            MessageProxy.sendMessage(40120234, userId, FriendManager2.getUserName(userId));
            MessageProxy.sendMessage(40120235, 0);
        } else if (actions[which].equals(getString(R.string.chat_room_daodao_set_admin)) || actions[which].equals(getString(R.string.chat_room_daodao_cancel_admin))) {
            // Both admin labels send the same message 40120308 carrying only the user id.
            MessageProxy.sendMessage(40120308, userId);
        } else if (actions[which].equals(getString(R.string.chat_room_owner_switch))) {
            ChatRoomManagers.getDecorManager().sendInviteCheck(userId);
        } else if (actions[which].equals(getString(R.string.chat_room_kick_out))) {
            ChatRoomHelper.kickUser(getBaseActivity(), userId);

        } else if (actions[which].equals(getString(R.string.chat_room_blacklist))) {
            ChatRoomHelper.showBlacklistDialog(getBaseActivity(), userId, 1);
        }
        // Redraws the list after every choice, including choices that open another screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * Admin's dialog: like the owner's but with no admin toggle or owner switch. Kick, and
     * blacklist outside public rooms, are left out when the tapped user is the owner.
     */
    private void showMemberActionDialog(int position) {
        MemberInfo clickAudience = (MemberInfo) ptrListView.getListView().getAdapter().getItem(position);
        if (clickAudience == null) {
            return;
        }
        int userId = clickAudience.getUserId();
        if (userId == MasterManager.getMasterId()) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(UserCardManager.requestCard(userId, null).getUserName());
        List<String> items = new ArrayList<>();
        if (ChatRoomManager.isPublicRoom()) {
            items.add(getString(R.string.chat_room_view_info));
            items.add(getString(R.string.chat_room_give_gift));
            if (!ChatRoomManager.isOwner(userId)) {
                items.add(getString(R.string.chat_room_kick_out));
            }
        } else {
            items.add(getString(R.string.chat_room_view_info));
            if (DaodaoMessageManager.isFavorite(userId)) {
                items.add(getString(R.string.chat_room_daodao_attention_cancel));
            } else {
                items.add(getString(R.string.chat_room_daodao_attention_ta));
            }
            if (DaodaoMessageManager.isMasked(userId)) {
                items.add(getString(R.string.chat_room_mask_cancel));
            } else {
                items.add(getString(R.string.chat_room_mask));
            }
            items.add(getString(R.string.chat_room_give_flower));

            if (ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
                items.add(getString(R.string.chat_room_magic_send_button));
            }

            items.add(getString(R.string.chat_room_daodao_alt_ta));
            if (!ChatRoomManager.isOwner(userId)) {
                items.add(getString(R.string.chat_room_kick_out));
            }
            if (!ChatRoomManager.isOwner(userId)) {
                items.add(getString(R.string.chat_room_blacklist));
            }
        }
        String[] actions = items.toArray(new String[items.size()]);

        builder.setItems(actions, (dialog, which) -> onMemberActionSelected(actions, userId, dialog, which));
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        actionDialog = builder.create();
        actionDialog.show();
    }

    /**
     * Same label matching as onAdminActionSelected, without the admin and owner-switch branches.
     */
    private void onMemberActionSelected(String[] actions, int userId, DialogInterface dialog, int which) {
        if (actions[which].equals(getString(R.string.chat_room_view_info))) {
            FriendHomeUI.start(getActivity(), userId, 0, 4, getActivity().getClass().getSimpleName());
        } else if (actions[which].equals(getString(R.string.chat_room_daodao_attention_cancel)) || actions[which].equals(getString(R.string.chat_room_daodao_attention_ta))) {
            if (DaodaoMessageManager.isFavorite(userId)) {
                DaodaoMessageManager.removeFavorite(userId);
            } else {
                DaodaoMessageManager.addFavorite(userId);
            }
        } else if (actions[which].equals(getString(R.string.chat_room_mask_cancel)) || actions[which].equals(getString(R.string.chat_room_mask))) {
            if (DaodaoMessageManager.isMasked(userId)) {
                DaodaoMessageManager.removeMasked(userId);
            } else {
                DaodaoMessageManager.addMasked(userId);
            }
        } else if (actions[which].equals(getString(R.string.chat_room_give_flower)) || actions[which].equals(getString(R.string.chat_room_give_gift))) {
            SendGiftUI.startWithUser(getActivity(), userId, GiftConstants.GiftSource.FROM_ROOM_USER_LIST);
        } else if (actions[which].equals(getString(R.string.chat_room_magic_send_button))) {
            MagicInfoUI.start(getActivity(), userId);
        } else if (actions[which].equals(getString(R.string.chat_room_daodao_alt_ta))) {
            MessageProxy.sendMessage(40120234, userId, FriendManager2.getUserName(userId));
            MessageProxy.sendMessage(40120235, 0);
        } else if (actions[which].equals(getString(R.string.chat_room_kick_out))) {
            ChatRoomHelper.kickUser(getBaseActivity(), userId);

        } else if (actions[which].equals(getString(R.string.chat_room_blacklist))) {
            ChatRoomHelper.showBlacklistDialog(getBaseActivity(), userId, 1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Guest dialog: view and gift in public rooms. Other rooms add the favourite and mask toggles,
     * flower, optional magic and the daodao_alt_ta item, with no kick, blacklist or admin items.
     */
    private void showGuestActionDialog(int userId) {
        List<String> items = new ArrayList<>();
        if (ChatRoomManager.isPublicRoom()) {
            items.add(getString(R.string.chat_room_view_info));
            items.add(getString(R.string.chat_room_give_gift));
        } else {
            items.add(getString(R.string.chat_room_view_info));
            if (DaodaoMessageManager.isFavorite(userId)) {
                items.add(getString(R.string.chat_room_daodao_attention_cancel));
            } else {
                items.add(getString(R.string.chat_room_daodao_attention_ta));
            }
            if (DaodaoMessageManager.isMasked(userId)) {
                items.add(getString(R.string.chat_room_mask_cancel));
            } else {
                items.add(getString(R.string.chat_room_mask));
            }
            items.add(getString(R.string.chat_room_give_flower));
            if (ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
                items.add(getString(R.string.chat_room_magic_send_button));
            }
            items.add(getString(R.string.chat_room_daodao_alt_ta));
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(UserCardManager.requestCard(userId, null).getUserName());

        String[] actions = items.toArray(new String[items.size()]);
        builder.setItems(actions, (dialog, which) -> onGuestActionSelected(actions, userId, dialog, which));
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        actionDialog = builder.create();
        actionDialog.show();
    }

    /**
     * Same label matching as the other handlers. The guest list has no kick, blacklist or admin
     * labels, so those are not checked.
     */
    private void onGuestActionSelected(String[] actions, int userId, DialogInterface dialog, int which) {
        if (actions[which].equals(getString(R.string.chat_room_view_info))) {
            FriendHomeUI.start(getActivity(), userId, 0, 4, getActivity().getClass().getSimpleName());
        } else if (actions[which].equals(getString(R.string.chat_room_daodao_attention_cancel)) || actions[which].equals(getString(R.string.chat_room_daodao_attention_ta))) {
            if (DaodaoMessageManager.isFavorite(userId)) {
                DaodaoMessageManager.removeFavorite(userId);
            } else {
                DaodaoMessageManager.addFavorite(userId);
            }
        } else if (actions[which].equals(getString(R.string.chat_room_mask_cancel)) || actions[which].equals(getString(R.string.chat_room_mask))) {
            if (DaodaoMessageManager.isMasked(userId)) {
                DaodaoMessageManager.removeMasked(userId);
            } else {
                DaodaoMessageManager.addMasked(userId);
            }
        } else if (actions[which].equals(getString(R.string.chat_room_give_flower)) || actions[which].equals(getString(R.string.chat_room_give_gift))) {
            // Guests send gifts tied to the current room id; when no room info is available the
            // gift is sent to the user alone.
            RoomInfo2 currentRoom = roomInfo != null ? roomInfo : ChatRoomManager.getRoomInfo();
            if (currentRoom != null) {
                SendGiftUI.startWithRoom(getActivity(), userId, currentRoom.getRoomId(), GiftConstants.GiftSource.FROM_ROOM_USER_LIST);
            } else {
                SendGiftUI.startWithUser(getActivity(), userId, GiftConstants.GiftSource.FROM_ROOM_USER_LIST);
            }
        } else if (actions[which].equals(getString(R.string.chat_room_magic_send_button))) {
            MagicInfoUI.start(getActivity(), userId);
        } else if (actions[which].equals(getString(R.string.chat_room_daodao_alt_ta))) {
            MessageProxy.sendMessage(40120234, userId, FriendManager2.getUserName(userId));
            MessageProxy.sendMessage(40120235, 0);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onVisible() {
        // Refreshes at most once per 120 s. With a refresh at time t, becoming visible at t+90 s
        // does nothing, while t+150 s refreshes and resets the timer. Pull-to-refresh does not
        // update lastRefreshTime.
        if (System.currentTimeMillis() - lastRefreshTime > 120 * 1000) {
            lastRefreshTime = System.currentTimeMillis();
            ptrListView.autoRefresh();
        }
    }

    /**
     * Asks for the member list from the start. The guard drops the call while an earlier request
     * is still waiting for its 40120029 reply.
     */
    private void requestAudienceList() {
        if (isRequesting) {
            return;
        }

        api.cpp.request.ChatRoomRequest.getMemberList(1, 0); //获取房间数据
        isRequesting = true;
    }

    /**
     * Load-more counterpart that differs only in its second argument and shares the same guard.
     */
    private void requestMoreAudiences() {
        if (isRequesting) {
            return;
        }

        api.cpp.request.ChatRoomRequest.getMemberList(1, 1); //获取房间数据
        isRequesting = true;
    }

    /**
     * Merges one page. On page index 0 the list is cleared and, outside public rooms or in picker
     * mode, seeded with the seated members sorted owner first, then by seat. The page's members
     * are then appended, the whole list is reordered by DaodaoMessageManager, and in picker mode
     * the viewer is removed. A later page is appended to what is already there.
     */
    private void onAudienceListResult(MemberList result) {
        ChatRoomManager.logRoom("onGetAudiences, result:" + result.totalCount + ", size:" + result.members.size());
        List<MemberInfo> tempAudiences = new ArrayList<>();
        if (result.totalCount == 0) {
            if (result.pageIndex == 0) {
                audiences.clear();
                if (!ChatRoomManager.isPublicRoom() || mode == 1) {
                    List<MemberInfo> onMicList = ChatRoomManagers.getMusicRoomManager().getSeats();
                    Collections.sort(onMicList, (o1, o2) -> compareAudiences(o1, o2));
                    audiences.addAll(onMicList);
                }
            }
            audiences.addAll(result.members);
            DaodaoMessageManager.reorderMembers(audiences);
            removeMasterFromList();
            adapter.notifyDataSetChanged();
            tempAudiences.clear();

        } else {

            showToast(getString(R.string.common_toast_dowload_failed) + "(" + result.totalCount + ")");
        }
    }

    /**
     * Owner first, compared by identity with getOwnerMember(), then ascending seat. For seats 3
     * and 1, 1 - 3 is negative, so seat 1 comes first.
     */
    private static int compareAudiences(MemberInfo o1, MemberInfo o2) {
        if (o1 == ChatRoomManager.getOwnerMember()) {
            return -1;
        } else if (o2 == ChatRoomManager.getOwnerMember()) {
            return 1;
        } else {
            return o1.getUserSeat() - o2.getUserSeat();
        }
    }

    /**
     * Keeps every entry except, in picker mode only, the viewer's own. Copying into a new list
     * avoids removing from the list while iterating over it.
     */
    private void removeMasterFromList() {
        List<MemberInfo> list = new ArrayList<>();
        for (MemberInfo audience : audiences) {
            if (mode != 1 || audience.getUserId() != MasterManager.getMasterId()) {
                list.add(audience);
            }
        }
        audiences.clear();
        audiences.addAll(list);
    }

    /**
     * Results 0 and 16 both drop the user's row, 16 with a not-in-room toast. Any other code keeps
     * the row and shows the code. Toasts appear only while the fragment is visible.
     */
    private void onKickResult(int result, MemberInfo kickUsr) {
        dismissWaitingDialog();
        if (result == 0) {
            removeAudience(kickUsr);
            if (isVisible()) {
                showToast(R.string.chat_room_kick_out_success);
            }
        } else if (result == 16) {
            removeAudience(kickUsr);
            if (isVisible()) {
                showToast(R.string.chat_room_kick_out_not_in_room);
            }
        } else {
            if (isVisible()) {
                showToast(getString(R.string.chat_room_kick_out_failed) + "(" + result + ")");
            }
        }
    }

    /**
     * The user id comes from msg.arg2, and only result 0 removes the row.
     */
    private void onBlacklistResult(int result, int userId) {
        dismissWaitingDialog();
        if (result == 0) {
            removeAudienceById(userId);
            if (isVisible()) {
                showToast(R.string.chat_room_add_blacklist_success);
            }
        } else {
            if (isVisible()) {
                showToast(getString(R.string.chat_room_add_blacklist_failed) + "(" + result + ")");
            }
        }
    }

    private void removeAudience(MemberInfo user) {
        if (user != null) {
            removeAudienceById(user.getUserId());
        }
        adapter.notifyDataSetChanged();
    }

    // remove user from list by user id
    private void removeAudienceById(int userId) {
        // Stops at the first match. Letting the for-each loop go on over an ArrayList it just
        // changed would throw ConcurrentModificationException.
        for (MemberInfo audience : audiences) {
            if (userId == audience.getUserId()) {
                audiences.remove(audience);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the room popup for any non-null row, including the viewer's own; this listener is
        // only set outside picker mode. Returning true consumes the press, so no click follows it.
        MemberInfo clickAudience = (MemberInfo) ptrListView.getListView().getAdapter().getItem(position);
        if (clickAudience != null) {
            int userId = clickAudience.getUserId();
            ChatRoomHelper.showRoomPopup(getBaseActivity(), userId);
        }

        return true;
    }

    /**
     * handle pulling to refresh
     */
    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // When showNetworkUnavailableIfNeed returns true and the list is empty, the refresh ends
        // as an error on a later handler pass and no request is sent. If rows are already shown,
        // it still sends the request.
        if (showNetworkUnavailableIfNeed() && adapter.isEmpty()) {
            getHandler().post(this::showRefreshFailed);
        } else {
            requestAudienceList();
        }
    }

    private void showRefreshFailed() {
        ptrListView.onRefreshCompleteError(true, false);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate frame) {
        requestMoreAudiences();
    }

    /**
     * Field initializers run at construction, so this array is ready when onCreateView registers
     * it, even though it is declared last.
     */
    private int[] mMessageIds = new int[]{
            40120029,
            40120006,
            40120023,
            40120242,
            40120238,
            40120245,
            40120016,
            40120297,
            40120308
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's ref watcher so a lingering reference
        // to it can be reported.
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }
}
