/*
 * Singleton that keeps a shared whiteboard in sync between local and remote users. Local strokes
 * arrive from the view through OnDrawLine and are sent out through GcpInterface. Remote strokes,
 * undos and clears arrive as GcpListener callbacks and are applied to per-user YWUserGraph caches.
 * Every line from any user is also indexed by id in mLines, with mOrderedIDList holding draw
 * order, and updateCanvasView redraws the view from that order. mLineLock guards the index and the
 * order list, mCanvasViewLock guards the weakly held view, and startGraffiti and stopGraffiti both
 * reset all of this state.
 */
package com.yw.canvas;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.prilerex.manager.GcpCallbackInterface;
import com.prilerex.manager.GcpInterface;
import com.prilerex.manager.GcpListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class YWCanvasManager implements GcpListener, YWCanvasViewCallback {
    private static final String TAG = "YWCanvas";

    /**
     * 线条粗细类型
     *
     * 此线条粗细类型值只用于同步画线数据的类型识别，实际线条粗细以实际所设置的值为准
     * @see YWLineEx 中lineWidth所设置的值
     */
    public static final int YWLineWidthType_Thin = 1;
    public static final int YWLineWidthType_Common = 2;
    public static final int YWLineWidthType_Wide = 3;
    public static final int YWLineWidthType_VeryWide = 4;
    /**
     * None makes getLineWidth fall back to 12, and it is the type packed into outgoing colors
     * until setLineWidth is called.
     */
    public static final int YWLineWidthType_None = 0;

    /**
     * Outgoing side: every draw, undo and clear request to the server goes through this object.
     */
    private GcpInterface sGcpInterface;
    /**
     * Delivers server events to this manager once initManager registers it as the listener.
     */
    private GcpCallbackInterface sCallbackInterface;


    /**
     * Set by the first initManager call; later calls return at once, so the client is opened only
     * one time.
     */
    private boolean mInited = false;
    /**
     * Owner id of local strokes, used to find the own graph and as the target of self clear and
     * undo requests.
     */
    private int mUserID;

    private static final YWCanvasManager instance = new YWCanvasManager();

    // 本地画线同步锁
    private Object mLineLock = new Object();
    // 画线视图更新锁
    private Object mCanvasViewLock = new Object();

    // 线条粗细类型
    private int mCurrentLineWidthType = YWLineWidthType_None;

    private YWCanvasManager() {
        sGcpInterface = new GcpInterface();
        sCallbackInterface = new GcpCallbackInterface();

    }
    public static YWCanvasManager getInstance() {
        return instance;
    }

    public void initManager(String appKey, int appID, String userName) {
        if (mInited) {
            return;
        }

        sCallbackInterface.setCallBackListener(this);
        sGcpInterface.openClient(sCallbackInterface, appKey, appID, null, userName);

        mInited = true;

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// YWCanvasViewCallback /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // 自己画线回调
    @Override
    public void OnDrawLine(long lineID, int ordinal, int color, float lineWidth, ArrayList<PointF> pointFVector) {
        // Example: width type Wide (3) with color 0xFF336699 packs to 0x03336699; the local alpha
        // byte is dropped so that the top byte carries only the width type.
        int tmpColor;
        // 高8位为线条粗细类型，低24位为颜色
        tmpColor = (mCurrentLineWidthType << 24) + (0xffffff & color);
        // 发送画线后台同步信息
        sGcpInterface.DrawLine(lineID, ordinal, tmpColor, pointFVector);

        // 添加自己的画线信息
        YWUserGraph selfGraph = sUserGraphList.get(mUserID);
        // The own graph is created lazily on the first local stroke, keyed by mUserID.
        if (selfGraph == null) {
            selfGraph = new YWUserGraph(mUserID);
            sUserGraphList.put(mUserID, selfGraph);
        }

        // 保存画线信息到本地
        selfGraph.addLine(lineID, ordinal, color, lineWidth, pointFVector);

        // 更新本地画线有序信息
        synchronized (mLineLock) {
            YWLineEx line = selfGraph.getLine(lineID);
            // A line id that is already indexed keeps its first position in mOrderedIDList,
            // however many more calls arrive for it.
            if (mLines.get(lineID) == null && line != null) {
                // 画线缓存占用全局唯一索引
                mLines.put(lineID, line);
                mOrderedIDList.add(lineID);
            }
        }
    }

    @Override
    public void OnGetDrawData() {
        // Rebuilds the view from the ordered index, so it shows every user's lines in draw order.
        updateCanvasView();

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// GcpListener ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    private WeakReference<YWCanvasManagerListener> cbListener = null;

    /**
     * Held weakly; once the listener is collected, every notification is skipped.
     */
    public void setListener(YWCanvasManagerListener listener){
        cbListener = new WeakReference<>(listener);
    }

    // 加入频道结果回调
    @Override
    public void onStartGraffiti(int result, String str) {
        // Every cached line is flagged for deletion when a join result arrives; onCacheRecvFinish
        // later removes whatever each graph still reports as pending.
        for (int i = 0; i < sUserGraphList.size(); ++i) {
            sUserGraphList.valueAt(i).prepareDeleteAllLines();
        }

        Log.d(TAG, "Join channel " + str + " result is " + result);

        // notify..
        if (cbListener != null && cbListener.get() != null){
            cbListener.get().onStartGraffiti(result, str);
        }
    }

    //同步画线数据
    @Override
    public void onMemberDrawLine(int uin, long lineID, int ordinal, int color, ArrayList<PointF> pointFVector) {
        // An empty point list is ignored, so it never creates a graph for the user.
        if (pointFVector.size() == 0) {
            return;
        }

        // Copied so that later changes to the incoming list do not alter the stored line.
        ArrayList<PointF> newPointF = new ArrayList<>(pointFVector);
        // 添加成员绘线信息到本地
        YWUserGraph newCachGraph = sUserGraphList.get(uin);
        if (newCachGraph == null) {
            newCachGraph = new YWUserGraph(uin);
            sUserGraphList.put(uin, newCachGraph);
        }

        // 画线数据保存到本地
        int red = (0xff0000 & color) >> 16;
        int green = (0xff00 & color) >> 8;
        int blue = (0xff & color);

        int realColor = Color.rgb(red, green, blue);
        int lineWidthType = (color & 0xff000000) >> 24;
        float lineWidth = getLineWidth(lineWidthType);

        // 绘制同步数据的线
        synchronized (mCanvasViewLock) {
            // The line is stored in the member's graph only while a view is attached. If addLine
            // returns true the line is new and is drawn on its own, without a full redraw.
            if (mCanvasView != null && mCanvasView.get() != null ) {
                boolean isAddSucc = newCachGraph.addLine(lineID, ordinal, realColor, lineWidth, newPointF);
                // 该条线在缓存中不存在，才执行绘制操作
                if (isAddSucc) {
                    mCanvasView.get().drawLine(lineID, realColor, lineWidth, newPointF);
                }
            }
        }

        // 更新本地画线有序列表
        synchronized (mLineLock) {
            YWLineEx line = newCachGraph.getLine(lineID);
            // Indexed after drawing and under the separate line lock, so this method never holds
            // both locks at once.
            if (mLines.get(lineID) == null && line != null) {
                mLines.put(lineID, line);
                mOrderedIDList.add(lineID);
            }
        }
    }

    // 他人的撤销同步
    @Override
    public void onMemberUndo(int uin, long lineID) {

        YWUserGraph cachGraph = sUserGraphList.get(uin);
        if (cachGraph == null) {
            return;
        }

        // 更新本地有序列表
        synchronized (mLineLock) {
            // Only mLines changes here; the stale id left in mOrderedIDList is dropped by the next
            // updateCanvasView.
            mLines.remove(lineID);
        }
        // Redraws only if the graph actually removed the line.
        if (cachGraph.undoLine(lineID) == true) {
            updateCanvasView();
        }
    }

    // 他人的清屏同步  uin: 0 清除全部， 其他 清除某人的
    @Override
    public void onMemberClearCanvas(int uin) {
        Log.d(TAG, "member clear canvas");

        // A uin of 0 wipes every user's cache, the index and the view, and tells the listener. Any
        // other value touches only that user's lines and does not notify the listener.
        if (uin == 0) {
            sUserGraphList.clear();
            synchronized (mLineLock) {
                mLines.clear();
                mOrderedIDList.clear();
            }

            synchronized (mCanvasViewLock) {
                if (mCanvasView != null && mCanvasView.get() != null) {
                    mCanvasView.get().clear();
                }
            }

            if (cbListener != null && cbListener.get() != null){
                cbListener.get().onMemberClearCanvas();
            }
            return;
        }

        // 更新某人的数据
        YWUserGraph cachGraph = sUserGraphList.get(uin);
        if (cachGraph == null) {
            return;
        }

        // The user's line ids are read before clearAllLine, so they can be removed from both the
        // order list and the index.
        ArrayList<Long> lineIDArray = cachGraph.getLineIDs();
        synchronized (mLineLock) {
            // 删除mOrderedIDList该用户对应的lineID
            mOrderedIDList.removeAll(lineIDArray);

            // 删除mLines中该用户对应的line
            for (int i = 0; i < lineIDArray.size(); ++i) {
                mLines.remove(lineIDArray.get(i));
            }
        }

        if (cachGraph.clearAllLine() == true) {
            updateCanvasView();
        }
    }

    // 缓存数据接收完成
    @Override
    public void onCacheRecvFinish(long cacheID) {
        // 处理删除数据
        boolean isChanged = false;

        // The whole scan runs under mLineLock because it removes from mLines. However many lines
        // are removed, only one redraw follows.
        synchronized (mLineLock) {
            for (int i = 0; i < sUserGraphList.size(); ++i) {
                YWUserGraph graph = sUserGraphList.valueAt(i);

                ArrayList<Long> lineIDs = graph.getPrepareDeleteLines();
                for (int j = 0; j < lineIDs.size(); ++j) {
                    Long lineID = lineIDs.get(j);

                    // 在缓存数据中删除
                    mLines.remove(lineID);

                    graph.undoLine(lineID);
                    isChanged = true;
                }
            }
        }

        if (isChanged) {
            updateCanvasView();
        }
    }

    // TDS连接断开回调
    @Override
    public void onServerDisconnected(){
        Log.d(TAG, "TDS disconnected");
        if(cbListener != null && cbListener.get() != null){
            cbListener.get().onServerDisconnected();
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// YWCanvas //////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    // 设置线条颜色
    public void setLineColor(int lineColor) {
        // Calls like this do nothing until startGraffiti attaches a view, and again after
        // stopGraffiti drops it.
        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                mCanvasView.get().setLineColor(lineColor);
            }
        }
    }

    public void enableDraw(boolean enable) {
        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                mCanvasView.get().setEnableDraw(enable);
            }
        }
    }

    // 设置线条粗细
    public void setLineWidth(int nLineWidthType) {
        // Stored even when no view is attached, since OnDrawLine packs this type into every
        // outgoing color.
        mCurrentLineWidthType = nLineWidthType;

        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                // 此处只用于本地画线的粗细
                float lineWidth = getLineWidth(nLineWidthType);

                // 设置画板当前线宽
                mCanvasView.get().setLineWidth(lineWidth);
            }
        }
    }

    // 画板视图弱引用，防止内存泄漏
    private WeakReference<YWCanvasView> mCanvasView = null;
    // 用户画线信息
    private SparseArray<YWUserGraph> sUserGraphList = new SparseArray<>(0);

    // 全局画线唯一索引(含自己的画线和其他人的画线)
    private ArrayList<Long> mOrderedIDList = new ArrayList<>();
    /**
     * Maps a line id to the line object taken from its graph; an id missing here is skipped and
     * pruned by updateCanvasView.
     */
    private LongSparseArray<YWLineEx> mLines = new LongSparseArray<>(0);

    @SuppressLint("NewApi")
    public boolean startGraffiti(YWCanvasView yWCanvasView, int userID, String channelID, String gwAddr, int gwPort) {
        // Rejects a null view, an empty gateway address or port 0 before any state is touched.
        if (yWCanvasView == null || gwAddr.isEmpty() || gwPort == 0) {
            Log.d(TAG, "startGraffiti fail, param error");
            return false;
        }

        mUserID = userID;

        synchronized (mCanvasViewLock) {
            // 视图对象建立弱引用
            mCanvasView = new WeakReference<>(yWCanvasView);
            if (mCanvasView != null && mCanvasView.get() != null) {
                // 设置画线回调
                mCanvasView.get().setCallback(this);
                mCanvasView.get().setLineIDBase(userID);
                // 启动画线定时器
                mCanvasView.get().startTimer();
            }
        }

        // 清理数据
        sUserGraphList.clear();
        // Data from any earlier session is dropped before the server call, so lines received after
        // joining start from an empty index.
        synchronized (mLineLock) {
            mLines.clear();
            mOrderedIDList.clear();
        }

        Log.d(TAG, "Start graffiti channelID = " + channelID);

        return sGcpInterface.StartGraffiti(userID, gwAddr, gwPort, channelID);

    }
    public boolean stopGraffiti() {
        Log.d(TAG, "Stop Graffiti");

        // Local data and the view are cleared before StopGraffiti is sent. Nulling the reference
        // makes later remote draws and setters skip the view.
        sUserGraphList.clear();
        synchronized (mLineLock) {
            mLines.clear();
            mOrderedIDList.clear();
        }

        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                mCanvasView.get().stopTimer();
                mCanvasView.get().clear();
                mCanvasView = null;
            }
        }

        return sGcpInterface.StopGraffiti();
    }

    // 清除自己的画线
    public boolean clearSelfGraph() {

        // No local state changes here; cached lines are removed only when onMemberClearCanvas
        // runs.
        return sGcpInterface.ClearCanvas(mUserID);

    }
    // 清除其他人的的画线
    public boolean clearOtherGraph(int userID) {

        return sGcpInterface.ClearCanvas(userID);
    }
    // 全屏清除
    public boolean clearCanvas() {

        // User id 0 requests a full clear, matching the uin 0 branch of onMemberClearCanvas.
        return sGcpInterface.ClearCanvas(0);

    }

    // 撤销自己的最后一笔画线
    public boolean undoSelfLastLine() {
        YWUserGraph cachGraph = sUserGraphList.get(mUserID);
        if (cachGraph == null) {
            return false;
        }

        // A returned id of 0 means nothing was undone. Otherwise the line leaves the index, and
        // its id is dropped from mOrderedIDList during the redraw.
        Long deletedLineID = cachGraph.undoLaseLine();
        if (deletedLineID != 0) {
            mLines.remove(deletedLineID);
            updateCanvasView();
        }

        // 自己的撤销才发送给后台
        return sGcpInterface.UndoLastline(mUserID);

    }

    public boolean undoOtherLastLine(int userID) {

        // Only sends the request; the local copy is removed in onMemberUndo.
        return sGcpInterface.UndoLastline(userID);

    }

    private void updateCanvasView() {
        ArrayList<YWLineEx> yWLines = new ArrayList<>();
        synchronized (mLineLock) {
            // Walks the draw order, collecting lines still in mLines and removing ids that are
            // gone. After a removal i steps back so the shifted next id is not skipped; for
            // example, ids [5,7,9] with 7 missing draw 5 and 9 and leave [5,9].
            for (int i = 0; i < mOrderedIDList.size(); ++i) {
                Long lineID = mOrderedIDList.get(i);
                YWLineEx line = mLines.get(lineID);
                if (line != null) {
                    yWLines.add(line);
                } else {
                    mOrderedIDList.remove(i);
                    --i;
                }

            }
        }

        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                // Full redraw: the view is always cleared, then the remaining lines are drawn if
                // there are any.
                mCanvasView.get().clear();
                if (yWLines.size() != 0) {
                    mCanvasView.get().drawLines(yWLines);
                }
            }
        }
    }

    // 断开与GDS的连接
    public void disconnectGds(){
       sGcpInterface.DisconnectGds();
    }
    public void reconnectGds(){
    }

    private float getLineWidth(int nLineWidthType) {
        // Unknown types and None fall back to 12, the same width as Common.
        float lineWidth = 12f;
        switch (nLineWidthType) {
            case YWLineWidthType_Thin:
                lineWidth = 6f;
                break;
            case YWLineWidthType_Common:
                lineWidth = 12f;
                break;
            case YWLineWidthType_Wide:
                lineWidth = 25f;
                break;
            case YWLineWidthType_VeryWide:
                lineWidth = 50f;
                break;
            default:
                break;
        }
        return lineWidth;
    }

}
