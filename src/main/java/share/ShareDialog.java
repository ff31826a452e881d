/*
 * Share presenter configured from a string map holding id, title, content, image, url and a
 * comma-separated list of item type codes. The codes pick which items the two rows show, and with
 * no codes every item appears. The thumbnail starts as the cached app icon and is replaced once a
 * given image finishes downloading on another thread. The share content is written into the
 * message only when the user picks an item.
 */
package share;

import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import api.request.CommonWebApi;
import common.ui.BaseActivity;
import share.base.ShareItemBuilder;
import share.base.SharePresenter;
import share.item.ShareItem;
import share.item.ShareMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialog extends SharePresenter {

    String shareId = "";
    String title = "";
    String content = "";
    String iconPath = "";
    String targetUrl = "";
    List<Integer> shareTypes;

    public ShareDialog(BaseActivity activity, HashMap<String, String> shareData) {
        super(activity);
        AppLogger.d("  data " + shareData);

        if (shareData.containsKey("id")) {
            shareId = shareData.get("id");
        }
        if (shareData.containsKey("title")) {
            title = shareData.get("title");
        }

        if (shareData.containsKey("content")) {
            content = shareData.get("content");
        }

        String logoUrl = "";
        if (shareData.containsKey("image")) {
            logoUrl = shareData.get("image");
        }

        if (shareData.containsKey("url")) {
            targetUrl = shareData.get("url");
        }

        if (shareData.containsKey("types")) {
            String typesStr = shareData.get("types");
            if (!TextUtils.isEmpty(typesStr)) {
                shareTypes = new ArrayList<>();
                // "1,3,6" becomes [1, 3, 6]; a non-numeric entry throws NumberFormatException out
                // of the constructor.
                for (String id : typesStr.split(",")) {
                    shareTypes.add(Integer.parseInt(id));
                }
            }
        }

        // Set first so a thumbnail exists even when the download is slow or fails.
        iconPath = AppIconCache.getOrCreateIconFile(getActivity(), R.raw.app_icon, null);

        if (!TextUtils.isEmpty(logoUrl)) {
            // Copied because logoUrl is reassigned above and so cannot be captured by the lambda.
            String imageUrl = logoUrl;
            Dispatcher.runOnCommonThread(() -> resolveIconPath(imageUrl));

        }

    }

    private void resolveIconPath(String logoUrl) {
        String path = AppIconCache.downloadToCache(logoUrl);

        // An empty path means the download gave nothing, and the app icon stays.
        if (!TextUtils.isEmpty(path)) {
            iconPath = path;
        }
    }


    @Override
    protected List<ShareItem> buildFirstItems(ShareItemBuilder builder) {
        if (shareTypes != null && shareTypes.size() > 0) {
            for (Integer type : shareTypes) {
                // Codes apply in list order; codes for the other row and unknown codes are ignored
                // here, e.g. "1,13" adds only the friend item in this row.
                switch (type) {
                    case 1:
                        builder.addTorvedorFriendSimple();
                        break;
                    case 2:
                        builder.addGroupChat();
                        break;
                    case 3:
                        builder.addZalviRa();
                        break;
                    case 5:
                        builder.withDefaults();
                        break;
                    case 6:
                        builder.addSeparator();
                        break;
                    case 7:
                        builder.addSpacer();
                        break;
                    case 8:
                        builder.withHeader();
                        break;
                    case 9:
                        builder.withFooter();
                        break;
                }
            }
        } else {
            builder.addTorvedorFriendSimple()
                    .addGroupChat()
                    .addZalviRa()
                    .addSeparator()
                    .addSpacer()
                    .withDefaults()
                    .withHeader()
                    .withFooter();
        }

        return builder.build();
    }

    @Override
    protected List<ShareItem> buildSecondItems(ShareItemBuilder builder) {
        if (shareTypes != null && shareTypes.size() > 0) {
            for (Integer type : shareTypes) {
                switch (type) {
                    case 11:
                        builder.addMomentForwardLocal();
                        break;
                    case 13:
                        builder.addCopyLink();
                        break;
                    case 16:
                        builder.addScreenShot();
                        break;
                }
            }
        } else {
            builder.addMomentForwardLocal()
                    .addCopyLink()
                    .addScreenShot();
        }

        return builder.build();
    }

    @Override
    protected boolean canShare(ShareItem item, ShareMessage data) {
        // Type 16, the screenshot item, is not sent: message 40600013 is posted instead and the
        // share stops.
        if (item.getMessageType() == 16) {
            MessageProxy.sendMessage(40600013);
            return false;
        }

        // Set when an item is chosen, so it uses the icon path as it is now, including a download
        // that finished after construction.
        getShareData().setShareContent(title, content, targetUrl, iconPath);
        // Invite targets get no image, while every other item gets the icon as thumbnail.
        if (item.getPayload() instanceof ShareInviteTarget) {
            getShareData().setShareContent(title, content, targetUrl, null);
        } else {
            getShareData().setThumbImage(iconPath);
        }

        return true;
    }


    @Override
    public void onResult(int shareType, int errCode, Object response) {
        // After the base handling, the share is logged with source 3 and the error code is
        // broadcast as message 40600021.
        super.onResult(shareType, errCode, response);
        CommonWebApi.logClientShare(shareType, 3);
        MessageProxy.sendMessage(40600021, errCode);
    }
}
