/*
 * Reads invite-accompany reward entries from a pull parser into a SparseArray keyed by their
 * numeric reason. Unlike the list-based parsers here, parse does not clear the array first. A
 * reload therefore overwrites entries that share a reason and keeps all others. getReward is a
 * direct key lookup and returns null for a reason that was never loaded.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;

import common.model2.InviteReward;
import common.config.table.ConfigTable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ClassName: InviteRewardConfig <br>
 * Description: 邀请相关奖励配置 <br>
 */
public class InviteRewardConfig extends ConfigTable
{
    private static Object lock = new Object();
    private SparseArray<InviteReward> rewards = new SparseArray<>();

    @Override
    public int getCount()
    {
        return rewards.size();
    }

    @Override
    protected void parse(Object obj)
    {
        XmlPullParser parser = (XmlPullParser) obj;
        parseRewards(parser);
    }

    public InviteReward getReward(int reason)
    {
        return rewards.get(reason);
    }

    private void parseRewards(XmlPullParser parser)
    {
        try
        {
            int type = parser.next();
            while (!("invite-accompany-rewards".equalsIgnoreCase(parser.getName())))
            {
                if (type == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("reward"))
                {
                    String reasonStr = parser.getAttributeValue(null, "reason");
                    String introduce = parser.getAttributeValue(null, "introduce");
                    String reward = parser.getAttributeValue(null, "reward");
                    // A missing reason becomes 0, so several tags without one overwrite each other
                    // under key 0.
                    int reason = 0;
                    if (!TextUtils.isEmpty(reasonStr))
                    {
                        // A non-numeric reason throws NumberFormatException. It is caught below
                        // and ends parsing, keeping the entries read so far.
                        reason = Integer.parseInt(reasonStr);
                    }
                    // Missing or empty text is passed on as an empty string rather than null.
                    introduce = TextUtils.isEmpty(introduce) ? "" : introduce;
                    reward = TextUtils.isEmpty(reward) ? "" : reward;
                    // put replaces any earlier reward stored under the same reason.
                    rewards.put(reason, new InviteReward(reason, introduce, reward));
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
        return "invite-accompany-rewards";
    }

}
