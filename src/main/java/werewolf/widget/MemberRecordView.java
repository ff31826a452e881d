/*
 * Shows a player's werewolf profile card from a PlayerStats record, with avatar, name, games
 * played, hit rate and wins, plus buttons to add a friend, send a gift, kick the player out or
 * report them. bindRecord inflates the layout, attaches listeners and fills the fields, and it
 * requests the user card on the side to add a gender icon. Toys load only when both the viewer and
 * the target hold a nonzero seat; tapping one throws it at the target. Add friend, gift, kick-out
 * and toy actions call the listener from setOnDismiss without a null check, so it must be set
 * before the card is used.
 */
package werewolf.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.cpp.request.WerewolfRequests;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ApiUrls;
import common.image.AvatarOrnamentHelper;
import common.stats.StatsHelper;
import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;

import friend.AccuseUI;
import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.model.GiftConstants;

import login.LoginDialogUI;

import werewolf.WerewolfUI;
import werewolf.adapter.ToyAdapter;
import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;
import werewolf.model.PlayerStats;
import werewolf.role.Role;

public class MemberRecordView extends RelativeLayout implements View.OnClickListener, ToyAdapter.OnItemClickListener {
    private Context mContext;
    private PlayerStats mRecord;
    /**
     * Stays 0 when the record is null; it is used for gifts, toys and the seat checks.
     */
    private int targetUserId;

    private RecyclerView toysList;
    private ToyAdapter mToysAdapter;
    private TextView mAddFriendButton;
    private TextView mReportButton;
    private TextView mSendGiftButton;
    private TextView mKickoutButton;
    private DismissListener mDismissListener;

    public interface DismissListener {
        void dismiss();
    }

    public MemberRecordView(Context context, PlayerStats record) {
        super(context);
        mContext = context;
        mRecord = record;
        // A null record is allowed: the layout is still inflated, but bindRecord returns before
        // filling any player fields.
        if (record != null) {
            targetUserId = record.getPlayerId();
        }
        bindRecord();
    }

