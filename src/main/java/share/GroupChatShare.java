/*
 * Builds one share string from title, text and URL, then opens the group selector screen with it
 * in the "extra_share_text" extra. deliver ignores its argument and sends whatever string
 * fillContent built last, so fillContent must run before it.
 */
package share;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import group.GroupSelectorUI;

public class GroupChatShare extends ShareDispatcher {
    private String shareText;

    public GroupChatShare(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void fillContent(String title, String text, String picturePath, String url) {
        // Example: title "News", text "Read", url "x" gives "#News#Readx"; a null text or url is
        // appended by StringBuilder as "null".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            builder.append("#").append(title).append("#");
        }
        builder.append(text);
        builder.append(url);
        shareText = builder.toString();
    }

    @Override
    protected void deliver(Object data) {
        Intent intent = new Intent(activity, GroupSelectorUI.class);
        intent.putExtra("extra_share_text", shareText);
        activity.startActivity(intent);
    }
}
