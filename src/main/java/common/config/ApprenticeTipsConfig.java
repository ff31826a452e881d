/*
 * Loads gender-keyed groups of indexed tip texts from an XML table into a static SparseArray and
 * serves them by gender. parse casts its argument to an XmlPullParser and hands it to parseTips.
 * parseTips builds one IndexedTextMap per group element, fills it from the nested tips elements,
 * and stores it under its id when the group element closes. getTips reads the same static map, so
 * every instance and every caller shares one set of groups.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import common.model2.IndexedTextMap;
import common.config.table.ConfigTable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 师徒关系 tips 配置表
 */

public class ApprenticeTipsConfig extends ConfigTable {
    /**
     * Static, so all instances share it. Entries are put by id, so a later group with the same
     * gender replaces the earlier one; parse does not clear it first.
     */
    private static SparseArray<IndexedTextMap> tipsGroups = new SparseArray<>();

    @Override
    public int getCount() {
        return tipsGroups.size();
    }

    @Override
    protected void parse(Object obj) {
        XmlPullParser parser = (XmlPullParser) obj;
        parseTips(parser);
    }

    /**
     * Stops at the first event whose name is apprentice-tips. A parse error or a non-numeric
     * gender or index is printed and ends parsing; groups already stored stay in the map.
     */
    private void parseTips(XmlPullParser parser) {
        try {
            int event = parser.next();

            IndexedTextMap group = null;

            while (!"apprentice-tips".equalsIgnoreCase(parser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:

                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("group")) {
                            String gender = parser.getAttributeValue(null, "gender");
                            String text = parser.getAttributeValue(null, "text");

                            int id = 0;

                            // Without a gender no group is created, and group stays null after the
                            // previous group closed, so the tips nested under this element are
                            // dropped.
                            if (!TextUtils.isEmpty(gender)) {
                                id = Integer.parseInt(gender);
                                group = new IndexedTextMap(id, text);
                            }
                        } else if (group != null && tagName.equalsIgnoreCase("tips")) {
                            String indexStr = parser.getAttributeValue(null, "index");
                            if (!TextUtils.isEmpty(indexStr)) {
                                int index = Integer.parseInt(indexStr);
                                String text = parser.getAttributeValue(null, "text");
                                group.putText(index, text);
                            }
                        }

                        break;
                    // A group is published only when its element closes. For example, a group with
                    // gender="1" and tips with index 0 and 1 ends up under key 1 holding texts 0
                    // and 1.
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("group")) {
                            if (group != null) {
                                tipsGroups.put(group.getId(), group);
                                group = null;
                            }
                        }
                        break;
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
     * An unknown gender gives a new empty SparseArray, so callers never receive null.
     */
    public static SparseArray<String> getTips(int gender) {
        IndexedTextMap group = tipsGroups.get(gender);
        if (group != null) {
            return group.getTexts();
        }

        return new SparseArray<>();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "apprentice-tips";
    }
}
