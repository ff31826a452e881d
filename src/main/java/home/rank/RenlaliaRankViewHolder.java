/*
 * Fills one top rank slot for a single user: a crest background and avatar sized by rank, a value
 * with a unit icon chosen by rank type, and name, gender, area and badge details that arrive
 * later. setOptions stores the image options and the rank type and must run before bind, which
 * reads both. bind hides the area views and starts a user-info query; the card reply fills name,
 * gender and area, and the honor reply fills charm, level and wealth badges unless the rank type
 * is -1.
 */
package home.rank;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import renlalia.RenlaliaRankItemFragment;
import renlalia.model.RankUser;

public class RenlaliaRankViewHolder implements UserCardListener, UserHonorListener {
    private ImageOptions imageOptions;
    private TextView noDataText;
    private LinearLayout haveDataLayout;
    private ImageView headerBg;
    private RecyclingImageView header;
    /**
     * Set by setOptions and fixed for the holder; bind and onGetUserHonor branch on it to choose
     * the unit icon, the star beside the count and whether badges are filled.
     */
    private int rankType;
    private ImageView rankIcon;
    private TextView countText;
    private TextView nameText;
    private LinearLayout genderLayout;
    private ImageView genderIcon;
    private TextView ageText;
    private ImageView placeIcon;
    private TextView placeText;
    private ImageView charmIcon;
    private ImageView gradeIcon;
    private ImageView wealthIcon;
    /**
     * Rank index from the last bind; it is only stored here.
     */
    private int position;
    /**
     * User from the last bind, returned by getUserID.
     */
    private int userID;

    public RenlaliaRankViewHolder(TextView noDataText, LinearLayout haveDataLayout, ImageView headerBg, RecyclingImageView header, ImageView rankIcon, TextView countText, TextView nameText, LinearLayout genderLayout, ImageView genderIcon, TextView ageText, ImageView placeIcon, TextView placeText, ImageView charmIcon, ImageView gradeIcon, ImageView wealthIcon) {
        this.noDataText = noDataText;
        this.haveDataLayout = haveDataLayout;
        this.headerBg = headerBg;
        this.header = header;
        this.rankIcon = rankIcon;
        this.countText = countText;
        this.nameText = nameText;
        this.genderLayout = genderLayout;
        this.genderIcon = genderIcon;
        this.ageText = ageText;
        this.placeIcon = placeIcon;
        this.placeText = placeText;
        this.charmIcon = charmIcon;
        this.gradeIcon = gradeIcon;
        this.wealthIcon = wealthIcon;
    }

    public void setOptions(ImageOptions imageOptions, int index) {
        this.imageOptions = imageOptions;
        this.rankType = index;
    }

    /**
     * index is the zero-based rank position and only picks the crest, avatar size and margin; the
     * unit icon follows rankType instead.
     */
    public void bind(final RankUser rankUser, int index) {
        position = index;
        noDataText.setVisibility(View.GONE);
        haveDataLayout.setVisibility(View.VISIBLE);
        setRankStyle(headerBg, header, index);
        AvatarOrnamentHelper.loadAvatar(rankUser.getUserId(), header, imageOptions);
        // Tapping the avatar opens that user's profile through onHeaderClick.
        header.setOnClickListener(view -> onHeaderClick(rankUser, view));
        rankIcon.setVisibility(View.VISIBLE);
        // Type -1 shows the praise icon; -2 puts a 12dp star at the right of the count and hides
        // the unit icon; -3, -4 and -5 hide it; 1 shows the charm icon and any other value the
        // coin icon.
        if (rankType == -1) {
            rankIcon.setImageResource(R.drawable.rank_header_praise);
        } else if (rankType == -2 || rankType == -3) {
            if (this.rankType == -2) {
                Drawable mStarIcon = countText.getContext().getResources().getDrawable(R.drawable.werewolf_ic_star);
                mStarIcon.setBounds(0, 0, ViewHelper.dp2px(countText.getContext(), 12), ViewHelper.dp2px(countText.getContext(), 12));
                countText.setCompoundDrawables(null, null, mStarIcon, null);
            }
            rankIcon.setVisibility(View.GONE);
        } else if (rankType == -4) {
            rankIcon.setVisibility(View.GONE);
        } else if (rankType == -5) {
            rankIcon.setVisibility(View.GONE);
        } else {
            rankIcon.setImageResource(rankType == 1 ? R.drawable.rank_header_charm : R.drawable.rank_header_coin2);
        }
        countText.setText(formatCount(rankUser.getValue()));
        // Area views start hidden and onGetUserCard shows them only when the card has an area, so
        // a row rebound for another user does not keep the old area visible while its card is
        // pending.
        placeIcon.setVisibility(View.GONE);
        placeText.setVisibility(View.GONE);
        // Stored before the query so getUserID already returns this user when the query runs.
        userID = rankUser.getUserId();
        UserViewHelper.queryUserInfo(rankUser.getUserId(), new WeakUserInfoCallback(this));
    }

