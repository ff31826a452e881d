/*
 * Inflates a fixed tips layout into this LinearLayout and looks up its three icons.
 */
package chatroom.core.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;

public class DaoDaoTipsView extends LinearLayout {

    private ImageView grabFlowerIcon;
    private ImageView newSmsIcon;
    private ImageView likeIcon;

    public DaoDaoTipsView(Context context) {
        super(context);
        initViews();
    }


    private void initViews() {
        // With attachToRoot true, the layout's children are added to this view directly.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_daodao_tips_view, this, true);
        grabFlowerIcon = findViewById(R.id.daodao_tips_view_grab_flower);
        newSmsIcon = findViewById(R.id.daodao_tips_view_new_sms);
        likeIcon = findViewById(R.id.daodao_tips_view_like);
    }
}
