/*
 * Two flags decide whether danmaku is shown: enabled, from the game setting, and
 * hiddenTemporarily, from the switch. applyVisibility shows it only when enabled is true and
 * hiddenTemporarily is false. While either flag hides it, incoming danmaku messages are dropped,
 * not queued, and hiding also clears what is on screen. release detaches the director from the
 * view.
 */
package werewolf;

import android.os.Message;
import android.view.View;

import chatroom.core.adapter.RoomDanmakuDirector;
import cn.jiubanapp.android.R;
import common.ui.SubPresenter;
import common.widget.danmaku.DanmakuView;
import message.data.Message2;

/**
 * The danmaku over the werewolf game. The game settings can turn it off; the danmaku switch of
 * the input box hides or shows it until it is switched again.
 */
public class DanmakuSubPresenter extends SubPresenter<WerewolfUI> {
    private final RoomDanmakuDirector danmakuDirector;
    private final DanmakuView danmakuView;
    private boolean enabled = true;
    /**
     * Starts false; each switchTemporarily call flips it.
     */
    private boolean hiddenTemporarily;

    public DanmakuSubPresenter(WerewolfUI container) {
        super(container);
        danmakuDirector = new RoomDanmakuDirector(container);
        danmakuView = findView(R.id.werewolf_danmaku_view);
        danmakuView.setDanmakuDirector(danmakuDirector);
    }

    /** Message 40120233: arg1 1 puts the danmaku in the top queue. */
    public void onDanmakuMessage(Message msg) {
        // Messages that arrive while hidden are discarded, so showing again starts only with new
        // messages. An obj that is not a Message2 is ignored too.
        if (!enabled || hiddenTemporarily || !(msg.obj instanceof Message2)) {
            return;
        }
        if (msg.arg1 == 1) {
            danmakuDirector.enqueueTop((Message2) msg.obj);
        } else {
            danmakuDirector.enqueue((Message2) msg.obj);
        }
    }

    /** Hides the danmaku, or shows it again, until the next switch. */
    public void switchTemporarily() {
        // The flip does not depend on enabled: switching while the setting is off shows nothing
        // until the setting turns on again.
        hiddenTemporarily = !hiddenTemporarily;
        applyVisibility();
    }

    /** The game setting: off clears and hides the danmaku. */
    public void setDanmakuVisible(boolean visible) {
        enabled = visible;
        applyVisibility();
    }

    private void applyVisibility() {
        boolean shown = enabled && !hiddenTemporarily;
        if (shown) {
            danmakuView.setVisibility(View.VISIBLE);
            danmakuView.resumeRendering();
        } else {
            // Clears before pausing, so old danmaku is gone when rendering resumes.
            danmakuView.clearAll();
            danmakuView.pauseRendering();
            danmakuView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void release() {
        // The base release runs before the director is detached.
        super.release();
        danmakuView.detachDirector();
    }
}
