/*
 * Gives a BaseFragment a PreviewController made on first request, a FrescoPreviewOpener over the
 * subclass's provider.
 */
package preview;

import common.ui.BaseFragment;
import preview.fresco.FrescoPreviewOpener;

/**
 * 带全屏图片预览的 Fragment.
 */
public abstract class PreviewerFragment extends BaseFragment {

    private PreviewController previewer;

    protected abstract PreviewProvider createPreviewProvider();

    public PreviewController getPreviewer() {
        // createPreviewProvider runs only on the first call, and the opener is kept for this
        // fragment instance.
        if (previewer == null) {
            previewer = new FrescoPreviewOpener(createPreviewProvider());
        }
        return previewer;
    }

    public PreviewController getPreviewController() {
        return getPreviewer();
    }
}
