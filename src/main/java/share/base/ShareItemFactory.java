/*
 * Static helpers returning fresh lists of chat-room ShareItem entries, each a literal label, a
 * drawable and a type number matching those in ShareItemBuilder (12 save, 11 moment, 6 and 7
 * WeChat, 5 QQ, 8 Qzone, 9 Weibo).
 */
package share.base;

import chatroom.core.model.ShareItem;

import cn.jiubanapp.android.R;

import java.util.ArrayList;
import java.util.List;

import share.InviteCodeProvider;

public class ShareItemFactory {

    public static List<ShareItem> getSaveShareItems() {
        List<ShareItem> shareItems = new ArrayList<ShareItem>();

        shareItems.add(new ShareItem("保存", R.drawable.icon_share_save, 12));
        shareItems.add(new ShareItem("动态", R.drawable.share_to_moment_normal, 11));
        return shareItems;
    }

    public static List<ShareItem> getShareItems() {
        List<ShareItem> shareItems = new ArrayList<ShareItem>();
        shareItems.add(new ShareItem("动态", R.drawable.share_to_moment_normal, 11));

        // The two WeChat entries are left out when isWeChatUsable() is false, so the QQ, Qzone and
        // Weibo entries move up in the list.
        if (InviteCodeProvider.isWeChatUsable()) {
            shareItems.add(new ShareItem("微信", R.drawable.share_weichat_friends_ic_normal, 6));
            shareItems.add(new ShareItem("朋友圈", R.drawable.share_weichat_zone_ic_normal, 7));
        }

        shareItems.add(new ShareItem("QQ", R.drawable.share_qq_friends_ic_normal, 5));
        shareItems.add(new ShareItem("空间", R.drawable.share_qq_zone_ic_normal, 8));
        shareItems.add(new ShareItem("微博", R.drawable.share_sina_ic_normal, 9));
        return shareItems;
    }

}
