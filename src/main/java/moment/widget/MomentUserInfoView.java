/*
 * Shows the author header of a moment: avatar, name, gender and age, badges, post time, area, a
 * privacy icon and a more button, and forwards taps to an ActionListener. The child views are
 * looked up in onFinishInflate, and several setters skip their work when a field is still null.
 * loadUserHonor stores the user id and starts an honor query with this view as the listener;
 * onGetUserHonor later fills the online, wealth and charm badges. updatePowerIcon reads that same
 * stored id, so it gives the intended result only after loadUserHonor has set it.
 */
package moment.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;

public class MomentUserInfoView extends LinearLayout implements View.OnClickListener,UserHonorListener {

    private RecyclingImageView avatarView;
    private ImageView avatarMarkView;
    private TextView userNameView;
    private TextView genderAgeView;
    private ImageView charmView;
    private ImageView onlineView;
    private ImageView wealthView;
    private TextView commitTimeView;
    private TextView areaView;
    private ImageView powerView;
    private ImageView moreView;
    private ActionListener actionListener;
    private int userId;

    private String secretLocation = "";

    /**
     * ARGB colors for the age text: the first for gender 1, the second for every other gender
     * value.
     */
    private int maleColor = 0xFF83C5FF;
    private int femaleColor = 0xFFFF9BD1;
    private int powerType; //权限


    public MomentUserInfoView(Context context) {
        this(context, null);
    }

