/*
 * Debugging helpers: listing every live thread by climbing to the root ThreadGroup and enumerating
 * it, starting and stopping Android method tracing, and listing the device's system features
 * through reflection on PackageManager.
 */
package cn.velmeria.lmkit.debug;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 调试工具类
 *
 *
 */
public class DebugUtil {

    public static Thread[] findAllThreads() {
        ThreadGroup threadgroup = Thread.currentThread().getThreadGroup();
        ThreadGroup rootGroup = threadgroup;

        // 查找根线程
        while (threadgroup != null) {
            rootGroup = threadgroup;
            threadgroup = threadgroup.getParent();
        }

        // 找到所有激活的线程
        Thread threadList[] = new Thread[rootGroup.activeCount() * 2];
        // The array is twice the active count because that count is only an estimate and enumerate
        // drops threads that do not fit. enumerate also walks all subgroups of the root.
        int count = rootGroup.enumerate(threadList);

        // 反馈激活线程行信息
        Thread array[] = new Thread[count];
        // Only the slots that enumerate filled are copied out.
        System.arraycopy(threadList, 0, array, 0, count);
        return array;
    }

    public static int allThreads() {
        int threads = 0;
        Thread[] threadList = DebugUtil.findAllThreads();
        if (threadList != null) {
            threads = threadList.length;
        }
        return threads;
    }

    public static void startTrace() {
        // Trace output goes to a file named debug at the external storage root.
        Debug.startMethodTracing(Environment.getExternalStorageDirectory().getPath() + "/debug");
    }

    public static void stopTrace() {
        Debug.stopMethodTracing();
    }

    public static String getFeatures(Context mContext) {
        StringBuilder sb = new StringBuilder();
        try {
            // Get the package manager and the list of system features
            final PackageManager pm = mContext.getPackageManager();
            // getSystemAvailableFeatures is called reflectively, and each result's public name
            // field is read. An entry with a null name stands for the OpenGL ES version, which is
            // reported through getGlEsVersion.
            final Method method = PackageManager.class.getMethod("getSystemAvailableFeatures");
            final Object list[] = (Object[]) method.invoke(pm);

            final int length = list.length;
            for (int i = 0; i < length; i++) {
                final Field field = list[i].getClass().getField("name");

                // Check if the feature has a name and a version
                final String featureName = (String) field.get(list[i]);
                if (featureName != null) {
                    sb.append(featureName);
                } else {
                    String glVersion = (String) list[i].getClass().getMethod("getGlEsVersion").invoke(list[i]);
                    sb.append("glEsVersion = ").append(glVersion);
                }
                sb.append("\n");
            }
        } catch (Throwable e) {
            // On any failure the text gathered so far is kept and the error message is appended.
            sb.append("Could not retrieve data: " + e.getMessage());
        }
        return sb.toString();
    }
}
