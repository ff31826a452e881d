/*
 * Compound view for one ranked user: an order label, an avatar with a pendant, a name, gender and
 * age, value texts, and three badge icons. The constructor reads styleable attributes into fields
 * first; initViews then inflates the layout and applies them, so that order must hold. Callers
 * reach the name, avatar and value views through getters. onGetUserCard and onGetUserHonor fill
 * the name, gender/age and badge views when user data arrives.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.ui.UserViewHelper;

public class RankTopView extends RelativeLayout implements UserCardListener, UserHonorListener {

    /**
     * The default order color, kept when the attribute is absent.
     */
    private int orderColor = 0xffecab2e;
    private String orderText = "";
    private int orderLeftMargin = 0;
    private int orderTopMargin = 0;
    private int avatarSize;
    private int avatarBottomMargin;
    private Drawable pendantDrawable;
    private TextView orderView;
    private RecyclingImageView avatarView;
    private ImageView avatarPendantView;
    private TextView userNameView;
    private TextView genderAgeView;
    private TextView valueTitleView;
    private TextView valueView;
    private ImageView charmView;
    private ImageView onlineView;
    private ImageView wealthView;

    private int userId;

    public RankTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    public RankTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankTopView(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Indices into R.styleable.RankTopView
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RankTopView, defStyle, 0);
        // Missing attributes fall back to raw pixel defaults, not dp: top margin 8, left margin
        // 12, avatar size 46, avatar bottom margin 6. orderText and pendantDrawable are null when
        // not set.
        orderText = typedArray.getString(3);
        orderColor = typedArray.getColor(4, orderColor);
        orderTopMargin = typedArray.getDimensionPixelSize(6, 8);
        orderLeftMargin = typedArray.getDimensionPixelSize(5, 12);
        avatarSize = typedArray.getDimensionPixelSize(2, 46);
        avatarBottomMargin = typedArray.getDimensionPixelSize(0, 6);
        pendantDrawable = typedArray.getDrawable(1);
        // recycle releases the TypedArray, so every value is copied into fields before it.
        typedArray.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(cn.jiubanapp.android.R.layout.view_rank_top, this);
        orderView = (TextView) findViewById(cn.jiubanapp.android.R.id.rank_top_order);
        avatarView = (RecyclingImageView) findViewById(cn.jiubanapp.android.R.id.rank_top_avatar);
        avatarPendantView = (ImageView) findViewById(cn.jiubanapp.android.R.id.rank_top_avatar_pendant);
        userNameView = (TextView) findViewById(cn.jiubanapp.android.R.id.rank_top_user_name);
        genderAgeView = (TextView) findViewById(cn.jiubanapp.android.R.id.gender_and_age);
        valueTitleView = (TextView) findViewById(cn.jiubanapp.android.R.id.rank_top_value_title);
        valueView = (TextView) findViewById(cn.jiubanapp.android.R.id.rank_top_value);
        charmView = (ImageView) findViewById(cn.jiubanapp.android.R.id.rank_top_charm);
        onlineView= (ImageView) findViewById(cn.jiubanapp.android.R.id.rank_top_online);
        wealthView = (ImageView) findViewById(cn.jiubanapp.android.R.id.rank_top_wealth);


        orderView.setText(orderText);
        orderView.setTextColor(orderColor);
        // The children were inflated into this RelativeLayout, so they carry
        // RelativeLayout.LayoutParams, which the cast relies on.
        LayoutParams layoutParams = (LayoutParams) orderView.getLayoutParams();
        layoutParams.leftMargin = orderLeftMargin;
        layoutParams.topMargin = orderTopMargin;
        orderView.setLayoutParams(layoutParams);
        LayoutParams avatarParams = (LayoutParams) avatarView.getLayoutParams();
        avatarParams.bottomMargin = avatarBottomMargin;
        // Width and height both take avatarSize, so the avatar stays square.
        avatarParams.height = avatarParams.width = avatarSize;
        avatarView.setLayoutParams(avatarParams);
        avatarPendantView.setImageDrawable(pendantDrawable);
    }

    public TextView getUserNameTextView() {
        return userNameView;
    }

    public RecyclingImageView getAvatarImageView() {
        return avatarView;
    }

    public ImageView getAvatarPendantView() {
        return avatarPendantView;
    }

    public TextView getValueTitleView() {
        return valueTitleView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public TextView getGenderAndAge() {
        return genderAgeView;
    }

    /**
     * Each badge method sets the image through UserViewHelper, then shows the view only if a
     * drawable was set. A value that yields no icon hides the view instead of leaving an empty
     * gap. The null check covers layouts without that view.
     */
    private void showCharm(long level, int gender) {
        if (charmView != null) {
            UserViewHelper.setUserTag(charmView, level, gender);
            charmView.setVisibility(charmView.getDrawable() == null ? View.GONE : View.VISIBLE);
        }
    }

    private void showOnline(int badge) {
        if (onlineView != null) {
            UserViewHelper.setLevelBadge(onlineView, badge);
            onlineView.setVisibility(onlineView.getDrawable() == null ? View.GONE : View.VISIBLE);
        }
    }

    private void showWealth(long type) {
        if (wealthView != null) {
            UserViewHelper.setUserBadge(wealthView, type);
            wealthView.setVisibility(wealthView.getDrawable() == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The view is always made visible here once it exists.
     */
    private void showGenderAge(int gender,int birthday){
        if (genderAgeView != null) {
            UserViewHelper.setGenderAgeColor(genderAgeView,gender,birthday);
            genderAgeView.setVisibility(View.VISIBLE);
        }
    }

    private void showUserName(UserCard userCard) {
        if (userNameView != null) {
            userNameView.setVisibility(View.VISIBLE);
            // Passes the card's own user id, not the userId field.
            UserViewHelper.setDisplayName(userNameView, userCard.getUserId(), userCard, getContext());
        }
    }

    @Override
    public void onGetUserCard(UserCard userCard) {
        showUserName(userCard);
        showGenderAge(userCard.getGenderType(),userCard.getBirthday());
    }

    @Override
    public void onGetUserHonor(UserHonor honor) {
        showOnline(honor.getOnlineMinutes());
        showWealth(honor.getWealth());
        showCharm((long) honor.getCharm(), honor.getGender());
    }

    @Override
    public int getUserID() {
        return userId;
    }
 }
