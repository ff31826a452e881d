/*
 * Reports whether the device looks rooted, checking in turn for a build signed with test keys, a
 * known superuser package file, and whether any of four which-su commands prints output, stopping
 * at the first positive check. The result comes back as ROOT_TRUE or ROOT_FALSE.
 */
package cn.velmeria.lmkit.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootUtils {
    public static final int ROOT_TRUE = 1;
    public static final int ROOT_FALSE = 2;
    private static int rootState = -1;

    /**
     * 获取是否有ROOT权限
     */
    public static int getRootState() {
        // rootState starts at -1, below ROOT_TRUE, so the checks run; a stored value of 1 or more
        // would be returned without rerunning them.
        if (rootState < ROOT_TRUE) {
            if (isRooted()) {
                return ROOT_TRUE;
            } else {
                return ROOT_FALSE;
            }
        } else {
            return rootState;
        }
    }

    private static boolean isRooted() {
        // get from build info
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        // check if /system/app/Superuser.apk is present
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }

        if (canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("which su")
                || canExecuteCommand("busybox which su")) {
            return true;
        }

        return false;
    }

    /**
     * A command counts as successful only if it writes at least one line to standard output; a
     * launch failure or empty output gives false, and the process is destroyed either way.
     */
    private static boolean canExecuteCommand(String command) {
        boolean executedSuccessfully;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            if (line != null) {
                executedSuccessfully = true;
            } else {
                executedSuccessfully = false;
            }
        } catch (Exception e) {
            executedSuccessfully = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return executedSuccessfully;
    }
}
