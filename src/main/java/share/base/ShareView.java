/*
 * Setters a share dialog must accept; SharePresenter.startShare calls all six on a fresh view
 * before it may be shown.
 */
package share.base;

import common.ui.BaseActivity;

import java.util.List;

import share.item.ShareItem;

public interface ShareView {

    void setPresenter(SharePresenter presenter);

    void setItems(List<ShareItem> items);

    void setExtraItems(List<ShareItem> items);

    void setActivity(BaseActivity activity);

    void setShareCancelable(boolean cancelable);

    void setText(String text);
}
