/*
 * Holds user levels parsed from the grade-levels-new XML and maps an experience value onto them
 * for labels, icons and progress tips. Each level covers a half-open range whose float bounds are
 * multiplied by 60 and cast to int before being compared with exp. getNextLevelTip reads the
 * remaining difference as minutes, with 60 to an hour and 1440 to a day. Ranges chain: the next
 * level is the one whose lower bound equals the current upper bound. Parsing and the range lookups
 * lock on the instance, and the bind and icon helpers go through getLevelByExp for their lookups.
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

import common.model2.UserLevel;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  等级配置;
 */
public class LevelConfig extends ConfigTable
{
    /**
     * Kept in XML order, and lookups return the first level whose range contains exp.
     */
    private List<UserLevel> levels = new ArrayList<UserLevel>();
    /**
     * The level flagged minLevelShowIcon. Zero means none is flagged, and setSmallLevelIcon then
     * uses 21.
     */
    private int minIconLevel = 0;

    public LevelConfig()
    {
    }

    @Override
    public int getCount()
    {
        return levels.size();
    }

    @Override
    protected synchronized void parse(Object obj)
    {
        // Only the list is cleared; minIconLevel keeps a flag from an earlier load until another
        // entry sets it.
        levels.clear();

        XmlPullParser parser = (XmlPullParser) obj;
        parseLevels(parser);
    }

