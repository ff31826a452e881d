/*
 * A text view that passes each setText(CharSequence, BufferType) call through
 * ParseIOSEmoji.getContainFaceString with the BIG type and shows the returned text.
 */
package common.widget.emoji.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import cn.velmeria.lmkit.utils.ParseIOSEmoji;

@Deprecated
public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context) {
        super(context);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        text = ParseIOSEmoji.getContainFaceString(getContext(), text, ParseIOSEmoji.EmojiType.BIG);
        super.setText(text, type);
    }
}
