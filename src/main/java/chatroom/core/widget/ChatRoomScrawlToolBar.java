/*
 * Holds the room's floating tool buttons and shows them according to the user's role. Cancel and
 * start-scrawling clicks are forwarded to the listener as onClickPrimary and onClickSecondary. The
 * sticker button opens StickersUI and hides its hint bubble, and the voice button opens a popup,
 * created on first use, anchored at the root view. refreshVisibility recomputes all four buttons
 * from the live, owner, seat, widget and sharing state. It then removes the bar's background when
 * every button is hidden.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.ClickListener;
import chatroom.stickers.StickersUI;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.prefs.UserSettings;

/**
 * 聊天室涂鸦工具控件
 */
public class ChatRoomScrawlToolBar extends RelativeLayout implements View.OnClickListener {

    /**
     * 取消涂鸦
     */
    private ImageView cancelButton;
    /**
     * 开始涂鸦
     */
    private ImageView scrawlingButton;
    /**
     * 视频贴纸
     */
    private ImageView videoPasterButton;
    /**
     * 视频贴纸提示气泡
     */
    private HintBubbleView videoPasterTipsView;
    /**
     * 主持人音效设置按钮
     */
    private ImageView voiceButton;
    private RoomOwnerVoicePopupWindow voicePopupWindow;
    private LinearLayout contentLayout;
    /**
     * Receives cancel as onClickPrimary and start as onClickSecondary; while it is null both
     * clicks do nothing.
     */
    private ClickListener scrawlFunctionListener;

    public ChatRoomScrawlToolBar(Context context) {
        super(context);
        initView();
    }

    public ChatRoomScrawlToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_room_scrawl_tool_bar, this);
        cancelButton = findViewById(R.id.chat_room_icon_scrawl_cancel);
        scrawlingButton = findViewById(R.id.chat_room_icon_scrawling);
        videoPasterButton = findViewById(R.id.chat_room_icon_video_paster);
        videoPasterTipsView = findViewById(R.id.chat_room_icon_video_paster_tips);
        voiceButton = findViewById(R.id.chat_room_icon_voice);
        contentLayout = findViewById(com.torvedor.pushlib.R.id.content_layout);

        scrawlingButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        videoPasterButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        // Children are not clipped to their bounds, so the hint bubble placed by setX can draw
        // beyond its own box.
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_icon_scrawl_cancel:
                if (scrawlFunctionListener != null) {
                    scrawlFunctionListener.onClickPrimary();
                }
                break;
            case R.id.chat_room_icon_scrawling:
                if (scrawlFunctionListener != null) {
                    scrawlFunctionListener.onClickSecondary();
                }
                break;
            case R.id.chat_room_icon_video_paster:
                // 视频贴纸
                videoPasterTipsView.hide();

                StickersUI.start(getContext(), 0);
                break;
            case R.id.chat_room_icon_voice:
                // Created on the first tap and reused after that; it is shown against the root
                // view rather than this bar.
                if (voicePopupWindow == null) {
                    voicePopupWindow = new RoomOwnerVoicePopupWindow(getContext());
                }
                voicePopupWindow.show(getRootView());
                break;

            default:
                break;
        }
    }

    public void refreshVisibility() {
        if (RoomUIManager.isLiveFlag()) {
            // The owner and seated users get the same result: cancel hidden and start shown,
            // unless the widget flag is set, which hides both. Other users see cancel instead of
            // start while the widget flag is set. Outside live mode both buttons are hidden.
            if(ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                if(RoomUIManager.isWidgetFlag()){
                    cancelButton.setVisibility(View.GONE);
                    scrawlingButton.setVisibility(View.GONE);
                }else{
                    cancelButton.setVisibility(View.GONE);
                    scrawlingButton.setVisibility(View.VISIBLE);
                }
            }else if(ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())){
                if(RoomUIManager.isWidgetFlag()){
                    cancelButton.setVisibility(View.GONE);
                    scrawlingButton.setVisibility(View.GONE);
                }else{
                    cancelButton.setVisibility(View.GONE);
                    scrawlingButton.setVisibility(View.VISIBLE);
                }
            }else{
                //游客
                if(RoomUIManager.isWidgetFlag()){
                    cancelButton.setVisibility(View.VISIBLE);
                    scrawlingButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                    scrawlingButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            cancelButton.setVisibility(View.GONE);
            scrawlingButton.setVisibility(View.GONE);
        }

        // Depends only on whether this user is sharing video, independent of the live flag and the
        // role.
        int videoPasterVisibility = VideoManager.isSelfSharing() ? View.VISIBLE : View.GONE;
        // 更新视频贴纸按钮的可见性
        videoPasterButton.setVisibility(videoPasterVisibility);
        if (videoPasterVisibility == View.VISIBLE) {
            // The setting is cleared before showing, so the bubble appears only the first time the
            // button becomes visible. Its x is the button centre minus 5: a button at x 200 with
            // width 48 gives 200 + 24 - 5 = 219. width/2 is integer division, so width 47 gives
            // 200 + 23 - 5 = 218.
            if (UserSettings.isShowVideoStickersBubbleView()) {
                UserSettings.setShowVideoStickersBubbleView(false);
                videoPasterTipsView.setX(videoPasterButton.getX() + videoPasterButton.getWidth() / 2 - 5.0F);
                videoPasterTipsView.show();
            }
        } else {
            videoPasterTipsView.hide();
        }

        // 更新主持人音效按钮的可见性
        voiceButton.setVisibility(!ChatRoomManager.isOwner(MasterManager.getMasterId()) || ChatRoomManager.anyMemberSolo() ? View.GONE : View.VISIBLE);

        //更新父控件布局背景
        if(cancelButton.getVisibility()==View.GONE && scrawlingButton.getVisibility()==View.GONE
                && videoPasterButton.getVisibility()==View.GONE && voiceButton.getVisibility()==View.GONE){
            // The background is removed only when all four buttons are GONE; a single visible
            // button brings it back.
            contentLayout.setBackground(null);
        }else{
            contentLayout.setBackgroundResource(R.drawable.bg_chat_room_scrawl_tool_bar);
        }
    }

    /**
     * 设置涂鸦功能响应事件
     * @param listener ClickListener
     */
    public void setOnScrawlFunctionListener(ClickListener listener) {
        scrawlFunctionListener = listener;
    }

}
