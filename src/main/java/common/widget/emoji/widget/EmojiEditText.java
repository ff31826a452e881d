/*
 * An EditText that, after the normal text-change handling, passes the current text to
 * ParseIOSEmoji.getContainFaceString with the BIG emoji type on every change.
 */
package common.widget.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.velmeria.lmkit.utils.ParseIOSEmoji;

@Deprecated
public class EmojiEditText extends EditText {
    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        ParseIOSEmoji.getContainFaceString(getContext(), text, ParseIOSEmoji.EmojiType.BIG);
    }
}
