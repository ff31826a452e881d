/*
 * Fills a RenlaliaRankFlipper with white text views and controls its rotation. populateRankFlipper
 * adds one TextView per tip that DiscoverModuleTipsConfig holds for the type. When there are no
 * tips, it adds a single fallback text and stops flipping. updateFlipInterval then starts rotation
 * only when the flipper has other than one child. The stop helpers halt any flipper that is
 * currently flipping.
 */
package home.support;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.config.DiscoverModuleTipsConfig;

import home.widget.RenlaliaRankFlipper;

import java.util.List;

/**
 * 排行旋转器构建
 */

public class RankFlipperHelper {

    /**
     * Adds views without removing existing ones, so repeated calls on one flipper keep adding
     * children. fontSize is applied in sp, and gravity positions each view inside the flipper's
     * FrameLayout parameters.
     */
    public static void populateRankFlipper(Context ctx, int type, RenlaliaRankFlipper flipper, int fontSize, int gravity) {
        if (ctx == null || flipper == null)
            return;
        SparseArray<String> emptyResults = DiscoverModuleTipsConfig.getTips(type);
        if(emptyResults != null && emptyResults.size() > 0){
            int emptyResultCount = emptyResults.size();
            // emptyResults.get(i) looks up key i, not position i. Tips stored under other keys
            // come back null and show as empty text.
            for(int i = 0; i < emptyResultCount; i ++){
                TextView currentView = new TextView(ctx);
                currentView.setTextColor(ctx.getResources().getColor(R.color.white));
                currentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                currentView.setText(emptyResults.get(i));
                currentView.setIncludeFontPadding(false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = gravity;
                flipper.addView(currentView, layoutParams);
            }
        }else {
            TextView currentView = new TextView(ctx);
            currentView.setTextColor(ctx.getResources().getColor(R.color.white));
            currentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // Types 1, 2 and 3 pick their own resource text. Any other type leaves the fallback
            // view with no text.
            switch (type) {
                case 1:
                    currentView.setText(ctx.getText(R.string.discover_match_game_content));
                    break;
                case 2:
                    currentView.setText(ctx.getText(R.string.discover_draw_guess_content));
                    break;
                case 3:
                    currentView.setText(ctx.getText(R.string.discover_werewolf_content));
                    break;
            }
            currentView.setIncludeFontPadding(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = gravity;
            flipper.addView(currentView, layoutParams);
            // A single fallback view must not rotate. If child 1 is showing, the flipper first
            // steps back before flipping is stopped.
            if (flipper.getDisplayedChild() == 1) {
                flipper.showPrevious();
            }
            flipper.stopFlipping();
        }
    }

    /**
     * timer is the interval used when flipping starts. second, unless it is -1, is set as the
     * interval right after startFlipping.
     */
    public static void updateFlipInterval(RenlaliaRankFlipper flipper, int timer, int second) {
        if (flipper == null)
            return;

        // Exactly one child means no rotation. Zero children take the else branch and start
        // flipping like several do.
        if (flipper.getChildCount() == 1) {      //单个无需滚动
            flipper.showPrevious();
            flipper.stopFlipping();
        } else {
            flipper.setFlipInterval(timer);
            flipper.startFlipping();
            if (second != -1) {
                flipper.setFlipInterval(second);
            }
        }
    }

    public static void stopFlipIfRunning(RenlaliaRankFlipper flipper) {
        if (flipper != null && flipper.isFlipping()) {
            flipper.stopFlipping();
        }
    }

    /**
     * rankFlippers itself must not be null, but null entries are skipped by stopFlipIfRunning.
     */
    public static void stopAllFlippers(List<RenlaliaRankFlipper> rankFlippers) {
        for(RenlaliaRankFlipper flipper: rankFlippers){
            stopFlipIfRunning(flipper);
        }
    }
}
