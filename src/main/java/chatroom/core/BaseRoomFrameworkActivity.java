/*
 * Base activity for room screens that keeps a gesture flag and leaves paging, toggling and page
 * queries to subclasses. setGestureEnabled stores the flag and forwards it to setScrollEnabled,
 * which does nothing here, so a screen with pages must override it for the flag to take effect.
 * onStop removes message 40120045 through MessageProxy, and both status-bar hooks call
 * initStatusAndNavigationBar(false).
 */
package chatroom.core;

import android.os.Bundle;
import android.view.View;

import chatroom.core.model.FragmentCallback;
import chatroom.core.model.RoomActivityCallback;
import chatroom.core.model.ToggleState;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;

public abstract class BaseRoomFrameworkActivity extends BaseActivity implements ToggleState, FragmentCallback, RoomActivityCallback {
    /**
     * Starts true and is changed only by setGestureEnabled.
     */
    private boolean gestureEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageProxy.removeMessage(40120045);
    }

    @Override
    protected void setStatusBar() {
        initStatusAndNavigationBar(false);
    }

    @Override
    protected void setStatusBarLowVersion() {
        initStatusAndNavigationBar(false);
    }

    /**
     * Lays the content out behind the status and navigation bars.
     */
    public void hideSystemUi() {
        // Layout flags only: the bars stay visible, but the content extends under them, and
        // LAYOUT_STABLE keeps the insets fixed when the bars show or hide.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Toggle state is not kept here: setToggled ignores its argument and isToggled always returns
     * false.
     */
    @Override
    public void setToggled(boolean toggled) {}

    @Override
    public boolean isToggled() {
        return false;
    }

    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    @Override
    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
        setScrollEnabled(enabled);
    }

    /**
     * Lets the room pages scroll or holds them still; screens with pages override it.
     */
    public void setScrollEnabled(boolean enabled) {
    }

    /**
     * Page queries default to false; subclasses with room pages override them.
     */
    public boolean isRoomPage() {
        return false;
    }

    public boolean isRightPage() {
        return false;
    }
}
