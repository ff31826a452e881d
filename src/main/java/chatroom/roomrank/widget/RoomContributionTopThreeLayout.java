/*
 * Shows the top three avatars of a room contribution rank, relying wholly on the inherited layout.
 */
package chatroom.roomrank.widget;

import android.content.Context;

import chatroom.roomrank.model.RoomContributionInfo;

import common.widget.RankTopThreeLayout;

/**
 * 类描述：房间贡献榜榜单前3的头像
 */
public class RoomContributionTopThreeLayout extends RankTopThreeLayout<RoomContributionInfo> {

    public RoomContributionTopThreeLayout(Context context) {
        super(context);
    }
}
