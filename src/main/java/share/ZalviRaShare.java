/*
 * Builds one share string from title, text and URL and opens ZalviRaUI with it in the
 * "extra_share_text" extra. deliver ignores its argument and sends the last string built, so
 * fillContent must run first. An empty title adds no "#title#" prefix.
 */
package share;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import zalvira.ZalviRaUI;

public class ZalviRaShare extends ShareDispatcher {
    private String shareText;

    public ZalviRaShare(FragmentActivity activity) {
        super(activity);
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
    }

    @Override
    protected void deliver(Object data) {
        Intent intent = new Intent(activity, ZalviRaUI.class);
        intent.putExtra("extra_share_text", shareText);
        activity.startActivity(intent);
    }
}
