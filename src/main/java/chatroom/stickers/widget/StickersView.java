/*
 * A sticker grid cell that inflates view_stickers into itself. It exposes show/hide toggles for a
 * "new" badge, a not-downloaded marker and a progress spinner, plus the icon view for image
 * loading. The downloading flag follows only the spinner calls, so callers can ask whether a
 * download is shown as in progress.
 */
package chatroom.stickers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

public class StickersView extends RelativeLayout {

    private RecyclingImageView iconView;
    private ImageView newBadge;
    private ImageView noneDownloadIcon;
    private ProgressBar progressBar;
    private boolean downloading = false;

    public StickersView(Context context) {
        super(context);
        initView(context);
    }

    public StickersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this layout as root and attached, so the lookups below search this cell's
        // own children.
        LayoutInflater.from(context).inflate(R.layout.view_stickers, this);
        iconView = (RecyclingImageView) findViewById(R.id.stickers_icon);
        newBadge = (ImageView) findViewById(R.id.stickers_new);
        noneDownloadIcon = (ImageView) findViewById(R.id.stickers_none_download);
        progressBar = (ProgressBar) findViewById(R.id.stickers_downloading);
    }


    public void showProgress() {
        // If the layout lacks the spinner, the flag is left unchanged too, so isDownloading stays
        // false.
        if (progressBar != null) {
            downloading = true;
            progressBar.setVisibility(VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            downloading = false;
            progressBar.setVisibility(GONE);
        }
    }

    public void showNoneDownload() {
        if (noneDownloadIcon != null) {
            noneDownloadIcon.setVisibility(VISIBLE);
        }
    }

    public void hideNoneDownload() {
        if (noneDownloadIcon != null) {
            noneDownloadIcon.setVisibility(GONE);
        }
    }

    public void showNewBadge() {
        if (newBadge != null) {
            newBadge.setVisibility(VISIBLE);
        }
    }

    public void hideNewBadge() {
        if (newBadge != null) {
            newBadge.setVisibility(GONE);
        }
    }

    /**
     * Null when the layout has no stickers_icon view.
     */
    public RecyclingImageView getIconView() {
        return iconView;
    }

    /**
     * True between showProgress and hideProgress, provided the spinner exists.
     */
    public boolean isDownloading(){
        return downloading;
    }
}
