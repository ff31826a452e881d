/*
 * Shows one ornament's animation on a page with no title bar. The caller must hand over the
 * ornament through the static setOrnament before starting the page, and onCreate finishes at once
 * when none is set. Type 3 ornaments are drawn in the fly view and all others play in the SVGA
 * view. A touch on either view closes the page. The static field is never cleared here, so a later
 * launch without a new setOrnament call shows the last ornament set.
 */
package ornament;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import cn.jiubanapp.android.R;

import common.svga.YWSVGAView;
import common.ui.BaseActivity;

import ornament.manager.OrnamentFlyDisplay;
import ornament.model.Ornament;
import ornament.widget.OrnamentFlyView;

public class MyAVGUi extends BaseActivity {
    private static Ornament sOrnament;

    private YWSVGAView svgaView;
    private OrnamentFlyView flyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The ornament comes only through setOrnament; a page recreated without it (after the
        // process was ended) has nothing to show.
        if (sOrnament == null) {
            finish();
            return;
        }
        setContentView(R.layout.layout_avg_ui);
        initViews();
        refreshView();
    }

    /**
     * The ornament is static, so it outlives this page and is read by whichever instance is
     * created next.
     */
    public static void setOrnament(Ornament ornament){
        sOrnament = ornament;
    }

    /**展示道具动画*/
    public void refreshView() {
        // 类型3为飞屏
        if (sOrnament.getOrnamentType() == 3) {
            OrnamentFlyDisplay.displayFlyDrawable(sOrnament.getOrnamentId(), flyView);
            flyView.setVisibility(View.VISIBLE);
        } else {
            OrnamentFlyDisplay.showFlyAnimation(svgaView, this, sOrnament.getOrnamentId(), sOrnament.getOrnamentType());
            svgaView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        svgaView = (YWSVGAView) findViewById(R.id.ornament_monuts_svag_view);
        flyView = (OrnamentFlyView) findViewById(R.id.ornament_fly_view);
        // finish runs on the first touch event that reaches the view. Returning false leaves the
        // event unconsumed.
        flyView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        svgaView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

}
