/*
 * Tracks every activity of the app through the lifecycle callbacks, keeping one record per
 * activity in a static deque in creation order, each holding a weak reference and the last state
 * reported. Look-ups walk the deque and prune, as they go, records whose activity is gone,
 * destroyed or finishing; records leave the deque only through this pruning. finishActivitiesAbove
 * walks from both ends to close everything created after a given activity. A started-activity
 * counter detects the app entering and leaving the foreground, and at each change it sends a
 * message and stops or starts the foreground service.
 */
package booter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.util.BadgeManager;

import java.lang.ref.WeakReference;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

import task.manager.TaskPopManager;

public class ActivityBooter implements Application.ActivityLifecycleCallbacks {

    /**
     * Oldest record at the head, since onActivityCreated appends to the tail. The blocking deque's
     * iterators allow removal mid-walk, which every look-up uses to prune dead records.
     */
    private static final Deque<SplashState> activityRecords = new LinkedBlockingDeque<>();
    /**
     * Started minus stopped activities; zero means no activity of the app is started. Only the
     * start and stop callbacks change it.
     */
    private static int startedCount = 0;

    /**
     * Walks from oldest to newest, dropping each record that is no longer alive, and returns the
     * record holding this exact activity, or null. A finishing activity counts as not alive, so
     * its record is dropped at the first look-up after finish, and its later stop and destroy
     * callbacks find nothing and leave the stored state as it was.
     */
    public static SplashState findRecord(Activity activity) {
        Iterator iterator = activityRecords.iterator();
        while (iterator.hasNext()) {
            SplashState activityRecord = (SplashState) iterator.next();
            if (!activityRecord.isAlive()) {
                iterator.remove();
            } else {
                if (activityRecord.isActivity(activity)) {
                    return activityRecord;
                }
            }
        }
        return null;
    }

    /**
     * Returns the oldest live record whose activity is the given class or a subclass, pruning dead
     * records it passes; null if none.
     */
    public static SplashState findRecordOfType(Class<? extends Activity> clazz) {
        Iterator iterator = activityRecords.iterator();

        while (iterator.hasNext()) {
            SplashState activityState = (SplashState) iterator.next();
            if (!activityState.isAlive()) {
                iterator.remove();
            } else if (activityState.isOfType(clazz)) {
                return activityState;
            }
        }

        return null;
    }

    /**
     * Same match as findRecordOfType, but walking from the tail, so the most recently created live
     * activity of that type wins.
     */
    public static SplashState findLastRecordOfType(Class<? extends Activity> clazz) {
        Iterator iterator = activityRecords.descendingIterator();

        while (iterator.hasNext()) {
            SplashState activityState = (SplashState) iterator.next();
            if (!activityState.isAlive()) {
                iterator.remove();
            } else if (activityState.isOfType(clazz)) {
                return activityState;
            }
        }

        return null;
    }

    /* Other names that the callers use for the look-ups above and below. */
    public static SplashState findState(Class<? extends Activity> clazz) { return findRecordOfType(clazz); }
    public static SplashState find(Class<? extends Activity> clazz) { return findRecordOfType(clazz); }
    public static SplashState getSplashState(Class<? extends Activity> clazz) { return findRecordOfType(clazz); }
    public static boolean removeState(Activity activity) { return finishActivitiesAbove(activity); }

