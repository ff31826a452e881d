/*
 * Fills one top rank slot for a chat room: a crown and frame chosen by rank, the room avatar, the
 * ranking value with a unit icon, and a name and area from a user card. bind uses the room ID both
 * to load the avatar and as the user ID of the info query, so the name and area shown come from
 * the card fetched for that ID. setOptions must run before bind, since bind reads the image
 * options and the rank type.
 */
package home.rank;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.roomrank.model.RoomRankInfo;

import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;

import renlalia.RenlaliaRankItemFragment;

public class RoomRankViewHolder implements UserCardListener {
    private ImageOptions imageOptions;
    private TextView noDataText;
    private LinearLayout haveDataLayout;
    private ImageView headerBg;
    private RecyclingImageView header;
    private ImageView rankIcon;
    private ImageView unitIcon;
    private TextView countText;
    private LinearLayout placeLayout;
    private ImageView placeIcon;
    private TextView placeText;
    /**
     * Holds the room ID from the last bind; getUserID returns it.
     */
    private int userID;
    /**
     * Set by setOptions; 1 picks the praise unit icon and any other value the coin icon.
     */
    private int rankType;
    private TextView nameText;
    /**
     * Rank index from the last bind; it is only stored here.
     */
    private int position;

    public RoomRankViewHolder(TextView noDataText, LinearLayout haveDataLayout, ImageView headerBg, RecyclingImageView header, ImageView rankIcon, ImageView unitIcon, TextView countText, TextView nameText, LinearLayout placeLayout, ImageView placeIcon, TextView placeText) {
        this.noDataText = noDataText;
        this.haveDataLayout = haveDataLayout;
        this.headerBg = headerBg;
        this.header = header;
        this.rankIcon = rankIcon;
        this.unitIcon = unitIcon;
        this.countText = countText;
        this.nameText = nameText;
        this.placeLayout = placeLayout;
        this.placeIcon = placeIcon;
        this.placeText = placeText;
    }

    public void setOptions(ImageOptions imageOptions, int index) {
        this.imageOptions = imageOptions;
        this.rankType = index;
    }

    public void bind(final RoomRankInfo roomRankInfo, int index) {
        position = index;
        noDataText.setVisibility(View.GONE);
        haveDataLayout.setVisibility(View.VISIBLE);
        // The crown, frame and avatar size depend on index alone; the unit icon comes from
        // rankType.
        setRankStyle(rankIcon, headerBg, header, index);
        RoomAvatarLoader.showAvatar(roomRankInfo.getRoomId(), header, imageOptions);
        // Tapping the avatar opens the room's offline info page, passing
        // RenlaliaRankItemFragment's class along.
        header.setOnClickListener(view -> onHeaderClick(roomRankInfo, view));
        unitIcon.setImageResource(rankType == 1 ? R.drawable.rank_header_praise : R.drawable.rank_header_coin2);
        countText.setText(formatCount(roomRankInfo.getRankValue()));
        // The place row starts hidden and only onGetUserCard shows it, when the card has an area.
        placeLayout.setVisibility(View.GONE);
        userID = roomRankInfo.getRoomId();
        UserViewHelper.queryUserInfo(userID, new WeakUserInfoCallback(this));
    }

    private void onHeaderClick(RoomRankInfo roomRankInfo, View view) {
        RoomOfflineInfoUI.start(header.getContext(), roomRankInfo.getRoomId(), RenlaliaRankItemFragment.class);
    }

    /**
     * Counts from 10000 up are shown in 万 with one decimal, e.g. 10000 becomes "1.0万" and 345678
     * becomes "34.6万"; below that the plain digits are used.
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
     * Position 0 and positions 3 or more share the default crown and the room1 frame at 69dp;
     * position 1 uses crown2 with the room3 frame and position 2 crown3 with the room2 frame, both
     * at 64dp. The cast needs header to sit in a RelativeLayout.
     */
    private void setRankStyle(ImageView rankIcon, ImageView headerBg, RecyclingImageView header, int position) {
        int crownRes = R.drawable.rank_header_crown;
        int headerRes = R.drawable.rank_header_room1;
        int headerWidth = 64;
        switch (position) {
            case 1:
                crownRes = R.drawable.rank_header_crown2;
                headerRes = R.drawable.rank_header_room3;
                headerWidth = 64;
                break;
            case 2:
                crownRes = R.drawable.rank_header_crown3;
                headerRes = R.drawable.rank_header_room2;
                headerWidth = 64;
                break;
            default:
                headerWidth = 69;
                break;
        }
        rankIcon.setImageResource(crownRes);
        headerBg.setImageResource(headerRes);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        layoutParams.width = ViewHelper.dp2px(header.getContext(), headerWidth);
        layoutParams.height = ViewHelper.dp2px(header.getContext(), headerWidth);
        header.setLayoutParams(layoutParams);

    }

    /**
     * Finds each child by ID; the rank crown is ivRank and the unit icon ivUnit, so both must be
     * present in the layout.
     */
    public static RoomRankViewHolder create(View view) {
        TextView noDataText = view.findViewById(R.id.tvNoData);
        LinearLayout haveDataLayout = view.findViewById(R.id.llHaveData);
        ImageView headerBg = view.findViewById(R.id.headerBg);
        RecyclingImageView header = view.findViewById(R.id.header);
        ImageView rankIcon = view.findViewById(R.id.ivRank);
        ImageView unitIcon = view.findViewById(R.id.ivUnit);
        TextView countText = view.findViewById(R.id.tvCount);
        TextView nameText = view.findViewById(R.id.tvName);
        LinearLayout placeLayout = view.findViewById(R.id.llPlace);
        ImageView placeIcon = view.findViewById(R.id.ivPlace);
        TextView placeText = view.findViewById(R.id.tvPlace);
        return new RoomRankViewHolder(noDataText, haveDataLayout, headerBg, header, rankIcon, unitIcon, countText, nameText, placeLayout, placeIcon, placeText);
    }

    @Override
    public void onGetUserCard(UserCard userCard) {
        // Cuts the name to fit with 70; the area text is set only when it is not empty.
        ViewHelper.setEllipsize(nameText, userCard.getUserName(), 70);
        if (TextUtils.isEmpty(userCard.getArea())) {
            placeLayout.setVisibility(View.GONE);
        } else {
            placeLayout.setVisibility(View.VISIBLE);
            placeText.setText(userCard.getArea());
        }
    }

    @Override
    public int getUserID() {
        return userID;
    }
}
