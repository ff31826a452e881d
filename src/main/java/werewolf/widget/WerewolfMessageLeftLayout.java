/*
 * Chat bubble for messages on the left in the werewolf chat. It inflates the left message layout,
 * and on each bind it colors a mutated copy of the bubble background and the message text.
 * Messages of type 10033 get a purple bubble with white text, and all other messages get a white
 * bubble with the level-1 font color.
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

public class WerewolfMessageLeftLayout extends MessageLayout {

    public WerewolfMessageLeftLayout(Context context) {
        super(context);
    }

    public WerewolfMessageLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onCreateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_left, this);
    }

    @Override
    protected void onBindViews() {
        // mutate so the color change does not leak into other bubbles sharing this drawable
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().
                getDrawable(R.drawable.wolf_msg_bg_left).mutate();
        // A null chatMessage takes the default white style.
        if (chatMessage != null && chatMessage.getMsgType() == 10033) {
            drawable.setColor(0xFF5D5FB7);
            setBackground(drawable);
            messageText.setTextColor(getResources().getColor(R.color.white));
        } else {
            drawable.setColor(0xffffffff);
            setBackground(drawable);
            messageText.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
        }
        // The gray alt color and 13sp text size are set on every bind, whatever the message type.
        setAltColor(Color.parseColor("#808080"));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
}
