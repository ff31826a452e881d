/*
 * Fills one top-three slot of a couple ranking from a CpValueRecord: two avatars with bordered
 * frames sized by rank, the pair's value, and both names. bind swaps the empty-state text for the
 * data layout, sizes the views, loads both avatars and starts two user-info queries. Each reply
 * comes back through onUserInfoLoaded, which writes a name only when its ID matches one of the
 * pair stored by the latest bind. setImageOptions should run before bind, because the avatar loads
 * read imageOptions.
 */
package home.rank;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.model.UserInfoListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;

import couple.CoupleDetailsUI;
import couple.model.CpValueRecord;

import home.support.DrawableHelper;

public class CoupleRankViewHolder implements UserInfoListener {
    private ImageOptions imageOptions;
    private TextView noDataText;
    private LinearLayout haveDataLayout;
    private ImageView headerBg;
    private RecyclingImageView header;
    private View headerBorder;
    private RecyclingImageView header2;
    private View headerBorder2;
    private TextView countText;
    private TextView nameText;
    private TextView nameText2;
    /**
     * IDs of the pair from the last bind; onUserInfoLoaded compares each reply's user ID with
     * these to choose nameText or nameText2.
     */
    private int userID1;
    private int userID2;

    public CoupleRankViewHolder(TextView noDataText, LinearLayout haveDataLayout, ImageView headerBg, RecyclingImageView header, View headerBorder, RecyclingImageView header2, View headerBorder2, TextView countText, TextView nameText, TextView nameText2) {
        this.noDataText = noDataText;
        this.haveDataLayout = haveDataLayout;
        this.headerBg = headerBg;
        this.header = header;
        this.headerBorder = headerBorder;
        this.header2 = header2;
        this.headerBorder2 = headerBorder2;
        this.countText = countText;
        this.nameText = nameText;
        this.nameText2 = nameText2;
    }

    public void setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    /**
     * index is the zero-based rank position; only 0, 1 and 2 get a crest and nonzero sizes, and
     * any other index collapses both avatars and both borders to 0dp.
     */
    public void bind(final CpValueRecord record, int index) {
        noDataText.setVisibility(View.GONE);
        haveDataLayout.setVisibility(View.VISIBLE);
        setRankHeaders(headerBg, header, header2, headerBorder, headerBorder2, index);
        // Draws a 1dp white50 stroke on each border view; setRankHeaders makes each border one dp
        // larger than its avatar, so the stroke frames the picture.
        DrawableHelper.setBackgroundStroke(headerBorder, ViewHelper.dp2px(headerBorder.getContext(), 1), R.color.white50);
        DrawableHelper.setBackgroundStroke(headerBorder2, ViewHelper.dp2px(headerBorder2.getContext(), 1), R.color.white50);
        AvatarOrnamentHelper.loadAvatar(record.getUserId(), header, imageOptions);
        AvatarOrnamentHelper.loadAvatar(record.getPeerId(), header2, imageOptions);
        // The click target is the crest background, not the avatars; it opens the couple details
        // for the record's two IDs, and record is final so the listener keeps this row's record.
        headerBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoupleDetailsUI.start(header.getContext(), record.getUserId(), record.getPeerId());
            }
        });
        countText.setText(formatCount(record.getCpValue()));
        // Stored before the queries start, so a reply that arrives at once already finds the IDs
        // it must match.
        userID1 = record.getUserId();
        userID2 = record.getPeerId();
        UserViewHelper.queryUserInfo(userID1, new WeakUserInfoCallback(this));
        UserViewHelper.queryUserInfo(userID2, new WeakUserInfoCallback(this));
    }

    /**
     * Counts below 10000 stay as plain digits, e.g. 9999 gives "9999"; larger ones are divided by
     * 10000 and shown with one decimal and 万, so 12345 gives 1.2345 and then "1.2万".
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
     * Picks the crest drawable and the avatar and border sizes in dp from the rank index: 0 gives
     * the first crest with 45 and 46, 1 and 2 give their own crests with 35 and 36, and any other
     * index leaves rankRes at 0 with both sizes 0.
     */
    private void setRankHeaders(ImageView imageView, RecyclingImageView header, RecyclingImageView header2, View border, View border2, int index) {
        int rankRes = 0;
        int headerSize = 0;
        int borderSize = 0;
        switch (index) {
            case 0:
                rankRes = R.drawable.rank_header_first;
                headerSize = 45;
                borderSize = 46;
                break;
            case 1:
                rankRes = R.drawable.rank_header_second;
                headerSize = 35;
                borderSize = 36;
                break;
            case 2:
                rankRes = R.drawable.rank_header_third;
                headerSize = 35;
                borderSize = 36;
                break;
            default:
                headerSize = 0;
                borderSize = 0;
                break;
        }
        imageView.setImageResource(rankRes);
        setViewSize(header, headerSize);
        setViewSize(header2, headerSize);
        setViewSize(border, borderSize);
        setViewSize(border2, borderSize);
    }

    /**
     * Sets width and height to the same dp value; the cast needs the view to sit directly in a
     * FrameLayout or it throws ClassCastException, and the density is always taken from header's
     * context.
     */
    private void setViewSize(View view, int value) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = ViewHelper.dp2px(header.getContext(), value);
        layoutParams.height = ViewHelper.dp2px(header.getContext(), value);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Looks up each child by ID in the given row view and passes them to the constructor; every
     * listed ID, llHaveData included, must exist in the layout for bind to work.
     */
    public static CoupleRankViewHolder create(View view) {
        TextView noDataText = view.findViewById(R.id.tvNoData);
        LinearLayout haveDataLayout = view.findViewById(R.id.llHaveData);
        ImageView headerBg = view.findViewById(R.id.headerBg);
        RecyclingImageView header = view.findViewById(R.id.header);
        View headerBorder = view.findViewById(R.id.headerBorder);
        RecyclingImageView header2 = view.findViewById(R.id.header2);
        View headerBorder2 = view.findViewById(R.id.headerBorder2);
        TextView countText = view.findViewById(R.id.tvCount);
        TextView nameText = view.findViewById(R.id.tvName);
        TextView nameText2 = view.findViewById(R.id.tvName2);
        return new CoupleRankViewHolder(noDataText, haveDataLayout, headerBg, header, headerBorder, header2, headerBorder2, countText, nameText, nameText2);
    }

    @Override
    public void onUserInfoLoaded(UserCard userCard, UserHonor userHonor) {
        // A null card leaves both names as they are.
        if(userCard==null){
            return;
        }
        // A reply whose ID matches neither stored ID, such as one for a pair bound earlier, is
        // ignored; the name is cut to fit through ViewHelper.setEllipsize with 42.
        if (userCard.getUserId() == userID1) {
            ViewHelper.setEllipsize(nameText, userCard.getUserName(), 42);
        }else if (userCard.getUserId() == userID2) {
            ViewHelper.setEllipsize(nameText2, userCard.getUserName(), 42);
        }
    }

    @Override
    public int getUserID() {
        return 0;
    }
}
