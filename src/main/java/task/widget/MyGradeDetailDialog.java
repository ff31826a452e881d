/*
 * Fills a dialog with one user's charm, wealth and online-time levels, each section showing the
 * current level, the next level, the distance to it and a progress bar for the current level's
 * range. The constructor only stores the user id; prepareLayout inflates the layout, binds every
 * view into fields, wires the coin and help buttons and then calls refreshGrades as its last step.
 * refreshGrades reads the user's card and honor values once and passes them to the three update
 * methods. Each update method reads its own level table from ConfigTableManager and skips its
 * section when that table is absent.
 */
package task.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.ApiUrls;
import common.config.table.ConfigTableManager;
import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.model2.CharmLevel;
import common.model2.MediaResource;
import common.model2.UserLevel;
import common.ui.BaseCustomDialog;
import common.ui.BrowserUI;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import common.util.VersionManager;

import shop.BuyCoinActUI;

/**
 * 我的等级详情对话框
 */
public class MyGradeDetailDialog extends BaseCustomDialog {

    /**
     * Key for the card and honor lookups, and sent as the ywuid query parameter of the help page
     * URL.
     */
    private int userId;

    // 魅力等级
    private RecyclingImageView charmGradeIcon;
    private RecyclingImageView charmCurrentLevelIcon;
    private RecyclingImageView charmNextLevelIcon;
    private TextView charmGradeLevelText;
    private TextView charmGradeTitleText;
    private TextView charmCurrentLevelText;
    private TextView charmNextLevelText;
    private ProgressBar charmProgress;
    private TextView charmNextLevelTipsText;

    // 财富等级
    private RecyclingImageView wealthGradeIcon;
    private RecyclingImageView wealthCurrentLevelIcon;
    private RecyclingImageView wealthNextLevelIcon;
    private TextView wealthGradeLevelText;
    private TextView wealthGradeTitleText;
    private TextView wealthCurrentLevelText;
    private TextView wealthNextLevelText;
    private ProgressBar wealthProgress;
    private TextView wealthNextLevelTipsText;

    // 游陪等级
    private RecyclingImageView onlineGradeIcon;
    private RecyclingImageView onlineCurrentLevelIcon;
    private RecyclingImageView onlineNextLevelIcon;
    private TextView onlineGradeLevelText;
    private TextView onlineGradeTitleText;
    private TextView onlineCurrentLevelText;
    private TextView onlineNextLevelText;
    private ProgressBar onlineProgress;
    private TextView onlineNextLevelTipsText;

    public MyGradeDetailDialog(Context context, int userId) {
        super(context);

        this.userId = userId;
    }

