/*
 * Reads a "user-labels" XML section into categories (TagGroup) that each hold their labels
 * (TagItem), plus a map from label name to label. parse clears both and walks the given
 * XmlPullParser with one open category at a time, adding each closed category to the list. It then
 * sorts the categories and each category's labels by their own ordering. getCount reports map
 * entries, while findCategory and getCategories read the sorted list.
 */
package common.config;

import common.config.table.ConfigTable;
import common.model2.TagGroup;
import common.model2.TagItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserLabelParser extends ConfigTable{

    private List<TagGroup> categories;
    /**
     * The map is keyed by each label's getName(), not its id. A repeated name keeps only the last
     * label, so getCount can be smaller than the number of labels read.
     */
    private Map<String, TagItem> labelsById;

    public UserLabelParser() {
        categories = new ArrayList<>();
        labelsById = new HashMap<>();
    }

    @Override
    public int getCount() {
        return labelsById.size();
    }

    @Override
    protected void parse(Object data) {
        categories.clear();
        labelsById.clear();
        XmlPullParser parser = (XmlPullParser) data;
        parseCategories(parser);
        sortAll();
    }

    private void parseCategories(XmlPullParser parser) {
        try {
            String strId;
            String strName;
            String strBgColor;
            String strOrder;
            TagGroup category = null;

            int eventType = parser.next();
            while (!"user-labels".equalsIgnoreCase(parser.getName())) {
                String tagName;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("category")) {
                            strId = parser.getAttributeValue(null, "id");
                            strName = parser.getAttributeValue(null, "name");
                            strBgColor = parser.getAttributeValue(null, "bgcolor");
                            strOrder = parser.getAttributeValue(null, "order");
                            // Order has no default here: a missing or non-numeric order makes
                            // Integer.parseInt throw, and the generic catch ends the walk. The
                            // open category is lost, while closed ones remain and still get
                            // sorted.
                            category = new TagGroup(strId, strName, strBgColor, Integer.parseInt(strOrder), new ArrayList<>());
                        } else if (category != null && tagName.equalsIgnoreCase("label")) {
                            strId = parser.getAttributeValue(null, "id");
                            strName = parser.getAttributeValue(null, "name");
                            strOrder = parser.getAttributeValue(null, "order");

                            // Each label keeps a reference to its category; labels outside an open
                            // category are ignored.
                            TagItem label = new TagItem(strId, strName, Integer.parseInt(strOrder), category);
                            category.getItems().add(label);
                            labelsById.put(label.getName(), label);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A category joins the list only at its own end tag.
                        if (parser.getName().equalsIgnoreCase("category") && category != null) {
                            categories.add(category);
                            category = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortAll() {
        Collections.sort(categories);
        for (TagGroup category : categories) {
            Collections.sort(category.getItems());
        }
    }

    /**
     * Runs a linear search with case-sensitive equals over the sorted list and returns the first
     * match, or null when no name matches.
     */
    public TagGroup findCategory(String name) {
        for (TagGroup category : categories) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    public List<TagGroup> getCategories() {
        return categories;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "user-labels";
    }

}