    private void onHeaderClick(RankUser rankUser, View view) {
        FriendHomeUI.start(header.getContext(), rankUser.getUserId(), 23, 2, RenlaliaRankItemFragment.class.getSimpleName());
    }

    /**
     * Position 0 uses the first crest, a 68dp avatar and a 17dp top margin; 1 and 2 use their own
     * crests at 64dp; any other position keeps the first crest at 69dp. Only position 0 sets
     * margins, so the others keep what the layout params already hold, and the cast needs header
     * to sit in a RelativeLayout.
     */
    private void setRankStyle(ImageView headerBg, RecyclingImageView header, int position) {
        int headerRes = R.drawable.rank_header_populartity1;
        int headerWidth = 64;
        switch (position) {
            case 0:
                headerWidth = 68;
                break;
            case 1:
                headerRes = R.drawable.rank_header_populartity2;
                headerWidth = 64;
                break;
            case 2:
                headerRes = R.drawable.rank_header_populartity3;
                headerWidth = 64;
                break;
            default:
                headerWidth = 69;
                break;
        }
        headerBg.setImageResource(headerRes);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        layoutParams.width = ViewHelper.dp2px(header.getContext(), headerWidth);
        layoutParams.height = ViewHelper.dp2px(header.getContext(), headerWidth);
        if (position == 0) {
            layoutParams.setMargins(0, ViewHelper.dp2px(header.getContext(), 17), 0, 0);
        }
        header.setLayoutParams(layoutParams);

    }

    /**
     * Values of 10000 and up are divided by 10000 and shown with one decimal and 万, so 25000
     * becomes "2.5万"; smaller values stay as plain digits.
     */
    private String formatCount(int count) {
        String result = "";
        try {
            result = String.valueOf(count);
            if (count >= 10000) {
                result = String.format("%.1f万", (float) count / 10000);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the children by ID; in this layout the data container is llDataSet, and the gender
     * views may be absent, which onGetUserCard checks for.
     */
    public static RenlaliaRankViewHolder create(View view) {
        TextView noDataText = view.findViewById(R.id.tvNoData);
        LinearLayout haveDataLayout = view.findViewById(R.id.llDataSet);
        ImageView headerBg = view.findViewById(R.id.headerBg);
        RecyclingImageView header = view.findViewById(R.id.header);
        ImageView rankIcon = view.findViewById(R.id.ivUnit);
        TextView countText = view.findViewById(R.id.tvCount);
        TextView nameText = view.findViewById(R.id.tvName);
        LinearLayout genderLayout = view.findViewById(R.id.llGender);
        ImageView genderIcon = view.findViewById(R.id.ivGender);
        TextView ageText = view.findViewById(R.id.tvAge);
        ImageView placeIcon = view.findViewById(R.id.ivPlace);
        TextView placeText = view.findViewById(R.id.tvPlace);
        ImageView charmIcon = view.findViewById(R.id.ivCharm);
        ImageView gradeIcon = view.findViewById(R.id.ivGrade);
        ImageView wealthIcon = view.findViewById(R.id.ivWealth);
        return new RenlaliaRankViewHolder(noDataText, haveDataLayout, headerBg, header, rankIcon, countText, nameText, genderLayout, genderIcon, ageText, placeIcon, placeText, charmIcon, gradeIcon, wealthIcon);
    }

    @Override
    public void onGetUserCard(UserCard userCard) {
        // A null or empty name becomes an empty string before it is cut to fit with 65.
        String name = TextUtils.isEmpty(userCard.getUserName()) ? "" : userCard.getUserName();
        ViewHelper.setEllipsize(nameText, name, 65);

        // Gender and age are drawn only when all three of their views exist in the layout.
        if(genderLayout != null && genderIcon != null && ageText != null) {
            UserViewHelper.setGenderLabel(userCard.getGenderType(), userCard.getBirthday(), genderLayout, genderIcon, ageText);
        }
        if (TextUtils.isEmpty(userCard.getArea())) {
            placeText.setVisibility(View.GONE);
            placeIcon.setVisibility(View.GONE);
        } else {
            placeText.setVisibility(View.VISIBLE);
            placeIcon.setVisibility(View.VISIBLE);
            placeText.setText(userCard.getArea());
        }
    }

    @Override
    public void onGetUserHonor(UserHonor userHonor) {
        // For rank type -1 the badge icons are left untouched; otherwise each is shown only when
        // its helper set a drawable and hidden when none was set.
        if (rankType != -1) {
            UserViewHelper.setUserTag(this.charmIcon, userHonor.getCharm(), userHonor.getGender());
            charmIcon.setVisibility(charmIcon.getDrawable() == null ? View.GONE : View.VISIBLE);
            UserViewHelper.setLevelBadge(gradeIcon, userHonor.getOnlineMinutes());
            gradeIcon.setVisibility(gradeIcon.getDrawable() == null ? View.GONE : View.VISIBLE);
            UserViewHelper.setUserBadge(wealthIcon, userHonor.getWealth());
            wealthIcon.setVisibility(wealthIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getUserID() {
        return userID;
    }
}
