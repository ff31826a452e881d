/*
 * Lists the user's friends in three sections and lets one be chosen for a couple invitation.
 * refreshFriends splits the friend list into the sections and refills the adapter. A tap from the
 * adapter's invite listener records the user and calls CoupleState.reportHonor, and onInviteResult
 * later acts on the CoupleInfo carried by a 40710001 message, ending in a toast or a confirmation
 * dialog that sends the request. Messages are registered only between onResume and onPause.
 */
package couple;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import api.cpp.request.Couple;
import api.cpp.request.Friends;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import common.widget.EmptyViewHelper;

import couple.adapter.CoupleInviteAdapter;
import couple.model.CoupleInfo;
import couple.relation.CoupleState;
import couple.relation.MessageGuard;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.List;

public class CoupleInviteUI extends BaseActivity {

    private RecyclerView friendList;
    private FrameLayout container;
    /**
     * Section lists, refilled on each refreshFriends call; they exist only after onInitData.
     */
    private List<Friend> onlineFriends;
    private List<Friend> offlineFriends;
    private List<Friend> xingFriends;
    private CoupleInviteAdapter adapter;
    private View emptyView;
    /**
     * User id of the last row tapped; onInviteResult ignores results for any other user.
     */
    private int selectedUserId;

    public static void launch(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, CoupleInviteUI.class);
        context.startActivity(intent);
    }

    /**
     * Message ids handled by handleMessage, registered in onResume and unregistered in onPause.
     */
    private int[] messageIds = {
            40060008,
            40060001,
            40060012,
            40710001
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_couple_invite);
    }

    /**
     * Only the first case returns true; the others act and then return false. An arg1 of 0 is
     * treated as success for 40060008 and 40710001.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40060008:
                if (msg.arg1 == 0) {
                    refreshFriends();
                }
                return true;
            case 40060012:
            case 40060001:
                // These messages only redraw rows with the current data; the section lists are not
                // rebuilt.
                adapter.notifyDataSetChanged();
                break;
            case 40710001:
                // MessageGuard.canHandleMessage decides whether this screen may act on the message
                // before obj is cast to CoupleInfo.
                if (msg.arg1 == 0 && MessageGuard.canHandleMessage(this, msg)) {

                    onInviteResult((CoupleInfo) msg.obj);
                }

                break;
        }
        return false;
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);

        getHeader().getTitleView().setText(R.string.cp_can_invite_cp);

        friendList = (RecyclerView) findViewById(R.id.couple_invite);
        friendList.setLayoutManager(new LinearLayoutManager(this));
        container = (FrameLayout) findViewById(R.id.fl_container);
        emptyView = EmptyViewHelper.createEmptyView(
                this,
                R.string.friends_no_data_tip,
                UserSettings.isMasterGender());
    }

    @Override
    protected void onInitData() {
        // The lists and the adapter must exist before refreshFriends runs, and it also needs the
        // container and empty view set up in onInitView.
        offlineFriends = new ArrayList<>();
        onlineFriends = new ArrayList<>();
        xingFriends = new ArrayList<>();
        adapter = new CoupleInviteAdapter(this);
        friendList.setAdapter(adapter);
        refreshFriends();

        setupAdapterListener();
    }

    private void refreshFriends() {
        List<Friend> allFriends = FriendManager2.getFriendListSorted();

        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();

        for (Friend friend : allFriends) {

            // Skips user 10002 and the id from MasterManager.getMasterId(), so neither appears in
            // any section.
            if(friend.getUserId() == 10002 || friend.getUserId() == MasterManager.getMasterId()){
                continue;
            }

            // Friends with getIsXingFriend() == 1 go to their own section whatever their online
            // state, because this check comes before the online test.
            if (friend.getIsXingFriend() == 1) {
                xingFriends.add(friend);
                continue;
            }

            if (UserCardManager.requestCard(friend.getUserId(), null).isOnline()) {
                onlineFriends.add(friend);
            } else {
                offlineFriends.add(friend);
            }
        }

        // The empty view is attached only when all three sections are empty, and removed again
        // once any friend appears.
        if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
            // the empty view may already be attached from an earlier refresh
            if (emptyView.getParent() == null) {
                container.addView(emptyView);
            }
        } else {
            container.removeView(emptyView);
        }

        // Rebuilds from scratch in a fixed order (xing, then online, then offline, each under its
        // own title string), followed by one full redraw.
        adapter.clear();
        adapter.addFriends(xingFriends, getString(R.string.circle_xing_icon));
        adapter.addFriends(onlineFriends, getString(R.string.circle_online_friend));
        adapter.addFriends(offlineFriends, getString(R.string.circle_offline_friend));
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
        if (NetworkHelper.isAvailable(this)) {
            Friends.getFriendPropertyCache();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    private void setupAdapterListener() {
        // A tap does not apply yet: it stores the user and calls CoupleState.reportHonor, and the
        // next step happens in onInviteResult.
        adapter.setInviteListener(new CoupleInviteAdapter.InviteClickListener() {
            @Override
            public void onInviteClick(int userId) {
                selectedUserId = userId;
                CoupleState.reportHonor(selectedUserId);
            }
        });
    }

    private void onInviteResult(final CoupleInfo coupleInfo) {
        // Drops results for any user other than the last tapped one, such as a late answer for an
        // earlier tap.
        if (selectedUserId != coupleInfo.getUserId()) return;

        // Any non-zero couple status ends with a toast; only status 0 leads to the confirmation
        // dialog.
        if(coupleInfo.getCoupleStatus() != 0){
            AppUtils.showToast(getString(R.string.cp_have_cp));
            return;
        }

        showInviteDialog(coupleInfo.getUserId());
    }

    private void showInviteDialog(final int userId) {
        new AlertDialogEx.Builder(this)
                .setTitle(R.string.common_prompt)
                .setMessage(R.string.cp_invite_cp_dialog_tips)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.cp_invite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only confirming the dialog sends the couple request; cancel just closes
                        // it.
                        Couple.applyCouple(userId);
                    }
                }).create().show();
    }
}
