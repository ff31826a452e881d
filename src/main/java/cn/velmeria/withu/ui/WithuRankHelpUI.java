/*
 * Full-screen help page that shows the accompany-rank rules as a single image. Tapping the image
 * closes the page, and finish is overridden to skip the exit animation. The image listener is
 * attached in onInitView, and the picture itself is set in onInitData.
 */
package cn.velmeria.withu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class WithuRankHelpUI extends BaseActivity implements View.OnClickListener{

    /**
     * Starts the page from any Context with a plain explicit intent and no extras.
     */
    public static void startActivity(Context context){
        Intent intent=new Intent(context,WithuRankHelpUI.class);
        context.startActivity(intent);
    }
    ImageView mImageView;
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_accompany_rank_help);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT,HeaderMode.NONE);
        getHeader().getTitleView().setText(getText(R.string.profile_accompany));
        findViewById(R.id.root_layout).setBackgroundResource(R.drawable.profile_accompany_bg);
        mImageView= (ImageView) findViewById(R.id.accompany_rank_help_image);
        mImageView.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // The rule image is set here rather than in onInitView, so mImageView has already been
        // found when this runs.
        mImageView.setImageResource(R.drawable.profile_accompany_rank_rule);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the page without a transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
