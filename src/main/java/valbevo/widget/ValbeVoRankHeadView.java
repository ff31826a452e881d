/*
 * Header for one of the top three rank spots, with an avatar, a name text and a rank background
 * image. The constructor reads the rank text and background from XML attributes before initView
 * inflates the layout and applies them. The setters replace these later, and setAvatarUserId loads
 * a rounded avatar by user id.
 */
package valbevo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import common.image.AvatarOrnamentHelper;

/**
 * 排行榜前三名头像
 */
public class ValbeVoRankHeadView extends LinearLayout {

    private RecyclingImageView avatarView;
    private TextView nameText;
    private ImageView rankBgView;
    private ImageOptions avatarOptions = null;
    private String rankText = "";//排行名称
    private Drawable rankBgDrawable;//排行背景图

    public ValbeVoRankHeadView(Context context) {
        this(context, null);
    }

    public ValbeVoRankHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValbeVoRankHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the ValbeVoRankHeadView styleable: index 1 is the rank text and index 0 the rank
        // background drawable. Both are read before inflation so initView can apply them.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ValbeVoRankHeadView, defStyle, 0);
        // Either value is null when its attribute is not set, and initView then keeps the layout's
        // own text or image.
        rankText = a.getString(1);
        rankBgDrawable = a.getDrawable(0);
        a.recycle();
        initView(context);
    }

    private void initView(Context context) {
        // With a non-null root and no attachToRoot argument, inflate attaches the layout to this
        // view.
        LayoutInflater.from(context).inflate(cn.jiubanapp.android.R.layout.layout_rank_top_view, this);

        setOrientation(VERTICAL);
        
        avatarView = (RecyclingImageView) findViewById(cn.jiubanapp.android.R.id.riv_avatar);
        nameText = (TextView) findViewById(cn.jiubanapp.android.R.id.tv_name);
        rankBgView = (ImageView) findViewById(cn.jiubanapp.android.R.id.iv_rank_bg);
        View avatarBgView = findViewById(cn.jiubanapp.android.R.id.avatar_bg);

        if (!TextUtils.isEmpty(rankText)) {
            nameText.setText(rankText);
        }
        if (rankBgDrawable != null) {
            rankBgView.setImageDrawable(rankBgDrawable);
        }
        // The avatar ring uses the same drawable for every spot, whatever the attributes say.
        avatarBgView.setBackgroundResource(cn.jiubanapp.android.R.drawable.bg_item_renlalia_rank_avatar_one);
    }

    /**
     * The String, CharSequence and resource-id overloads all do nothing if the name view was not
     * found.
     */
    public void setRankText(String text) {
        if (nameText != null) {
            nameText.setText(text);
        }
    }

    public void setRankText(CharSequence text) {
        if (nameText != null) {
            nameText.setText(text);
        }
    }

    public void setRankText(int resId) {
        if (nameText != null) {
            nameText.setText(resId);
        }
    }

    /**
     * The options are built on the first call and reused; only rounding and a failure image are
     * set, with no loading placeholder.
     */
    public void setAvatarUserId(int userId) {
        if (avatarView != null) {
            if (null == avatarOptions) {
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.isRounded(true);
                builder.showImageOnFail(cn.jiubanapp.android.R.drawable.default_avatar_failed);
                avatarOptions = builder.build();
            }
            AvatarOrnamentHelper.loadAvatar(userId, avatarView, avatarOptions);
        }
    }

    /**
     * Replaces the background image that came from XML with a drawable resource.
     */
    public void setRankBg(int resId) {
        if (rankBgView != null) {
            rankBgView.setImageResource(resId);
        }
    }
}
