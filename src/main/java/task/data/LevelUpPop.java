/*
 * Level-up pop for one of three kinds chosen by a type code: 0 online, 1 wealth, 2 charm. Binding
 * picks that kind's colour, type icon and describe string, and lets the matching config table fill
 * the level icon and title. It then writes the level as Lv.N. It has priority 3, and since
 * isActivityStyle returns true the base class starts particles.
 */
package task.data;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.config.table.ConfigTableManager;
import common.model2.CharmLevel;
import common.model2.MediaResource;
import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.util.UserCardManager;

public class LevelUpPop extends TaskPopModel {


    /**
     * Selects the branch in bindViewData. Any value other than 0, 1 or 2 leaves colour, type icon
     * and string resource at 0.
     */
    private int popType;
    private int level;

    public LevelUpPop(int type, int level) {
        this.popType = type;
        this.level = level;
    }

    public LevelUpPop() {
    }

    @Override
    protected boolean bindViewData(ViewGroup pop) {
        TextView leveView = pop.findViewById(R.id.pop_level_value);
        TextView titleView = pop.findViewById(R.id.pop_level_title);
        TextView descView = pop.findViewById(R.id.pop_level_describe);
        ImageView iconView = pop.findViewById(R.id.pop_level_icon);
        ImageView typeView = pop.findViewById(R.id.pop_title_type);
        int color = 0;
        int typeIcon = 0;
        int stringValue = 0;
        switch (popType) {
            case 0:
                color = pop.getContext().getResources().getColor(R.color.task_pop_online);
                typeIcon = R.drawable.pop_online;
                stringValue = R.string.task_pop_online;
                setupMedal(iconView, titleView);
                break;
            case 1:
                color = pop.getContext().getResources().getColor(R.color.task_pop_wealth);
                typeIcon = R.drawable.pop_wealth;
                stringValue = R.string.task_pop_wealth;
                setupBadge(iconView, titleView);
                break;
            case 2:
                color = pop.getContext().getResources().getColor(R.color.task_pop_charm);
                typeIcon = R.drawable.pop_charm;
                stringValue = R.string.task_pop_charm;
                setupHonor(iconView, titleView);
                break;
            default:
                break;
        }

        leveView.setTextColor(color);
        // Level 5 shows as Lv.5 in the kind's colour.
        leveView.setText("Lv." + level);

        descView.setTextColor(color);

        typeView.setImageResource(typeIcon);

        // The same Lv.N text is the format argument for the kind's string resource.
        descView.setText(pop.getContext().getString(stringValue, "Lv." + level));
        return true;
    }


    @Override
    public int getLayoutId() {
        return R.layout.pop_level_up;
    }

    @Override
    protected int getPriority() {
        return 3;
    }

    @Override
    protected boolean isActivityStyle() {
        return true;
    }

    @Override
    public String toString() {
        return "HonorPopModel: type = " + popType + "  level = " + level;
    }


    /**
     * Online kind: the level table maps the level number to its entry and binds both icon and
     * title. With no table loaded, both views keep their layout defaults.
     */
    private void setupMedal(ImageView iconView, TextView titleView) {
        LevelConfig levelTable = ConfigTableManager.getTable(LevelConfig.class);
        if (levelTable != null) {
            levelTable.bindUserLevel(iconView, titleView, levelTable.getLevelByNumber(level));
        }
    }

    /**
     * Wealth kind: the icon is set by level number and the title comes from the matched level's
     * name. Nothing is set when no table is loaded.
     */
    private void setupBadge(ImageView iconView, TextView titleView) {
        WealthLevelConfig table = ConfigTableManager.getTable(WealthLevelConfig.class);
        if (table != null) {
            MediaResource levelInfo = table.findLevelByNumber(level);
            table.setLevelIconByNumber(iconView, level);
            titleView.setText(levelInfo.getName());
        }
    }

    private void setupHonor(ImageView iconView, TextView titleView) {
        CharmLevelConfig table = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (table != null) {
            CharmLevel levelInfo = table.findLevelByNumber(level);
            // Gender type 2 selects the female title, and any other value selects the male title.
            int genderType = UserCardManager.getMasterCard().getGenderType();
            table.setLevelIconByNumber(iconView, level);
            titleView.setText(genderType == 2 ? levelInfo.getFemaleTitle() : levelInfo.getMaleTitle());
        }
    }
}