    // Finishes every live activity started after the given one, if it is still tracked.
    public static boolean finishActivitiesAbove(Activity activity) {
        if (activity == null) {
            return false;
        }
        Iterator iterator = activityRecords.iterator();

        boolean found = false;
        // The first pass from the head only checks that the activity is tracked and alive; a
        // finishing or destroyed target gives false and nothing is finished.
        while (iterator.hasNext()) {
            SplashState activityState = (SplashState) iterator.next();
            if (!activityState.isAlive()) {
                iterator.remove();
            } else if (activityState.isActivity(activity)) {
                found = true;
                break;
            }
        }

        if (found) {
            // The second pass walks from the tail down to the target, finishing each live record
            // on the way. Example: with records A, B, C, D and target B, D and C are finished, the
            // walk stops at B, and A keeps running. Finished records stay in the deque until a
            // later look-up prunes them.
            iterator = activityRecords.descendingIterator();

            while (iterator.hasNext()) {
                SplashState activityState = (SplashState) iterator.next();
                if (!activityState.isAlive()) {
                    iterator.remove();
                    continue;
                } else if (activityState.isActivity(activity)) {
                    // The target itself is never finished.
                    break;
                }

                activityState.finishActivity();
            }
        }

        return found;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logEvent("onActivityCreated", activity);
        SplashState activityRecord = new SplashState(activity);
        activityRecords.add(activityRecord);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logEvent("onActivityStarted", activity);
        SplashState activityRecord = findRecord(activity);
        if (activityRecord != null) {
            activityRecord.setState(SplashState.ActivityState.STARTED);
        }
        // Post-increment compares the old value, so this branch runs only on the step from 0 to 1,
        // when the app comes to the foreground.
        if (startedCount++ == 0) {
            MessageProxy.sendEmptyMessage(46);
            AppStartupHandler.stopForegroundService();
        }
        AppLogger.i("foreground-test", "onActivityStarted sActivitiesCount = " + startedCount);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logEvent("onActivityResumed", activity);
        SplashState activityRecord = findRecord(activity);
        if (activityRecord != null) {
            activityRecord.setState(SplashState.ActivityState.RESUMED);
        }
        // Each resume refreshes badges for the resumed activity and gives the task pop a chance to
        // show.
        BadgeManager.updateForActivity(activity);
        TaskPopManager.tryShowPop();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logEvent("onActivityPaused", activity);
        SplashState activityRecord = findRecord(activity);
        if (activityRecord != null) {
            activityRecord.setState(SplashState.ActivityState.PAUSED);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logEvent("onActivityStopped", activity);
        SplashState activityRecord = findRecord(activity);
        if (activityRecord != null) {
            activityRecord.setState(SplashState.ActivityState.STOPPED);
        }
        startedCount--;
        AppLogger.i("foreground-test", "onActivityStopped sActivitiesCount = " + startedCount);
        // Reaching zero marks the move to the background, the mirror of the first start above.
        if (startedCount == 0) {
            MessageProxy.sendEmptyMessage(47);
            AppStartupHandler.startForegroundServiceIfNeeded();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logEvent("onActivityDestroyed", activity);
        SplashState activityRecord = findRecord(activity);
        if (activityRecord != null) {
            activityRecord.setState(SplashState.ActivityState.DESTROYED);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logEvent("onActivitySaveInstanceState", activity);
    }

    private void logEvent(String eventName, Activity activity) {
        // Class name plus hash code tells apart two instances of the same activity class in the
        // log.
        AppLogger.d(eventName + ", name:" + activity.getClass().getSimpleName() + "@" + activity.hashCode(), false);
    }

    /**
     * Per-activity record: a weak reference to the activity plus the last lifecycle state the
     * callbacks set.
     */
    public static class SplashState {
        /**
         * Weak, so tracking never keeps an activity in memory; once the reference clears, the
         * record is dead.
         */
        WeakReference<Activity> activityRef;
        SplashState.ActivityState state;

        SplashState(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.state = SplashState.ActivityState.CREATED;
        }

        void setState(SplashState.ActivityState state) {
            this.state = state;
        }

        public boolean isStopped() {
            return this.state == SplashState.ActivityState.STOPPED;
        }

        /**
         * A record is alive when it is not marked destroyed, its activity is still reachable and
         * that activity is not finishing; any record failing this is removed by the next look-up
         * that reaches it.
         */
        public boolean isAlive() {
            return this.state != SplashState.ActivityState.DESTROYED
                    && this.activityRef != null
                    && this.activityRef.get() != null
                    && !this.activityRef.get().isFinishing();
        }

        public Activity getActivity() {
            return this.activityRef != null ? this.activityRef.get() : null;
        }

        /**
         * Returns true only when it actually called finish; a cleared, destroyed or already
         * finishing activity is left alone and gives false.
         */
        public boolean finishActivity() {
            Activity activity = getActivity();
            if (activity != null && this.state != SplashState.ActivityState.DESTROYED && !activity.isFinishing()) {
                activity.finish();
                return true;
            } else {
                return false;
            }
        }

        public boolean isActivity(Activity activity) {
            // A null argument or a cleared reference never matches.
            return activity != null && activity.equals(this.getActivity());
        }

        public boolean isOfType(Class<? extends Activity> activityType) {
            Activity activity = this.activityRef != null ? this.activityRef.get() : null;
            // isAssignableFrom lets a superclass match subclass instances; passing Activity.class
            // matches any record with a reachable activity.
            return activity != null && activityType.isAssignableFrom(activity.getClass());
        }

        enum ActivityState {
            CREATED,
            STARTED,
            RESUMED,
            PAUSED,
            STOPPED,
            DESTROYED
        }

    }
}
