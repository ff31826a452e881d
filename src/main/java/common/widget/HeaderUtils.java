/*
 * A dialog with a full-screen translucent theme whose whole content is one centred column: the
 * picture, then white centred text below it. A click on the column or a touch outside it both
 * dismiss the dialog.
 */
package common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-time guide laid over the screen: a picture with its tip below; a touch anywhere closes it.
 */
public class HeaderUtils extends YWBaseDialog {

    public HeaderUtils(Context context, int imageRes, int textRes) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0x99000000);
        ImageView image = new ImageView(context);
        image.setImageResource(imageRes);
        root.addView(image);
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        // The column is the entire content view, so a tap anywhere on it closes the guide;
        // setCanceledOnTouchOutside below covers touches outside it.
        root.setOnClickListener(v -> dismiss());
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
