/*
 * Emoji adapter over the caller's context whose canClick returns false.
 */
package message.adapter;

import android.content.Context;

public class EmojiHistoryAdapter extends BaseEmojiAdapter {

    public EmojiHistoryAdapter(final Context context) {
        super(context);
    }

    @Override
    protected boolean canClick() {
        return false;
    }
}
