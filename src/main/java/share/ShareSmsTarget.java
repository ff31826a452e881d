/*
 * Passes composed share text to an SMS app. fillContent joins the title, text and URL the same way
 * the other text channels do, and deliver starts an intent carrying the result, with a different
 * intent shape depending on the platform version.
 */
package share;

import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

public class ShareSmsTarget extends ShareDispatcher {
    protected static String TAG = "SmsShareImpl";
    /**
     * Starts empty, so deliver sends empty text if fillContent was never called.
     */
    private String text = "";

    public ShareSmsTarget(FragmentActivity activity) {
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
        this.text = builder.toString();
    }

    @Override
    public void deliver(Object data) {
        // On KitKat and later a plain-text ACTION_SEND goes to the default SMS package. When there
        // is none, the package is left unset and the system may offer any app that handles the
        // send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultApplication = Telephony.Sms.getDefaultSmsPackage(activity);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            if (defaultApplication != null) {
                sendIntent.setPackage(defaultApplication);
            }
            activity.startActivity(sendIntent);

        } else {
            // Older releases use the mms-sms content type and the "sms_body" extra instead.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("sms_body", text);
            activity.startActivity(sendIntent);
        }
    }


}
