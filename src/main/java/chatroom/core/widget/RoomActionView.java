package chatroom.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * Action button whose image is a fixed 80dp square for the owner and wraps its content otherwise.
 */
public class RoomActionView extends RelativeLayout {
    private boolean isOwner;
    private ImageView actionImage;

    public RoomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_chat_room_action_view, this, true);
        setBackgroundResource(R.drawable.custom_room_action_view_mask);
        actionImage = findViewById(R.id.room_action_image);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.RoomActionView);
        // Index 0 is the first attribute in the RoomActionView styleable. Owner mode is off by
        // default.
        isOwner = typedArray.getBoolean(0, false);
        typedArray.recycle();
        updateImageSize();
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
        updateImageSize();
    }

    private void updateImageSize() {
        // The cast assumes the image is a direct child of this RelativeLayout.
        LayoutParams layoutParams = (LayoutParams) actionImage.getLayoutParams();
        if (isOwner) {
            layoutParams.width = ViewHelper.dp2px(getContext(), 80);
            layoutParams.height = ViewHelper.dp2px(getContext(), 80);
        } else {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        actionImage.setLayoutParams(layoutParams);
    }
}
