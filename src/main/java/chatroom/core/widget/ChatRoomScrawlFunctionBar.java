/*
 * Holds the scrawl actions of a live room. A single onClick switch handles clear-all and
 * clear-own, each behind a confirm dialog, plus undo, the settings popup and pack-up, which is
 * forwarded to the listener's onClickPrimary. Canvas changes go to the YWCanvasManager singleton.
 * All three canvas changes are refused with a toast while RoomUIManager.isHostFlag() is true.
 * refreshVisibility decides from the user's room role what is shown; it reads the flags at call
 * time, so the bar reflects them only as of the last call.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.ClickListener;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.yw.canvas.YWCanvasManager;

/**
 * 聊天室涂鸦功能条
 */
public class ChatRoomScrawlFunctionBar extends RelativeLayout implements View.OnClickListener {

    private LinearLayout brushButton;
    private LinearLayout backButton;
    private LinearLayout clearMyselfButton;
    private LinearLayout settingButton;
    private ScrawlSettingPopupWindow settingPopupWindow;
    private LinearLayout contentLayout;
    /**
     * Set by setOnScrawlFunctionListener; pack-up clicks are ignored while it is null.
     */
    private ClickListener scrawlFunctionListener;

    public ChatRoomScrawlFunctionBar(Context context) {
        super(context);
        initView();
    }

    public ChatRoomScrawlFunctionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_room_view_scrawl_function_bar, this);
        brushButton = findViewById(R.id.chat_room_icon_scrawl_brush);
        backButton = findViewById(R.id.chat_room_icon_scrawl_back);
        clearMyselfButton = findViewById(R.id.chat_room_icon_scrawl_clear_myself);
        settingButton = findViewById(R.id.chat_room_icon_scrawl_setting);
        // The content container's id comes from another module's R class, not this app's.
        contentLayout = findViewById(com.torvedor.pushlib.R.id.content_layout);
        findViewById(R.id.chat_room_icon_scrawl_pack_up).setOnClickListener(this);

        brushButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearMyselfButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_icon_scrawl_brush:
                // 清空所有，清除画板上所有涂鸦
                AlertDialogEx.Builder allDialogBuilder = new AlertDialogEx.Builder(getContext());
                allDialogBuilder.setTitle(R.string.bubble_simple_tips);
                allDialogBuilder.setMessage(R.string.room_scrawl_clear_all_tips);
                allDialogBuilder.setNegativeButton(R.string.common_cancel, null);
                // Nothing is cleared until the positive button runs clearAllScrawl.
                allDialogBuilder.setPositiveButton(R.string.common_ok, ChatRoomScrawlFunctionBar::clearAllScrawl);
                allDialogBuilder.create().show();
                break;
            case R.id.chat_room_icon_scrawl_back:
                // Undo is blocked with the same toast while the host flag is set; otherwise only
                // the user's own last line is removed.
                if (RoomUIManager.isHostFlag()) {
                    AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_scrawl_server_disconnect_tips));
                } else {
                    YWCanvasManager.getInstance().undoSelfLastLine();
                }
                break;
            case R.id.chat_room_icon_scrawl_clear_myself:
                // 清空自己，清除自己画的所有涂鸦
                AlertDialogEx.Builder myselfDialogBuilder = new AlertDialogEx.Builder(getContext());
                myselfDialogBuilder.setTitle(R.string.bubble_simple_tips);
                myselfDialogBuilder.setMessage(R.string.room_scrawl_delete_myself_tips);
                myselfDialogBuilder.setNegativeButton(R.string.common_cancel, null);
                myselfDialogBuilder.setPositiveButton(R.string.common_ok, ChatRoomScrawlFunctionBar::clearMySelfScrawl);
                myselfDialogBuilder.create().show();
                break;
            case R.id.chat_room_icon_scrawl_setting:
                // 涂鸦设置
                if (settingPopupWindow == null) {
                    settingPopupWindow = new ScrawlSettingPopupWindow(getContext());
                }
                settingPopupWindow.show(ChatRoomScrawlFunctionBar.this);
                break;
            case R.id.chat_room_icon_scrawl_pack_up:
                if (scrawlFunctionListener != null) {
                    scrawlFunctionListener.onClickPrimary();
                }
                break;
        }
    }

    /**
     * Static handler that touches only the canvas singleton and the dialog, never this view. The
     * dialog is dismissed in both branches.
     */
    private static void clearAllScrawl(DialogInterface dialog, int which) {
        if (RoomUIManager.isHostFlag()) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_scrawl_server_disconnect_tips));
        } else {
            // 清空所有，清除画板上所有涂鸦
            YWCanvasManager.getInstance().clearCanvas();
        }
        dialog.dismiss();
    }

    private static void clearMySelfScrawl(DialogInterface dialog, int which) {
        if (RoomUIManager.isHostFlag()) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_scrawl_server_disconnect_tips));
        } else {
            // 清空自己，清除自己画的所有涂鸦
            YWCanvasManager.getInstance().clearSelfGraph();
        }
        dialog.dismiss();
    }

    /**
     * 更新父控件的显示状态
     */
    public void refreshVisibility() {
        if(RoomUIManager.isLiveFlag()){
            // Only the live branch makes the bar itself visible; the other branch hides just the
            // content and leaves the bar's own visibility as it was.
            setVisibility(View.VISIBLE);
            // getRoomInfo() is dereferenced without a null check, so a room must be set whenever
            // the live flag is true. While the widget flag is set, the owner sees the content
            // including the brush entry and a seated user sees it without the brush. Anyone else
            // never sees it.
            if (MasterManager.getMasterId()==ChatRoomManager.getRoomInfo().getOwnerId()) {
                if(RoomUIManager.isWidgetFlag()){
                    contentLayout.setVisibility(View.VISIBLE);
                    brushButton.setVisibility(View.VISIBLE);
                }else{
                    contentLayout.setVisibility(View.GONE);
                }
            } else if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
                if (RoomUIManager.isWidgetFlag()) {
                    contentLayout.setVisibility(View.VISIBLE);
                    brushButton.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            } else {
                // 非主持人、嘉宾，不显示涂鸦相关视图
                contentLayout.setVisibility(View.GONE);
            }
        }else{
            contentLayout.setVisibility(GONE);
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
