/*
 * Fills the shared level-detail layout with the current user's online-time level: the title, a tip
 * toward the next level, and the previous, current and next level slots with progress. Levels are
 * looked up in LevelConfig from the user's online minutes. If the config table is absent, nothing
 * below the title is filled.
 */
package task.widget;

import android.content.Context;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.config.table.ConfigTableManager;
import common.config.LevelConfig;
import common.model2.UserLevel;
import common.util.UserCardManager;
import common.util.UserHonorCache;

public class OnlineDetailDialog extends RenlaliaDetailDialog {

    public OnlineDetailDialog(Context context) {
        super(context);
    }

    @Override
    public void refreshContent() {

        titleView.setText(getString(R.string.renlalia_online_title));
        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        UserCardManager.getMasterCard();
        int onlineTime = UserHonorCache.getHonor(MasterManager.getMasterId()).getOnlineMinutes();//分钟
        if (levelConfig != null) {
            UserLevel leftLevel = levelConfig.getPreviousLevel(onlineTime);
            UserLevel midLevel = levelConfig.getLevelByExp(onlineTime);
            UserLevel rightLevel = levelConfig.getNextLevel(onlineTime);

            secondTitleView.setText(levelConfig.getNextLevelTip(getContext(), onlineTime));

            // Level 0 has no previous level, so the side parts are hidden and the middle slot
            // shows a fixed level-0 icon with empty text.
            if (midLevel.getLevel() == 0) {
                setPartsVisibility(View.INVISIBLE);

                middleIcon.setImageResource(R.drawable.icon_online_level_0);
                middleTitle.setText("");
                middleSecondTitle.setText("");
            } else {
                setPartsVisibility(View.VISIBLE);

                // The level bounds are compared with the minutes divided by 60. For example, 150
                // minutes is 2.5; with bounds 2 and 4 the percent is |2.5 − 2| / |4 − 2| × 100 =
                // 25.
                float levelDiffTime = midLevel.getMinValue(),
                        levelTotalTime = midLevel.getMaxValue();

                // 当前等级的百分比
                int middlePercent = Math.round(Math.abs(onlineTime / 60f - levelDiffTime)
                        / Math.abs(levelTotalTime - levelDiffTime) * 100);

                levelConfig.bindUserLevel(leftIcon, leftSecondTitle, leftLevel);
                levelConfig.setUserLevelText(leftTitle, leftLevel);

                levelConfig.bindUserLevel(middleIcon, middleSecondTitle, midLevel);
                levelConfig.setUserLevelText(middleTitle, midLevel);

                if (rightLevel != null) {
                    levelConfig.bindUserLevel(rightIcon, rightSecondTitle, rightLevel);
                    levelConfig.setUserLevelText(rightTitle, rightLevel);

                    // The first bar covers the span up to the current level, so it is set full;
                    // the second bar shows progress within the current level.
                    firstProgress.setProgress(100);
                    secondProgress.setProgress(middlePercent);
                } else {
                    // At the top level there is no next level, so the side slots and both bars are
                    // hidden while the middle slot stays.
                    setPartsVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
