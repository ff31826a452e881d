/*
 * Gives a BaseActivity a PreviewController made on first request, a FrescoPreviewOpener over the
 * subclass's provider.
 */
package preview;

import common.ui.BaseActivity;
import preview.fresco.FrescoPreviewOpener;

/**
 * 带全屏图片预览的界面.
 */
public abstract class PreviewerActivity extends BaseActivity {

    private PreviewController previewer;

    protected abstract PreviewProvider createPreviewProvider();

    public PreviewController getPreviewer() {
        // createPreviewProvider runs only on the first call; later calls reuse the same opener.
        if (previewer == null) {
            previewer = new FrescoPreviewOpener(createPreviewProvider());
        }
        return previewer;
    }

    public PreviewController getPreviewController() {
        return getPreviewer();
    }
}
