/*
 * A horizontal strip that inflates a fixed layout into itself and keeps references to its three
 * icons; it has only a code constructor, so it cannot be inflated from XML.
 */
package chatroom.core.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;

public class MusicRoomDaoDaoTips extends LinearLayout {
    private ImageView grabFlowerIcon;
    private ImageView newSmsIcon;
    private ImageView likeIcon;

    public MusicRoomDaoDaoTips(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Passing true attaches the inflated views as children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_daodao_tips_view_for_music, this, true);
        grabFlowerIcon = (ImageView) findViewById(R.id.daodao_tips_view_grab_flower);
        newSmsIcon = (ImageView) findViewById(R.id.daodao_tips_view_new_sms);
        likeIcon = (ImageView) findViewById(R.id.daodao_tips_view_like);
    }
}
