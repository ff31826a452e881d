/*
 * Receives one outcome per permission from PermissionHelper's request methods.
 */
package common.permission;

/**
 * 权限申请结果监听器
 */
public interface PermissionResultListener {

    void onGranted(String permission);

    void onDenied(String permission);

    void onRationaleNeeded(String permission);
}
