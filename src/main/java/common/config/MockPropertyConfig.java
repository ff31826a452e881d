/*
 * Parses prop entries from the mock-property XML into a list of id, text and icon, served either
 * as the whole list or by id. parse clears the list before reading, so a reload replaces the
 * earlier entries. getProperties returns the list itself, so holders see each reload.
 */
package common.config;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.model2.MockProperty;
import common.config.table.ConfigTable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 模拟间道具配置;
 */
public class MockPropertyConfig extends ConfigTable
{
    private List<MockProperty> properties = new ArrayList<>();

    @Override
    public int getCount()
    {
        return properties.size();
    }

    @Override
    protected void parse(Object obj)
    {
        properties.clear();

        XmlPullParser parser = (XmlPullParser) obj;
        parseProperties(parser);
    }

    private void parseProperties(XmlPullParser parser)
    {
        try
        {
            if (null == properties)
            {
                properties = new ArrayList<>();
            }

            int type = parser.next();
            // Stops at the next event named mock-property, normally the closing tag.
            while (!("mock-property".equalsIgnoreCase(parser.getName())))
            {
                if (type == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("property"))
                {
                    String idStr = parser.getAttributeValue(null, "id");
                    String text = parser.getAttributeValue(null, "text");
                    String icon = parser.getAttributeValue(null, "icon");
                    int id = 0;
                    // A missing id defaults to 0. A non-numeric id throws, is caught below, and
                    // ends parsing with the entries read so far.
                    if (!TextUtils.isEmpty(idStr))
                    {
                        id = Integer.parseInt(idStr);
                    }
                    // text and icon are stored as read and may be null.
                    properties.add(new MockProperty(id, text, icon));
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
        return "mock-property";
    }

    public List<MockProperty> getProperties()
    {
        return properties;
    }

    /**
     * The first match wins. Null entries are skipped, and null is returned when the id is absent
     * or the list is empty.
     */
    public MockProperty getProperty(int id)
    {
        if (!properties.isEmpty())
        {
            for (MockProperty property : properties)
            {
                if (null != property && property.getId() == id)
                {
                    return property;
                }
            }
        }

        return null;
    }
}
