/*
 * Works with files and storage through path strings: directory creation, existence and size
 * checks, copying, recursive deletion, stream-to-file writes, text reading, zip and unzip, bitmap
 * saving, content-URI path lookup and free-space queries. write is the shared routine behind copy,
 * copyAsset and unZip, and like the image savers and zip it creates missing parent directories
 * through ensureDirExist. Failures come back as false or null rather than exceptions, and null or
 * empty paths count as absent.
 */
package cn.velmeria.lmkit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件与存储工具: 目录, 复制, 删除, 读写, 压缩与解压, 存储空间.
 */
public class StorageUtil {

    private static final int BUFFER_SIZE = 8192;

    public static boolean hasSDCard() {
        // Only the fully mounted state counts, so read-only media returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * @return 各个外部存储的根目录
     */
    public static String[] getMultiExternalStoragePath(Context context) {
        // getExternalFilesDirs returns one entry per volume and null for a volume that is not
        // available; those entries are skipped.
        File[] dirs = context.getExternalFilesDirs(null);
        List<String> paths = new ArrayList<>();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                // Each app-specific directory is cut at /Android/data/ to get its volume root.
                // Example: /x/Android/data/pkg/files becomes /x. A path without that segment is
                // kept whole.
                int index = path.indexOf("/Android/data/");
                paths.add(index > 0 ? path.substring(0, index) : path);
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * 目录不存在时创建.
     *
     * @return 传入的目录
     */
    public static String ensureDirExist(String path) {
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                // A failed mkdirs is not reported, and the path is returned either way, so a
                // caller that needs the directory must check for it.
                dir.mkdirs();
            }
        }
        return path;
    }

