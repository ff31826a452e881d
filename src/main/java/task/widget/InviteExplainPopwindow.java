/*
 * Full-screen popup that shows an explanation layout over a translucent dark backdrop and closes
 * when its image is tapped.
 */
package task.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.jiubanapp.android.R;

/**
 * 邀请试练问号弹框
 */

public class InviteExplainPopwindow extends PopupWindow {

    private Context context;
    private View contentView;

    public InviteExplainPopwindow(Context context) {
        this.context = context;
        // The layout is inflated with a null root, so its root layout params are ignored; the size
        // comes from the MATCH_PARENT calls below.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.view_layout_invite_question, null);
        contentView.findViewById(R.id.invite_explain_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Outside touch together with focusable lets a tap outside the content or the back key
        // close the popup, not only the image tap.
        setOutsideTouchable(true);
        setContentView(contentView);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setAnimationStyle(R.style.take_photo_anim);
    }
}
