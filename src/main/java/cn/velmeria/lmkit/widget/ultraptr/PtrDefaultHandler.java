/*
 * Gives PtrHandler a default pull check that allows a refresh only when the content cannot scroll
 * further up; subclasses supply the rest of the handler.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import android.view.View;

/**
 * 默认的下拉判断: 内容已滚到顶部时才能下拉.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean canChildScrollUp(View view) {
        // Direction -1 asks whether the view can still scroll toward its top, which is true until
        // it reaches the top.
        return view.canScrollVertically(-1);
    }

    /**
     * @param target 实际滚动的 View
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View target, View header) {
        // frame and header are not used, and a null target never allows a pull.
        return target != null && !canChildScrollUp(target);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
