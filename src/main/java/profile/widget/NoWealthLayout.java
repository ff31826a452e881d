/*
 * Builds the "no access" panel for visitors by inflating layout_visitor_no_power into a vertical
 * LinearLayout centered horizontally, with the skin background color and 72dp of top padding. It
 * prepares rounded avatar options that show default_avatar_failed while loading and on failure. It
 * also looks up the avatar container and the two tip text views. In the code shown, none of these
 * fields is read after it is set.
 */
package profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;

public class NoWealthLayout extends LinearLayout {

    private ViewGroup avatarContainer;
    private ImageOptions avatarOptions;
    private TextView tipsTopView;
    private TextView tipsBottomView;

    public NoWealthLayout(Context context) {
        this(context, null);
    }

    public NoWealthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoWealthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        // The layout is inflated directly into this view, so the findViewById calls below search
        // its children.
        LayoutInflater.from(context).inflate(R.layout.layout_visitor_no_power, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.skin_v5_ui_background_color));
        setPadding(0, ViewHelper.dp2px(context, 72.0f), 0, 0);
        setGravity(Gravity.CENTER_HORIZONTAL);

        avatarContainer = (ViewGroup) findViewById(R.id.avatar_container);
        tipsTopView = (TextView) findViewById(R.id.tips_0);
        // tips_0 and tips_1 are the top and bottom tip texts.
        tipsBottomView = (TextView) findViewById(R.id.tips_1);
    }

}
