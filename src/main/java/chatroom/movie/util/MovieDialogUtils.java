/*
 * Static helpers for chat-room movies: building and proxying play URLs, loading covers and showing
 * prompt dialogs. getPlayUrl either returns the item's title as the URL or composes one from the
 * rvdl base, the item path and the minimum version code. show4gPrompt appears only when
 * detectNetworkType returns 2, and its buttons set MoviePlaylistManager's upload flag.
 * showPromptDialog appears once, because it clears its setting before showing.
 */
package chatroom.movie.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import booter.config.NetworkTypeUtils;
import chatroom.movie.model.MovieItem;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ApiUrls;
import common.image3.ImageDisplay;
import common.prefs.UserSettings;
import common.util.VersionManager;
import common.widget.dialog.YWAlertDialog;
import moment.manager.VideoCacheProxy;

import java.util.Locale;

public class MovieDialogUtils {

    @SuppressLint("DefaultLocale")
    public static String getPlayUrl(MovieItem movieItem) {
        // Storage 1 items carry a complete URL in the title field. Other items need a non-empty
        // path, else "" is returned rather than null.
        if (movieItem.getStorage() == 1) {
            // 包含url的movieItem直接返回这个url即可
            return movieItem.getTitle();
        } else {
            if (TextUtils.isEmpty(movieItem.getPath())) {
                return "";
            } else {
                // Locale.US keeps the %d digits ASCII on any device locale; base B, path p and
                // version 5 give "B/7049/p/1/5".
                return String.format(Locale.US, "%s/7049/%s/1/%d", ApiUrls.getRvdlUrl(), movieItem.getPath(), VersionManager.getMinVersionCode());
            }
        }
    }

    public static String getProxyUrl(String url) {
        return VideoCacheProxy.getInstance().getProxy().a(url, true);
    }

    private static Uri parseMovieUri(MovieItem movieItem) {
        return Uri.parse(movieItem.getLocalUrl());
    }

    public static void loadCover(RecyclingImageView imageView, MovieItem movieItem, ImageOptions imageOptions) {
        // A null item or view returns without loading; imageOptions is passed on unchecked.
        if (movieItem == null || imageView == null) {
            return;
        }

        ImageDisplay.display(null, imageView, parseMovieUri(movieItem), imageOptions);
    }

    public static boolean show4gPrompt(int messageId, YWAlertDialog.OptionClickListener continueClickListener) {
        // True means the dialog is showing and the caller should wait for the choice; false means
        // no prompt was needed.
        if (NetworkTypeUtils.detectNetworkType() == 2) {
            // Looping is enabled as soon as the prompt appears, before the user chooses.
            MoviePlaylistManager.getInstance().setLoopEnabled(true);
            YWAlertDialog.AlertBuilder alertBuilder = new YWAlertDialog.AlertBuilder();
            alertBuilder.setTitle(R.string.common_prompt);
            alertBuilder.setMessage(messageId);
            // Continue enables upload and then forwards to the caller's listener. Cancel only
            // disables upload and never notifies the caller.
            alertBuilder.setPositiveButton(R.string.common_continue, (view, isChecked) -> onContinueClick(continueClickListener, view, isChecked));
            alertBuilder.setNegativeButton(R.string.common_cancel, (view, isChecked) -> onCancelClick(view, isChecked));
            alertBuilder.build(true).showSafely(AppUtils.getCurrentActivity(), "movie_4g_prompt");
            return true;
        } else {
            return false;
        }
    }

    private static void onContinueClick(YWAlertDialog.OptionClickListener optionClickListener, View view, boolean isChecked) {
        MoviePlaylistManager.getInstance().setUploadEnabled(true);
        // The caller's listener is optional; a null one just skips forwarding.
        if (optionClickListener != null) {
            optionClickListener.onClick(view, isChecked);
        }
    }

    private static void onCancelClick(View view, boolean isChecked) {
        MoviePlaylistManager.getInstance().setUploadEnabled(false);
    }

    public static boolean showPromptDialog(Context context, int messageId, DialogInterface.OnClickListener onClickListener) {
        // The setting is cleared before the dialog is built, so it shows at most once until the
        // setting is turned on again.
        if (UserSettings.isShowTipsDialogWhilePlayMovie()) {
            UserSettings.setShowTipsDialogWhilePlayMovie(false);
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
            builder.setTitle(context.getString(R.string.common_prompt));
            builder.setMessage(context.getString(messageId));
            // The caller's listener is attached only to this button.
            builder.setPositiveButton(R.string.chat_room_i_see, onClickListener);
            builder.create().show();
            return true;
        }
        return false;
    }
}