    public static File ensureDirExist(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isEmptyFile(String path) {
        // A missing file also counts as empty, because File.length returns 0 for it.
        return TextUtils.isEmpty(path) || new File(path).length() == 0;
    }

    public static long getFileLength(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static boolean createNewFile(File file) {
        try {
            ensureDirExist(file.getParentFile());
            // createNewFile returns false when the file already exists, so false does not always
            // mean an error.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return 不含目录和扩展名的文件名
     */
    public static String getFileName(String path) {
        String name = getFileNameSuffix(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole. Example: .nomedia stays
        // .nomedia, and photo.tar.gz becomes photo.tar.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * @return 不含目录, 带扩展名的文件名
     */
    public static String getFileNameSuffix(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        // Only '/' counts as a separator, and a path without one is returned unchanged.
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories are refused here; deleteDir removes them.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中所有文件; 传入文件时删除该文件.
     */
    public static boolean deleteDir(String path) {
        return !TextUtils.isEmpty(path) && deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children are deleted first because a non-empty directory cannot be deleted. A plain file
        // lists as null and is deleted directly. Child failures are not returned, but they make
        // the parent's delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    public static boolean copy(String srcPath, String destPath) {
        if (!isExists(srcPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        try (InputStream in = new FileInputStream(srcPath)) {
            // write overwrites destPath and creates its parent directories.
            return write(destPath, in);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyDir(String srcDir, String destDir) {
        File src = new File(srcDir);
        // listFiles returns null when srcDir is missing or not a directory, and that is the only
        // case that returns false before any copying.
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        ensureDirExist(destDir);
        boolean ok = true;
        for (File child : children) {
            String dest = new File(destDir, child.getName()).getAbsolutePath();
            // &= keeps copying after a failure but remembers it, so the result is false if any
            // file or subdirectory failed.
            ok &= child.isDirectory() ? copyDir(child.getAbsolutePath(), dest) : copy(child.getAbsolutePath(), dest);
        }
        return ok;
    }

    public static boolean copyAsset(AssetManager assetManager, String assetName, String destPath) {
        try (InputStream in = assetManager.open(assetName)) {
            return write(destPath, in);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 把输入流写入文件 (覆盖), 不关闭输入流.
     */
    public static boolean write(String path, InputStream in) {
        File file = new File(path);
        ensureDirExist(file.getParentFile());
        // Closing the buffered stream flushes it. An IOException from writing or closing gives
        // false, even if some bytes were already written.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // The loop stops at -1 without closing in, which is what lets unZip hand over its
            // ZipInputStream once per entry and keep going.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readText(String path) {
        if (!isExists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // All bytes are collected before a single UTF-8 decode, so multi-byte characters split
            // across buffer reads stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 保存图片.
     *
     * @param overwrite 文件已存在时是否覆盖
     */
    public static boolean saveImage(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality, boolean overwrite) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && !overwrite) {
            // An existing file with overwrite false counts as success, and its content is not
            // checked.
            return true;
        }
        ensureDirExist(file.getParentFile());
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveAsJpeg(Bitmap bitmap, String dir, String fileName, int quality, boolean overwrite) {
        return saveImage(bitmap, new File(dir, fileName).getAbsolutePath(), Bitmap.CompressFormat.JPEG, quality, overwrite);
    }

    /**
     * 把文本写入 dir/name.txt 并压缩为 dir/name.
     *
     * @return 压缩文件名, 失败时为 null
     */
    public static String saveTxtFiles(String dir, String name, String content) {
        String txtPath = dir + "/" + name + ".txt";
        // getBytes without a charset encodes the text in the platform default charset.
        if (!write(txtPath, new java.io.ByteArrayInputStream((content == null ? "" : content).getBytes()))) {
            return null;
        }
        List<String> files = new ArrayList<>();
        files.add(txtPath);
        // The archive is written to dir/name with no extension and holds one entry named name.txt.
        // The temporary text file is deleted whether or not zipping succeeded.
        boolean ok = zip(files, dir + "/" + name);
        deleteFile(txtPath);
        return ok ? name : null;
    }

    /**
     * 把文件压缩到 zipPath, 不存在的文件跳过.
     */
    public static boolean zip(List<String> files, String zipPath) {
        ensureDirExist(new File(zipPath).getParentFile());
        // The output is opened before the list is read, so an empty or fully skipped list still
        // produces a valid empty archive and returns true.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (String path : files) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                // Entries are stored by file name only. Two inputs with the same name from
                // different folders make putNextEntry throw, which returns false.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 解压到 destDir (以 / 结尾).
     */
    public static boolean unZip(String zipPath, String destDir) {
        File dest = ensureDirExist(new File(destDir));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            // Appending the separator makes the prefix test accept only paths inside dest, not a
            // sibling such as dest2.
            String destCanonical = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // Entries whose canonical path leaves destDir, for example through .. segments,
                // are skipped rather than extracted.
                if (!file.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (!write(file.getAbsolutePath(), in)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI maps straight to its path. Other URIs are looked up through the DATA column;
        // a query failure or an empty cursor falls back to uri.getPath().
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return uri.getPath();
    }

    public static String getFriendlySize(long size) {
        // Each unit starts at a power of 1024. Example: 1536 gives 1.50KB, and 1048576 is not
        // below 1024*1024, so it gives 1.00MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024.0 / 1024.0);
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // getAvailableBytes counts the bytes available to applications on the data partition, not
        // the raw free blocks.
        return stat.getAvailableBytes();
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    /**
     * @return 设备内存总量 (字节)
     */
    public static long getTotalMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // This is RAM reported by ActivityManager, whereas the two methods above measure the data
        // partition.
        return info.totalMem;
    }

    /**
     * @return 存储空间是否还有 size 字节可用
     */
    public static boolean isAvailableBlocks(long size) {
        String path = hasSDCard() ? getExternalStoragePath() : Environment.getDataDirectory().getPath();
        // The comparison is strict, so exactly size free bytes returns false. The external volume
        // is checked when it is mounted, and the data partition otherwise.
        return new StatFs(path).getAvailableBytes() > size;
    }
}
