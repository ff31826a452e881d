/*
 * Inflates the matching-animation layout, which holds a halo image and a mask image. The mask
 * comes from the current match info when there is one, and otherwise from a MaskDrawableMapper
 * built with 2.
 */
package call.singlematch.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import call.singlematch.manager.SingleMatchManager;
import call.singlematch.b.MaskDrawableMapper;

import cn.jiubanapp.android.R;

import common.util.UserDataSync;

/**
 * 用于匹配时的屏蔽动画特效
 *
 */
public class SingleMatchingAnimView extends RelativeLayout {
    private ImageView haloView;//光环
    private ImageView babyView;//宝贝




    private int gender;//用来赋值不同性别的

    /**
     * This is the only constructor and it takes just a Context, so the view is created in code
     * rather than declared in XML.
     */
    public SingleMatchingAnimView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.single_matching_ainm_view, this);
        haloView = (ImageView) findViewById(R.id.single_match_halo);
        babyView = (ImageView) findViewById(R.id.single_match_baby);
        // Read once at construction from the user's own card, so later changes to the card are not
        // picked up.
        gender = UserDataSync.getMasterCard().getGenderType();
        if (SingleMatchManager.getMatchInfo() != null) {
            babyView.setImageResource(SingleMatchManager.getMatchInfo().getMaskResource());
        }else {
            int matchRes = new MaskDrawableMapper(2).getMaskResource();
            babyView.setImageResource(matchRes);
        }
    }

}
