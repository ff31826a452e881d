/*
 * Classifies the device connection as 1 when Wi-Fi is connected, 2 when only mobile is connected
 * and 0 otherwise, so Wi-Fi wins when both report connected. detectNetworkType returns this code
 * without storing it. refreshNetworkStatus stores it in networkType, which getNetworkType returns,
 * and reports whether it differs from the value stored before.
 */
package booter.config;

import android.content.Context;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

/**
 * 网络状态配置
 */
public class NetworkTypeUtils {

    /**
     * Defaults to 0, so a first refresh with no connection reports no change.
     */
    private static byte networkType;

    public static byte getNetworkType() {
        return networkType;
    }

    public static byte detectNetworkType() {
        Context context = AppUtils.getContext();

        boolean wifiConnected = NetworkHelper.isWifiConnected(context);
        boolean mobileConnected = NetworkHelper.isMobileConnected(context);
        if (wifiConnected) {
            return 1;
        } else if (mobileConnected) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Example: the stored value is 2 and Wi-Fi is now connected; the Wi-Fi branch leaves changed
     * true and stores 1.
     */
    public static boolean refreshNetworkStatus() {
        // 读取网络状态出错时视为已变化
        boolean changed = true;
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        try {
            Context context = AppUtils.getContext();
            wifiConnected = NetworkHelper.isWifiConnected(context);
            mobileConnected = NetworkHelper.isMobileConnected(context);

            if (wifiConnected) {
                if (networkType == 1) {
                    changed = false;
                }
                networkType = 1;
            } else if (mobileConnected) {
                if (networkType == 2) {
                    changed = false;
                }
                networkType = 2;
            } else {
                if (networkType == 0) {
                    changed = false;
                }
                networkType = 0;
            }

            AppLogger.d(" checkNetworkConnection, network status:" + networkType + " wifi:" + wifiConnected + " mobile:" + mobileConnected);
        } catch (Throwable err) {
            // If a helper call throws, networkType keeps its previous value and true is returned.
            err.printStackTrace();
        }
        return changed;
    }

}
