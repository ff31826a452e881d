/*
 * Loads charm level bands from XML and maps a coin count to a level for titles, "Lv." text and
 * icons in views. parse clears the list, and parseLevels appends one CharmLevel per level element
 * with a [start, end) coin range. Lookups then scan the list in XML order under the instance lock.
 * findLevelByCoins is the base of the text and icon helpers, and findLevelByNumber resolves icons
 * by level number. getNextLevel chains bands by matching one band's end to another band's start.
 * minIconLevel, taken from the XML, overrides the caller's threshold in setLevelIconWithMin.
 */
package common.config;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model2.CharmLevel;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CharmLevelConfig extends ConfigTable {
    /**
     * Kept in XML order. Lookups take the first band that contains the value, so where bands
     * overlap the earlier one wins.
     */
    private List<CharmLevel> charmLevels = new ArrayList<>();
    /**
     * Level of the element flagged minLevelShowIcon="true". Zero means no element was flagged, and
     * if several are flagged the last one wins.
     */
    private int minIconLevel = 0;

    @Override
    public int getCount() {
        return charmLevels.size();
    }

    @Override
    protected synchronized void parse(Object obj) {
        charmLevels.clear();
        XmlPullParser xmlPullParser = (XmlPullParser) obj;

        parseLevels(xmlPullParser);
    }

    private void parseLevels(XmlPullParser xmlPullParser) {
        try {
            int event = xmlPullParser.next();
            while (!"charm-levels".equalsIgnoreCase(xmlPullParser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if (tagName.equalsIgnoreCase("level")) {
                            String startInclude = xmlPullParser.getAttributeValue(null, "startInclude");
                            String endNotInclude = xmlPullParser.getAttributeValue(null, "endNotInclude");
                            String maleTitle = xmlPullParser.getAttributeValue(null, "male-title");
                            String femaleTitle = xmlPullParser.getAttributeValue(null, "female-title");
                            String maleIcon = xmlPullParser.getAttributeValue(null, "male-icon");
                            String levelString = xmlPullParser.getAttributeValue(null, "level");
                            String min = xmlPullParser.getAttributeValue(null, "minLevelShowIcon");
                            int level = 0;

                            // Missing bounds default to 0 and 999999999. A level element with
                            // neither attribute therefore covers every coin count from zero up to
                            // that cap.
                            int start = 0, end = 999999999;

                            if (!TextUtils.isEmpty(startInclude)) start = Integer.parseInt(startInclude);
                            if (!TextUtils.isEmpty(endNotInclude)) end = Integer.parseInt(endNotInclude);
                            if (!TextUtils.isEmpty(levelString)) level = Integer.parseInt(levelString);
                            if (!TextUtils.isEmpty(min) && min.equalsIgnoreCase("true")) minIconLevel = level;

                            charmLevels.add(new CharmLevel(level,
                                    maleTitle, femaleTitle, maleIcon, maleIcon,
                                    start, end));
                        }
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the male title of the first band that contains coins. Negative coins, an empty table,
     * or coins outside every band all leave the view unchanged.
     */
    public void setLevelTitle(TextView view, long coins) {
        synchronized (this) {
            if (coins < 0) {
                return;
            }
            if (charmLevels == null || charmLevels.isEmpty()) {
                return;
            }
            for (CharmLevel user : charmLevels) {
                if (coins >= user.getStartTime() && coins < user.getEndTime()) {
                    view.setText(user.getMaleTitle());
                    break;
                }
            }
        }
    }

    /**
     * For example, prefix "Charm " and coins inside a level 3 band give "Charm Lv.3"; a null
     * prefix gives "Lv.3".
     */
    public void setLevelText(TextView view, long coins, String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        view.setText(prefix + "Lv." + getLevelNumber(coins));
    }

    public void setLevelIcon(ImageView view, long coins) {
        setLevelIcon(view, coins, false);
    }


    /**
     * When isNew is true, the icon name comes from getFemaleIcon and the fallback is the _new
     * default drawable.
     */
    public void setLevelIcon(ImageView view, long coins, boolean isNew) {
        if (view == null) {
            return;
        }

        int level = getLevelNumber(coins);
        setLevelIconByNumber(view, level, isNew);
    }

    /**
     * The effective threshold is minIconLevel when the XML flagged a level, and the caller's
     * minLevel otherwise. For example, with minIconLevel 5, minLevel 2 and level 3, the drawable
     * is cleared. Otherwise the final image uses the name "icon_" plus the level's icon, and the
     * resource id stays 0 if no band has that number.
     */
    public void setLevelIconWithMin(ImageView view, long coins, int minLevel) {
        if (view == null) {
            return;
        }
        int minShowLevel = minLevel;
        if (minIconLevel > 0) {
            minShowLevel = minIconLevel;
        }

        int level = getLevelNumber(coins);
        if (level >= minShowLevel) {
            setLevelIconByNumber(view, level);
            CharmLevel charmLevel = findLevelByNumber(level);
            int resId = 0;
            if (charmLevel != null) {
                resId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), "icon_" + charmLevel.getMaleIcon());
                view.setVisibility(View.VISIBLE);
            }
            view.setImageResource(resId);
        } else {
            view.setImageDrawable(null);
        }
    }

    public void setLevelIconByNumber(ImageView view, int level) {
        setLevelIconByNumber(view, level, false);
    }

    public void setLevelIconByNumber(ImageView view, int level, boolean isNew) {
        if (view == null) {
            return;
        }

        CharmLevel charmLevel = findLevelByNumber(level);
        // The default drawable is used when no band has this number, and again when the name
        // lookup returns 0.
        int resId = isNew ? R.drawable.charm_grade_male_level_0_new : R.drawable.charm_grade_male_level_0;
        if (charmLevel != null) {
            resId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), isNew ? charmLevel.getFemaleIcon() : charmLevel.getMaleIcon());
        }
        if (resId == 0) {
            resId = isNew ? R.drawable.charm_grade_male_level_0_new : R.drawable.charm_grade_male_level_0;
        }
        view.setImageResource(resId);
    }

    /**
     * Relies on findLevelByCoins never returning null, which also holds for an empty table.
     */
    private int getLevelNumber(long coins) {
        CharmLevel level = findLevelByCoins(coins);
        return level.getLevel();
    }

    /**
     * Negative coins count as 0. An empty table gives a placeholder level 0 covering [0, 60).
     * Coins past every band return the last listed band. For example, with bands [0,60) and
     * [60,200), 250 coins return the second band.
     */
    public CharmLevel findLevelByCoins(long coins) {
        synchronized (this) {
            if (coins < 0) {
                coins = 0;
            }
            if (charmLevels == null || charmLevels.isEmpty()) {
                return new CharmLevel(0, "", "", "charm_grade_male_level_0", "charm_grade_female_level_0", 0, 60);
            }

            for (CharmLevel charmLevel : charmLevels) {
                if (coins >= charmLevel.getStartTime() && coins < charmLevel.getEndTime()) {
                    return charmLevel;
                }
            }

            return charmLevels.get(charmLevels.size() - 1);
        }
    }

    /**
     * Returns the first band whose level equals the number, or null if the table is empty or has
     * no match.
     */
    public CharmLevel findLevelByNumber(int level) {
        synchronized (this) {
            if (charmLevels == null || charmLevels.isEmpty()) {
                return null;
            }

            for (CharmLevel charmLevel : charmLevels) {
                if (charmLevel.getLevel() == level) {
                    return charmLevel;
                }
            }

            return null;
        }
    }

    /**
     * For example, with bands [0,60), [60,200) and [200,500), 100 coins find [60,200), and the
     * next band is the one starting at 200. The result is null when coins fall in no band or no
     * band starts at the current end.
     */
    public CharmLevel getNextLevel(long coins) {
        synchronized (this) {
            if (coins < 0) {
                coins = 0;
            }
            if (charmLevels == null || charmLevels.isEmpty()) {
                return null;
            }
            CharmLevel result = null;
            for (CharmLevel config : charmLevels) {
                if (coins >= config.getStartTime() && coins < config.getEndTime()) {
                    result = config;
                    break;
                }
            }

            if (result == null) {
                return null;
            }

            for (CharmLevel config : charmLevels) {
                if (config.getStartTime() == result.getEndTime()) {
                    return config;
                }
            }

            return null;
        }
    }

    /**
     * Returns the same type value as the other XML-parsed tables here.
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "charm-levels";
    }
}
