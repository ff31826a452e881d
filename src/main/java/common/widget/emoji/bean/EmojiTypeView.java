/*
 * Builds one tab button for the emoji package selector: a fixed-size padded cell holding a package
 * icon and a red dot. A built-in package takes its icon from a drawable resource. A downloaded
 * package uses its logo file on disk when present; otherwise it queues a logo download and shows
 * the remote logo URL. Both constructors set iconUri first and then call initView, which inflates
 * the layout and starts loading that URI.
 */
package common.widget.emoji.bean;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import api.request.EmojiWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.util.StoragePaths;
import common.widget.RedDotView;
import common.widget.emoji.image.EmojiImageLoader;

import java.io.File;

/**
 * 表情管理View
 */

public class EmojiTypeView extends RelativeLayout {

    private EmojiTypeBean typeBean;
    private RecyclingImageView iconView;
    private RedDotView redDotView;
    /** 表情类型logo Uri */
    private Uri iconUri;

    /**
     * @param context   context
     * @param iconResId icon drawable resource id
     * @param typeBean  表情包
     */
    public EmojiTypeView(Context context, int iconResId, EmojiTypeBean typeBean) {
        super(context);
        this.typeBean = typeBean;
        this.iconUri = Uri.parse("res://" + context.getPackageName() + "/" + iconResId);
        initView();
    }

    /**
     * 下载的表情包
     */
    public EmojiTypeView(Context context, EmojiTypeBean typeBean) {
        super(context);
        this.typeBean = typeBean;
        String logoPath = StoragePaths.getEmojiLogoFile(typeBean);
        File logoFile = new File(logoPath);
        //图片不存在时下载存储
        if (logoFile.exists()) {
            iconUri = Uri.parse("file://" + logoPath);
        } else {
            // Queues the level 1 request on a background thread; saveType stores level 1 at the
            // same logo path checked above.
            EmojiImageLoader.downloadType(typeBean);
            // Until the file exists, the icon loads straight from the web URL for the same level.
            iconUri = Uri.parse(EmojiWebApi.getEmojiTypeUrl(typeBean, 1));
        }
        initView();
    }

    private void initView() {
        // Inflates into this RelativeLayout itself, so the two findViewById lookups below search
        // its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_face_type, this);
        setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.input_box_face_selection_width),
                getResources().getDimensionPixelSize(R.dimen.input_box_face_selection_height)));
        int padding = getResources().getDimensionPixelSize(R.dimen.input_box_face_selection_pindding);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.emoji_selection_bottom_selector);

        iconView = (RecyclingImageView) findViewById(torvedor.base.R.id.icon);
        redDotView = (RedDotView) findViewById(R.id.red_dot);

        // Relies on iconUri already being set, which is why each constructor assigns it before
        // calling initView.
        EmojiImageLoader.displayImage(iconView, iconUri);
    }

    public EmojiTypeBean getEmojiTypeBean(){
        return typeBean;
    }

    /**
     * Replaces only the bean reference; the icon already shown is not reloaded.
     */
    public void setEmojiTypeBean(EmojiTypeBean typeBean){
        this.typeBean = typeBean;
    }

    private void setRedDotState(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden dot takes no layout space.
        redDotView.setVisibility(enable ? VISIBLE : GONE);
    }
}
