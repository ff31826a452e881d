/*
 * Binds the game entry screen's views: a background image, four score counters and three
 * leaderboard avatars with an empty-state label. refreshRankHeads reads the records ValbeVoCache
 * holds under 1, 2 and 3 and shows or hides each avatar, showing the label only when none is
 * visible; updatePoints writes a PlayerScore into the counters. ValbeVoEntryUI calls both from its
 * message handlers, and reset clears the shared cache.
 */
package valbevo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.Presenter;

import valbevo.controller.ValbeVoCache;
import valbevo.controller.ValbeVoManager;
import valbevo.model.PlayerScore;
import valbevo.model.RankRecord;
import valbevo.widget.ValbeVoRankHeadView;

public class ValbeVoEntryPresenter extends Presenter<ValbeVoEntryUI> {

    /**
     * Views are looked up in field initializers, which run right after super(ctrl) returns, so the
     * constructor body can already use them.
     */
    private final ImageView backgroundImage = findView(R.id.img_draw_guess_background);

    // 统计信息
    private final TextView gameNumText = findView(R.id.text_draw_guess_record_game_num);
    private final TextView drawPointText = findView(R.id.text_draw_guess_record_draw_point);
    private final TextView guessPointText = findView(R.id.text_draw_guess_record_guess_point);
    private final TextView sumPointText = findView(R.id.text_draw_guess_record_sum_point);

    // 排行榜头像
    private final ValbeVoRankHeadView drawRankHead = findView(R.id.rtv_draw);
    private final ValbeVoRankHeadView guessRankHead = findView(R.id.rtv_guess);
    private final ValbeVoRankHeadView throwRankHead = findView(R.id.rtv_throw);
    private final TextView emptyText =findView(R.id.tv_empty);

    public ValbeVoEntryPresenter(ValbeVoEntryUI ctrl) {
        super(ctrl);
        backgroundImage.setImageDrawable(ctrl.getResources().getDrawable(R.drawable.bg_draw_guess_entry_ui));
    }


    public void refreshRankHeads() {
        // Keys 1, 2 and 3 match the rank types that the avatar clicks in ValbeVoEntryUI pass to
        // ValbeVoRankUI.
        RankRecord recordItem1 = ValbeVoCache.getGameItem(1);
        if (recordItem1 != null) {
            drawRankHead.setVisibility(View.VISIBLE);
            drawRankHead.setAvatarUserId(recordItem1.getUserId());
        } else {
            drawRankHead.setVisibility(View.GONE);
        }


        RankRecord recordItem2 = ValbeVoCache.getGameItem(2);
        if (recordItem2 != null) {
            guessRankHead.setVisibility(View.VISIBLE);
            guessRankHead.setAvatarUserId(recordItem2.getUserId());
        } else {
            guessRankHead.setVisibility(View.GONE);
        }

        RankRecord recordItem3 = ValbeVoCache.getGameItem(3);
        if (recordItem3 != null) {
            throwRankHead.setVisibility(View.VISIBLE);
            throwRankHead.setAvatarUserId(recordItem3.getUserId());
        } else {
            throwRankHead.setVisibility(View.GONE);
        }
        // The label depends on the visibility set just above, so this check must stay after all
        // three avatar updates.
        if (guessRankHead.getVisibility() != View.VISIBLE && drawRankHead.getVisibility() != View.VISIBLE && throwRankHead.getVisibility() != View.VISIBLE ){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }
    }


    public void updatePoints(PlayerScore point) {
        // A null score is ignored and the counters keep their current text.
        if (point != null) {
            ValbeVoManager.logDebug("updatePoint()==> " + point.toString());
            gameNumText.setText(String.valueOf(point.getGameNum()));
            drawPointText.setText(String.valueOf(point.getDrawPoint()));
            guessPointText.setText(String.valueOf(point.getGuessPoint()));
            sumPointText.setText(String.valueOf(point.getSumPoint()));
        }
    }

    @Override
    protected void reset() {
        // Clears ValbeVoCache, which onCreate filled through init.
        super.reset();
        ValbeVoCache.clear();
    }

}
