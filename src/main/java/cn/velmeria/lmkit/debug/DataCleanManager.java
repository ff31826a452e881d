/*
 * Empties the app's storage directories but keeps the directories themselves. cleanApplicationData
 * visits the cache, external cache, files, databases and shared_prefs directories, and
 * cleanCustomCache empties any path it is given. Both hand each directory to the recursive
 * deleteChildren.
 */
package cn.velmeria.lmkit.debug;

import android.content.Context;

import java.io.File;

/**
 * 清除应用数据.
 */
public class DataCleanManager {

    /**
     * 清除缓存, 文件, 数据库与 SharedPreferences.
     */
    public static void cleanApplicationData(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        deleteChildren(context.getFilesDir());
        // The parent of the files directory is the app's private data directory, which holds the
        // databases and shared_prefs folders.
        File dataDir = context.getFilesDir().getParentFile();
        if (dataDir != null) {
            deleteChildren(new File(dataDir, "databases"));
            deleteChildren(new File(dataDir, "shared_prefs"));
        }
    }

    /**
     * 清除目录中的全部内容.
     */
    public static void cleanCustomCache(String dirPath) {
        if (dirPath != null) {
            deleteChildren(new File(dirPath));
        }
    }

    /**
     * getExternalCacheDir may return null, and listFiles returns null for a path that is missing
     * or not a directory; both cases end here without error.
     */
    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A subdirectory is emptied before its own delete call, because File.delete does not
            // remove a non-empty directory. Failed deletes are ignored.
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
