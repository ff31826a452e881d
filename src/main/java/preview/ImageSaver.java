/*
 * Offers a one-item save menu for an image path. When the item is chosen, it copies a local file
 * or downloads a web image on Dispatcher's common thread into the public Pictures directory under
 * a time-based name, then shows a success or failure toast.
 */
package preview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.media.MediaScanner;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.utils.StorageUtil;

/**
 * 把图片保存到系统相册目录.
 */
public class ImageSaver {

    private static final int TYPE_GIF = 8;

    /**
     * 询问后保存.
     *
     * @param type 图片类型, 8 为 gif, 其余按 jpg 保存
     */
    public static void saveImage(String path, Context context, int type) {
        showSaveDialog(path, context, type, 0);
    }

    /**
     * 弹出"保存图片"选项, 选中后保存.
     *
     * @param showType 调用方的界面类型
     */
    public static void showSaveDialog(final String path, final Context context, final int type, int showType) {
        // An empty or null path, or a null context, shows no dialog and saves nothing.
        if (TextUtils.isEmpty(path) || context == null) {
            return;
        }
        // The only item is the save label, so any pick triggers the save; the extension is chosen
        // here, e.g. type 8 gives "gif" and type 1 gives "jpg".
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.preview_save_image)},
                        (dialog, which) -> saveOnCommonThread(context, path, type == TYPE_GIF ? "gif" : "jpg"))
                .show();
    }

    /**
     * 在工作线程中把本地文件或网络图片保存到相册目录, 完成后提示.
     *
     * @param suffix 保存的扩展名
     */
    public static void saveOnCommonThread(final Context context, final String srcPath, final String suffix) {
        Dispatcher.runOnCommonThread(() -> {
            // The directory is ensured on the worker thread each time, right before writing.
            File dir = StorageUtil.ensureDirExist(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            // The name is the current time in milliseconds plus the suffix, e.g. 12345.jpg.
            File dest = new File(dir, System.currentTimeMillis() + "." + suffix);
            boolean ok;
            if (srcPath != null && (srcPath.startsWith("http://") || srcPath.startsWith("https://"))) {
                ok = Http.getFile(srcPath, dest.getAbsolutePath());
            } else {
                ok = StorageUtil.copy(srcPath, dest.getAbsolutePath());
            }
            if (ok) {
                // Only a successful save passes the new file's path to MediaScanner.
                new MediaScanner(context).start(new String[]{dest.getAbsolutePath()}, null);
            }
            // A toast is shown either way, from inside the worker task.
            AppUtils.showToast(ok ? R.string.preview_save_success : R.string.preview_save_failed);
        });
    }
}
