/*
 * Share dialog for a task, filled from a map of id, title, content, image and url. When an item is
 * picked, canShare returns false and moves preparation to a background thread. That thread
 * resolves the app icon file, uses the downloaded task image instead when the download succeeds,
 * sets the message content, and then dispatches the item itself. Each result requests a task
 * reward after the base handling, and each added item logs the share URL and message type.
 */
package share;

import android.text.TextUtils;

import api.cpp.request.TaskRequest;
import api.request.ApiResult2;
import api.request.TaskApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;

import share.base.ShareItemBuilder;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

public class ShareTaskDialog extends SharePresenter {


    public ShareTaskDialog(BaseActivity activity, HashMap<String, String> map) {
        super(activity);

        // Missing keys keep the "" defaults; field initializers run right after super(activity)
        // returns and before this body, so the map values are not overwritten.
        if (map.containsKey("id")) {
            id = map.get("id");
        }
        if (map.containsKey("title")) {
            title = map.get("title");
        }
        if (map.containsKey("content")) {
            content = map.get("content");
        }
        if (map.containsKey("image")) {
            imageUrl = map.get("image");
        }
        if (map.containsKey("url")) {
            url = map.get("url");
        }
    }

    String id = "";
    String title = "";
    String content = "";
    String imageUrl = "";
    String url = "";

    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder) {
        return builder.addSeparator().addSpacer().withDefaults().withFooter().build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder) {
        return null;
    }

    @Override
    protected boolean canShare(final ShareItem item, final ShareMessage message) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // The icon built from the raw app icon resource is the fallback when there is no
                // image URL or its download returns an empty path.
                String shareIconPath = AppIconCache.getOrCreateIconFile(getActivity(), R.raw.app_icon, null);

                if(!TextUtils.isEmpty(imageUrl)) {
                    String imgPathRes = AppIconCache.downloadToCache(imageUrl);
                    if (!TextUtils.isEmpty(imgPathRes)) {
                        shareIconPath = imgPathRes;
                    }
                }
                String shareUrl = "" + url;
                message.setShareContent(title,  content, shareUrl, shareIconPath);

                // Dispatch happens here, only after the message content has been set on this
                // background thread.
                dispatchContent(item);
            }
        });

        return false;
    }

    @Override
    public void onResult(int channel, int result, Object data) {
        super.onResult(channel, result, data);

        // The reward request is sent after the base handling for every result, whatever its value.
        TaskRequest.getTaskReward(2, 10);
    }

    @Override
    protected void onItemAdded(ShareItem item) {
        // The share is logged with the stored URL and the item's message type; the response
        // handler does nothing with the result.
        TaskApi.logTaskShare(url, item.getMessageType(), result -> handleResult(result));
    }

    private static void handleResult(ApiResult2 result) {
    }
}
