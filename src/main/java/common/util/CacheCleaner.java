/*
 * Trims the current user's external files directory when it grows too large, and can wipe several
 * resource caches outright. clearUserCache walks the tree recursively, recording each file's path,
 * size and modification time into a static list and running total. If the total exceeds 100 MB, it
 * deletes files oldest first until the total drops below 60 MB. clearAllCache skips measuring and
 * deletes the image caches and four directories.
 */
package common.util;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CacheCleaner {
    /**
     * Holds the entries gathered by the current scan; it is cleared before each scan and then
     * consumed by trimCacheToLimit.
     */
    private static ArrayList<CacheEntity> entries = new ArrayList<CacheCleaner.CacheEntity>();

    /**
     * Running byte total of the scanned files, reduced as each file is deleted during trimming.
     */
    private static long totalSize;

    /**
     * Order matters: the total and list are reset, filled by the scan, then trimmed. The returned
     * value is the size left after trimming, not the size found.
     */
    private static long measureCacheSize(String cachePath) {
        totalSize = 0;
        entries.clear();
        scanDirectory(cachePath);
        trimCacheToLimit(entries);
        AppLogger.d("size=============:" + totalSize);
        return totalSize;
    }

    /**
     * Any exception from the scan or trim is caught and printed. For example, listFiles returns
     * null for a path that is not a directory, which makes the loop throw.
     */
    public static void clearUserCache() {
        try {
            measureCacheSize(StoragePaths.getExternalFilesPathById(MasterManager.getMasterId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the result of deleting the user's directory; failures of the earlier deletions
     * are not reported.
     */
    public static boolean clearAllCache() {
        FrescoHelper.clearCaches();
        StorageUtil.deleteDir(StoragePaths.getMatchGameResPath());
        StorageUtil.deleteDir(StoragePaths.getOrnamentFlyPath());
        StorageUtil.deleteDir(StoragePaths.getMagicPath());
        return StorageUtil.deleteDir(StoragePaths.getExternalFilesPathById(MasterManager.getMasterId()));
    }

    /**
     * Records regular files and recurses into subdirectories. The recursive call's return value is
     * ignored because the total lives in the static field.
     */
    private static long scanDirectory(String cachePath) {
        File file = new File(cachePath);
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                scanDirectory(f.getAbsolutePath());
            } else {
                CacheEntity entity = new CacheEntity();
                // 头像文件不记录路径，不会被删除
                if (f.getAbsolutePath().equals(StoragePaths.getExternalFilesPathById(MasterManager.getMasterId())
                        + "/avatar/chatroom")) {
                } else if (f.getAbsolutePath().equals(StoragePaths.getExternalFilesPathById(MasterManager.getMasterId())
                        + "/avatar/user")) {
                } else {
                    // Excluded avatar entries keep a null path, but their size and time are still
                    // recorded and counted in the total below.
                    entity.setFilePath(f.getAbsolutePath());
                }

                entity.setFileTime(f.lastModified());
                entity.setFileSize(f.length());
                entries.add(entity);
                AppLogger.d("mClearCacheEntity================" + entity);
                // Unboxes the entry's Long size into the running total.
                totalSize = totalSize + entity.getFileSize();
            }
        }
        return totalSize;
    }

    // 超出上限时按修改时间从旧到新删除
    private static void trimCacheToLimit(ArrayList<CacheEntity> entries) {
        // Limits are in bytes: trimming starts above 104857600 (100 MB) and stops once under
        // 62914560 (60 MB). For example, with 110 MB found, files are deleted oldest first until
        // at least about 50 MB is freed.
        long CACHE_SIZE = 100 * 1024 * 1024;
        long REDRRAW_SIZE = 60 * 1024 * 1024;
        if (totalSize > CACHE_SIZE) {
            // The comparator sorts ascending by last-modified time, so the oldest files come
            // first. Collections.sort is stable, so equal times keep their scan order.
            Collections.sort(entries, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareByFileTime((CacheEntity) o, (CacheEntity) o1);
                }

                public int compareByFileTime(CacheEntity entity, CacheEntity entity1) {
                    if (entity.getFileTime() > entity1.getFileTime()) {
                        return 1;
                    } else if (entity.getFileTime() < entity1.getFileTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            for (CacheEntity cacheEntity : entries) {
                // The size is subtracted only when deletion reports success, so files that could
                // not be deleted do not count as freed. The stop check runs after every entry
                // either way.
                if (StorageUtil.deleteDir(cacheEntity.getFilePath())) {
                    totalSize = totalSize - cacheEntity.getFileSize();
                }
                if (totalSize < REDRRAW_SIZE) {
                    return;
                }
            }
        }
    }

    /**
     * One scanned file's path, size and modification time; the path stays null for the excluded
     * avatar files.
     */
    private static class CacheEntity {
        private String mFilePath;
        private Long mFileSize;
        private Long mFileTime;

        public String getFilePath() {
            return mFilePath;
        }

        public void setFilePath(String filePath) {
            mFilePath = filePath;
        }

        public Long getFileSize() {
            return mFileSize;
        }

        public void setFileSize(Long fileSize) {
            mFileSize = fileSize;
        }

        public Long getFileTime() {
            return mFileTime;
        }

        public void setFileTime(Long fileTime) {
            mFileTime = fileTime;
        }

        @Override
        public String toString() {
            return "CacheEntity{" +
                    "mFilePath='" + mFilePath + '\'' +
                    ", mFileSize=" + mFileSize +
                    ", mFileTime=" + mFileTime +
                    '}';
        }
    }
}