    /**
     * Order matters here: setContentView must run before any findView, and every view field must
     * be assigned before refreshGrades runs, because the update methods write to these fields
     * without null checks.
     */
    @Override
    protected void prepareLayout() {

        setContentView(R.layout.view_my_grade_detail);

        // 魅力等级
        charmGradeIcon = (RecyclingImageView) findView(R.id.icon_charm_grade);
        charmCurrentLevelIcon = (RecyclingImageView) findView(R.id.icon_charm_grade_current_level);
        charmNextLevelIcon = (RecyclingImageView) findView(R.id.icon_charm_grade_next_level);
        charmGradeLevelText = (TextView) findView(R.id.text_charm_grade_level);
        charmGradeTitleText = (TextView) findView(R.id.text_charm_grade_title);
        charmCurrentLevelText = (TextView) findView(R.id.text_charm_current_level);
        charmNextLevelText = (TextView) findView(R.id.text_charm_next_level);
        charmProgress = (ProgressBar) findView(R.id.progress_charm);
        charmNextLevelTipsText = (TextView) findView(R.id.text_charm_next_level_tips);

        // 财富等级
        wealthGradeIcon = (RecyclingImageView) findView(R.id.icon_wealth_grade);
        wealthCurrentLevelIcon = (RecyclingImageView) findView(R.id.icon_wealth_grade_current_level);
        wealthNextLevelIcon = (RecyclingImageView) findView(R.id.icon_wealth_grade_next_level);
        wealthGradeLevelText = (TextView) findView(R.id.text_wealth_grade_level);
        wealthGradeTitleText = (TextView) findView(R.id.text_wealth_grade_title);
        wealthCurrentLevelText = (TextView) findView(R.id.text_wealth_current_level);
        wealthNextLevelText = (TextView) findView(R.id.text_wealth_next_level);
        wealthProgress = (ProgressBar) findView(R.id.progress_wealth);
        wealthNextLevelTipsText = (TextView) findView(R.id.text_wealth_next_level_tips);

        // 游聊等级
        onlineGradeIcon = (RecyclingImageView) findView(R.id.icon_online_grade);
        onlineCurrentLevelIcon = (RecyclingImageView) findView(R.id.icon_online_grade_current_level);
        onlineNextLevelIcon = (RecyclingImageView) findView(R.id.icon_online_grade_next_level);
        onlineGradeLevelText = (TextView) findView(R.id.text_online_grade_level);
        onlineGradeTitleText = (TextView) findView(R.id.text_online_grade_title);
        onlineCurrentLevelText = (TextView) findView(R.id.text_online_current_level);
        onlineNextLevelText = (TextView) findView(R.id.text_online_next_level);
        onlineProgress = (ProgressBar) findView(R.id.progress_online);
        onlineNextLevelTipsText = (TextView) findView(R.id.text_online_next_level_tips);

        // Opens the coin purchase screen using the dialog's context.
        findView(R.id.button_buy_more_coins).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                BuyCoinActUI.start(getContext());
            }
        });

        // 等级说明
        findView(R.id.my_grad_help).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                openGradeHelp();
            }
        });

        // Called last so every field above is already bound; it runs only from here, so the levels
        // are drawn once per layout preparation.
        refreshGrades();
    }

    /**
     * requestCard is given a null callback and only its immediate return value is used, so nothing
     * here redraws if data arrives later. If the card or honor is missing, or the honor is marked
     * dirty, all three sections keep the layout's defaults.
     */
    private void refreshGrades() {
        UserCard temp = UserCardManager.requestCard(userId, null);
        UserHonor honor = UserHonorCache.getHonor(userId);
        if (temp == null || honor == null || honor.isDirty()) {
            // 没数据
            return;
        }
        // The card supplies only the gender type passed here; the wealth and online sections read
        // the honor alone.
        updateCharmGrade(honor, temp.getGenderType());
        updateWealthGrade(honor);
        updateOnlineGrade(honor);
    }

    /**
     * The header row and the current-level row both show the level for the charm value, then
     * getNextLevel decides between the topped-out branch and the progress branch.
     */
    private void updateCharmGrade(UserHonor honor, int genderType) {
        CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (charmLevelConfig == null || honor == null) {
            return;
        }
        long coins = honor.getCharm();
        // 当前等级
        charmLevelConfig.setLevelIcon(charmGradeIcon, coins);
        charmLevelConfig.setLevelTitle(charmGradeTitleText, coins);
        charmLevelConfig.setLevelText(charmGradeLevelText, coins, "");
        charmLevelConfig.setLevelIcon(charmCurrentLevelIcon, coins);
        charmLevelConfig.setLevelText(charmCurrentLevelText, coins, "");
        CharmLevel chlInfo = charmLevelConfig.getNextLevel(coins);
        // 下一等级
        if (chlInfo == null) {
            // No next level means the highest charm level: the next-level slot repeats the current
            // level, the tip shows the topped-out string and the bar is full.
            charmLevelConfig.setLevelIcon(charmNextLevelIcon, coins);
            charmLevelConfig.setLevelText(charmNextLevelText, coins, "");
            charmNextLevelTipsText.setText(getString(R.string.profile_grade_topped));
            charmProgress.setProgress(100);
        } else {
            charmLevelConfig.setLevelIconByNumber(charmNextLevelIcon, chlInfo.getLevel());
            charmNextLevelText.setText("Lv." + chlInfo.getLevel());
            // Distance to the next level's start, e.g. a next level starting at 2000 with 1500
            // charm gives 500 in the tip.
            long between = chlInfo.getStartValue() - coins;
            charmNextLevelTipsText.setText(getFormattedString(R.string.profile_charm_next_level_tips, new Object[]{between}));
            // Progress is the share of the current level's range already covered: with a level
            // from 1000 to 2000 and 1500 charm, 500 / 1000 * 100 = 50. The int cast truncates, so
            // 49.9 shows as 49.
            CharmLevel current = charmLevelConfig.findLevelByCoins(coins);
            float currentLevelUserConsume = (coins - current.getStartValue()) * 1.0f;
            float currentLevelConsume = (current.getEndValue() - current.getStartValue()) * 1.0f;
            float percent = ((currentLevelUserConsume / currentLevelConsume) * 1.0f) * 100f;
            charmProgress.setProgress((int) percent);
        }
    }

    /**
     * Same structure as the charm section but driven by the wealth value; icons go through
     * UserViewHelper.setWealthLevel, which also fills the title on the header row, while the later
     * calls pass null for the title view.
     */
    private void updateWealthGrade(UserHonor honor) {
        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        if (wealthLevelConfig == null || honor == null) {
            return;
        }
        long coins = honor.getWealth();
        UserViewHelper.setWealthLevel(wealthGradeIcon, wealthGradeTitleText, coins);
        wealthLevelConfig.setLevelText(wealthGradeLevelText, coins, "");
        // 当前等级
        UserViewHelper.setWealthLevel(wealthCurrentLevelIcon, null, coins);
        wealthLevelConfig.setLevelText(wealthCurrentLevelText, coins, "");

        // The returned MediaResource's getStartTime and getEndTime serve as the bounds of a wealth
        // level's range; null means the top level, handled like the charm section's topped-out
        // case.
        MediaResource mediaResource = wealthLevelConfig.getNextLevel(coins);
        // 下一等级
        if (mediaResource == null) {
            //财富等级没有下个等级时，用当前等级图标
            UserViewHelper.setWealthLevel(wealthNextLevelIcon, null, coins);
            wealthLevelConfig.setLevelText(wealthNextLevelText, coins, "");
            wealthNextLevelTipsText.setText(getString(R.string.profile_grade_topped));
            wealthProgress.setProgress(100);
        } else {
            UserViewHelper.setWealthLevel(wealthNextLevelIcon, null, mediaResource);
            wealthLevelConfig.setLevelTextForLevel(wealthNextLevelText, mediaResource);
            // Example: a next level starting at 15000 with 8000 wealth gives 7000.
            long between = mediaResource.getStartTime() - coins;
            wealthNextLevelTipsText.setText(getFormattedString(R.string.profile_wealth_next_level_tips, new Object[]{between}));
            // With a current range of 5000 to 15000 and 8000 wealth, (8000 - 5000) / 10000 * 100 =
            // 30.
            MediaResource current = wealthLevelConfig.getLevel(coins);
            float currentLevelUserConsume = (coins - current.getStartTime()) * 1.0f;
            float currentLevelConsume = (current.getEndTime() - current.getStartTime()) * 1.0f;
            float percent = ((currentLevelUserConsume / currentLevelConsume) * 1.0f) * 100f;
            wealthProgress.setProgress((int) percent);
        }
    }

    /**
     * Online minutes from the honor are the value fed into the level table; bindLevel draws the
     * icon and, when a view is given, the title for that value.
     */
    private void updateOnlineGrade(UserHonor honor) {
        LevelConfig onlineLevelConfig = ConfigTableManager.getTable(LevelConfig.class);
        if (onlineLevelConfig == null || honor == null) {
            return;
        }
        int coins = honor.getOnlineMinutes();
        // 当前等级
        onlineLevelConfig.bindLevel(onlineGradeIcon, onlineGradeTitleText, coins);
        onlineLevelConfig.setLevelText(onlineGradeLevelText, coins, "");
        onlineLevelConfig.bindLevel(onlineCurrentLevelIcon, null, coins);
        onlineLevelConfig.setLevelText(onlineCurrentLevelText, coins, "");

        UserLevel userLevel = onlineLevelConfig.getNextLevel(coins);
        // 下一等级
        if (userLevel == null) {
            // At the top level the next slot repeats the current level and the bar is full; the
            // tips view is not written in this branch, unlike in the other two sections.
            onlineLevelConfig.bindLevel(onlineNextLevelIcon, null, coins);
            onlineLevelConfig.setLevelText(onlineNextLevelText, coins, "");
            onlineProgress.setProgress(100);
        } else {
            onlineLevelConfig.bindUserLevel(onlineNextLevelIcon, null, userLevel);
            onlineLevelConfig.setUserLevelText(onlineNextLevelText, userLevel);
            // The tip text comes entirely from the level table, given the context and the minutes.
            onlineNextLevelTipsText.setText(onlineLevelConfig.getNextLevelTip(getContext(), coins));
            UserLevel current = onlineLevelConfig.getLevelByExp(coins);
            // 等级区间以小时计，在线时长以分钟计
            float currentLevelUserConsume = (coins - current.getMinValue() * 60.0f) * 1.0f;
            // Both terms are in minutes: a level from 10 to 20 hours with 900 minutes online gives
            // (900 - 600) / 600 * 100 = 50.
            float currentLevelConsume = ((current.getMaxValue() - current.getMinValue()) * 60.0f) * 1.0f;
            float percent = ((currentLevelUserConsume / currentLevelConsume) * 1.0f) * 100;
            onlineProgress.setProgress((int) percent);
        }
    }

    /**
     * Builds the URL from the client API base, the level-explanation path and the user id, then
     * opens it in the in-app browser with the minimum version code, the master id and whether that
     * id is a group user id.
     */
    private void openGradeHelp() {
        String url = ApiUrls.getApiClientUrl() + "/help/LevelExplain?ywuid=" + userId;
        BrowserUI.startBrowser(getContext(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(),UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }
}
