/*
 * Custom RelativeLayout that inflates the pcs alive delay layout into itself and keeps references
 * to its image and text child views. Each constructor chains down to the three-argument one, so
 * initView runs exactly once whether the view is created in code or from XML.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class RoomPcsAliveDelayView extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;


    public RoomPcsAliveDelayView(Context context) {
        this(context, null);
    }

    public RoomPcsAliveDelayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomPcsAliveDelayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views as children, so findViewById
        // below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_room_pcs_alive_delay, this);
        imageView = (ImageView) findViewById(R.id.chat_room_pcs_alive_delay_img);
        textView = (TextView) findViewById(R.id.chat_room_pcs_alive_delay_text);
    }

}
