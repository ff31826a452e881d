/*
 * Draws up to three overlapping circular or square avatars, using the frames inflated from
 * layout_moment_border_viewer. Each frame holds an image at child 0 and a border view at child 1.
 * Each of the four setters hides all frames, then shows the first min(3, size) frames shifted
 * right by 20dp per index, and loads an avatar by user or room id. The setters differ in data
 * type, avatar size, border shape and image options.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import chatroom.core.avatar.RoomAvatarLoader;

import chatroom.roomrank.model.RoomRankInfo;

import common.image.AvatarOrnamentHelper;

import valbevo.model.RankRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import renlalia.model.RankUser;

import werewolf.model.Order;

/**
 * 最多3个叠放头像
 */

public class MomentDiscoverViewerLayout extends RelativeLayout {

    /**
     * Context used for the dp conversions.
     */
    private Context context;
    /**
     * The inflated frames in reverse child order. Children A, B, C become C, B, A, so C gets
     * margin 0; because RelativeLayout draws later children on top, the leftmost avatar overlaps
     * its neighbours.
     */
    private List<FrameLayout> layouts;

    public MomentDiscoverViewerLayout(Context context) {
        this(context, null);
    }

    public MomentDiscoverViewerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentDiscoverViewerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_moment_border_viewer, this);
        int childCount = getChildCount();
        layouts = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            FrameLayout frame = (FrameLayout) getChildAt(i);
            layouts.add(frame);
        }
        Collections.reverse(layouts);
    }

    /**
     * A null list returns before anything is hidden, so earlier avatars stay visible. The method
     * assumes the inflated layout provides at least three frames, since layouts.get(i) runs for i
     * up to 2.
     */
    public void setRenlaliaInfoData35(List<RankUser> rankUserList) {
        if(rankUserList == null)return;
        int count = Math.min(3, rankUserList.size());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions options = builder.build();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        for (int i = 0; i < count; i++) {
            FrameLayout frameLayout = layouts.get(i);
            LayoutParams params = (LayoutParams) frameLayout.getLayoutParams();
            // Offsets of 0, 20 and 40dp for indices 0, 1 and 2 make the avatars overlap.
            params.leftMargin = ViewHelper.dp2px(context, i * 20);
            frameLayout.setLayoutParams(params);
            frameLayout.setVisibility(VISIBLE);

            // Circular border for user avatars; the border view's size is not changed here, so it
            // keeps what the layout file or an earlier setter gave it.
            frameLayout.getChildAt(1).setBackgroundResource(R.drawable.shape_moment_discover_image_circle_border);
            RecyclingImageView avatar = (RecyclingImageView) frameLayout.getChildAt(0);
            FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatar.getLayoutParams();
            avatarParams.width = ViewHelper.dp2px(context, 24);
            avatarParams.height = ViewHelper.dp2px(context, 24);
            avatarParams.gravity = Gravity.CENTER;
            avatar.setLayoutParams(avatarParams);
            if (rankUserList.size() > i) {
                RankUser rankUser = rankUserList.get(i);
                // A null entry loads the avatar for id 0, which falls back to the default images
                // in the options.
                AvatarOrnamentHelper.loadAvatar(rankUser == null ? 0 : rankUser.getUserId(), avatar, options);
            }
        }
    }
    /**
     * 房间
     * */
    public void setRenlaLiaRoomInfoData(List<RoomRankInfo> rankUserList) {
        // The list must be non-null; unlike the other setters, there is no null check before
        // size() is called.
        int count = Math.min(3, rankUserList.size());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        // Rooms use square avatars with 5dp rounded corners instead of circles.
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 5));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions options = builder.build();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        for (int i = 0; i < count; i++) {
            FrameLayout frameLayout = layouts.get(i);
            LayoutParams params = (LayoutParams) frameLayout.getLayoutParams();
            params.leftMargin = ViewHelper.dp2px(context, i * 20);
            frameLayout.setLayoutParams(params);
            frameLayout.setVisibility(VISIBLE);

            // Square border drawable matching the cornered room images.
            frameLayout.getChildAt(1).setBackgroundResource(R.drawable.shape_moment_discover_image_border);
            RecyclingImageView avatar = (RecyclingImageView) frameLayout.getChildAt(0);
            FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatar.getLayoutParams();
            avatarParams.width = ViewHelper.dp2px(context, 24);
            avatarParams.height = ViewHelper.dp2px(context, 24);
            avatarParams.gravity = Gravity.CENTER;
            avatar.setLayoutParams(avatarParams);
            if (rankUserList.size() > i) {
                RoomRankInfo roomRankInfo = rankUserList.get(i);
                RoomAvatarLoader.showAvatar(roomRankInfo == null ? 0 : roomRankInfo.getRoomId(), avatar, options);
            }
        }
    }

    /**
     * Uses caller-supplied image options. A null list or null options returns without hiding
     * earlier avatars.
     */
    public void setValbeVoAvatars(List<RankRecord> dataList, ImageOptions options) {
        if (dataList == null || options == null) {
            return;
        }

        int count = Math.min(3, dataList.size());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        for (int i = 0; i < count; i++) {
            FrameLayout frameLayout = layouts.get(i);
            LayoutParams params = (LayoutParams) frameLayout.getLayoutParams();
            params.leftMargin = ViewHelper.dp2px(context, i * 20);
            frameLayout.setLayoutParams(params);
            frameLayout.setVisibility(VISIBLE);

            frameLayout.getChildAt(1).setBackgroundResource(R.drawable.shape_moment_discover_image_circle_border);
            RecyclingImageView avatar = (RecyclingImageView) frameLayout.getChildAt(0);
            FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatar.getLayoutParams();
            // A 28dp image centred inside a 30dp border leaves a 1dp ring on each side.
            avatarParams.width = ViewHelper.dp2px(context, 28);
            avatarParams.height = ViewHelper.dp2px(context, 28);
            avatarParams.gravity = Gravity.CENTER;
            avatar.setLayoutParams(avatarParams);

            // Resizes the border view here too, so later calls to the 24dp setters inherit this
            // 30dp border size.
            View borderView = frameLayout.getChildAt(1);
            FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();
            borderParams.width = ViewHelper.dp2px(context, 30);
            borderParams.height = ViewHelper.dp2px(context, 30);
            borderParams.gravity = Gravity.CENTER;
            borderView.setLayoutParams(borderParams);

            if (dataList.size() > i) {
                RankRecord rankRecord = dataList.get(i);
                AvatarOrnamentHelper.loadAvatar(rankRecord == null ? 0 : rankRecord.getUserId(), avatar, options);
            }
        }
    }

    /**
     * Same flow as setValbeVoAvatars, with user ids taken from Order entries; a null entry loads
     * id 0.
     */
    public void setWerewolfAvatars(List<Order> orderList, ImageOptions avatarOptions){
        if (orderList == null || avatarOptions == null) {
            return;
        }

        int count = Math.min(3, orderList.size());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        for (int i = 0; i < count; i++) {
            FrameLayout frameLayout = layouts.get(i);
            LayoutParams params = (LayoutParams) frameLayout.getLayoutParams();
            params.leftMargin = ViewHelper.dp2px(context, i * 20);
            frameLayout.setLayoutParams(params);
            frameLayout.setVisibility(VISIBLE);

            frameLayout.getChildAt(1).setBackgroundResource(R.drawable.shape_moment_discover_image_circle_border);
            RecyclingImageView avatar = (RecyclingImageView) frameLayout.getChildAt(0);
            FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatar.getLayoutParams();
            avatarParams.width = ViewHelper.dp2px(context, 28);
            avatarParams.height = ViewHelper.dp2px(context, 28);
            avatarParams.gravity = Gravity.CENTER;
            avatar.setLayoutParams(avatarParams);

            View borderView = frameLayout.getChildAt(1);
            FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();
            borderParams.width = ViewHelper.dp2px(context, 30);
            borderParams.height = ViewHelper.dp2px(context, 30);
            borderParams.gravity = Gravity.CENTER;
            borderView.setLayoutParams(borderParams);

            if (orderList.size() > i) {
                Order orderBean = orderList.get(i);
                AvatarOrnamentHelper.loadAvatar(orderBean == null ? 0 : orderBean.getUserId(), avatar, avatarOptions);
            }
        }
    }
}
