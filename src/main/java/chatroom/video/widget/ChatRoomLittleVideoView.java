/*
 * Small-tile variant of the room video tile, inflating the little-video layout. It has only a
 * Context constructor, so it is created in code rather than from XML.
 */
package chatroom.video.widget;

import android.content.Context;
import android.view.LayoutInflater;

import cn.jiubanapp.android.R;

/**
 * 房间小视频view类
 */

public class ChatRoomLittleVideoView extends ChatRoomVideoView {
    public ChatRoomLittleVideoView(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_room_little_video_view, this);
    }
}
