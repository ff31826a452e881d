/*
 * Shows permission explanation dialogs and, when no positive action is supplied, sends the user to
 * a permission settings screen. Every public dialog method ends in showPermissionDialog, which
 * treats -1 as "use the default string" for the title and both buttons. That dialog is set not
 * cancelable, both for outside taps and in general. openAppSettings chooses a settings screen from
 * Build.MANUFACTURER, falls back to the app details screen, and sets the static openedSettings
 * flag once a screen has launched. The instance itself holds no state.
 */
package common.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.widget.dialog.YWAlertDialog;

public class PermissionDialogUtil {
    /**
     * 是否去打开过设置
     */
    public static boolean openedSettings = false;

    private static PermissionDialogUtil instance;

    private PermissionDialogUtil() {

    }

    /**
     * Created lazily on the first call without locking; since the object has no fields, every
     * instance behaves the same.
     */
    public static PermissionDialogUtil getInstance() {
        if (instance == null) {
            instance = new PermissionDialogUtil();
        }
        return instance;
    }

    /**
     * 权限描述说明，无标题
     */
    public void showRationaleDialog(Activity activity, @StringRes int messageRes, YWAlertDialog.OptionClickListener listener) {
        // The activity must be a FragmentActivity because it is cast below. The positive action is
        // left null, so that button opens the settings screen, and the listener is attached to the
        // negative button.
        if (activity == null) return;
        showConfirmDialog((FragmentActivity) activity, messageRes, null, (v, checked) -> {
            if (listener != null) {
                listener.onClick(v, checked);
            }
        });
    }

    /**
     * 权限描述说明，无标题&&包含退出选项
     */
    public void showRationaleWithExit(Activity activity, YWAlertDialog.OptionClickListener allow, YWAlertDialog.OptionClickListener exit) {
        if (activity == null) return;

        // Both listeners are wrapped, so positive is never null here and the settings fallback is
        // not used; a null allow or exit listener is just skipped.
        showPermissionDialog((FragmentActivity) activity,
                R.string.permission_rational_dialog_content,
                -1,
                R.string.permission_rational_dialog_allow,
                R.string.permission_rational_dialog_exit,
                (v, checked) -> {
                    if (allow != null) {
                        allow.onClick(v, checked);
                    }
                },
                (v, checked) -> {
                    if (exit != null) {
                        exit.onClick(v, checked);
                    }
                });
    }

    /**
     * 跳转设置弹窗，仅有内容
     */
    public void showConfirmDialog(FragmentActivity activity, @StringRes int messageRes,
                                  YWAlertDialog.OptionClickListener positive, YWAlertDialog.OptionClickListener negative) {
        if (activity == null) return;
        // Passing -1 for the title and both button texts selects the default prompt title, OK text
        // and Cancel text.
        showPermissionDialog(activity, messageRes, -1, -1, -1, positive, negative);
    }

    /**
     * 显示权限申请弹窗
     *
     * @param activity 上下文
     * @param message  内容
     * @param title    标题
     * @param ok       按钮
     * @param cancel   取消
     */
    public void showPermissionDialog(FragmentActivity activity, @StringRes int message, @StringRes int title, @StringRes int ok, @StringRes int cancel,
                                     YWAlertDialog.OptionClickListener positive, YWAlertDialog.OptionClickListener negative) {
        YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
        // -1 is the sentinel for defaults, e.g. title -1 shows common_prompt and ok -1 shows
        // common_ok; any other value is used as the string resource.
        if (title == -1) {
            builder.setTitle(R.string.common_prompt);
        } else {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        @StringRes int positiveText = ok == -1 ? R.string.common_ok : ok;

        // Without a positive listener, the button opens the permission settings screen through
        // openSettingsOnClick.
        if (positive == null) {
            builder.setPositiveButton(positiveText, (view, which) -> {
                openSettingsOnClick(activity, view, which);
            });
        } else {
            builder.setPositiveButton(positiveText, positive);
        }

        @StringRes int negativeText = cancel == -1 ? R.string.common_cancel : cancel;
        if (negative == null) {
            // A null negative listener is passed on unchanged, so the button has no extra action.
            builder.setNegativeButton(negativeText, null);
        } else {
            builder.setNegativeButton(negativeText, negative);
        }
        // With outside taps and cancel both disabled, only the dialog's buttons are left as a way
        // out.
        builder.setOutsideCancelable(false);
        YWAlertDialog dialog = builder.build(true);
        dialog.setCancelable(false);
        dialog.showSafely(activity, PermissionDialogUtil.class.getSimpleName());
    }


    private void openSettingsOnClick(FragmentActivity activity, View v, boolean checked) {
        // Only ActivityNotFoundException is caught and turned into a toast. It reaches here when a
        // vendor method's app details fallback fails, or when the default path's generic settings
        // screen has no handler.
        try {
            openAppSettings(activity);
        } catch (ActivityNotFoundException ex) {
            AppUtils.showToast(R.string.can_not_open_settings);
        }
    }


    //  国内厂商需要单独判断，获取到相应页面
    public void openAppSettings(Activity context) {
        // The switch matches the exact Build.MANUFACTURER string, case included, so any other
        // spelling takes the default branch.
        switch (Build.MANUFACTURER) {
            case "Huawei":
                openHuaweiSettings(context);
                break;
            case "Meizu":
                openMeizuSettings(context);
                break;
            case "Xiaomi":
                openXiaomiSettings(context);
                break;
            case "Sony":
                openSonySettings(context);
                break;
            case "OPPO":
                openOppoSettings(context);
                break;
            case "LG":
                openLgSettings(context);
                break;
            case "Letv":
                openLetvSettings(context);
                break;
            default:
                //默认跳转到应用详情
                try {
                    openAppDetailsSettings(context);
                } catch (Exception e) {
                    openGenericSettings(context);
                }
                break;
        }
    }

    /**
     * 跳转到华为权限管理
     *
     * @param context
     */
    private void openHuaweiSettings(Activity context) {
        // Some vendor methods launch with startActivityForResult and request code 1100, so the
        // result reaches the activity's onActivityResult; the others use startActivity and return
        // no result. In each of them, openedSettings is set only after the launch call returns
        // without throwing.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.jiubanapp.android");
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            context.startActivityForResult(intent, 1100);
            openedSettings = true;
        } catch (Exception e) {
            //默认跳转到应用详情
            openAppDetailsSettings(context);
        }
    }

