/*
 * Wraps RxPermissions behind one eagerly created instance. Each request method first checks that
 * the activity is non-null, has an application context and is not finishing. It then builds a new
 * RxPermissions for that activity and routes every emitted result to exactly one callback of the
 * given listener. hasPermission returns false without asking when that check fails.
 */
package common.permission;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionHelper {

    private static final PermissionHelper INSTANCE = new PermissionHelper();

    private PermissionHelper() {

    }

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 权限申请
     * @param activity
     * @param permissions
     * @param listener 权限回调监听
     */
    @SuppressLint("CheckResult")
    public void requestPermissions(FragmentActivity activity, String[] permissions, PermissionResultListener listener) {
        // For an activity that is not alive, the request does nothing and the listener is never
        // called.
        if (!isActivityAlive(activity)) {
            return;
        }
        final RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .c(permissions)
                .a(result -> {
                    // Checked in this order: onGranted when result.b_4 is true, else
                    // onRationaleNeeded when result.c is true, else onDenied. The listener must be
                    // non-null because it is called for every result.
                    if (result.b_4) {
                        listener.onGranted(result.name);
                    } else if (result.c) {
                        listener.onRationaleNeeded(result.name);
                    } else {
                        listener.onDenied(result.name);
                    }
                });
    }

    private boolean isActivityAlive(FragmentActivity activity) {
        if (activity == null || activity.getApplicationContext() == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * 权限申请
     * @param activity
     * @param permissions
     * @param listener 权限回调监听
     */
    @SuppressLint("CheckResult")
    public void requestEachPermissions(FragmentActivity activity, String[] permissions, PermissionResultListener listener) {
        if (!isActivityAlive(activity)) {
            return;
        }
        final RxPermissions rxPermissions = new RxPermissions(activity);
        // Routes results the same way as requestPermissions, but the chain begins with d instead
        // of c.
        rxPermissions
                .d(permissions)
                .a(result -> {
                    if (result.b_4) {
                        listener.onGranted(result.name);
                    } else if (result.c) {
                        listener.onRationaleNeeded(result.name);
                    } else {
                        listener.onDenied(result.name);
                    }
                });
    }

    /**
     * 通过Fragment所在的Activity发起权限申请
     * @param fragment
     * @param permissions
     * @param listener 权限回调监听
     */
    @SuppressLint("CheckResult")
    public void requestPermissionsForFragment(Fragment fragment, String[] permissions, PermissionResultListener listener) {
        // The fragment itself must be non-null because getActivity is called on it. Its activity
        // is both checked and used to build RxPermissions, with the same chain as
        // requestEachPermissions.
        if (!isActivityAlive(fragment.getActivity())) {
            return;
        }
        final RxPermissions rxPermissions = new RxPermissions(fragment.getActivity());
        rxPermissions
                .d(permissions)
                .a(result -> {
                    if (result.b_4) {
                        listener.onGranted(result.name);
                    } else if (result.c) {
                        listener.onRationaleNeeded(result.name);
                    } else {
                        listener.onDenied(result.name);
                    }
                });
    }

    /**
     * 检测权限
     * @param activity
     * @param permission 权限
     * @return 是否已获取授权
     */
    public boolean hasPermission(FragmentActivity activity,String permission) {
        if (!isActivityAlive(activity)) {
            return false;
        }
        // A false result can mean either that the permission is not granted or that the activity
        // is not alive.
        return new RxPermissions(activity).a(permission);
    }
}
