/*
 * Static helpers for location access. They check whether system location is on, permission is
 * granted and LBS is enabled in user settings. They also show a dialog that leads to settings, at
 * most one at a time, and open the system location or app-details settings screens.
 */
package common.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.PhoneHelper;

import common.prefs.UserSettings;
import common.widget.dialog.YWAlertDialog;

public class LocationPermissions {
    /**
     * Set when the dialog is shown and cleared by either button, so a call while a dialog is open
     * shows nothing.
     */
    private static boolean dialogShown = false;

    public static boolean isLocationReady() {
        return PhoneHelper.isLocationOpen(AppUtils.getContext()) && PhoneHelper.hasLocationPermissions(AppUtils.getContext());
    }

    /**
     * Available requires all three checks: the LBS user setting, system location switched on and
     * location permission granted.
     */
    public static boolean isLocationAvailable() {
        return UserSettings.isEnableLbs() && isLocationReady();
    }

    public static void showLocationDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // The dialog is also skipped when the activity's window decor view is not visible.
        if (dialogShown || activity.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
            return;
        }

        dialogShown = true;

        YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
        builder.setLogo(R.drawable.location_logo_2);
        builder.setTitle(R.string.location_dialog_title_2);
        builder.setPositiveButton(R.string.common_go_setting, LocationPermissions::onGoToSettings);
        builder.setNegativeButton(R.string.common_dont_want, LocationPermissions::onDismissDialog);
        builder.build(false).showSafely(activity, activity.getClass().getSimpleName());
    }

    private static void onGoToSettings(View view, boolean b) {
        // The positive button defers to LocationGuard, which opens location settings or app
        // settings depending on which check fails.
        LocationGuard.getInstance().checkAndPrompt();
        dialogShown = false;
    }

    private static void onDismissDialog(View view, boolean b) {
        dialogShown = false;
    }

    public static void openLocationSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK lets this start an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // On devices without this settings screen, a toast is shown instead of letting the
            // exception escape.
            AppUtils.showToast(R.string.chat_room_setting_activity_not_fund);
        }
    }

    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI points the details screen at this app.
            intent.setData(Uri.fromParts("package", PackageHelper.getPackageName(context), null));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(R.string.chat_room_setting_activity_not_fund);
        }
    }
}
