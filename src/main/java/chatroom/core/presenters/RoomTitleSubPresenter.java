/*
 * Drives the room title bar: the join-condition label, the speak-limit label, a one-time
 * time-limit guide for the room owner, and a debug entry. Views are looked up once in the
 * constructor, and the container calls the public setters to update them. getVariables supplies
 * placeholder binding values under variable id 5.
 */
package chatroom.core.presenters;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.debug.RoomDebugInfoUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.widget.DrawableCenterTextView;

import common.prefs.UserSettings;
import common.ui.SubPresenter;
import common.widget.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 房间标题栏
 */
public class RoomTitleSubPresenter extends SubPresenter<BaseRoomUI> {

    private TextView                   limitJoinView;
    private DrawableCenterTextView     limitSpeakView;
    /**
     * Opens the debug info screen when OnQuickClickListener's click condition, configured with 500
     * and 10, is met.
     */
    private OnQuickClickListener debugClickListener = new OnQuickClickListener(500, 10) {
        @Override
        public void onQuickClick(View view) {
            getContainer().getActivity().startActivity(new Intent(getContainer().getContext(), RoomDebugInfoUI.class));
        }
    };

    public RoomTitleSubPresenter(BaseRoomUI container) {
        super(container);
        limitJoinView = (TextView) findView(R.id.chat_room_tools_limit_join);
        limitSpeakView = (DrawableCenterTextView) findView(R.id.chat_room_main_time_limit_speak_view);
    }

    @Override
    public Map<String, Object> getVariables() {
        // Double-brace initialisation creates an anonymous HashMap subclass; it supplies empty
        // strings and null listeners as defaults.
        return new HashMap<String,Object>(){{
            put("roomName", "");
            put("onlineStatus", "");
            put("onLimitJoinClickListener", null);
            put("onLimitSpeakClickListener", null);
            put("onRoomExitClickListener", null);
        }};
    }

    public void onViewClick(View view) {
        // With debug config enabled, a single click opens the debug screen; otherwise the click
        // goes to debugClickListener, which decides.
        if (DebugConfig.isEnabled()) {
            getContainer().getActivity().startActivity(new Intent(getContainer().getContext(), RoomDebugInfoUI.class));
        } else {
            debugClickListener.onClick(view);
        }
    }

    /**
     * 设置进入房间条件显示文字内容
     *
     * @param points 文字内容
     */
    public void setLimitJoinText(int points) {
        // points is a string resource id, resolved by TextView.setText(int); setJoinMode passes
        // R.string ids.
        limitJoinView.setText(points);
    }

    /**
     * 设置进入房间条件显示状态，隐藏或者显示
     *
     * @param visibility 状态
     */
    public void setLimitJoinVisibility(int visibility) {
        limitJoinView.setVisibility(visibility);
    }

    /**
     * 设置限制发言提示
     */
    public void refreshSpeakLimit() {
        // Speak state 1 shows the label: seat 0 shows the silence text, and any other seat is
        // formatted into the tip, e.g. seat 3 gives the tip with 3.
        if (ChatRoomManager.getSpeakState() == 1) {
            if (ChatRoomManager.getSpeakSeat() == 0) {
                limitSpeakView.setText(R.string.chat_room_silence);
            } else {
                limitSpeakView.setText(String.format(getContainer().getString(R.string.chat_room_main_limit_speak_tip), ChatRoomManager.getSpeakSeat()));
            }
            limitSpeakView.setVisibility(View.VISIBLE);
        } else {
            limitSpeakView.setVisibility(View.GONE);
        }
    }

    /**
     * 控制开启限时功能引导
     */
    public void checkTimeLimitGuide() {
        // All three conditions must hold: the flag is set, speak state is 1 and the current user
        // owns the room.
        if (UserSettings.isOpenedTimeLimitSpeakMode()
                && ChatRoomManager.getSpeakState() == 1
                && ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            // The flag is cleared before the guide is shown, so the guide appears once per
            // setting.
            UserSettings.clearOpenedTimeLimitSpeakMode();
            showTimeLimitGuide();
        }
    }

    /**
     * 开启限时功能，显示使用引导
     */
    private void showTimeLimitGuide() {
        new HeaderUtils(getContainer().getBaseActivity(), R.drawable.icon_chat_room_time_limit_guide,
                R.string.chat_room_time_limit_mode_guide_tip).show();
        UserSettings.clearOpenedTimeLimitSpeakMode();
    }

    /**
     * 设置进入房间条件显示
     *
     * @param joinMode 条件类型
     */
    public void setJoinMode(int joinMode) {
        // Modes 1–4 each show a label, e.g. 2 shows the group member text; 0 hides it.
        switch (joinMode) {
            case 0: {
                setLimitJoinVisibility(View.GONE);
                return;
            }
            case 1: {
                setLimitJoinText(R.string.password);
                setLimitJoinVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                setLimitJoinText(R.string.group_member);
                setLimitJoinVisibility(View.VISIBLE);
                return;
            }
            case 3: {
                setLimitJoinText(R.string.chat_room_tag_friend);
                setLimitJoinVisibility(View.VISIBLE);
                return;
            }
            case 4: {
                setLimitJoinText(R.string.chat_room_tools_invite);
                setLimitJoinVisibility(View.VISIBLE);
                return;
            }
        }

        // Any value outside 0–4 also hides the label.
        setLimitJoinVisibility(View.GONE);
    }

    @Override
    public int getVariableId() {
        // Data-binding variable id 5 (BR.RoomTitle) is returned for this presenter.
        return 5;
    }

}