    /**
     * Builds round avatar options, inflates the card and wires the buttons. It returns early when
     * there is no current game, before the kick-out button is hidden, or when the record is null,
     * before any player data is shown.
     */
    private void bindRecord() {

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions imageOptions = builder.build();

        LayoutInflater.from(mContext).inflate(R.layout.layout_werewolf_member_record, this);
        mAddFriendButton = (TextView) findViewById(R.id.werewolf_member_btn_add_friend);
        mSendGiftButton = (TextView) findViewById(R.id.werewolf_member_btn_send_gift);
        mKickoutButton = (TextView) findViewById(R.id.werewolf_member_btn_kickout);
        mReportButton = (TextView) findViewById(R.id.werewolf_member_btn_report);

        toysList = (RecyclerView) findViewById(R.id.werewolf_toys_list);

        mKickoutButton.setOnClickListener(this);
        mSendGiftButton.setOnClickListener(this);
        mReportButton.setOnClickListener(this);

        WerewolfGame game = WerewolfManager.getGame();
        if (game == null) {
            return;
        }
        // Only the current speaker keeps the kick-out button.
        if (!game.isCurrentSpeaker(MasterManager.getMasterId())) {
            mKickoutButton.setVisibility(View.GONE);
        }
        if (mRecord == null) {
            return;
        }

        // For an existing friend the label changes and the add-friend listener is never attached;
        // setClickable(false) is called on this card, not on the button.
        if (FriendManager2.isNormalFriend(mRecord.getPlayerId())) {
            mAddFriendButton.setText(R.string.werewolf_record_member_is_friend);
            setClickable(false);
        } else {
            mAddFriendButton.setOnClickListener(this);
            mAddFriendButton.setClickable(true);
        }

        RecyclingImageView avatar = (RecyclingImageView) findViewById(R.id.img_wolf_record_avatar);
        AvatarOrnamentHelper.loadAvatar(mRecord.getPlayerId(), avatar, imageOptions);
        final TextView name = (TextView) findViewById(R.id.text_wolf_record_name);
        name.setText(mRecord.getDisplayName());
        UserCardManager.requestCard(mRecord.getPlayerId(), new Callback() {

            @Override
            public void onTimeout(int data) {
            }

            @Override
            public void onCallback(int apiId, int code, Object data) {
                onCardLoaded(apiId, code, (UserCard) data);
            }

            public void onCardLoaded(int apiId, int code, final UserCard card) {
                Dispatcher.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Gender type 1 adds the male icon and 2 the female icon after the name;
                        // any other value adds none.
                        if (card.getGenderType() == 1) {
                            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wolf_male, 0);
                        } else if (card.getGenderType() == 2) {
                            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wolf_female, 0);
                        }
                    }
                });

            }
        });
        ((TextView) findViewById(R.id.text_wolf_record_num)).setText(String.valueOf(mRecord.getTotal()));
        // Integer percentage, truncated: 7 hits out of 9 games gives 77%. A total of 0 or below
        // gives 0 and avoids division by zero.
        int hitrate = mRecord.getTotal() <= 0 ? 0 : mRecord.getHits() * 100 / mRecord.getTotal();
        ((TextView) findViewById(R.id.text_wolf_record_rate)).setText(hitrate + "%");
        ((TextView) findViewById(R.id.text_wolf_record_cent)).setText(mRecord.getWins() + "");
        // Tapping the wins count opens the player's record page in the in-app browser, keyed by
        // the player id.
        findViewById(R.id.text_wolf_record_cent).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BrowserUI.startBrowser(v.getContext(), ApiUrls.getClientUrl() + "/record/werewolfkillrecord?ywuid=" + mRecord.getPlayerId(), false, true,
                        VersionManager.getMinVersionCode(), MasterManager.getMasterId(), false);
            }
        });
        // On the viewer's own card the footer and the report button are hidden.
        if (mRecord.getPlayerId() == MasterManager.getMasterId()) {
            findViewById(R.id.layout_wolf_record_foot).setVisibility(View.GONE);
            mReportButton.setVisibility(GONE);
        }
        findViewById(R.id.img_wolf_record_avatar).setOnClickListener(this);

        // Toys are offered only for another player, and only when the game has both roles and
        // neither seat is 0.
        if (targetUserId != MasterManager.getMasterId()) {
            Role targetRole = game.getPlayer(targetUserId);
            Role selfRole = game.getPlayer(MasterManager.getMasterId());
            if (targetRole != null && targetRole.getSeat() != 0 && selfRole != null && selfRole.getSeat() != 0) {
                loadToys();
            }
        }
    }

    /**
     * The adapter, 4-column grid and 12 dp top spacing are created once. Repeated calls only
     * replace the items, so decorations do not pile up.
     */
    private void loadToys() {
        if (mToysAdapter == null) {
            mToysAdapter = new ToyAdapter(this);
            toysList.setLayoutManager(new GridLayoutManager(mContext, 4));
            toysList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.top = ViewHelper.dp2px(mContext, 12.0F);
                }
            });
            toysList.setAdapter(mToysAdapter);
        }
        mToysAdapter.setItems(WerewolfManager.getPlayers());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.werewolf_member_btn_add_friend:
                addFriend();
                StatsHelper.onEvent(mContext, "profile_click_add_friend", "点击资料中添加好友按钮");
                // The card closes right after addFriend starts its dialog or login flow.
                mDismissListener.dismiss();
                break;
            case R.id.img_wolf_record_avatar:
                // The avatar opens the player's home page and leaves the card open.
                FriendHomeUI.start(mContext, mRecord.getPlayerId(),
                        8, 8, WerewolfUI.class.getSimpleName());
                break;
            case R.id.werewolf_member_btn_report:
                reportUser();
                break;
            case R.id.werewolf_member_btn_send_gift:
                //送鲜花
                WerewolfGame activeGame = WerewolfManager.getGame();
                // Without an active game no gift screen opens and the card stays open.
                if (activeGame == null) {
                    break;
                }
                int roomId = activeGame.getRoomId();
                SendGiftUI.startWithRoom(mContext, targetUserId, roomId, GiftConstants.GiftSource.FROM_WEREWOLF);
                StatsHelper.onEvent(mContext, "werewolf_click_send_gift", "点击狼人杀资料中送鲜花按钮");
                mDismissListener.dismiss();
                break;
            case R.id.werewolf_member_btn_kickout:
                // Removes the target from their seat by the record's player id, then closes the
                // card.
                WerewolfManager.leaveSeat(mRecord.getPlayerId());
                mDismissListener.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * A master user id of 0 opens login. If FriendManager2 has a special-friend entry for the
     * target, a dialog asks before calling Friends.deleteBlackList. Otherwise, with network
     * available, the add-friend dialog opens with source 13 when the target is the current match
     * partner and 8 otherwise.
     */
    private void addFriend() {
        final int id = mRecord.getPlayerId();
        if (MasterManager.getMaster().getUserId() == 0) {
            LoginDialogUI.start(mContext);
        } else {
            if (FriendManager2.getSpecialFriend(id) == null) {
                if (NetworkHelper.isAvailable(mContext)) {
                    MatchGameMember match = MatchGameManager.getPartnerUser();
                    if (match != null && match.getUserId() == id) {
                        FriendManager2.showAddFriendDialog(mContext, id, 13, false);
                    } else {
                        FriendManager2.showAddFriendDialog(mContext, id, 8, false);
                    }
                } else {
                    AppUtils.showToastInCenter(R.string.common_network_unavailable);
                }
            } else {
                new AlertDialogEx.Builder(mContext).setTitle(R.string.common_prompt).setMessage(R.string.friends_tip_add_friend_and_del_blacklist)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Friends.deleteBlackList(id);
                            }
                        }).setNegativeButton(R.string.common_cancel, null).create().show();
            }
        }
    }

    public void setOnDismiss(DismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position is sent as the toy index, with the target's id, and then the card
        // closes.
        WerewolfRequests.throwToy(position, targetUserId);
        mDismissListener.dismiss();
    }

    public void reportUser() {
        AccuseUI.startRoomReport(mContext, mRecord.getPlayerId());
    }
}
