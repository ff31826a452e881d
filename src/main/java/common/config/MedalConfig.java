/*
 * Parses medal types from the medal-types XML into a list of id, name and colour. getMedal finds
 * one by numeric id with a linear search. parse clears the list first, so each load replaces the
 * previous set rather than adding to it.
 */
package common.config;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.model2.Medal;
import common.config.table.ConfigTable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedalConfig extends ConfigTable
{
    private List<Medal> medals = new ArrayList<Medal>();

    @Override
    public int getCount()
    {
        return medals.size();
    }

    @Override
    protected void parse(Object obj)
    {
        medals.clear();

        XmlPullParser parser = (XmlPullParser) obj;
        parseMedals(parser);
    }

    private void parseMedals(XmlPullParser parser)
    {
        try
        {
            int type = parser.next();
            while (!("medal-types".equalsIgnoreCase(parser.getName())))
            {
                if (type == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("type"))
                {
                    String idStr = parser.getAttributeValue(null, "id");
                    String name = parser.getAttributeValue(null, "name");
                    String colorStr = parser.getAttributeValue(null, "color");
                    int id = 0;
                    // A missing id becomes 0.
                    if (!TextUtils.isEmpty(idStr))
                    {
                        id = Integer.parseInt(idStr);
                    }
                    // A colour string that Color.parseColor cannot read throws. The exception is
                    // caught below and stops parsing, keeping the medals already added.
                    medals.add(new Medal(id, name, Color.parseColor(colorStr)));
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
        return "medal-types";
    }

    /**
     * Returns the first medal with that id, or null when none matches. A duplicate id hides the
     * later entry.
     */
    public Medal getMedal(int id)
    {

        for (Medal medal : medals)
        {
            if (medal.getId() == id)
            {
                return medal;
            }
        }

        return null;
    }
}
