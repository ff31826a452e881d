/*
 * Layout around a drawing canvas (YWCanvasView) with a background, a scrawl function bar, an
 * overlay that can be tapped to hide, a connecting label and a button that starts hidden. Canvas
 * touches are always forwarded to the canvas, and a tip toast may appear along the way. The
 * remaining methods switch child visibility based on the caller's flag or on RoomUIManager's live
 * and widget flags. Most of those paths also ask the function bar to refresh itself, so its
 * contents follow the new state.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.ClickListener;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.yw.canvas.YWCanvasView;

public class ScrawlRelativeLayout extends RelativeLayout {
    private View background;
    private YWCanvasView scrawlView;
    private ChatRoomScrawlFunctionBar functionBar;
    private View goneView;
    private TextView connectingText;
    private Button magicFigureButton;

    /**
     * Time in milliseconds of the last tip toast, used to show it at most once every 3 seconds.
     */
    private long lastTipTime = 0;

    public ScrawlRelativeLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_scrawl_layout, this);
        background = findViewById(R.id.chat_room_scrawl_view_bg);
        scrawlView = (YWCanvasView) findViewById(R.id.chat_room_scrawl_canvas_view);
        functionBar = (ChatRoomScrawlFunctionBar) findViewById(R.id.chat_room_scrawl_function_bar);
        goneView = findViewById(R.id.chat_room_scrawl_gone);
        connectingText = (TextView) findViewById(R.id.chat_room_scrawl_connecting);
        magicFigureButton = (Button) findViewById(R.id.chat_room_magic_figure);
        magicFigureButton.setVisibility(View.GONE);
        // Every canvas touch goes through onScrawlTouch before it reaches the canvas.
        scrawlView.setOnTouchListener((view, event) -> onScrawlTouch(view, event));
        setVisibility(VISIBLE);
    }

    private boolean onScrawlTouch(View view, MotionEvent event) {
        // The tip shows only when live, with the widget flag set, and while the current user's
        // seat index is not valid. With a last tip at 8000 ms and a touch at 10000 ms, 2000 <
        // 3000, so no toast is shown.
        if (System.currentTimeMillis() - lastTipTime > 3 * 1000l && RoomUIManager.isLiveFlag()&&
                !ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId()) &&
                RoomUIManager.isWidgetFlag()) {
            AppUtils.showToastInCenter(getContext().getString(R.string.chat_room_no_speaker_start_scrawl_tips));
            lastTipTime = System.currentTimeMillis();
        }
        // The event reaches the canvas whether or not a toast was shown, and its result decides if
        // the touch is consumed.
        return scrawlView.onTouch(view, event);
    }

    public void setOnVideoFullListener(OnClickListener listener) {
        // A null listener is ignored, so any listener set before stays in place.
        if (goneView != null && listener != null) {
            goneView.setOnClickListener(listener);
        }
    }

    public void setOnScrawlFunctionListener(ClickListener listener) {
        if (functionBar != null && listener != null) {
            functionBar.setOnScrawlFunctionListener(listener);
        }
    }

    public void refreshFunctionBar() {
        if (functionBar != null) {
            functionBar.refreshVisibility();
        }
    }

    public void setScrawlVisible(boolean scrawlVisible) {
        // Visible mode hides the overlay, makes the background opaque, places the canvas on top
        // and clears the canvas background.
        if (scrawlVisible) {
            goneView.setVisibility(GONE);
            background.setAlpha(1);
            refreshFunctionBar();
            scrawlView.setZOrderOnTop(true);
            scrawlView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Hidden mode shows the overlay, hides the background with alpha 0, moves the canvas
            // back in z-order and tints it with white at about half alpha (0x80).
            goneView.setVisibility(VISIBLE);
            background.setAlpha(0);
            refreshFunctionBar();
            scrawlView.setZOrderOnTop(false);
            scrawlView.setBackgroundColor(0x80ffffff);
        }
        setVisibility(VISIBLE);
    }

    public void applyScrawlVisibility() {
        // The function bar stays visible either way; only the canvas and background follow the
        // live flag, and INVISIBLE keeps their layout space.
        if (RoomUIManager.isLiveFlag()) {
            scrawlView.setVisibility(VISIBLE);
            background.setVisibility(VISIBLE);
            functionBar.setVisibility(VISIBLE);
            refreshFunctionBar();
        } else {
            scrawlView.setVisibility(INVISIBLE);
            background.setVisibility(INVISIBLE);
            functionBar.setVisibility(VISIBLE);
            refreshFunctionBar();
        }
    }

    /**
     * Unlike the other visibility methods, this one removes the function bar and connecting label
     * from layout with GONE.
     */
    public void hideAll() {
        scrawlView.setVisibility(INVISIBLE);
        background.setVisibility(INVISIBLE);
        functionBar.setVisibility(View.GONE);
        connectingText.setVisibility(GONE);
        refreshFunctionBar();
    }

    public void setContentVisible(boolean visible) {
        // The layout itself is always made visible first, so visible=false hides only the canvas
        // and background, not the whole view.
        setVisibility(VISIBLE);
        if (visible) {
            scrawlView.setVisibility(VISIBLE);
            background.setVisibility(VISIBLE);
            functionBar.setVisibility(VISIBLE);
            refreshFunctionBar();
        } else {
            scrawlView.setVisibility(INVISIBLE);
            background.setVisibility(INVISIBLE);
            functionBar.setVisibility(VISIBLE);
            refreshFunctionBar();
        }
    }

    public void setConnectingVisible(boolean visible) {
        if (connectingText != null) {
            connectingText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public YWCanvasView getScrawlView() {
        return scrawlView;
    }

    public ChatRoomScrawlFunctionBar getChatRoomScrawlFunctionBar() {
        return functionBar;
    }

    public void updateFunctionBarVisibility() {
        if (functionBar != null) {
            // Follows only the widget flag, independent of the live flag used in
            // applyScrawlVisibility.
            functionBar.setVisibility(RoomUIManager.isWidgetFlag() ? View.VISIBLE : View.GONE);
        }
    }

    public void setCanvasVisible(boolean visible) {
        if (scrawlView != null) {
            scrawlView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
