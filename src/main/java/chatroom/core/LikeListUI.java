/*
 * Fragment listing the users who liked the room, refreshed by pull-down or when it becomes visible
 * more than two minutes after the last refresh. A refresh clears the like model's list and
 * requests page 0. Message 40120060 then copies the model's list into the adapter, and messages
 * 40120056 and 40120242 start a reload. Tapping a row opens a pet prompt or a friend page, except
 * for the current user and group ids. Load more is switched off in onCreateView, though onLoadMore
 * would ask for the page after the model's last user id.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.adapter.ChatRoomUserAdapter;
import chatroom.core.model.MemberInfo;
import chatroom.daodao.callback.DaodaoMessageManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseFragment;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import pet.manager.PetInfoCache;
import pet.manager.PetUiHelper;

import java.util.ArrayList;
import java.util.List;

public class LikeListUI extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {
    private PtrWithListView ptrListView;
    private ChatRoomUserAdapter likeAdapter;
    /**
     * Starts at 0, so the first onVisible always refreshes.
     */
    private long lastRefreshTime;

    private List<MemberInfo> likeUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        likeUsers = new ArrayList<>();
        likeAdapter = new ChatRoomUserAdapter(getActivity(), likeUsers, getHandler(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        ptrListView = (PtrWithListView) rootView.findViewById(R.id.ptr_listview);
        ptrListView.getListView().setDivider(getResources().getDrawable(R.drawable.chat_room_user_list_divider));
        ptrListView.setBackground(null);
        ptrListView.setEmptyText(R.string.chat_room_like_list_empty);
        ptrListView.setEmptyIconGone();
        ptrListView.getListView().setOnItemClickListener(this);
        ptrListView.getListView().setAdapter(likeAdapter);
        ptrListView.setOnRefreshListener(this);
        ptrListView.setLoadMoreEnabled(false);
        // messageIds is a field initializer, so it is already filled when this runs.
        registerMessages(messageIds);
        return rootView;
    }

    @Override
    public void onVisible() {
        // 1000 * 60 * 2 = 120000 ms, so views within two minutes of the last refresh reuse the
        // current list.
        if(System.currentTimeMillis() - lastRefreshTime > 1000 * 60 * 2){
            lastRefreshTime = System.currentTimeMillis();
            ptrListView.autoRefresh();
        }
    }

    private int[] messageIds = {
            40120060,
            40120056,
            40120242};

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what){
            case 40120056:
            case 40120242:
                reloadLikeList();
                break;
            case 40120060:
                // The adapter's items are replaced, not appended to, because the model holds the
                // whole list gathered so far.
                likeAdapter.getItems().clear();
                likeAdapter.getItems().addAll(DaodaoMessageManager.getLikeModel().getLikeList());
                likeAdapter.notifyDataSetChanged();
                // The list reports more to load only while the like model is not finished.
                ptrListView.onRefreshComplete(likeAdapter.isEmpty(), !DaodaoMessageManager.getLikeModel().isFinish());
                break;
            default:
                return false;
        }
        // Returns false for handled messages too, the same as the default branch.
        return false;
    }

    private void reloadLikeList(){
        // The model's list is cleared before requesting page 0, so the reply builds a fresh list
        // rather than adding to old rows.
        DaodaoMessageManager.getLikeModel().getLikeList().clear();
        ChatRoomRequest.getRoomPraiseList(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view's own adapter at that position; a null item is
        // ignored.
        MemberInfo temp = (MemberInfo) ptrListView.getListView().getAdapter().getItem(position);
        if (temp == null) {
            return;
        }
        openUserProfile(temp.getUserId());


    }

    private void openUserProfile(int userId){
        // Taps on the current user do nothing, and neither do group ids that are not pets.
        if (userId != MasterManager.getMasterId()) {
            if (PetInfoCache.isPetId(userId)) {
                PetUiHelper.showPetPrompt(getActivity(), userId, -1, 1003);
            } else if (!UserCardManager.isGroupUserId(userId)) {
                FriendHomeUI.start(getActivity(), userId,
                        0, 4, getActivity().getClass().getSimpleName());
            }
        }
    }
    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // The error state is shown only when the network is unavailable and the list is empty;
        // with rows present a reload is still requested. It is posted so it runs after this
        // refresh callback returns.
        if (showNetworkUnavailableIfNeed() && likeAdapter.isEmpty()) {
            getHandler().post(this::showRefreshError);
        } else {
            reloadLikeList();
        }
    }

    /**
     * Ends the refresh in its error state, passing true and false to onRefreshCompleteError.
     */
    private void showRefreshError() {
        ptrListView.onRefreshCompleteError(true,false);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        ChatRoomRequest.getRoomPraiseList(DaodaoMessageManager.getLikeModel().getLastUserID());
    }
}
