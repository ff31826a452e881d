/*
 * Reads and writes plain text on the system clipboard. Both methods use a ClipboardManager fetched
 * lazily from the application context and cached in a shared static field.
 */
package common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.velmeria.common.torvedor.utils.AppUtils;

public class ClipboardHelper {
    private static ClipboardManager clipboardManager;

    /**
     * Returns the text of the first item of the primary clip. It returns an empty string when
     * there is no clip, no item, or no text on that item.
     */
    public static String getClipboardText() {
        String result = "";
        if(clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if(clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if(clipData != null) {
                ClipData.Item item = clipData.getItemAt(0);
                if(item != null) {
                    CharSequence text = item.getText();
                    if(text != null) {
                        result = text.toString();
                    }
                }
            }
        }
        return result;
    }

    public static void setClipboardText(String text) {
        if(clipboardManager == null) {
            clipboardManager = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // Uses a fixed label; setPrimaryClip replaces whatever clip was there before.
        ClipData clipData = ClipData.newPlainText("torvedor", text);
        clipboardManager.setPrimaryClip(clipData);
    }
}