    /**
     * 跳转到魅族权限管理
     *
     * @param context
     */
    private void openMeizuSettings(Activity context) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "cn.jiubanapp.android");
            context.startActivity(intent);
            openedSettings = true;
        } catch (Exception e) {
            //默认跳转到应用详情
            openAppDetailsSettings(context);
        }
    }

    /**
     * 跳转到小米权限管理
     *
     * @param context
     */
    private void openXiaomiSettings(Activity context) {
        // Two permission editor activity classes are tried in turn before the fallback to app
        // details.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivityForResult(intent, 1100);
            openedSettings = true;
        } catch (Exception e) {
            //尝试另一个权限编辑页面
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivityForResult(intent, 1100);
                openedSettings = true;
            } catch (Exception ex) {
                //默认跳转到应用详情
                openAppDetailsSettings(context);
            }
        }
    }

    /**
     * 跳转到索尼权限管理
     *
     * @param context
     */
    private void openSonySettings(Activity context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.jiubanapp.android");
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
            openedSettings = true;
        } catch (Exception e) {
            //默认跳转到应用详情
            openAppDetailsSettings(context);
        }
    }

    /**
     * 跳转到欧珀权限管理
     *
     * @param context
     */
    private void openOppoSettings(Activity context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.jiubanapp.android");
            ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
            openedSettings = true;
        } catch (Exception e) {
            //默认跳转到应用详情
            openAppDetailsSettings(context);
        }
    }

    /**
     * 跳转到LG权限管理
     *
     * @param context
     */
    private void openLgSettings(Activity context) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.jiubanapp.android");
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
            openedSettings = true;
        } catch (Exception e) {
            //默认跳转到应用详情
            openAppDetailsSettings(context);
        }
    }

    /**
     * 跳转到乐视权限管理
     *
     * @param context
     */
    private void openLetvSettings(Activity context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "cn.jiubanapp.android");
            ComponentName comp = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
            intent.setComponent(comp);
            context.startActivity(intent);
            openedSettings = true;
        } catch (Exception e) {
            //默认跳转到应用详情
            openAppDetailsSettings(context);
        }
    }

    /**
     * 跳转到设置
     *
     * @param context
     */
    private void openGenericSettings(Activity context) {
        // This has no fallback: a failure propagates, and openedSettings is not set.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    @NonNull
    private Intent buildAppDetailsIntent(Activity context) {
        // The two version branches cover every API level, since FROYO is the level just below
        // GINGERBREAD. Newer levels get the standard details action with a package: URI; older
        // ones get the explicit details activity with the package name as an extra.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        return localIntent;
    }

    /**
     * 应用详情权限页
     *
     * @param context
     */
    private void openAppDetailsSettings(Activity context) {
        // Uses the same request code 1100 as some vendor screens, and sets the flag only when
        // startActivityForResult does not throw.
        context.startActivityForResult(buildAppDetailsIntent(context), 1100);
        openedSettings = true;
    }

}
