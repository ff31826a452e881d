/*
 * Abstract base for a three-place ranking header. It inflates a shared layout into itself, finds
 * the first, second and third RankTopView, and sets a round-avatar image option and a background.
 * Subclasses fill the three views and can use imageOptions for the avatars.
 */
package common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;

public abstract class RankTopThreeLayout<T> extends RelativeLayout {
    protected ImageOptions imageOptions;

    protected RankTopView topFirstView;
    protected RankTopView topSecondView;
    protected RankTopView topThirdView;

    public RankTopThreeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public RankTopThreeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankTopThreeLayout(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_rank_top_three, this);
        topFirstView = (RankTopView) findViewById(R.id.rank_top_first);
        topSecondView = (RankTopView) findViewById(R.id.rank_top_second);
        topThirdView = (RankTopView) findViewById(R.id.rank_top_third);
        // Both hooks are called from the constructor, so overrides run before the subclass's own
        // field initializers and must not depend on them.
        imageOptions = getImageOptions();
        setBackground(getBackgroundDrawable());
    }

    /**
     * Fully rounded images, with the same placeholder for loading and for failure.
     */
    protected ImageOptions getImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }

    @SuppressWarnings("deprecation")
    protected Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.rank_top_three_bg);
    }

}
