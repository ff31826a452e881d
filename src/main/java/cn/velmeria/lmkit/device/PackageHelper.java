/*
 * Reads this app's own PackageInfo through getPackageInfo. That lookup returns null if the package
 * is not found, and each public getter maps null to a neutral default: an empty string or 0.
 */
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 本应用的包信息.
 */
public class PackageHelper {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            // Looks up the app's own package name, so the not-found case is not expected in normal
            // running.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        // versionCode is the deprecated int form; a missing PackageInfo reports 0.
        return info == null ? 0 : info.versionCode;
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        // firstInstallTime is in milliseconds since the epoch, or 0 if the info cannot be read.
        return info == null ? 0 : info.firstInstallTime;
    }

    /**
     * @return 签名的 hashCode, 取不到时为 0
     */
    @SuppressWarnings("deprecation")
    public static int getSignatureHashCode(Context context) {
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return 0;
        }
        // Only the first signature is used, so any further signers do not affect the result.
        Signature signature = info.signatures[0];
        return signature.hashCode();
    }
}
