/*
 * Overlays a guide view on the room root when the dynamic background setting is on at
 * construction. Touching anywhere on the guide turns the dynamic background on through
 * ChatRoomManager, removes the overlay and consumes the event.
 */
package chatroom.core.presenters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import chatroom.core.RoomUI;
import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;

import common.ui.SubPresenter;

public class MoreGuideSubPresenter extends SubPresenter<RoomUI> {

    private View guideView;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout rootLayout = (RelativeLayout) findView(R.id.chat_room_root_layout);

    public MoreGuideSubPresenter(RoomUI container) {
        super(container);
        if (ChatRoomManager.isDynamicBgOn()){
            showGuide();
        }
    }

    public void showGuide() {
        // guideView is never reset after the guide is dismissed, so each presenter instance shows
        // the guide at most once.
        if (guideView != null) {
            return;
        }

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        guideView = LayoutInflater.from(getContainer().getContext()).inflate(R.layout.char_room_more_guide, null);
        guideView.setOnTouchListener((v, event) -> onGuideTouched(v, event));
        rootLayout.removeView(guideView);
        // Inserting at index childCount - 1 puts the guide just below the current topmost child
        // rather than above it.
        rootLayout.addView(guideView, rootLayout.getChildCount() - 1, layoutParams);
    }

    private boolean onGuideTouched(View v, MotionEvent event) {
        ChatRoomManager.enableDynamicBg();
        rootLayout.removeView(guideView);
        return true;
    }

}
