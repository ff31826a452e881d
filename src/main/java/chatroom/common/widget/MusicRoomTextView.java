/*
 * Switches its own LinearLayout params after each measure. Text that fits uses wrap_content, while
 * longer text takes the remaining space with width 0 and weight 1.
 */
package chatroom.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.widget.LinearLayout;

@Deprecated
public class MusicRoomTextView extends AppCompatTextView {

    public MusicRoomTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        String text = getText().toString();
        float textWidth = getPaint().measureText(text);

        if (textWidth < getMeasuredWidth()) {
            // The cast requires a LinearLayout parent; any other parent's params throw
            // ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0;
            setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.width = 0;
            params.weight = 1;
            setLayoutParams(params);
        }
    }
}
