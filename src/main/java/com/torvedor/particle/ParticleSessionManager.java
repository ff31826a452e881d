/*
 * Singleton that links touch input on a YWParticleView to particle effects on screen and to a
 * remote channel through the Mfcp client. Each touch point goes two ways: in pixels into a
 * per-type local queue, and scaled to a 0–4096 grid into pendingPoints for sending. Points
 * received from the channel are scaled back to pixels into the same local queues. A 100 ms timer
 * turns up to 25 queued points per type into effect bursts posted to the bound ViewGroup, then
 * sends pending points. Callers bind views before joinChannel and choose type and user id with
 * enableTouch.
 */
package com.torvedor.particle;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;

import com.mfcp.manager.MfcpCallbackInterface;
import com.mfcp.manager.MfcpInterface;
import com.mfcp.manager.MfcpListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ParticleSessionManager implements MfcpListener, TouchPointListener {

    private MfcpInterface mfcpInterface;
    private MfcpCallbackInterface callbackInterface;
    /**
     * Set by connect and cleared by onServerDisconnected and disconnect; the network calls here
     * are skipped while it is false.
     */
    private boolean connected = false;

    private Timer timer = null;

    /**
     * Held weakly, so these objects can be collected while the singleton lives on.
     */
    private WeakReference<ChannelListener> listener;
    private WeakReference<ViewGroup> group;
    private WeakReference<YWParticleView> view;

    // 粒子类型: 1 normal, 2 fountain, 3 funnel, 4 pot, 5 vortex
    private int pointType = 0;
    private int userId = 0;
    /**
     * Pixel size of the view, read from the view only while either value is still 0 and kept once
     * both are known; used to convert between pixels and the 0–4096 grid.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    /**
     * Drawables per effect type, filled by setDrawables and used when bursts are emitted.
     */
    private ArrayList<Drawable> normal = new ArrayList<Drawable>();
    private ArrayList<Drawable> fountain = new ArrayList<Drawable>();
    private ArrayList<Drawable> funnel = new ArrayList<Drawable>();
    private ArrayList<Drawable> pot = new ArrayList<Drawable>();
    private ArrayList<Drawable> vortex = new ArrayList<Drawable>();

    /**
     * Pixel points waiting to be drawn, one queue per type, shared between the touch callback, the
     * network callback and the timer thread under lock.
     */
    private ArrayList<PointF> normalPoints = new ArrayList<PointF>();
    private ArrayList<PointF> fountainPoints = new ArrayList<PointF>();
    private ArrayList<PointF> funnelPoints = new ArrayList<PointF>();
    private ArrayList<PointF> potPoints = new ArrayList<PointF>();
    private ArrayList<PointF> vortexPoints = new ArrayList<PointF>();

    private static final ParticleSessionManager instance = new ParticleSessionManager();
    private static final Object lock = new Object();

    /**
     * Timer task that holds the manager weakly; each tick first draws queued points, then sends
     * pending ones.
     */
    private static class PointFlushTask extends TimerTask {

        private final WeakReference<ParticleSessionManager> manager;
        public PointFlushTask( ParticleSessionManager sessionManager ) {
            manager = new WeakReference<ParticleSessionManager>(sessionManager);
        }

        @Override
        public void run() {
            if ( manager.get() != null ) {
                ParticleSessionManager sessionManager = manager.get();
                sessionManager.drainPoints();
                sessionManager.sendPending();
            }
        }
    }

    private PointFlushTask pointFlushTask;
    public ParticleSessionManager() {
        mfcpInterface = new MfcpInterface();
        callbackInterface = new MfcpCallbackInterface();
    }

    public static ParticleSessionManager getInstance() {
        return instance;
    }

    private void startTimer() {
        // Only one timer exists at a time, so repeated joinChannel calls don't stack tasks; it
        // first runs after 100 ms, then every 100 ms.
        if ( null == timer ) {
            timer = new Timer();
            pointFlushTask = new PointFlushTask( this );
            timer.schedule( pointFlushTask, 100, 100 );
        }
    }

    private void stopTimer() {
        if ( null != timer ) {
            // cancel stops the timer thread and purge drops cancelled tasks; nulling the fields
            // lets startTimer build new ones.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if ( null != pointFlushTask ) {
            pointFlushTask.cancel();
            pointFlushTask = null;
        }
    }

    public void connect(String tlAddress, int port, String token) {
        // A second call while connected does nothing; the manager registers itself to receive join
        // results, points and disconnects.
        if ( connected ) return;
        callbackInterface.setCallBackListener(this);
        mfcpInterface.openClient(callbackInterface, tlAddress, port, null, token);
        connected = true;
    }

    public void bindViews( ViewGroup group, YWParticleView view ) {
        this.group = new WeakReference<ViewGroup>(group);
        this.view = new WeakReference<YWParticleView>(view);
    }

    public void setDrawables( int type, ArrayList<Drawable> drawables ) {
        switch ( type ) {
            case 1:
                normal.clear();
                normal.addAll(drawables);
                break;
            case 2:
                fountain.clear();
                fountain.addAll(drawables);
                break;
            case 3:
                funnel.clear();
                funnel.addAll(drawables);
                break;
            case 4:
                pot.clear();
                pot.addAll(drawables);
                break;
            case 5:
                vortex.clear();
                vortex.addAll(drawables);
                break;
            default:
                break;
        }
    }

    public void joinChannel(int appid, String auth, String channel, int uid) {
        // Without a bound view nothing happens, not even the timer. The timer and touch callback
        // start even when not connected, so local points are still drawn. The join request goes
        // out only when connected.
        if ( view == null || view.get() == null ) return;
        startTimer();
        view.get().setCallBack(this);
        if ( !connected ) return;
        mfcpInterface.JoinChannel(appid, channel, uid, auth);
    }

    public void leaveChannel() {
        stopTimer();
        if ( view != null && view.get() != null ) {
            view.get().setCallBack(null);
            // Dropping the view reference means bindViews must be called again before the next
            // joinChannel.
            view = null;
        }
        if ( !connected ) return;
        mfcpInterface.ExitChannel();
    }

    public void enableTouch( int type, int uid ) {
        // Type and id apply to later touches and sends; the view becomes its own touch listener,
        // so its events reach onTouchPoint once joinChannel has set the callback.
        pointType = type;
        userId = uid;
        if ( view == null || view.get() == null ) return;
        view.get().setOnTouchListener(view.get());
    }

    public void disableTouch() {
        pointType = 0;
        userId = 0;
        if ( view == null || view.get() == null ) return;
        view.get().setOnTouchListener(null);
    }

    /**
     * Maps types 1 to 5 to their local queues; any other type, including 0, gives null.
     */
    private ArrayList<PointF> pointsForType( int type ) {
        switch ( type ) {
            case 1:
                return normalPoints;
            case 2:
                return fountainPoints;
            case 3:
                return funnelPoints;
            case 4:
                return potPoints;
            case 5:
                return vortexPoints;
            default:
                break;
        }
        return null;
    }
    private ArrayList<PointF> pendingPoints = new ArrayList<PointF>();
    private void sendPending () {
        // Pending points are copied and cleared under their own lock, then sent outside it; when
        // not connected, they are dropped.
        ArrayList<PointF> points = new ArrayList<PointF>();
        synchronized(pendingPoints) {
            points.addAll(pendingPoints);
            pendingPoints.clear();
        }

        if ( !connected ) return;
        mfcpInterface.SendPoints( userId, pointType, points );
    }

    private void drainPoints() {
        ArrayList<PointF> normal = new ArrayList<PointF>();
        ArrayList<PointF> fountain = new ArrayList<PointF>();
        ArrayList<PointF> funnel = new ArrayList<PointF>();
        ArrayList<PointF> pot = new ArrayList<PointF>();
        ArrayList<PointF> vortex = new ArrayList<PointF>();

        synchronized ( lock ) {
            // At most 25 points per type leave each queue per tick, oldest first. At 100 ms per
            // tick that is 250 points per second per type, and the rest wait for later ticks.
            for (int i = 0; i < 25; i++) {
                if (normalPoints.size() > 0) normal.add(normalPoints.remove(0));
                if (fountainPoints.size() > 0) fountain.add(fountainPoints.remove(0));
                if (funnelPoints.size() > 0) funnel.add(funnelPoints.remove(0));
                if (potPoints.size() > 0) pot.add(potPoints.remove(0));
                if (vortexPoints.size() > 0) vortex.add(vortexPoints.remove(0));
            }
        }
        // With nothing queued, no runnable is posted.
        if ( normal.size() == 0
                && fountain.size() == 0
                && funnel.size() == 0
                && pot.size() == 0
                && vortex.size() == 0 ) return;
        dispatchToView(normal, fountain, funnel, pot, vortex);
    }

    private void dispatchToView( final ArrayList<PointF> normal,
                                 final ArrayList<PointF> fountain,
                                 final ArrayList<PointF> funnel,
                                 final ArrayList<PointF> pot,
                                 final ArrayList<PointF> vortex ) {
        if ( group == null || group.get() == null ) return;
        // The bursts are started inside a Runnable posted to the group view. The drawable lists
        // used are this object's fields, reached through ParticleSessionManager.this because the
        // parameters shadow them.
        group.get().post(new Runnable() {
            @Override
            public void run() {
                if ( normal.size() != 0 ) BurstParticleEffect.emit(group.get(), ParticleSessionManager.this.normal, normal);
                if ( fountain.size() != 0 ) FountainParticleEffect.emit(group.get(), ParticleSessionManager.this.fountain, fountain);
                if ( funnel.size() != 0 ) ScaleParticleEffect.emit(group.get(), ParticleSessionManager.this.funnel, funnel);
                if ( pot.size() != 0 ) AlphaParticleEffect.emit(group.get(), ParticleSessionManager.this.pot, pot);
                if ( vortex.size() != 0 ) RotateParticleEffect.emit(group.get(), ParticleSessionManager.this.vortex, vortex);
            }
        });
    }

    /**
     * 归一化
     */
    public void onTouchPoint(PointF point, int type) {
        // For type 5, only the touch end counts, and start and move points are ignored.
        if ( pointType == 5 && type != 1 ) return;

        ArrayList<PointF> targets = pointsForType( pointType );
        if ( targets != null ) {
            synchronized ( lock ) {
                // The raw pixel point joins the local queue so the user's own touch is drawn.
                targets.add(point);
            }
        }
        // While the size is unknown it is read from the view; if it is still zero, the point is
        // drawn locally but not sent.
        if ( cachedWidth == 0 || cachedHeight == 0 ) {
            cachedWidth = view.get().getViewWidth();
            cachedHeight = view.get().getViewHeight();

            if ( cachedWidth == 0 || cachedHeight == 0 ) return;
        }

        // Scales pixels to a 0–4096 grid so screens of different sizes agree; for example, x 540
        // on a 1080-wide view becomes 2048.
        PointF p = new PointF( (point.x / cachedWidth) * 4096, (point.y / cachedHeight) * 4096);
        synchronized ( pendingPoints ) {
            pendingPoints.add( p );
        }
        // A touch end is sent at once instead of waiting for the next tick.
        if ( type == 1 ) sendPending();
    }

    public void onJoinChannel(int i, String s) {
        Log.d("Phone+", "join channel " + s + " result is " + i);
        if ( listener != null && listener.get() != null ) listener.get().onJoinResult(i, s);
    }

    public void onRecvPoints(int type, ArrayList<PointF> points) {
        // Received points are dropped until the view size is known, since they can't be scaled.
        if ( cachedWidth == 0 || cachedHeight == 0 ) {
            if ( view != null && view.get() != null ) {
                cachedWidth = view.get().getViewWidth();
                cachedHeight = view.get().getViewHeight();
            }
            if ( cachedWidth == 0 || cachedHeight == 0 ) return;
        }

        ArrayList<PointF> targets = pointsForType( type );
        synchronized ( lock ) {
            if ( targets != null ) {
                for (int i = 0; i < points.size(); i++) {
                    PointF p = points.get(i);
                    // Converts back to pixels; for example, 2048 on a 720-wide view gives x 360.
                    // Points of an unknown type are not queued.
                    targets.add(new PointF((p.x / 4096) * cachedWidth, (p.y / 4096) * cachedHeight));
                }
            }
        }
    }

    public void onServerDisconnected() {
        connected = false;
        if ( listener != null && listener.get() != null ) listener.get().onDisconnected();
    }

    public void disconnect() {
        mfcpInterface.DisconnectGds();
        connected = false;
    }
}