    public MomentUserInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MomentUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }
    private void initView(Context context) {
        // Attaching to this layout makes the inflated views its children, so findViewById on this
        // view finds them.
        LayoutInflater.from(context).inflate(R.layout.view_moment_user_info, this, true);
        setOrientation(HORIZONTAL);

        secretLocation = getResources().getString(R.string.moment_location_secret);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields are filled here rather than in initView, so they stay null unless the
        // framework calls onFinishInflate for this view.
        avatarView = (RecyclingImageView)findViewById(R.id.moment_avatar);
        avatarMarkView = (ImageView) findViewById(R.id.moment_avatar_mark);
        userNameView = (TextView)findViewById(R.id.moment_user_name);
        genderAgeView = (TextView)findViewById(R.id.moment_gender_and_age);
        charmView = (ImageView) findViewById(R.id.moment_charm);
        onlineView = (ImageView) findViewById(R.id.moment_online);
        wealthView = (ImageView) findViewById(R.id.moment_wealth);
        commitTimeView = (TextView)findViewById(R.id.moment_commit_dt);
        areaView = (TextView)findViewById(R.id.moment_area);
        powerView = (ImageView) findViewById(R.id.moment_power);
        moreView = (ImageView) findViewById(R.id.moment_more);
        // The three badges start hidden and only show once onGetUserHonor leaves a drawable in
        // them.
        charmView.setVisibility(GONE);
        onlineView.setVisibility(GONE);
        wealthView.setVisibility(GONE);

        avatarView.setOnClickListener(this);
        avatarMarkView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        powerView.setOnClickListener(this);
        // The whole more area and the icon inside it both lead to onMoreClick.
        findViewById(R.id.moment_more_layout).setOnClickListener(this);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type; it only stores the
     * listener that onClick forwards to, and null turns forwarding off.
     */
    public void setOnClickListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMoreBtnVisible(boolean visible){
        findViewById(R.id.moment_more_layout).setVisibility(visible ? VISIBLE : GONE);
    }

    public void loadAvatar(int userID) {
        AvatarOrnamentHelper.loadRoundedAvatar(userID, avatarView);
    }

    public void setAvatarMarkVisible(boolean visible){
        if (avatarMarkView != null) {
            avatarMarkView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * A null name leaves the previous text; otherwise emoji sequences are turned into small emoji
     * spans before display.
     */
    public void setUserName(CharSequence userName) {
        if (null == userNameView || null == userName) return;
        SpannableStringBuilder faceString = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
        userNameView.setText(faceString);
    }

    /**
     * A birthday of 0 hides the label. The age from DateUtil.birthdayToAge is raised to at least
     * 1, so a computed 0 or a negative value shows as 1. Gender 1 gets the blue text and male
     * icon; every other value, including 0, gets the pink text and female icon.
     */
    public void setGenderAndAge(int birthday, int gender) {
        if (0 == birthday) {
            genderAgeView.setVisibility(GONE);
            return;
        }
        genderAgeView.setVisibility(VISIBLE);
        String tmpStr = String.valueOf(DateUtil.birthdayToAge(birthday));
        int age = DateUtil.birthdayToAge(birthday);
        if(age < 1){
            age = 1;
            tmpStr = String.valueOf(age);
        }
        genderAgeView.setText(tmpStr);
        if (gender == 1) {
            genderAgeView.setTextColor(maleColor);
            genderAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_gender_male, 0, 0, 0);
        } else {
            genderAgeView.setTextColor(femaleColor);
            genderAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_gender_female, 0, 0, 0);
        }
    }

    /**
     * Visibility follows whether UserViewHelper left a drawable in the view, so a value with no
     * tag image hides it.
     */
    private void updateCharm(long charm, int gender) {
        if (null != charmView) {
            UserViewHelper.setUserTag(charmView, charm, gender);
            charmView.setVisibility(charmView.getDrawable() == null ? GONE : VISIBLE);
        }
    }

    /**
     * Same pattern as updateCharm, driven by the online minutes.
     */
    private void updateOnline(int onlineMinutes) {
        if (null != onlineView) {
            UserViewHelper.setLevelBadge(onlineView, onlineMinutes);
            onlineView.setVisibility(onlineView.getDrawable() == null ? GONE : VISIBLE);
        }
    }

    private void updateWealth(long wealth) {
        if (null != wealthView) {
            UserViewHelper.setUserBadge(wealthView, wealth);
            wealthView.setVisibility(wealthView.getDrawable() == null ? GONE : VISIBLE);
        }
    }

    /**
     * The id is stored first because getUserID and updatePowerIcon read it; the result comes back
     * through onGetUserHonor.
     */
    public void loadUserHonor(int userId) {
        this.userId = userId;
        UserViewHelper.queryUserHonor(userId, new WeakUserInfoCallback(this), false);
    }

    /**
     * A null or empty string leaves whatever text the view already held.
     */
    public void setCommitTime(String timeStr) {
        if (null != commitTimeView && !TextUtils.isEmpty(timeStr)) {
            commitTimeView.setText(timeStr);
        }
    }

    public void setArea(String area) {
        // Hidden first so that an empty or null area clears a previous value.
        if (null != areaView) {
            areaView.setVisibility(GONE);
            if (!TextUtils.isEmpty(area)) {
                areaView.setText(area);
                areaView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Acts only when MasterManager.isMaster is true for the id stored by loadUserHonor; otherwise
     * the icon is hidden and powerType keeps its old value. Values 1 to 4 each show their own
     * icon, while 0 and any other value hide it and clear the bitmap. Example: privacyType 3 shows
     * the partial icon and lets onClick forward taps on it.
     */
    public void updatePowerIcon(int privacyType) {
        if(powerView == null){
            return;
        }
        if(MasterManager.isMaster(userId)){
            powerType = privacyType;
            switch (privacyType) {
                case 0://缺省
                    powerView.setVisibility(GONE);
                    powerView.setImageBitmap(null);
                    break;
                case 1://好友可见
                    powerView.setVisibility(VISIBLE);
                    powerView.setImageResource(R.drawable.moment_power_only_friend_icon);
                    break;
                case 2://私密
                    powerView.setVisibility(VISIBLE);
                    powerView.setImageResource(R.drawable.moment_power_private_icon);
                    break;
                case 3://部分可见
                    powerView.setVisibility(VISIBLE);
                    powerView.setImageResource(R.drawable.moment_power_part_icon);
                    break;
                case 4:
                    powerView.setVisibility(VISIBLE);
                    powerView.setImageResource(R.drawable.moment_power_mask_icon);
                    break;
                default:
                    powerView.setVisibility(GONE);
                    powerView.setImageBitmap(null);
                    break;
            }
        }else{
            powerView.setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // The avatar, its mark and the name share one action. onMoreClick always receives
        // moreView, even when the surrounding layout was tapped, so the listener gets one anchor
        // view.
        switch (v.getId()) {
            case R.id.moment_avatar:
            case R.id.moment_avatar_mark:
            case R.id.moment_user_name:
                if (actionListener != null) {
                    actionListener.onAvatarClick();
                }
                break;
            case R.id.moment_more:
            case R.id.moment_more_layout:
                if (actionListener != null) {
                    actionListener.onMoreClick(moreView);
                }
                break;
            case R.id.moment_power:
                // Only types 3 and 4 forward a tap; other types ignore it.
                if(powerType == 3 || powerType == 4){
                    if (actionListener != null) {
                        actionListener.onPowerClick();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets powerType directly, without the master check or the icon change that updatePowerIcon
     * makes.
     */
    public void setPowerType(int authType) {
        this.powerType = authType;
    }

    @Override
    public int getUserID() {
        return userId;
    }

    @Override
    public void onGetUserHonor(UserHonor userHonor) {
        updateOnline(userHonor.getOnlineMinutes());
        updateWealth(userHonor.getWealth());
        updateCharm(userHonor.getCharm(),userHonor.getGender());
    }

    /**
     * Callbacks for the three tap targets handled in onClick.
     */
    public interface ActionListener {
        void onAvatarClick();
        void onMoreClick(View view);
        void onPowerClick();

    }
}
