/*
 * Inflates item_profile_werewolf into a RelativeLayout and keeps its title and content text views.
 * setInfo fills them, and hideSplitLine hides the right split line.
 */
package profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class ProfileWerewolfView extends RelativeLayout {

    TextView titleView;

    TextView contentView;

    public ProfileWerewolfView(Context context) {
        this(context, null);
    }

    public ProfileWerewolfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_profile_werewolf, this);
        titleView = (TextView) findViewById(R.id.werewofl_info_title);
        contentView = (TextView) findViewById(R.id.werewofl_info_content);
    }

    public void setInfo(String title, String content) {
        // A null title leaves the current title unchanged, but content is always set, including
        // null.
        if (title != null) {
            titleView.setText(title);
        }
        contentView.setText(content);
    }

    public void hideSplitLine() {
        findViewById(R.id.werewolf_right_split_line).setVisibility(View.GONE);
    }

}
