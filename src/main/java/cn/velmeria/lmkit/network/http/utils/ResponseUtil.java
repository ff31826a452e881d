/*
 * Writes an OkHttp response body to a file in fixed-size chunks, reporting the running byte count
 * after each write. It returns true only when at least one byte was written and the stream reached
 * its end.
 */
package cn.velmeria.lmkit.network.http.utils;

import cn.velmeria.lmkit.network.http.model.OnProgressChangeListener;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class ResponseUtil {

    private static final int BUFFER_SIZE = 4096;

    /**
     * 将服务器返回的流写入sd卡文件
     */
    public static boolean streamToFile(String filePath, ResponseBody body, OnProgressChangeListener listener) {
        int len;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        try {
            // OkHttp returns -1 when the length is unknown, so listeners can receive a total of
            // -1.
            long total = body.contentLength();
            long sum = 0;

            inputStream = body.byteStream();

            if (null != inputStream) {
                final byte[] buf = new byte[BUFFER_SIZE];

                // Reads up to 4096 bytes at a time. A 10000-byte body gives at least three
                // progress calls, the last being (10000, 10000) when the length is known.
                while ((len = inputStream.read(buf)) != -1) {
                    // The output file is opened only after the first successful read, so an empty
                    // body creates no file.
                    if (null == fileOutputStream) {
                        fileOutputStream = new FileOutputStream(filePath);
                    }

                    // Interruption is checked once per chunk. When it is set, this returns false
                    // and keeps the bytes already written.
                    if (Thread.currentThread().isInterrupted()) {
                        close(inputStream);
                        if (fileOutputStream != null) {
                            close(fileOutputStream);
                        }
                        return false;
                    }

                    sum += len;
                    fileOutputStream.write(buf, 0, len);

                    if (null != listener) {
                        listener.onProgressChanged(sum, total);
                    }
                }

                // Reached only when the first read returned -1, so nothing was written.
                if (null == fileOutputStream) {
                    close(inputStream);

                    if (fileOutputStream != null) {
                        close(fileOutputStream);
                    }

                    return false;
                }

                close(inputStream);

                if (fileOutputStream != null) {
                    close(fileOutputStream);
                }

                return true;
            } else {
                close(inputStream);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            //下载异常删除部分文件
            StorageUtil.deleteFile(filePath);
        } finally {
            // Runs on every path, including the early returns above, so the streams are always
            // closed.
            close(inputStream);

            if (fileOutputStream != null) {
                close(fileOutputStream);
            }
        }

        return false;
    }

    /**
     * Null-tolerant close that logs, rather than throws, any IOException.
     */
    public static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
