/*
 * Host hook that gates pulls using the frame, content and header views.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import android.view.View;

/**
 * 决定能否下拉, 并在刷新开始时得到通知.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
