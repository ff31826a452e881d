/*
 * show opens the dialog, marks it playing and asks SvgaManager to load filePath with this dialog
 * as the SvgaCallback. onLoaded puts the loaded drawable into the view and calls its b(); onFailed
 * clears playing and calls the callback's a() when a callback is set, else dismisses the dialog
 * itself.
 */
package common.widget;

import android.content.Context;

import com.opensource.svgaplayer.SVGADrawable;

import common.svga.NoOpSvgaListener;
import common.svga.SvgaManager;
import common.svga.YWSVGAView;

/**
 * A full-screen dialog that plays one SVGA file once, for the pair of users it is shown for. The
 * callback hears the end; a file that can't be loaded ends it at once.
 */
public class SvgaPlayerDialog extends YWBaseDialog implements SvgaManager.SvgaCallback {

    private final String filePath;
    private final YWSVGAView svgaView;
    private NoOpSvgaListener callback;
    private int firstUserId;
    private int secondUserId;
    private boolean playing;

    public SvgaPlayerDialog(Context context, String filePath) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.filePath = filePath;
        svgaView = new YWSVGAView(context);
        setContentView(svgaView);
        // The back key can't cancel it.
        setCancelable(false);
    }

    public void setUserIds(int firstUserId, int secondUserId) {
        this.firstUserId = firstUserId;
        this.secondUserId = secondUserId;
    }

    public void setCallback(NoOpSvgaListener callback) {
        this.callback = callback;
        // The same listener goes to the view and is kept here for onFailed.
        svgaView.setCallback(callback);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void show() {
        // super.show comes before loading, so onLoaded and onFailed always find the dialog already
        // shown.
        super.show();
        playing = true;
        SvgaManager.getInstance().loadAnimation(filePath, this);
    }

    @Override
    public void onLoaded(SVGADrawable drawable) {
        svgaView.setImageDrawable(drawable);
        svgaView.b();
    }

    @Override
    public void onFailed() {
        playing = false;
        // With a callback set, this method doesn't dismiss the dialog.
        if (callback != null) {
            callback.a();
        } else {
            dismiss();
        }
    }
}
