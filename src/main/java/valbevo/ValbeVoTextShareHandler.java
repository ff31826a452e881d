/*
 * Share sheet for one text string. onPrepareShareData fails the share at once when the text is
 * empty. Otherwise it fills the share data with the text as both image path and extend data, under
 * message type 2. canShare accepts every item, and each added item is logged by message type.
 */
package valbevo;

import android.text.TextUtils;

import api.request.CommonWebApi;

import common.ui.BaseActivity;

import java.util.List;

import share.base.SharePresenter;
import share.base.ShareItemBuilder;
import share.item.ShareItem;
import share.item.ShareMessage;

public class ValbeVoTextShareHandler extends SharePresenter {
    private String text;

    public ValbeVoTextShareHandler(BaseActivity activity, String text) {
        super(activity);
        this.text = text;
    }

    @Override
    public void onPrepareShareData() {
        // Null and empty text both end in onShareFailed, leaving the share data unset.
        if (TextUtils.isEmpty(text)) {
            onShareFailed();
            return;
        }
        getShareData().setTitle("");
        getShareData().setImagePath(text);
        getShareData().setMessageType(2);
        getShareData().setExtendData(text);
    }

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder) {
        return builder.addTorvedorFriendSimple().addSeparator()
                .addSpacer().withDefaults().withHeader().withFooter()
                .build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder) {
        return builder.addMomentForwardWithListener().build();
    }

    @Override
    protected void onItemAdded(ShareItem item) {
        // Each added item is logged with its own message type and 2 as the second argument.
        CommonWebApi.logClientShare(item.getMessageType(), 2);
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage data) {
        return true;
    }
}
