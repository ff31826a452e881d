/*
 * An SVGAImageView that acts as its own SvgaManager callback. playAnimation installs the caller's
 * listener and asks SvgaManager to load or download the file. onLoaded then shows the resulting
 * drawable and calls the inherited b().
 */
package common.svga;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;

public class YWSVGAView extends SVGAImageView implements SvgaManager.SvgaCallback {
    public YWSVGAView(Context context) {
        this(context, null);
    }

    public YWSVGAView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YWSVGAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultLoops();
    }

    private void setDefaultLoops() {
        setLoops(1);
    }

    /**
     * filename is passed to SvgaManager as the download URL, and loops are reset to 1 on every
     * play, overriding any count set in between.
     */
    public void playAnimation(String filename, String filePath, SVGADynamicEntity dynamicItem, NoOpSvgaListener callback) {
        setLoops(1);
        setCallback(callback);
        playAnimationInternal(filename, filePath, dynamicItem);
    }

    private void playAnimationInternal(String filename, String filePath, SVGADynamicEntity dynamicItem) {
        if (dynamicItem == null) {
            // SvgaManager keeps this view only weakly, so a result arrives only while something
            // else still references the view.
            SvgaManager.getInstance().startAnimation(filename, filePath, this);
        } else {
            SvgaManager.getInstance().startAnimationWithEntity(filename, filePath, dynamicItem, this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Exceptions from drawing are printed and swallowed, so a bad frame does not propagate
            // out of draw.
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaded(SVGADrawable drawable) {
        setImageDrawable(drawable);
        // inherited from SVGAImageView
        b();
    }

    @Override
    public void onFailed() {

    }
}
