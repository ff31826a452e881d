/*
 * Shows a full-width dialog with a user's avatar, name, signature, gender and charm, wealth and
 * online levels, plus send-gift and add-friend buttons. The constructor inflates the layout and
 * calls initViews. For a positive id, initViews wires the buttons and starts a user info query
 * through a WeakUserInfoCallback that wraps this dialog. The results come back through
 * onGetUserCard and onGetUserHonor, which fill in the text and level widgets, and getUserID
 * reports which user is awaited. For an id of zero or below, the level widgets and both buttons
 * are hidden and nothing is queried.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.config.table.ConfigTableManager;
import common.ui.UserViewHelper;

import friend.manager.FriendManager2;

import gift.SendGiftUI;
import gift.model.GiftConstants;

public class UserInfoDialog extends YWBaseDialog implements UserCardListener, UserHonorListener {

    private ImageView charmIcon;
    private ImageView wealthIcon;
    private ImageView onlineIcon;
    private ImageView genderIcon;
    private RecyclingImageView avatar;
    private TextView charmCount;
    private TextView wealthCount;
    private TextView onlineCount;
    /**
     * Id of the user shown: zero or below means no user, and an id equal to
     * MasterManager.getMasterId() hides the gift and friend buttons.
     */
    private int userId;
    private ImageOptions imageOptions;

    public UserInfoDialog(Context context, int userId) {
        super(context, R.style.DialogVideoChoose);
        this.userId = userId;
        setContentView(R.layout.common_web_user_dialog);
        // The window attributes are changed after setContentView so the dialog spans the full
        // width and is only as tall as its content.
        android.view.WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attr);
        // Taps outside the dialog do not dismiss it; the close button calls dismiss, which goes
        // through the guarded dismiss in YWBaseDialog.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    public void show() {
        // Showing is skipped for an Activity that is finishing, and any exception from super.show
        // is printed rather than thrown.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }

        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ImageOptions.Builder option = new ImageOptions.Builder();
        option.isRounded(true);
        option.RoundedType(ImageOptions.RoundedType.Full);
        option.showImageOnLoading(R.drawable.default_avatar_failed);
        option.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = option.build();

        findViewById(R.id.common_web_user_dialog_close).setOnClickListener(this::onCloseClicked);
        charmIcon = findViewById(R.id.icon_charm_grade);
        charmCount = findViewById(R.id.text_charm_grade_count);
        onlineIcon = findViewById(R.id.icon_online_grade);
        onlineCount = findViewById(R.id.text_online_grade_count);
        wealthCount = findViewById(R.id.text_wealth_grade_count);
        wealthIcon = findViewById(R.id.icon_wealth_grade);
        avatar = findViewById(R.id.common_web_user_dialog_avatar);
        genderIcon = findViewById(R.id.common_web_dialog_user_gender);
        // For the master's own id the buttons become INVISIBLE, so they keep their space in the
        // layout; their click listeners are still set below when the id is positive.
        if (userId == MasterManager.getMasterId()) {
            findViewById(R.id.common_web_dialog_send_gift).setVisibility(View.INVISIBLE);
            findViewById(R.id.common_web_dialog_add_friend).setVisibility(View.INVISIBLE);
        }
        if (userId > 0) {
            AvatarOrnamentHelper.loadAvatar(userId, avatar, imageOptions);
            findViewById(R.id.common_web_dialog_send_gift).setOnClickListener(new OnSingleClickListener(2000) {
                @Override
                public void onSingleClick(View v) {
                    // The gift screen is opened for this user with FROM_BROWSER as the gift
                    // source.
                    SendGiftUI.startWithUser(getContext(), userId, GiftConstants.GiftSource.FROM_BROWSER);
                }
            });
            findViewById(R.id.common_web_dialog_add_friend).setOnClickListener(new OnSingleClickListener(2000) {
                @Override
                public void onSingleClick(View v) {
                    FriendManager2.showAddFriendDialog(getContext(), userId, 9, false);
                }
            });
            // The callback object holds this dialog, and the results arrive later through
            // onGetUserCard and onGetUserHonor; those look up the name and signature views on each
            // call.
            UserViewHelper.queryUserInfo(userId, new WeakUserInfoCallback(UserInfoDialog.this));
        } else {
            // With no valid user, only the avatar area and close button stay usable; no avatar
            // load and no query are started.
            charmIcon.setVisibility(View.INVISIBLE);
            charmCount.setVisibility(View.INVISIBLE);
            wealthIcon.setVisibility(View.INVISIBLE);
            wealthCount.setVisibility(View.INVISIBLE);
            onlineIcon.setVisibility(View.INVISIBLE);
            onlineCount.setVisibility(View.INVISIBLE);
            genderIcon.setVisibility(View.INVISIBLE);
            findViewById(R.id.common_web_dialog_send_gift).setVisibility(View.INVISIBLE);
            findViewById(R.id.common_web_dialog_add_friend).setVisibility(View.INVISIBLE);
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public int getUserID() {
        return userId;
    }

    @Override
    public void onGetUserCard(UserCard userCard) {
        ((TextView) findViewById(R.id.common_web_dialog_user_name)).setText(userCard.getUserName());
        ((TextView) findViewById(R.id.common_web_dialog_user_signature)).setText(userCard.getSignature());
    }

    @Override
    public void onGetUserHonor(UserHonor userHonor) {
        // A gender value of 1 selects the man icon, and any other value selects the woman icon.
        genderIcon.setImageResource(userHonor.getGender() == 1 ? R.drawable.icon_browser_man : R.drawable.icon_browser_woman);
        // Each level block runs only when its config table is loaded; if getTable returns null,
        // that icon and text keep their layout defaults.
        CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (charmLevelConfig != null) {
            charmLevelConfig.setLevelIcon(charmIcon, userHonor.getCharm());
            charmLevelConfig.setLevelText(charmCount, userHonor.getCharm(), "");
        }

        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        // When the online minutes map to level 0, the view gets fixed "Lv.0" text and the level-0
        // icon instead of going through bindLevel and setLevelText.
        if (levelConfig != null && levelConfig.getLevelForExp(userHonor.getOnlineMinutes()) == 0) {
            onlineCount.setText("Lv.0");
            this.onlineIcon.setImageResource(R.drawable.icon_online_level_0);
        } else if (levelConfig != null) {
            levelConfig.bindLevel(onlineIcon, null, userHonor.getOnlineMinutes());
            levelConfig.setLevelText(onlineCount, userHonor.getOnlineMinutes(), "");
        }

        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        if (wealthLevelConfig != null) {
            // The wealth icon is set through UserViewHelper rather than the config object, but
            // only when the wealth config table is present.
            UserViewHelper.setWealthLevel(wealthIcon, null, userHonor.getWealth());
            wealthLevelConfig.setLevelText(wealthCount, userHonor.getWealth(), "");
        }
    }
}
