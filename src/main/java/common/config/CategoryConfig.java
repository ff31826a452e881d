/*
 * Loads team-plaza categories from a pull parser that sits inside a group-categories element, and
 * finds them by numeric id. parse clears the list and then reads every category start tag until
 * the parser reports the next event named group-categories. Because of that clear, each load
 * replaces the earlier set instead of adding to it. Ids are kept as raw attribute text, so
 * findCategory compares them as strings.
 */
package common.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.model2.GroupCategory;
import common.config.table.ConfigTable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 组队广埸分类配置;
 */
public class CategoryConfig extends ConfigTable
{
    /**
     * Filled only by parseCategories. getCategories returns this same list, so holders see later
     * reloads.
     */
    private List<GroupCategory> categories = new ArrayList<>();

    @Override
    public int getCount()
    {
        return categories.size();
    }

    @Override
    protected void parse(Object obj)
    {
        categories.clear();

        XmlPullParser parser = (XmlPullParser) obj;
        parseCategories(parser);
    }

    private void parseCategories(XmlPullParser parser)
    {
        try
        {
            int type = parser.next();
            // Stops at the next event named group-categories, normally its end tag. Text events
            // have no name and keep the loop going.
            while (!("group-categories".equalsIgnoreCase(parser.getName())))
            {
                if (type == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("category"))
                {
                    // A missing attribute comes through as null and is stored as it is.
                    String categoryId = parser.getAttributeValue(null, "id");
                    String name = parser.getAttributeValue(null, "name");
                    String bgcolor = parser.getAttributeValue(null, "bgcolor");

                    categories.add(new GroupCategory(categoryId, name, bgcolor));
                }
                type = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // A parse failure is only logged, and the categories added before it stay in the list.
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
        // Same type value as the other XML-parsed tables in this package.
        return 2;
    }

    @Override
    public String getTagName()
    {
        return "group-categories";
    }

    public GroupCategory findCategory(int type)
    {
        // Zero means no category, so null is returned without searching.
        if (type == 0)
        {
            return null;
        }

        // Example: type 3 matches only an id written "3", not "03" or " 3".
        String idStr = String.valueOf(type);
        for (GroupCategory category : categories)
        {
            if (category.getId().equals(idStr))
            {
                return category;
            }
        }
        return null;
    }

    public List<GroupCategory> getCategories()
    {
        return categories;
    }
}