    private void parseLevels(XmlPullParser parser)
    {
        try
        {
            int type = parser.next();
            while (!("grade-levels-new".equalsIgnoreCase(parser.getName())))
            {
                if (type == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("level"))
                {
                    float minValue, maxValue;
                    int level, expCoin;
                    String icon;

                    String startIncludeStr = parser.getAttributeValue(null, "startInclude");
                    String endNotIncludeStr = parser.getAttributeValue(null, "endNotInclude");
                    String levelStr = parser.getAttributeValue(null, "level");
                    String expCoinStr = parser.getAttributeValue(null, "coins");
                    String name = parser.getAttributeValue(null, "title");
                    String iconName = parser.getAttributeValue(null, "iconName");
                    String minLevelShowIcon = parser.getAttributeValue(null, "minLevelShowIcon");
                    // With no bounds an entry starts at 0 and ends at 1000000000. Times 60 that
                    // exceeds the int range, and the cast clamps it to Integer.MAX_VALUE.
                    minValue = !TextUtils.isEmpty(startIncludeStr) ? Float.parseFloat(startIncludeStr) : 0;
                    maxValue = !TextUtils.isEmpty(endNotIncludeStr) ? Float.parseFloat(endNotIncludeStr) : 1000000000;

                    level = !TextUtils.isEmpty(levelStr) ? Integer.parseInt(levelStr) : 0;
                    expCoin = !TextUtils.isEmpty(expCoinStr) ? Integer.parseInt(expCoinStr) : 0;
                    // If several entries carry the flag, the last one read wins.
                    if (!TextUtils.isEmpty(minLevelShowIcon) && minLevelShowIcon.equalsIgnoreCase("true"))
                    {
                        minIconLevel = level;
                    }
                    // Levels 31 to 40 all share one icon name, and their iconName attribute is
                    // ignored.
                    if (level >= 31 && level <= 40)
                    {
                        icon = "icon_online_level_31";
                    }
                    else
                    {
                        icon = iconName;
                    }

                    levels.add(new UserLevel(level, name, icon, minValue, maxValue, expCoin));
                }
                type = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    public String getTagName()
    {
        return "grade-levels-new";
    }

    public void setLevelText(TextView textView, int exp, String symbol)
    {
        synchronized (this)
        {
            // A negative exp, an empty table or an exp outside every range leaves the TextView
            // unchanged.
            if (exp < 0)
            {
                return;
            }

            if (symbol == null)
            {
                symbol = "";
            }

            if (null == levels || levels.isEmpty())
            {
                return;
            }

            for (UserLevel l : levels)
            {
                // Example: bounds 10 and 20 match exp from 600 to 1199; exp 1200 belongs to the
                // following level.
                if (exp >= (int) (l.getMinValue() * 60) && exp < (int) (l.getMaxValue() * 60))
                {
                    textView.setText(symbol + "Lv." + l.getLevel());
                    break;
                }
            }
        }
    }

    public synchronized void setUserLevelText(TextView textView, UserLevel level)
    {
        textView.setText("Lv." + level.getLevel());
    }

    /**
     * Returns 0 for a negative exp, an empty table or no matching range. That is the same value a
     * level numbered 0 would give.
     */
    public int getLevelForExp(int exp)
    {
        synchronized (this)
        {
            int level = 0;
            if (exp < 0)
            {
                return level;
            }

            if (null == levels || levels.isEmpty())
            {
                return level;
            }

            for (UserLevel l : levels)
            {
                if (exp >= (int) (l.getMinValue() * 60) && exp < (int) (l.getMaxValue() * 60))
                {
                    level = l.getLevel();
                    break;
                }
            }

            return level;
        }
    }

    /**
     * Keeps only the first run of CJK characters in the name, for example a name with Chinese text
     * followed by a suffix keeps just the Chinese part. An exp outside every range makes
     * getLevelByExp return null, which gives an empty name here.
     */
    public synchronized String getLevelName(int exp)
    {
        UserLevel userLevel = getLevelByExp(exp);
        String levelName = userLevel != null ? userLevel.getName() : "";
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+"); //说明一下：[\\u4e00-\\u9fa5]+匹配汉字  
        Matcher m = p.matcher(levelName);
        if (m.find())
        {
            return m.group();
        }
        else
        {
            return levelName;
        }
    }

    /**
     * Unlike getLevelForExp, a negative exp is not rejected up front. It only matches if some
     * scaled lower bound is negative.
     */
    public UserLevel getLevelByExp(int exp)
    {
        synchronized (this)
        {
            if (null == levels || levels.isEmpty())
            {
                return null;
            }

            for (UserLevel l : levels)
            {
                if (exp >= (int) (l.getMinValue() * 60) && exp < (int) (l.getMaxValue() * 60))
                {
                    return l;
                }
            }

            return null;
        }
    }

    public UserLevel getPreviousLevel(int exp)
    {
        synchronized (this)
        {
            UserLevel lastLevel = getLevelByExp(exp);

            if (null != lastLevel)
            {
                for (UserLevel level : levels)
                {
                    // Float bounds are compared with ==, so a neighbour is found only when both
                    // values parse to the same float. For example, 10 and 10.0 both match.
                    if (level.getMaxValue() == lastLevel.getMinValue())
                    {
                        return level;
                    }
                }
            }
            return null;
        }
    }

    public UserLevel getNextLevel(int exp)
    {
        synchronized (this)
        {
            UserLevel lastLevel = getLevelByExp(exp);

            if (null != lastLevel)
            {
                for (UserLevel level : levels)
                {
                    // Returns null for the last level in the chain, and getNextLevelTip uses that
                    // to detect the maximum level.
                    if (lastLevel.getMaxValue() == level.getMinValue())
                    {
                        return level;
                    }
                }
            }
            return null;
        }

    }

    public UserLevel getLevelByNumber(int level)
    {
        synchronized (this)
        {
            if (null == levels || levels.isEmpty())
            {
                // An empty table or an unknown number yields a new empty UserLevel rather than
                // null.
                return new UserLevel();
            }

            for (UserLevel l : levels)
            {
                if (l.getLevel() == level)
                {
                    return l;
                }
            }

        }
        return new UserLevel();
    }

    public void bindLevel(ImageView levelImageView, TextView levelTv, int sendCoin)
    {
        bindLevel(levelImageView, levelTv, sendCoin, false);
    }

    public void bindLevel(ImageView levelImageView, TextView levelTv, int sendCoin, boolean isGameSmall)
    {
        // An exp outside every range gives null, and bindUserLevel then shows the level-0 icon and
        // label.
        UserLevel userLevel = getLevelByExp(sendCoin);
        bindUserLevel(levelImageView, levelTv, userLevel, isGameSmall);
    }

    public void bindUserLevel(ImageView levelImageView, TextView levelTv, UserLevel userLevel)
    {
        bindUserLevel(levelImageView, levelTv, userLevel, false);
    }

    public void bindUserLevel(ImageView levelImageView, TextView levelTv, UserLevel userLevel, boolean isGameSmall)
    {
        String levelName = userLevel != null ? userLevel.getName() : "";
        int levelIcon = 0;
        int level = 0;
        if (userLevel != null)
        {
            level = userLevel.getLevel();
            // The small variant asks UserLevel for an icon name by level number, while the normal
            // one uses the stored icon. A name with no matching drawable resolves to 0.
            levelIcon = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), isGameSmall ? userLevel.getIconName(level) : userLevel.getIcon());
        }
        // Covers both a null level and a level numbered 0. Both get the placeholder icon and the
        // "no level yet" label.
        if (level == 0)
        {
            levelIcon = isGameSmall ? R.drawable.icon_online_level_0_0_new : R.drawable.icon_online_level_0;
            levelName = "暂无等级";
        }
        // Falls back to the placeholder when the icon name resolved to no drawable.
        if (levelIcon == 0)
        {
            levelIcon = isGameSmall ? R.drawable.icon_online_level_0_0_new : R.drawable.icon_online_level_0;
        }
        levelImageView.setImageResource(levelIcon);
        // levelTv may be null when only the icon is shown.
        if (levelTv != null)
        {
            levelTv.setText(levelName);
        }
    }

    public int getExpToNextLevel(int exp)
    {
        synchronized (this)
        {
            int expToNextLevel = 0;
            if (exp < 0)
            {
                return expToNextLevel;
            }

            if (null == levels || levels.isEmpty())
            {
                return expToNextLevel;
            }

            for (UserLevel l : levels)
            {
                if (exp >= (int) (l.getMinValue() * 60) && exp < (int) (l.getMaxValue() * 60))
                {
                    // Example: bounds 10 to 20 and exp 900 give 1200 - 900 = 300 remaining.
                    expToNextLevel = (int) (l.getMaxValue() * 60) - exp;
                    break;
                }
            }

            return expToNextLevel;
        }
    }

    public synchronized String getNextLevelTip(Context context, int exp)
    {
        String timeTip = "";

        // Also 0 when no range matches. getNextLevel is null then too, so the max-level text is
        // shown.
        int timeToNextLevel = getExpToNextLevel(exp);

        //没有下一级
        if (getNextLevel(exp) == null)
        {
            return context.getString(R.string.common_next_grade_days_hours_max_level);
        }

        // Example: 45 remaining shows as 45 minutes, and 300 shows as 300 / 60 = 5 hours; integer
        // division drops the remainder, so 119 shows 1 hour.
        if (timeToNextLevel < 60)
        {
            timeTip = String.format(context.getString(R.string.common_next_grade_tip_minutes), timeToNextLevel);
        }
        else if (timeToNextLevel < 1440)
        {
            timeToNextLevel = timeToNextLevel / 60;
            timeTip = String.format(context.getString(R.string.common_next_grade_tip), timeToNextLevel);
        }
        else
        {
            // Example: 3000 gives 3000 / 1440 = 2 days and 3000 % 1440 = 120, so 2 hours; exactly
            // 2880 gives 2 days alone.
            int days = timeToNextLevel / 1440;
            int hours = timeToNextLevel % 1440 / 60;
            if (hours == 0)
            {
                timeTip = String.format(context.getString(R.string.common_next_grade_days_tip), String.valueOf(days));
            }
            else
            {
                timeTip = String.format(context.getString(R.string.common_next_grade_days_hours_tip), String.valueOf(days), String.valueOf(hours));
            }
        }
        return timeTip;
    }

    public void setSmallLevelIcon(ImageView levelImg, int exp)
    {
        // The default threshold of 21 applies until an XML entry is flagged minLevelShowIcon.
        int minLevel = 21;
        if (minIconLevel > 0)
        {
            minLevel = minIconLevel;
        }
        UserLevel level = getLevelByExp(exp);
        int iconId = 0;
        if (level != null && level.getLevel() >= minLevel)
        {
            if (!TextUtils.isEmpty(level.getIcon()))
            {
                // The drawable name is the level icon with a small_ prefix. A name that doesn't
                // resolve gives 0.
                iconId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), "small_" + level.getIcon());
                levelImg.setVisibility(View.VISIBLE);
            }
        }
        // Below the threshold, iconId stays 0 and the image is cleared. This method only ever
        // makes the view visible and never hides it.
        levelImg.setImageResource(iconId);
    }
}
