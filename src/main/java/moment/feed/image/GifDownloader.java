/*
 * Downloads a URL with OkHttp into the large-image path that MomentImageLoader derives from a file
 * name, streaming the body through a 1 KB buffer.
 */
package moment.feed.image;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import moment.manager.MomentImageLoader;

/**
 * GIF下载器
 */

public class GifDownloader {

    /**
     * Returns true only after the whole body has been written and flushed; a response outside 200
     * to 299 returns false before any file is opened, and any IOException is printed and also
     * yields false.
     */
    public static boolean downloadFile(String url, String fileName) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // A new client per call, so downloads share no connection pool.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            inputStream = response.body().byteStream();
            // The target path comes from fileName, the same path GifImageLoader later decodes
            // from.
            outputStream = new FileOutputStream(MomentImageLoader.getLargePathByName(fileName));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; the output stream is closed before the input stream,
            // and a close error is only printed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
