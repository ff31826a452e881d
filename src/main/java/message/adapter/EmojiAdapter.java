/*
 * Emoji adapter whose items can be clicked, built with a null context.
 */
package message.adapter;

import android.view.View;

public class EmojiAdapter extends BaseEmojiAdapter implements View.OnClickListener, View.OnLongClickListener{

    @Override
    protected boolean canClick() {
        return true;
    }

    protected EmojiAdapter() {
        super(null);
    }
}
