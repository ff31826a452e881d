/*
 * Loads wealth level bands from XML as MediaResource entries (id, [start, end) coin range, title,
 * icon name) and maps coin counts to levels. Views use the result for text and icons, and Context
 * strings build an upgrade tip. parse clears the list and refills it in XML order, and each lookup
 * scans the list under the instance lock. getLevel is the base for most lookups; getNextLevel and
 * getPreviousLevel chain bands whose end and start values match. minIconLevel, taken from the XML,
 * overrides the caller's threshold in setLevelIcon.
 */
package common.config;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model2.MediaResource;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WealthLevelConfig extends ConfigTable {
    /**
     * Kept in XML order. The first band containing a value wins, and the last band is the fallback
     * for values past every band.
     */
    private List<MediaResource> wealthLevels = new ArrayList<>();
    /**
     * Id of the element flagged minLevelShowIcon="true"; zero when none is flagged, and the last
     * one wins if several are.
     */
    private int minIconLevel = 0;


    @Override
    public int getCount() {
        return wealthLevels.size();
    }

    @Override
    protected synchronized void parse(Object obj) {
        wealthLevels.clear();
        XmlPullParser xmlPullParser = (XmlPullParser) obj;

        parseLevels(xmlPullParser);
    }

    private void parseLevels(XmlPullParser xmlPullParser) {
        try {
            int event = xmlPullParser.next();
            while (!"wealth-levels".equalsIgnoreCase(xmlPullParser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if (tagName.equalsIgnoreCase("level")) {
                            String startInclude = xmlPullParser.getAttributeValue(null, "startInclude");
                            String endNotInclude = xmlPullParser.getAttributeValue(null, "endNotInclude");
                            String name = xmlPullParser.getAttributeValue(null, "title");
                            String level = xmlPullParser.getAttributeValue(null, "level");
                            String iconName = xmlPullParser.getAttributeValue(null, "iconName");
                            String min = xmlPullParser.getAttributeValue(null, "minLevelShowIcon");

                            // Missing bounds default to 0 and 999999999, and a missing level
                            // attribute gives id 0.
                            int start = 0, end = 999999999;
                            int id = 0;

                            if (!TextUtils.isEmpty(startInclude)) start = Integer.parseInt(startInclude);
                            if (!TextUtils.isEmpty(endNotInclude)) end = Integer.parseInt(endNotInclude);
                            if (!TextUtils.isEmpty(level)) id = Integer.parseInt(level);
                            // Level 38 always uses a fixed title, icon and upper bound
                            if (id == 38) {
                                name = "至尊王者.1";
                                iconName = "icon_wealth_level_38";
                                end = 20000000;
                            }
                            // Uses the parsed level id, so the flagged level becomes the minimum
                            // level whose icon is shown.
                            if (!TextUtils.isEmpty(min) && min.equalsIgnoreCase("true")) minIconLevel = id;

                            wealthLevels.add(new MediaResource(id,
                                    start, end, name, iconName));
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
     * For example, prefix "Wealth " and coins inside a level 4 band give "Wealth Lv.4".
     */
    public void setLevelText(TextView view, long coins, String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        view.setText(prefix + "Lv." + getLevelNumber(coins));
    }

    /**
     * Uses the given resource's id directly, with no coin lookup.
     */
    public void setLevelTextForLevel(TextView view, MediaResource mediaResource) {
        view.setText("Lv." + mediaResource.getId());
    }


    public synchronized int getLevelNumber(long coins) {
        return getLevel(coins).getId();
    }

    /**
     * Negative coins count as 0. An empty table gives a placeholder id 0 covering [0, 60). Coins
     * past every band return the last listed band, so the result is never null.
     */
    public synchronized MediaResource getLevel(long coins) {
        if (coins < 0) {
            coins = 0;
        }
        if (wealthLevels == null || wealthLevels.isEmpty()) {
            return new MediaResource(0, 0, 60, "", "");
        }

        for (MediaResource config : wealthLevels) {
            if (coins >= config.getStartTime() && coins < config.getEndTime()) {
                return config;
            }
        }

        return wealthLevels.get(wealthLevels.size() - 1);
    }

    /**
     * Returns the first band whose id equals the number, or null.
     */
    public synchronized MediaResource findLevelByNumber(int fileIndex) {
        if (wealthLevels == null || wealthLevels.isEmpty()) {
            return null;
        }

        for (MediaResource config : wealthLevels) {
            if (config.getId() == fileIndex) {
                return config;
            }
        }

        return null;
    }

    /**
     * Keeps only the first run of characters in the U+4E00 to U+9FA5 range. For example, the fixed
     * level 38 title loses its trailing ".1". A title with no such characters is returned
     * unchanged.
     */
    public synchronized String getLevelTitle(int coins) {
        String levelTitle = getLevel(coins).getName();

        String patternStr = "[\\u4e00-\\u9fa5]+";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(levelTitle);
        if (matcher.find()) {
            levelTitle = matcher.group();
        }

        return levelTitle;
    }

    /**
     * needCoins is the current band's end minus coins, and the level name comes from the band that
     * contains that end. For example, with bands [60,200) and [200,500), 150 coins need 50 and
     * take the second band's title. Coins below 60 always use profile_wealth_normal; otherwise a
     * fixed suffix is appended. When no next band exists, the max-level string is returned
     * instead.
     */
    public String getUpgradeTip(Context context, long coins) {
        synchronized (this) {
            String levelName = context.getString(R.string.profile_wealth_no);
            long needCoins = 0;

            if (coins < 0) {
                coins = 0;
            }

            MediaResource level = getNextLevel(coins);
            if (level == null) {
                return context.getResources().getString(R.string.profile_wealth_upgrade_max_level);
            }

            if (wealthLevels != null && !wealthLevels.isEmpty()) {
                long nextLevelCoins = 0;
                for (MediaResource config : wealthLevels) {
                    if (coins >= config.getStartTime() && coins < config.getEndTime()) {
                        needCoins = config.getEndTime() - coins;
                        nextLevelCoins = coins + needCoins;
                        break;
                    }
                }

                for (MediaResource config : wealthLevels) {
                    if (nextLevelCoins >= config.getStartTime() && nextLevelCoins < config.getEndTime()) {
                        levelName = config.getName();
                        break;
                    }
                }
            }

            if (coins < 60) {
                levelName = context.getString(R.string.profile_wealth_normal);
            } else {
                levelName += "级";
            }

            return String.format(Locale.getDefault(), context.getString(R.string.profile_wealth_upgrade_tip),
                    needCoins, levelName);
        }
    }

    /**
     * The result is null when coins fall in no band, or when no band starts exactly where the
     * current one ends.
     */
    public MediaResource getNextLevel(long coins) {
        synchronized (this) {
            if (coins < 0) {
                coins = 0;
            }
            if (wealthLevels == null || wealthLevels.isEmpty()) {
                return null;
            }
            MediaResource result = null;
            for (MediaResource config : wealthLevels) {
                if (coins >= config.getStartTime() && coins < config.getEndTime()) {
                    result = config;
                    break;
                }
            }

            if (result == null) {
                return null;
            }

            for (MediaResource config : wealthLevels) {
                if (config.getStartTime() == result.getEndTime()) {
                    return config;
                }
            }

            return null;
        }
    }

    /**
     * Finds the band whose end equals the current band's start. For example, with bands [0,60) and
     * [60,200), 100 coins give [0,60), and coins in the first band give null.
     */
    public MediaResource getPreviousLevel(long coins) {
        synchronized (this) {
            MediaResource curLevel = getLevel(coins);
            if (wealthLevels == null || wealthLevels.isEmpty()) {
                return null;
            }
            if (curLevel == null) {
                return null;
            }

            for (MediaResource config : wealthLevels) {
                if (config.getEndTime() == curLevel.getStartTime()) {
                    return config;
                }
            }
        }


        return null;
    }

    /**
     * The icon is the drawable named "small_" plus the level's icon key. It is shown only when the
     * level reaches the effective threshold and the key is non-empty; otherwise the resource id
     * stays 0.
     */
    public void setLevelIcon(ImageView view, long coins, int minLevel) {
        if (view == null) {
            return;
        }
        int minShowLevel = minLevel;
        if (minIconLevel > 0) {
            minShowLevel = minIconLevel;
        }
        int resId = 0;
        MediaResource mediaResource = getLevel(coins);
        if (mediaResource != null) {
            int level = mediaResource.getId();
            if (level >= minShowLevel && !TextUtils.isEmpty(mediaResource.getKey())) {
                resId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), "small_" + mediaResource.getKey());
                view.setVisibility(View.VISIBLE);
            }
        }
        view.setImageResource(resId);
    }

    /**
     * Looks up the band by level number and sets the drawable named "small_" plus its icon key.
     */
    public void setLevelIconByNumber(ImageView view, int fileIndex) {
        MediaResource mediaResource = findLevelByNumber(fileIndex);

        int resId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), "small_" + mediaResource.getKey());
        view.setImageResource(resId);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "wealth-levels";
    }
}
