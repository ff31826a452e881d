package preview;

import common.ui.BaseActivity;
import preview.fresco.FrescoPreviewOpener;

/**
 * 带全屏图片预览的界面.
 */
public abstract class PreviewerActivity extends BaseActivity {

    private FrescoPreviewOpener previewer;

    protected abstract PreviewProvider createPreviewProvider();

    public FrescoPreviewOpener getPreviewer() {
        if (previewer == null) {
            previewer = new FrescoPreviewOpener(createPreviewProvider());
        }
        return previewer;
    }
}
