/*
 * Shows a compact level card for one user with only the icon, title and level text for charm,
 * online time and wealth, without next-level or progress details. prepareLayout binds the views,
 * wires the help button and then fills the three rows through refreshGrades. refreshGrades reads
 * the cached honor and renders each row only when its own level table is loaded.
 */
package task.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.ApiUrls;
import common.config.table.ConfigTableManager;
import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.ui.BaseCustomDialog;
import common.ui.BrowserUI;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import common.util.VersionManager;

/**
 * 等级详情对话框（简版）
 */

public final class SimpleGradeDetailDialog extends BaseCustomDialog {
    /**
     * Key for the honor lookup and the ywuid parameter of the help URL.
     */
    private int userId;
    private RecyclingImageView charmGradeIcon;
    private TextView charmGradeTitleText;
    private TextView charmGradeLevelText;
    private RecyclingImageView wealthGradeIcon;
    private TextView wealthGradeTitleText;
    private TextView wealthGradeLevelText;
    private RecyclingImageView onlineGradeIcon;
    private TextView onlineGradeTitleText;
    private TextView onlineGradeLevelText;

    public SimpleGradeDetailDialog(Context context, int userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected void prepareLayout() {
        // Uses a different layout from the full grade dialog while looking up the same header view
        // ids.
        setContentView(R.layout.view_renlalia_grade_detail);

        // 魅力等级
        charmGradeIcon = (RecyclingImageView) findView(R.id.icon_charm_grade);
        charmGradeTitleText = (TextView) findView(R.id.text_charm_grade_title);
        charmGradeLevelText = (TextView) findView(R.id.text_charm_grade_level);

        // 财富等级
        wealthGradeIcon = (RecyclingImageView) findView(R.id.icon_wealth_grade);
        wealthGradeTitleText = (TextView) findView(R.id.text_wealth_grade_title);
        wealthGradeLevelText = (TextView) findView(R.id.text_wealth_grade_level);

        // 游聊等级
        onlineGradeIcon = (RecyclingImageView) findView(R.id.icon_online_grade);
        onlineGradeTitleText = (TextView) findView(R.id.text_online_grade_title);
        onlineGradeLevelText = (TextView) findView(R.id.text_online_grade_level);

        findView(R.id.grad_help).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openGradeHelp();
            }
        });

        refreshGrades();
    }

    /**
     * The card request's return value is not used; the values shown come from UserHonorCache. Each
     * row depends only on its own config table, so a missing table leaves that row untouched while
     * the others still fill.
     */
    private void refreshGrades() {
        UserCardManager.requestCard(userId, null);
        UserHonor honor = UserHonorCache.getHonor(userId);
        CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (charmLevelConfig != null) {
            charmLevelConfig.setLevelIcon(charmGradeIcon, (long) honor.getCharm());
            charmLevelConfig.setLevelTitle(charmGradeTitleText, honor.getCharm());
            charmLevelConfig.setLevelText(charmGradeLevelText, honor.getCharm(), "");
        }

        LevelConfig onlineLevelConfig = ConfigTableManager.getTable(LevelConfig.class);
        if (onlineLevelConfig != null) {
            // The online row is keyed by minutes, as in the full dialog; bindLevel fills icon and
            // title in one call.
            onlineLevelConfig.bindLevel(onlineGradeIcon, onlineGradeTitleText, honor.getOnlineMinutes());
            onlineLevelConfig.setLevelText(onlineGradeLevelText, honor.getOnlineMinutes(), "");
        }

        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        if (wealthLevelConfig != null) {
            // Wealth icon and title are set together through UserViewHelper, the same path the
            // full dialog uses.
            UserViewHelper.setWealthLevel(wealthGradeIcon, wealthGradeTitleText, honor.getWealth());
            wealthLevelConfig.setLevelText(wealthGradeLevelText, honor.getWealth(), "");
        }
    }

    /**
     * Same help URL and browser arguments as the full grade dialog.
     */
    private void openGradeHelp() {
        String url = ApiUrls.getApiClientUrl() + "/help/LevelExplain?ywuid=" + userId;
        BrowserUI.startBrowser(getContext(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(),UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }
}
