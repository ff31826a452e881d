/*
 * Turns label elements inside a search-user-labels element into TagItem objects carrying an id, a
 * name, a numeric order and a category. The category string is resolved through the
 * UserLabelParser table fetched from ConfigTableManager, so that table has to be available when
 * this one is parsed. As with the other tables, parse clears the list and reads until the closing
 * name appears.
 */
package common.config;

import common.config.table.ConfigTable;
import common.config.table.ConfigTableManager;
import common.model2.TagItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 标签列表配置解析 */
public class UserLabelsParser extends ConfigTable {
    private List<TagItem> List;

    public UserLabelsParser() {
        List = new ArrayList<TagItem>();
    }

    @Override
    public int getCount() {
        return List.size();
    }

    @Override
    protected void parse(Object parser) {
        List.clear();
        parseLabels((XmlPullParser) parser);
    }

    private void parseLabels(XmlPullParser parser) {
        try {
            UserLabelParser table = ConfigTableManager.getTable(UserLabelParser.class);
            int event = parser.next();
            while (!"search-user-labels".equalsIgnoreCase(parser.getName())) {
                if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("label")) {
                    String id = parser.getAttributeValue(null, "id");
                    String name = parser.getAttributeValue(null, "name");
                    String order = parser.getAttributeValue(null, "order");
                    String category = parser.getAttributeValue(null, "category");
                    // order must be a number. A missing or non-numeric value throws, the generic
                    // catch prints it, and later labels are skipped.
                    TagItem tgItem = new TagItem(id, name, Integer.parseInt(order), table.findCategory(category));
                    List.add(tgItem);
                }
                event = parser.next();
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
     * Hands out the live internal list, which the next parse clears.
     */
    public List<TagItem> getLabels() {
        return List;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "search-user-labels";
    }
}
