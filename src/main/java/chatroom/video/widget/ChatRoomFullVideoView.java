/*
 * Full-screen variant of the room video tile. It supplies the layout that the base constructor
 * inflates before looking up the avatar and surface by id, so that layout has to contain both ids.
 */
package chatroom.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.jiubanapp.android.R;

/**
 * 房间全屏视频视图
 */

public class ChatRoomFullVideoView extends ChatRoomVideoView {
    public ChatRoomFullVideoView(Context context) {
        super(context);
    }

    public ChatRoomFullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_room_full_video_view, this);
    }
}
