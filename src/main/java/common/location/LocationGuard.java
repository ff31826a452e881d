/*
 * Lazily created singleton that checks whether system location is on and the app holds location
 * permission, then sends the user to the matching settings screen.
 */
package common.location;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PhoneHelper;

import common.prefs.UserSettings;
import setting.store.SettingsStore;

public class LocationGuard {
    private static LocationGuard instance;

    private LocationGuard() {
    }

    public static synchronized LocationGuard getInstance() {
        if (instance == null) {
            instance = new LocationGuard();
        }
        return instance;
    }

    public boolean isLocationEnabled() {
        return PhoneHelper.isLocationOpen(AppUtils.getContext());
    }

    public boolean hasLocationPermission() {
        return PhoneHelper.hasLocationPermissions(AppUtils.getContext());
    }


    public void checkAndPrompt() {
        // When LBS is disabled in user settings, it stores false for settings flag 2 and shows a
        // toast, then still goes on to the checks below.
        if (!UserSettings.isEnableLbs()) {
            SettingsStore.setFlag(2, false);
            AppUtils.showToast(R.string.moment_action_success);
        }
        //若系统定位未开启，跳转系统定位设置
        if (!isLocationEnabled()) {
            LocationPermissions.openLocationSettings(AppUtils.getContext());
        } else if (!hasLocationPermission()) {//定位已开启但未授权，跳转应用设置
            LocationPermissions.openAppSettings(AppUtils.getContext());
        }
    }
}
