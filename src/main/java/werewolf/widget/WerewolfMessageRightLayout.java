/*
 * Chat bubble for messages on the right in the werewolf chat. It inflates the right message layout
 * and, on each bind, applies a fixed style: a yellow background, a dark alt color, dark gray text
 * and a 13sp size, whatever the message.
 */
package werewolf.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import cn.jiubanapp.android.R;

import message.widget.MessageLayout;

public class WerewolfMessageRightLayout extends MessageLayout {

    public WerewolfMessageRightLayout(Context context) {
        super(context);
    }

    public WerewolfMessageRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void resetViews() {
        super.resetViews();
    }

    @Override
    protected void onCreateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_right, this);
    }

    @Override
    protected void onBindViews() {
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().
                getDrawable(R.drawable.wolf_msg_bg_right);
        drawable.setColor(0xFFFBE34D);
        setBackground(drawable);
        setAltColor(Color.parseColor("#323232"));
        messageText.setTextColor(0xFF4D4D4D);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
}
