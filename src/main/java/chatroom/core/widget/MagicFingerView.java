/*
 * Hosts a particle view and a countdown button for a room effect driven by the shared
 * ParticleSessionManager instance. loadFrameSets builds four drawable frame lists and registers
 * them with the session right after connecting it. startMagic binds this view, joins a channel for
 * the next or current accompany item, and enables touch only in one branch. pauseMagic and
 * releaseParticles both disable touch, and releaseParticles also leaves the channel. The host
 * context is cast to ToggleState, and to FragmentCallback on the touch branch, so it must
 * implement both.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.FragmentCallback;
import chatroom.core.model.ToggleState;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.widget.StateButton;

import com.torvedor.particle.ParticleSessionManager;
import com.torvedor.particle.YWParticleView;

import common.util.StoragePaths;

import java.util.ArrayList;

public class MagicFingerView extends RelativeLayout {

    private YWParticleView particleView;
    private StateButton timerButton;

    /**
     * Frame lists handed to the particle session. They are null until loadFrameSets runs and null
     * again after the view detaches.
     */
    ArrayList<Drawable> heartFrames;
    ArrayList<Drawable> dreamFrames;
    ArrayList<Drawable> snowFrames;
    ArrayList<Drawable> fireFrames;

    public MagicFingerView(Context context) {
        this(context, null);
    }

    public MagicFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_room_magic_finger, this);
        particleView = (YWParticleView) findViewById(R.id.chat_room_magic_figure_view);
        timerButton = (StateButton) findViewById(R.id.room_magic_finger_timer);
    }

    /**
     * The lists are rebuilt on every call, so repeated calls create new drawables and register
     * them again. Each list is registered under its own numeric key after connect.
     */
    public void loadFrameSets() {
        heartFrames = new ArrayList<>();
        dreamFrames = new ArrayList<>();
        snowFrames = new ArrayList<>();
        fireFrames = new ArrayList<>();

        dreamFrames.add(getResources().getDrawable(R.drawable.magic_figure_dreame_a));
        dreamFrames.add(getResources().getDrawable(R.drawable.magic_figure_dreame_b));
        dreamFrames.add(getResources().getDrawable(R.drawable.magic_figure_dreame_c));
        dreamFrames.add(getResources().getDrawable(R.drawable.magic_figure_dreame_d));

        snowFrames.add(getResources().getDrawable(R.drawable.magic_figure_snow_a));
        snowFrames.add(getResources().getDrawable(R.drawable.magic_figure_snow_b));
        snowFrames.add(getResources().getDrawable(R.drawable.magic_figure_snow_c));
        snowFrames.add(getResources().getDrawable(R.drawable.magic_figure_snow_d));
        snowFrames.add(getResources().getDrawable(R.drawable.magic_figure_snow_e));

        heartFrames.add(getResources().getDrawable(R.drawable.magic_figure_heart_a));
        heartFrames.add(getResources().getDrawable(R.drawable.magic_figure_heart_b));

        fireFrames.add(getResources().getDrawable(R.drawable.magic_finger_fire_a));
        fireFrames.add(getResources().getDrawable(R.drawable.magic_finger_fire_b));

        // The native library directory is built from the package name. It is passed to connect
        // together with -1 and a cache subfolder.
        String path = "/data/data/" + getContext().getPackageName() + "/lib/";
        ParticleSessionManager.getInstance().connect(path, -1, StoragePaths.getCacheSubPath("dump"));

        ParticleSessionManager.getInstance().setDrawables(4, dreamFrames);
        ParticleSessionManager.getInstance().setDrawables(2, snowFrames);
        ParticleSessionManager.getInstance().setDrawables(1, heartFrames);
        ParticleSessionManager.getInstance().setDrawables(5, fireFrames);
    }

    /**
     * The next item is preferred and the current item is the fallback. With neither, nothing is
     * bound or joined and the toggle state stays unchanged.
     */
    public void startMagic() {
        AccompanyItemInfo item = RoomUIManager.getAccompanyNext();
        if (item == null) {
            item = RoomUIManager.getAccompanyCurrent();
        }
        if (item != null) {
            ParticleSessionManager.getInstance().bindViews(this, particleView);
            ParticleSessionManager.getInstance().joinChannel(
                    MasterManager.getMasterId(), item.getDescription(), item.getTagText(), item.getIndex());

            // When the item's coin count equals the master id, the host is refreshed, a centered
            // tip is shown, touch is enabled with the item's rank and type, and the toggle goes
            // false. Otherwise only the toggle goes true.
            if (item.getCoinCount() == MasterManager.getMasterId()) {
                ((FragmentCallback) getContext()).onRefresh();
                AppUtils.showToastInCenter(getContext().getString(R.string.magic_finger_user_use_tips));
                ParticleSessionManager.getInstance().enableTouch(item.getRank(), item.getType());
                ((ToggleState) getContext()).setToggled(false);
            } else {
                ((ToggleState) getContext()).setToggled(true);
            }
        }
    }

    /**
     * The toggle goes false only when both the live flag and the widget flag are set. Touch is
     * disabled in either case.
     */
    public void pauseMagic() {
        if (RoomUIManager.isLiveFlag() && RoomUIManager.isWidgetFlag()) {
            ((ToggleState) getContext()).setToggled(false);
        } else {
            ((ToggleState) getContext()).setToggled(true);
        }
        ParticleSessionManager.getInstance().disableTouch();
    }

    /**
     * Touch is disabled before leaving the channel.
     */
    public void releaseParticles() {
        ParticleSessionManager.getInstance().disableTouch();
        ParticleSessionManager.getInstance().leaveChannel();
    }

    /**
     * Zero hides the button but keeps its space. Any other value, negatives included, is shown as
     * its plain number.
     */
    public void setTimerCount(int timerCount) {
        if (timerCount == 0) {
            timerButton.setVisibility(INVISIBLE);
        } else {
            timerButton.setVisibility(VISIBLE);
            timerButton.setText(String.valueOf(timerCount));
        }
    }

    /**
     * Only this view's own list fields are cleared here. A later loadFrameSets call rebuilds them.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        heartFrames = null;
        dreamFrames = null;
        snowFrames = null;
        fireFrames = null;
    }
}
