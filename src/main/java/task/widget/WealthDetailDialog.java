/*
 * Fills the shared level-detail layout with the current user's wealth level and shows a charge
 * link. Levels come from WealthLevelConfig, keyed by the user's wealth; if the table is absent,
 * only the title is set. The middle slot is always filled when the table exists, and the side
 * slots and bars are shown only above the lowest level when a next level exists. The charge link
 * closes the dialog and then opens the coin purchase screen.
 */
package task.widget;

import android.content.Context;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.config.table.ConfigTableManager;
import common.config.WealthLevelConfig;
import common.model2.MediaResource;
import common.ui.UserViewHelper;
import common.util.UserHonorCache;

import shop.BuyCoinActUI;

/**
 * 财富等级详情弹框
 */
public class WealthDetailDialog extends RenlaliaDetailDialog {

    public WealthDetailDialog(Context context) {
        super(context);
    }

    @Override
    public void refreshContent() {

        // title
        titleView.setText(getString(R.string.renlalia_wealth_title));

        long wealth = UserHonorCache.getHonor(MasterManager.getMasterId()).getWealth();
        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        if (wealthLevelConfig == null) {
            return;
        }
        WealthLevelConfig wealthLevelConfig1 = ConfigTableManager.getTable(WealthLevelConfig.class);
        secondTitleView.setText(wealthLevelConfig1.getUpgradeTip(getContext(), wealth));

        MediaResource leftLevel = wealthLevelConfig.getPreviousLevel(wealth);
        MediaResource midLevel = wealthLevelConfig.getLevel(wealth);
        MediaResource rightLevel = wealthLevelConfig.getNextLevel(wealth);


        // The lowest level has no previous level, so the sides are hidden; the middle slot is
        // still filled below.
        if (midLevel.getId() == 0) { // 最低级时
            setPartsVisibility(View.INVISIBLE);
        } else {
            setPartsVisibility(View.VISIBLE);

            // Percent within the current level. For example, wealth 1500 with bounds 1000 and 3000
            // gives 500 / 2000 × 100 = 25.
            long levelDiffTime = midLevel.getStartTime(),
                    levelTotalTime = midLevel.getEndTime();

            // 当前等级的百分比
            int middlePercent = Math.round((float) Math.abs(wealth - levelDiffTime)
                    / Math.abs(levelTotalTime - levelDiffTime) * 100);

            UserViewHelper.setWealthLevel(leftIcon, leftSecondTitle, leftLevel);
            wealthLevelConfig.setLevelTextForLevel(leftTitle, leftLevel);

            if (rightLevel != null) {
                UserViewHelper.setWealthLevel(rightIcon, rightSecondTitle, rightLevel);
                wealthLevelConfig.setLevelTextForLevel(rightTitle, rightLevel);

                firstProgress.setProgress(100);
                secondProgress.setProgress(middlePercent);
            } else {
                // With no next level, the side slots and bars are hidden, leaving only the middle
                // slot.
                setPartsVisibility(View.INVISIBLE);
            }
        }

        UserViewHelper.setWealthLevel(middleIcon, middleSecondTitle, midLevel);
        wealthLevelConfig.setLevelTextForLevel(middleTitle, midLevel);

        goChargeView.setVisibility(View.VISIBLE);
        goChargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so that it is not left open behind the purchase
                // screen.
                dismiss();
                BuyCoinActUI.start(getContext());
            }
        });
    }
}
