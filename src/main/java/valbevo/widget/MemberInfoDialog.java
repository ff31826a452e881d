/*
 * Shows one user's avatar, name, gender icon and game score, with actions that depend on whether
 * that user is the current master user. Layout preparation registers for message 40310020, which
 * later supplies the score, and detaching unregisters it. For the master user the action buttons
 * are hidden and the score row opens a record web page. For others, the add-friend button reflects
 * friendship and the kick-out button appears only in one drawing state. Every click runs its
 * action and then dismisses.
 */
package valbevo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.ImageOptions;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseCustomDialog;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.widget.OrnamentAvatarView;

import valbevo.ValbeVoUI;
import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;
import valbevo.model.PlayerScore;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

public class MemberInfoDialog extends BaseCustomDialog implements View.OnClickListener {
    private OrnamentAvatarView avatarView;
    private TextView nameText;
    private TextView scoreText;
    private TextView addFriendButton;
    private TextView sendGiftButton;
    private TextView kickOutButton;
    private TextView reportButton;

    /**
     * Id of the user shown; 0 stops the avatar from opening the profile page.
     */
    private int userId;

    public MemberInfoDialog(Context context, int userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40310020:
                // The score text stays empty until this message arrives with a non-null
                // PlayerScore.
                PlayerScore playerScore = (PlayerScore) msg.obj;
                if (null != playerScore) {
                    int score = playerScore.getScore();
                    scoreText.setText(String.valueOf(score));
                    //只有自己才能查看详细积分
                    if (MasterManager.isMaster(userId)) {
                        findView(R.id.draw_guess_game_score_arrows).setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    protected void prepareLayout() {
        setContentView(R.layout.dialog_draw_guess_member_info_dialog);
        // Registered here rather than in the constructor, so scoreText is already bound when a
        // score message is handled; onDetachedFromWindow removes the same id.
        registerMessages(new int[]{40310020});
        avatarView = findView(R.id.draw_guess_avatar);
        nameText = findView(R.id.draw_guess_user_name);
        scoreText = findView(R.id.draw_guess_game_score);
        addFriendButton = findView(R.id.draw_guess_add_friend);
        sendGiftButton = findView(R.id.draw_guess_send_gift);
        kickOutButton = findView(R.id.draw_guess_kick_out);
        reportButton = findView(R.id.draw_guess_report);

        avatarView.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        kickOutButton.setOnClickListener(this);
        findView(R.id.draw_guess_close).setOnClickListener(this);

        // The avatar is loaded fully rounded, with the same failure drawable shown while loading
        // and on error.
        AvatarOrnamentHelper.showOrnamentAvatar(userId, 0, avatarView, createAvatarOptions());

        UserCard card = UserCardManager.requestCardWithOptions(userId, null, false, false);
        // Name and gender are filled only for a non-null card whose type is 0; otherwise nameText
        // keeps the layout's text.
        if (null != card && card.getCardType() == 0) {
            UserViewHelper.setDisplayName(nameText, userId, card, getContext());
            showGenderIcon(card);
        }

        // Cleared until message 40310020 supplies the score.
        scoreText.setText("");
        if (MasterManager.isMaster(userId)) {
            // INVISIBLE keeps the hidden buttons' space, so the layout does not shift on the
            // master user's own profile.
            addFriendButton.setVisibility(View.INVISIBLE);
            sendGiftButton.setVisibility(View.INVISIBLE);
            reportButton.setVisibility(View.INVISIBLE);
            kickOutButton.setVisibility(View.INVISIBLE);
            findView(R.id.draw_guess_divider).setVisibility(View.INVISIBLE);
            // Only the master user's own score row is clickable; onClick opens the record page for
            // it.
            findView(R.id.draw_guess_game_score_layout).setOnClickListener(this);
        } else {
            // The kick-out button shows only when the master user is the one drawing and the game
            // state is 0; otherwise GONE removes it and its space.
            if (ValbeVoManager.isPlayerDrawing(MasterManager.getMasterId())
                    && ValbeVoManager.getGameState() == 0) {
                kickOutButton.setVisibility(View.VISIBLE);
            } else {
                kickOutButton.setVisibility(View.GONE);
            }

            // An existing normal friend gets a disabled button with the is-friend label; anyone
            // else gets an enabled add button.
            if (FriendManager2.isNormalFriend(userId)) {
                addFriendButton.setText(R.string.draw_guess_is_friend);
                addFriendButton.setEnabled(false);
            } else {
                addFriendButton.setText(R.string.draw_guess_add_friend);
                addFriendButton.setEnabled(true);
            }
        }

        // Runs on every layout preparation with the shown user's id, for the master user and
        // others alike.
        ValbeVoActions.setBrush(userId);
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_guess_add_friend:
                ValbeVoActions.addFriend(userId, getContext());
                break;
            case R.id.draw_guess_avatar:
                // A zero id skips opening the profile page, but the dialog still dismisses below.
                if (userId != 0) {
                    FriendHomeUI.start(getContext(), userId, 0, 9, ValbeVoUI.class.getSimpleName());
                }
                break;
            case R.id.draw_guess_game_score_layout:
                ValbeVoActions.openRuleWeb(R.string.draw_guess_web_page_url_record);
                break;
            case R.id.draw_guess_kick_out:
                ValbeVoActions.setRound(userId);
                break;
            case R.id.draw_guess_report:
                ValbeVoActions.setTool(userId);
                break;
            case R.id.draw_guess_send_gift:
                ValbeVoActions.sendGift(userId);
                break;

        }
        // Reached for every view id, including the close button, which has no case of its own.
        dismiss();
    }

    private ImageOptions createAvatarOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }

    private void showGenderIcon(UserCard uc) {
        if (null == uc) {
            return;
        }
        int drawableId;
        // Gender type 2 selects wolf_female; any other value selects wolf_male.
        if (uc.getGenderType() == 2) {
            drawableId = R.drawable.wolf_female;
        } else {
            drawableId = R.drawable.wolf_male;
        }
        Drawable drawable = getAppResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's bounds, so they must be set first or the
        // icon has no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nameText.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterMessages(new int[]{40310020});
    }

}
