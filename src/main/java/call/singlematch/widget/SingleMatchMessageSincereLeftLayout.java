/*
 * Left-side chat bubble for a message: it inflates the sincere left layout into itself and, when
 * bound, applies the left bubble background.
 */
package call.singlematch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.jiubanapp.android.R;

import message.widget.MessageLayout;

public class SingleMatchMessageSincereLeftLayout extends MessageLayout {

    public SingleMatchMessageSincereLeftLayout(Context context) {
        super(context);
    }

    public SingleMatchMessageSincereLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onCreateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_sincere_left, this);
    }

    @Override
    protected void onBindViews() {
        setBackgroundResource(R.drawable.message_sincere_bubble_left);
        // 0xFFFFFFFF is opaque white. It is used for both the message text and the alt color, so
        // all of the bubble's text is drawn in white.
        messageText.setTextColor(0xFFFFFFFF);
        setAltColor(0xFFFFFFFF);
    }
}
