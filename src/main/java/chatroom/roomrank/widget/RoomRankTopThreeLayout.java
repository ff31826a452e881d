/*
 * Shows the top three avatars of a room rank. It changes the parent layout only in its image
 * options and background drawable.
 */
package chatroom.roomrank.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import chatroom.roomrank.model.RoomRankInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.RankTopThreeLayout;

/**
 * 类描述：房间榜单榜单前3的头像
 */
@Deprecated
public class RoomRankTopThreeLayout extends RankTopThreeLayout<RoomRankInfo> {
    private int roomRankType = 1;

    public RoomRankTopThreeLayout(Context context) {
        super(context);
    }

    @Override
    protected ImageOptions getImageOptions() {
        // Avatars get 2dp rounded corners, and the same default drawable is shown while loading
        // and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0F));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.rank_top_three_bg_room);
    }

    public void setRoomRankType(int roomRankType) {
        this.roomRankType = roomRankType;
    }
}
