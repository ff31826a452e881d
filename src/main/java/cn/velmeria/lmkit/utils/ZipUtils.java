/*
 * Reads the archive-level comment of a zip file at a path, returning null when the file cannot be
 * opened or read.
 */
package cn.velmeria.lmkit.utils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * zip 文件工具.
 */
public class ZipUtils {

    /**
     * @return zip (如安装包) 的注释, 没有或读取失败时为 null
     */
    public static String extractZipComment(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getComment();
        } catch (IOException e) {
            return null;
        }
    }
}
