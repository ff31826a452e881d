/*
 * Saves the image under a web view hit test into the photos directory, and adds a from query
 * parameter to URLs. saveImage moves the work onto a new thread. A base64 data URI is decoded and
 * written directly, and any other value is downloaded over HTTP. In both paths the file name is
 * the current time in milliseconds plus an extension. A successful write is followed by a media
 * scanner broadcast and a success toast.
 */
package home.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import chatroom.core.RoomFrameworkUI;
import chatroom.musicroom.MusicRoomFrameworkUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.network.http.Http;

import common.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * <p>图片保存</p>
 */

public class ImageSaver {

    public static void saveImage(final WebView.HitTestResult result) {
        // An absent or empty extra means there is no image address, so the failure toast is shown
        // on the calling thread.
        if (result == null || TextUtils.isEmpty(result.getExtra())) {
            AppUtils.showToast(R.string.save_error);
            return;
        }
        Dispatcher.runOnNewThread(() -> saveImageFromResult(result));
    }

    private static void saveImageFromResult(final WebView.HitTestResult result) {
        long fileName = System.currentTimeMillis();
        String data = result.getExtra();
        // For example, data:image/jpeg;base64,AAAA splits into the header data:image/jpeg; and the
        // payload AAAA, giving type jpg. Any other header keeps png.
        if (data.contains("base64,")) {
            String[] images = data.split("base64,");
            String type = "png";
            // Reset to null so that a value with nothing after the marker writes no file and shows
            // no toast.
            data = null;
            if (images.length > 1) {
                data = images[1];
                if (images[0].contains("image/jpg") || images[0].contains("image/jpeg")) {
                    type = "jpg";
                }
            }
            Context ctx = AppUtils.getContext();
            if (data != null && ctx != null) {
                // The format resource receives the photos path, the millisecond timestamp and the
                // extension, in that order.
                String fileFullPath = String.format(ctx.getString(R.string.browser_path_file), StoragePaths.getPhotosPath(), String.valueOf(fileName), type);
                if (decodeBase64ToFile(data, fileFullPath)) {
                    ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse(ctx.getString(R.string.browser_path_header) + fileFullPath)));
                    AppUtils.showToast(R.string.common_save_success);
                } else {
                    AppUtils.showToast(R.string.save_error);
                }
            }
        } else {

            // With no base64 marker, the extra is treated as a URL and fetched on this background
            // thread.
            downloadImage(AppUtils.getContext(), data, fileName);
        }
    }

    /**
     * Returns true only when the decoded bytes were written. Null input, a decode error or an I/O
     * error all give false, because every exception is swallowed.
     */
    public static boolean decodeBase64ToFile(String base64Data, String filePath) {
        if (base64Data == null) {
            return false;
        }
        boolean result = false;
        try {
            // The replaceFirst strips a png data URI prefix if a caller passes the whole URI. The
            // split path in saveImageFromResult already passes only the payload.
            byte[] buffer = Base64.decode(base64Data.replaceFirst("data:image/png;base64,", ""), Base64.DEFAULT);
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] < 0) {
                    buffer[i] += 256;
                }
            }
            File file = new File(filePath);
            // A file already at the path is overwritten. Otherwise createNewFile must succeed, or
            // nothing is written and the result stays false.
            if (file.exists() || file.createNewFile()) {
                OutputStream out = new FileOutputStream(file);
                out.write(buffer);
                out.flush();
                out.close();
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The extension is the text after the last dot in the last piece of the URL, split by the
     * browser_split resource used as a regex. For example, a last piece photo.gif gives gif, while
     * webp or a piece with no dot falls back to jpg.
     */
    private static void downloadImage(Context context, String data, long fileName) {
        // .png,.jpg,gif......
        String[] types = data.split(context.getString(R.string.browser_split));
        String[] suffixs = types[types.length - 1].split("\\.");
        String suffix = "jpg";
        String type = suffixs[suffixs.length - 1];
        if (type.equals("png") || type.equals("jpg") || type.equals("gif")) {
            suffix = type;
        }

        String fileFullPath = String.format(context.getString(R.string.browser_path_file), StoragePaths.getPhotosPath(), String.valueOf(fileName), suffix);
        // Http.getFile reports success as a boolean. The scanner broadcast and the success toast
        // follow only a true result.
        if (Http.getFile(data, fileFullPath, null)) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse(context.getString(R.string.browser_path_header) + fileFullPath)));
            AppUtils.showToast(R.string.common_save_success);
        } else {
            AppUtils.showToast(R.string.save_error);
        }
    }

    /**
     * With from 3: a.html becomes a.html?from=3, a.html? becomes a.html?from=3, and a.html?x=1
     * becomes a.html?x=1&from=3.
     */
    public static String appendFromParam(String strUrl, int from) {
        if (strUrl.contains("?")) {
            if (strUrl.endsWith("?")) {
                strUrl += "from=" + from;
            } else {
                strUrl += "&" + "from=" + from;
            }
        } else {
            strUrl += "?from=" + from;
        }
        return strUrl;
    }

    /**
     * The parameter is added only when the context is a MusicRoomFrameworkUI or a RoomFrameworkUI.
     * A null or any other context returns the URL unchanged.
     */
    public static String appendFromParamIfRoom(String strUrl, int from, Context context) {
        if (context == null) {
            return strUrl;
        }
        if (context instanceof MusicRoomFrameworkUI) {
            strUrl = appendFromParam(strUrl, from);
        } else if (context instanceof RoomFrameworkUI) {
            strUrl = appendFromParam(strUrl, from);
        }
        return strUrl;
    }

}
