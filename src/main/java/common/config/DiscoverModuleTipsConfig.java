/*
 * Loads discover-module entries from XML, each keyed by its type attribute and carrying a name and
 * indexed tip texts, into a static SparseArray. parse casts its argument to an XmlPullParser for
 * parseModules. parseModules builds one IndexedTextGroup per module element, fills it from nested
 * tips elements, and stores it when the module element closes. getTips and getModuleName read the
 * same static map by type, returning empty values for unknown types.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import common.model2.IndexedTextGroup;
import common.config.table.ConfigTable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 发现模块配置
 */

public class DiscoverModuleTipsConfig extends ConfigTable {
    /**
     * Static and shared by all instances. Entries are put by type, so a repeated type replaces the
     * earlier module; parse does not clear the map.
     */
    private static SparseArray<IndexedTextGroup> moduleTips = new SparseArray<>();

    @Override
    public int getCount() {
        return moduleTips.size();
    }

    @Override
    protected void parse(Object obj) {
        XmlPullParser parser = (XmlPullParser) obj;
        parseModules(parser);
    }

    /**
     * Stops at the first event whose name is discover-module-tips. A parse error or a non-numeric
     * type or index is printed and ends parsing, and modules already stored remain.
     */
    private void parseModules(XmlPullParser parser) {
        try {
            int event = parser.next();

            IndexedTextGroup group = null;

            while (!"discover-module-tips".equalsIgnoreCase(parser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:

                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("module")) {
                            String id = parser.getAttributeValue(null, "type");
                            String moduleName = parser.getAttributeValue(null, "name");

                            int moduleId = 0;

                            // A module without a type creates no group, and group stays null after
                            // the previous module closed, so its tips are dropped.
                            if (!TextUtils.isEmpty(id)) {
                                moduleId = Integer.parseInt(id);
                                group = new IndexedTextGroup(moduleId, moduleName);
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
                    // A module is published only when its element closes. For example, type="2"
                    // with tips at index 0 and 1 becomes key 2 holding both texts.
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("module")) {
                            if (group != null) {
                                moduleTips.put(group.getId(), group);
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
     * An unknown type gives a new empty SparseArray rather than null.
     */
    public static SparseArray<String> getTips(int type) {
        IndexedTextGroup group = moduleTips.get(type);
        if (group != null) {
            return group.getTexts();
        }

        return new SparseArray<>();
    }

    /**
     * An unknown type gives an empty string, so callers need no null check.
     */
    public static String getModuleName(int type) {
        IndexedTextGroup group = moduleTips.get(type);
        if (group != null) {
            return group.getName();
        }

        return "";
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "discover-module-tips";
    }
}
