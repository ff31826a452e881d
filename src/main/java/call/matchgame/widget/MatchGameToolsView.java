/*
 * Row of four tool buttons acting on one member, with an action mode (0) and a gift mode (1). In
 * mode 0, tool_1 switches to gift mode and the other buttons request a partner, kick the member or
 * report them, then hide the row. In mode 1 each visible button maps to a fixed gift item id. The
 * gift request is made, and the row goes back to mode 0 and hides. setMember must come before any
 * click that reads the member.
 */
package call.matchgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.cpp.request.GiftRequest;

import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.model.TaskParams;
import common.ui.ReportUI;
import common.util.UserCardManager;

import gift.manager.GiftCache;
import gift.model.GiftConstants;
import gift.model.GiftProfile;

import shop.wallet.CoinManager;

public class MatchGameToolsView extends LinearLayout implements View.OnClickListener {
    private ImageView[] toolViews;
    private MatchGameMember member;

    private int[] toolIds = {R.id.tool_1, R.id.tool_2, R.id.tool_3, R.id.tool_4};
    /**
     * Mode starts at 0 but setMode is not called during init, so the icons come from the layout
     * until setMode runs.
     */
    private int mode = 0;

    public MatchGameToolsView(Context context) {
        super(context);
        initViews();
    }

    public MatchGameToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.match_game_tools, this, true);
        toolViews = new ImageView[4];
        for (int i = 0; i < toolIds.length; i++) {
            toolViews[i] = findViewById(toolIds[i]);
            toolViews[i].setOnClickListener(this);
        }
    }

    public void setMember(MatchGameMember member) {
        this.member = member;
        refreshLikeButton();
    }

    public void refreshLikeButton() {
        // The second button is shown only while the manager reports a pending reset.
        if (MatchGameManager.isResetPending()) {
            toolViews[1].setVisibility(VISIBLE);
        } else {
            toolViews[1].setVisibility(GONE);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 0) {
            toolViews[0].setVisibility(VISIBLE);
            toolViews[1].setVisibility(VISIBLE);
            toolViews[2].setVisibility(VISIBLE);
            toolViews[3].setVisibility(VISIBLE);
            // This must run after all four are made visible, so the second button can be hidden
            // again when no reset is pending.
            refreshLikeButton();

            toolViews[0].setImageResource(R.drawable.match_game_send_gift_btn_bg);
            toolViews[1].setImageResource(R.drawable.match_game_like_btn_bg);
            toolViews[2].setImageResource(R.drawable.match_game_dislike_btn_bg);
            toolViews[3].setImageResource(R.drawable.match_game_report_btn_bg);
        } else if (this.mode == 1) {
            toolViews[0].setVisibility(VISIBLE);
            toolViews[1].setVisibility(VISIBLE);
            // The third button is hidden in gift mode and its icon is left unchanged, leaving
            // three gift choices.
            toolViews[2].setVisibility(GONE);
            toolViews[3].setVisibility(VISIBLE);

            toolViews[0].setImageResource(R.drawable.match_game_send_gift1);
            toolViews[1].setImageResource(R.drawable.match_game_send_gift2);
            toolViews[3].setImageResource(R.drawable.match_game_send_gift3);
        }
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            switch (v.getId()) {
                case R.id.tool_1:
                    setMode(1);
                    break;
                case R.id.tool_2:
                    MatchGameManager.requestPartner(member.getUserId());
                    // The whole tools row hides after each action.
                    setVisibility(GONE);
                    break;
                case R.id.tool_3:
                    long startTime = MatchGameManager.getCallStartTime();
                    // The same 10-second rule applies as in the member dialog, and the row hides
                    // whether the kick was allowed or refused.
                    if ((System.currentTimeMillis() - startTime) / 1000 > 10L) {
                        MatchGameManager.activateUser(member.getUserId());
                    } else {
                        AppUtils.showToast(R.string.random_match_cannot_dislike_tips);
                    }
                    setVisibility(GONE);
                    break;
                case R.id.tool_4:
                    ReportUI.start(getContext(), new TaskParams(1)
                            .setTimestamp(MatchGameManager.getMatchStep())
                            .setPageSize(member.getUserId()));
                    setVisibility(GONE);
                    break;
            }
        } else if (mode == 1) {
            // The default id covers tool_1 and any other button without its own case; tool_2 and
            // tool_4 override it.
            int itemId = 1019;
            switch (v.getId()) {
                case R.id.tool_2:
                    itemId = 1025;
                    break;
                case R.id.tool_4:
                    itemId = 1031;
                    break;
            }

            GiftProfile profile = GiftCache.getProp(itemId);
            // On a cache miss the props are reloaded once and the lookup retried. If it is still
            // null, no gift request is made.
            if (profile == null) {
                GiftCache.reloadProps();
                profile = GiftCache.getProp(itemId);
            }
            if (profile != null && !CoinManager.checkCoinEnough(getContext(), profile.getPrice())) {
                GiftRequest.giveGift(UserCardManager.getMasterCard().getUserName(), member.getUserId(),
                        UserCardManager.getUserName(member.getUserId()), profile.getId(), GiftConstants.GiftSource.FROM_RANDOM_MATCH_MORE);
            }
            // Gift mode always ends back in mode 0 with the row hidden, whether or not a gift was
            // sent.
            setMode(0);
            setVisibility(GONE);
        }

    }
}
