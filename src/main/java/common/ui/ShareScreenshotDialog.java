/*
 * Shows a modal dialog that previews a screenshot file with a row of share targets beneath it.
 * show inflates the layout and rounds the backgrounds. It loads the image from the file path and
 * builds the target list from an InvitationPosterShareAdapter. That adapter is kept in a field, so
 * a selected target is routed back through the instance that built the list, and show must run
 * before any selection. The dialog is made non-cancelable, so the close icon's handler is the path
 * to dismiss it.
 */
package common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import common.image3.ImageDisplay;

import invitation.ui.CommonCustomDialog;
import invitation.ui.InvitationPosterShareAdapter;

import java.io.File;
import java.util.List;

import share.ShareRecycleViewAdapter;
import share.item.ShareItem;

/**
 * Holds the dialog and the share adapter between show and the click callbacks; each call to show
 * replaces both fields.
 */
public class ShareScreenshotDialog {
    /**
     * Dismissed by onCloseClick; show turns off both cancel flags, so back press and outside
     * touches do not close it.
     */
    private CommonCustomDialog dialog;
    /**
     * Builds the share items and handles the chosen target; onShareTargetSelected does nothing
     * while it is null.
     */
    private InvitationPosterShareAdapter invitationDialog;

    public void show(Context context, String screenshotPath) {
        // A null context or path returns before anything is inflated, so no dialog appears and the
        // fields keep their previous values.
        if (context == null || screenshotPath == null) return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_screenshot, null);
        View container = dialogView.findViewById(cn.velmeria.lmkit.R.id.container);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        RecyclingImageView screenshotView = dialogView.findViewById(R.id.image_view);
        ImageView closeView = dialogView.findViewById(R.id.close_view);

        // 6 dp converted to pixels for this context, used by both rounded backgrounds below.
        int radius = ViewHelper.dp2px(context, 6.0f);
        Drawable bgDrawable =
                ShapeDrawableUtils.getRoundCornerDrawable(context.getResources().getColor(R.color.media_player_progressbar_background), radius);
        container.setBackground(bgDrawable);
        Drawable recyclerBgDrawable =
                ShapeDrawableUtils.getRoundCornerDrawable(context.getResources().getColor(R.color.white), 0, 0, radius, radius);
        recyclerView.setBackground(recyclerBgDrawable);
        closeView.setOnClickListener(v -> onCloseClick(v));
        // The screenshot is loaded from the local path as a file Uri; null is passed as the last
        // display argument.
        ImageDisplay.display(context, screenshotView, Uri.fromFile(new File(screenshotPath)), null);

        // The context must be a BaseActivity, or this cast throws ClassCastException; the item
        // width comes from an integer resource.
        invitationDialog = new InvitationPosterShareAdapter((BaseActivity) context);
        invitationDialog.setItemWidth(context.getResources().getInteger(R.integer.web_page_share_dialog_width));
        List<ShareItem> items = invitationDialog.loadShareItems();
        // Moves the last loaded item to the front, so [A, B, C] becomes [C, A, B]; the list must
        // be non-empty and mutable.
        ShareItem copyLinkItem = items.get(items.size() - 1);
        items.remove(copyLinkItem);
        items.add(0, copyLinkItem);
        ShareRecycleViewAdapter adapter = new ShareRecycleViewAdapter(context);
        adapter.addItems(items);
        adapter.setRecyclerView(recyclerView);
        // The lambda captures screenshotPath, so the selection handler can forward it with the
        // chosen item.
        adapter.setItemClickListener((v, item) -> onShareTargetSelected(screenshotPath, v, item));

        dialog = new CommonCustomDialog(context);
        // With both cancel flags off, the close icon is what ends the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        // Reading the display metrics needs the context to also be an Activity.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.heightPixels;
        // The height is 72% of the display's heightPixels, truncated to an int; for example, 1920
        // gives 1382.
        int height = (int) (width * 0.72f);
        // -1 is WindowManager.LayoutParams.MATCH_PARENT, so the dialog spans the window's full
        // width at the computed height.
        dialog.getWindow().setLayout(-1, height);
        dialog.show();
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    /**
     * Hands the screenshot path to the adapter through setInviteCode before dispatching the item,
     * so the adapter's selection handling sees that path.
     */
    private void onShareTargetSelected(String screenshotPath, int location, ShareItem itemType) {
        if (invitationDialog != null) {
            invitationDialog.setInviteCode(screenshotPath);
            invitationDialog.onItemSelected(itemType);
        }
    }

}
