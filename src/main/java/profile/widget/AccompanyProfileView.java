/*
 * Custom layout that shows the two avatars of a pair from a ProfileMetrics. It inflates its own
 * layout on construction, and bindAccompanyInfo loads both avatar images into it with the same
 * round placeholder options.
 */
package profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;

import profile.label2.ProfileMetrics;

/**
 * 同伴名片
 */
public class AccompanyProfileView extends RelativeLayout {
    private RecyclingImageView leftAvatar;
    private RecyclingImageView rightAvatar;

    public AccompanyProfileView(Context context) {
        super(context);
        initView();
    }

    public AccompanyProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Both constructors inflate into this view and look up the avatars, so bindAccompanyInfo
        // can be called right after construction.
        inflate(getContext(), R.layout.accompany_profile_layout, this);

        leftAvatar = findViewById(R.id.avatar_left);
        rightAvatar = findViewById(R.id.avatar_right);
    }

    public void bindAccompanyInfo(ProfileMetrics accompanyInfo) {
        // A single full-round option set is shared by both avatars, and default_avatar_failed is
        // shown while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions imageOptions = builder.build();
        // The left avatar is loaded from the getWidth value and the right one from the
        // getPaddingLeft value.
        AvatarOrnamentHelper.loadAvatar(accompanyInfo.getWidth(), leftAvatar,
                imageOptions);
        AvatarOrnamentHelper.loadAvatar(accompanyInfo.getPaddingLeft(), rightAvatar,
                imageOptions);
    }
}
