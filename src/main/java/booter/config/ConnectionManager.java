/*
 * Keeps one process-wide connection state in static fields and moves it between ConnectionState
 * values as login results, reachability reports and reconnect attempts arrive. Each change that
 * matters sends the same empty message, 40000026, through MessageProxy, so listeners can re-read
 * getState() and getServerInfo(). updateLoginState and setNetworkError set the state directly.
 * scheduleReconnect runs a delayed autoLogin and, after repeated FAILED runs, raises the state to
 * UNREACHABLE. refreshServerInfo, while UNREACHABLE and once ten minutes have passed since
 * lastFailedTime, fetches server info on an HTTP thread and may switch to SERVER_ERROR.
 */
package booter.config;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

import api.request.CommonWebApi;
import login.flow.LoginManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p/>
 * 连接状态控制
 */
public class ConnectionManager {

    /**
     * Starts as OFFLINE, the same value reset() restores; scheduled reconnect runs do nothing
     * while the state is OFFLINE.
     */
    private static ConnectionState state = ConnectionState.OFFLINE;
    private static ServerInfo serverInfo;
    /**
     * Set only on entering FAILED and zeroed by clearState, so when UNREACHABLE is reached from
     * NORMAL it is 0 and refreshServerInfo's ten-minute wait is already over.
     */
    private static long lastFailedTime;//登录失败的时间
    /**
     * Counts reconnect runs that found the state FAILED; cleared by clearState and on escalation
     * to UNREACHABLE.
     */
    private static int retryCount = 0;

    /**
     * 更新登录状态
     *
     * @param UserOnline 用户是否在线
     */
    public static void updateLoginState(boolean UserOnline) {
        if (UserOnline) {
            //用户在线
            state = ConnectionState.NORMAL;
            clearState();
            MessageProxy.sendEmptyMessage(40000026);
        } else {
            // FAILED is entered only from NORMAL or OFFLINE, so repeated failures keep the first
            // lastFailedTime and retry count, and UNREACHABLE or SERVER_ERROR are not turned back
            // into FAILED.
            if (NetworkHelper.isConnected(AppUtils.getContext())) {
                if (state == ConnectionState.NORMAL || state == ConnectionState.OFFLINE) {
                    //用户登陆失败
                    state = ConnectionState.FAILED;
                    clearState();
                    lastFailedTime = System.currentTimeMillis();
                    MessageProxy.sendEmptyMessage(40000026);
                }
            } else {
                //网络断开
                if (state != ConnectionState.OFFLINE) {
                    // A repeated disconnect while already OFFLINE neither clears state nor
                    // broadcasts.
                    state = ConnectionState.OFFLINE;
                    clearState();
                    MessageProxy.sendEmptyMessage(40000026);
                }
            }
        }
    }

    /**
     * A true argument marks UNREACHABLE only while the device still reports connectivity and
     * leaves lastFailedTime and retryCount as they are; false forces NORMAL and clears them.
     */
    public static void setNetworkError(boolean err) {
        AppLogger.e("setNetworkErr unreachable = " + err);
        if (err) {
            //网络不通
            if (NetworkHelper.isConnected(AppUtils.getContext())) {
                state = ConnectionState.UNREACHABLE;
                MessageProxy.sendEmptyMessage(40000026);
            }
        } else {
            //网络恢复正常
            state = ConnectionState.NORMAL;
            clearState();
            MessageProxy.sendEmptyMessage(40000026);
        }
    }

    public static ConnectionState getState() {
        return state;
    }

    public static ServerInfo getServerInfo() {
        return serverInfo;
    }

    public static void reset() {
        state = ConnectionState.OFFLINE;
        clearState();
    }

    private static void clearState() {
        lastFailedTime = 0;
        retryCount = 0;
        serverInfo = null;
    }

    /**
     * Set before scheduling and cleared when the task starts, so at most one reconnect is pending
     * at a time.
     */
    private static AtomicBoolean refreshing = new AtomicBoolean(false);

    public static void scheduleReconnect() {
        if (MasterManager.isUserOnline() || !NetworkHelper.isConnected(AppUtils.getContext()) || refreshing.get()) {
            return;
        }
        refreshing.set(true);
        Dispatcher.runOnScheduledThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a new reconnect can be scheduled even while this run is still
                // inside autoLogin.
                refreshing.set(false);
                if (!MasterManager.isUserOnline() && state != ConnectionState.OFFLINE) {
                    LoginManager.autoLogin();
                    // Trace over FAILED runs: retryCount goes 0→1, 1→2, 2→3, 3→4; on the fifth run
                    // 4 > 3, so the count resets to 0 and the state becomes UNREACHABLE.
                    if (state == ConnectionState.FAILED) {
                        if (retryCount > 3) {
                            retryCount = 0;
                            //多次重连失败认为是网络不通
                            state = ConnectionState.UNREACHABLE;
                            MessageProxy.sendEmptyMessage(40000026);
                        } else {
                            retryCount++;
                        }
                    }
                }
            }
        }, 10, TimeUnit.SECONDS);
    }

    public static void refreshServerInfo() {
        //超过十分钟连接失败，则尝试重新获取服务器状态
        if (state == ConnectionState.UNREACHABLE) {
            // 10 * 60 * 1000 = 600000 ms; the fetch is skipped until that much time has passed
            // since lastFailedTime.
            if (System.currentTimeMillis() - lastFailedTime < 10 * 60 * 1000) {
                return;
            }
            Dispatcher.runOnHttpThread(new Runnable() {
                @Override
                public void run() {
                    ServerInfo info = CommonWebApi.getServerState();
                    if (info != null) {
                        ConnectionManager.serverInfo = info;
                        // With port 1 the info is stored and broadcast, but the state stays
                        // UNREACHABLE.
                        if (info.getPort() != 1) {
                            state = ConnectionState.SERVER_ERROR;
                        }
                        MessageProxy.sendEmptyMessage(40000026);
                    }
                }
            });
        }
    }
}
