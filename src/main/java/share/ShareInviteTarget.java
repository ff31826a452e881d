/*
 * Sends share text and an image path to the friend selector screen. buildResult fills both fields
 * through fillContent and returns null, so deliver ignores its argument and uses whatever was
 * stored last. The text is "#title#" when the title is non-empty, followed by the content and the
 * URL.
 */
package share;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import friend.FriendSelectorUI;
import share.item.ShareMessage;

public class ShareInviteTarget extends ShareDispatcher {
    private String shareText;
    private String sharePath;

    public ShareInviteTarget(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Object buildResult(ShareMessage message) {
        fillContent(message.getTitle(),message.getContent(),
                message.getImagePath(),message.getTargetUrl());
        return null;
    }

    @Override
    public void fillContent(String title, String text, String picturePath, String url) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            builder.append("#").append(title).append("#");
        }
        builder.append(text);
        builder.append(url);
        shareText = builder.toString();
        // The picture path is passed unchanged, so a null path arrives as a null
        // "extra_share_path" extra.
        sharePath = picturePath;
    }

    @Override
    protected void deliver(Object data) {
        Intent intent = new Intent(activity, FriendSelectorUI.class);
        intent.putExtra("extra_share_text", shareText);
        intent.putExtra("extra_share_path", sharePath);
        activity.startActivity(intent);
    }
}
