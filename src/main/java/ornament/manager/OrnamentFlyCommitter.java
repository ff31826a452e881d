/*
 * Tracks how many ornaments are still pending and how many drawables are live for one type id, and
 * starts the fly view's particles when neither remains. init sets the counts and resets the guard;
 * the add, remove and done callbacks adjust the counters and ignore other type ids. commit posts
 * startParticles to the UI thread at most once per reset of the guard, and the view is held weakly
 * so a collected view is skipped.
 */
package ornament.manager;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.lang.ref.WeakReference;

import ornament.widget.OrnamentFlyView;

public class OrnamentFlyCommitter {
    private int typeId;
    /**
     * commit and notifyFlyView both check it again, because the view can be collected between
     * scheduling and the UI-thread run.
     */
    private WeakReference<OrnamentFlyView> flyView;
    private int pendingOrnamentNum;
    private int drawableCount;

    /**
     * Set when the effect is scheduled; cleared only by init and just before the done and removed
     * callbacks call commit.
     */
    private boolean committed;

    public void init(int pendingOrnamentNum, int typeId, OrnamentFlyView ornamentFlyView) {
        this.pendingOrnamentNum = pendingOrnamentNum;
        this.typeId = typeId;
        this.flyView = new WeakReference<>(ornamentFlyView);
        drawableCount = 0;
        committed = false;
    }

    public void onOrnamentDone(int typeId) {
        if (typeId == this.typeId) {
            pendingOrnamentNum--;
            // Example: after init(2, ...), two onOrnamentDone calls with no drawables reach 0 and
            // 0 and commit; if a drawable is still counted, the last onDrawableRemoved commits
            // instead.
            if (pendingOrnamentNum <= 0 && drawableCount == 0) {
                committed = false;
                commit();
            }
        }
    }

    public synchronized void onDrawableAdded(int typeId) {
        if (typeId == this.typeId) {
            drawableCount++;
        }
    }

    public void onDrawableRemoved(int typeId) {
        if (typeId == this.typeId) {
            drawableCount--;
            OrnamentLog.log("drawableCount: " + drawableCount);
            if (pendingOrnamentNum <= 0 && drawableCount == 0) {
                committed = false;
                commit();
            }
        }
    }

    public void commit() {
        if (committed) {
            OrnamentLog.log("commit0: " + drawableCount + ", ornamentNum: " + pendingOrnamentNum);
            return;
        }
        OrnamentLog.log("commit1: " + drawableCount + ", ornamentNum: " + pendingOrnamentNum);
        // When called directly, commit fires only if nothing is pending or drawn; otherwise it
        // returns with the guard unset, so a later callback can try again.
        if (this.pendingOrnamentNum <= 0 && drawableCount == 0) {
            committed = true;
            OrnamentLog.log("commit2: " + drawableCount + ", ornamentNum: " + pendingOrnamentNum);
            if (flyView.get() != null) {
                OrnamentLog.log("commit3: " + drawableCount + ", ornamentNum: " + pendingOrnamentNum);
                Dispatcher.runOnUiThread(this::notifyFlyView);
            }
        }
    }

    private void notifyFlyView() {
        if (flyView.get() != null) {
            OrnamentLog.log("commit4: " + drawableCount + ", ornamentNum: " + pendingOrnamentNum);
            flyView.get().startParticles();
        }
    }

    public int getPendingOrnamentNum() {
        return pendingOrnamentNum;
    }
}
