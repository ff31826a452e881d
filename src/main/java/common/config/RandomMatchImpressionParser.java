/*
 * Turns the entries of a "random-match-impressions" XML section into ImpressionsModel objects held
 * in a list. parse takes an XmlPullParser positioned in that section, empties the list, and walks
 * events until it meets the section's tag name again, building one model per "impression" start
 * tag. Callers read the result through getImpressions and getCount, and each new parse replaces
 * the previous contents.
 */
package common.config;

import android.text.TextUtils;

import common.config.table.ConfigTable;
import common.model2.ImpressionsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RandomMatchImpressionParser extends ConfigTable {

    private List<ImpressionsModel> impressions;

    public RandomMatchImpressionParser() {
        impressions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return impressions.size();
    }

    @Override
    protected void parse(Object data) {
        // Clearing first means a reparse never keeps entries from an earlier run; the cast
        // requires data to be an XmlPullParser.
        impressions.clear();
        XmlPullParser parser = (XmlPullParser) data;
        parseImpressions(parser);
    }

    private void parseImpressions(XmlPullParser parser) {
        try {
            String strId;
            String strSelect;
            String strName;
            String strPriority;
            String strColor;
            String thresholdRate;

            int eventType = parser.next();
            // The loop stops at the first later event whose name equals the section tag, ignoring
            // case; text events have a null name, which never matches.
            while (!"random-match-impressions".equalsIgnoreCase(parser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("impression")) {
                            strId = parser.getAttributeValue(null, "id");
                            strSelect = parser.getAttributeValue(null, "selectable");
                            strName = parser.getAttributeValue(null, "text");
                            strPriority = parser.getAttributeValue(null, "priority");
                            strColor = parser.getAttributeValue(null, "color");
                            thresholdRate = parser.getAttributeValue(null, "display_threshold");

                            // Missing or empty attributes fall back to 0, false or "". For
                            // example, <impression id="5" text="Hi"/> yields id 5, not selectable,
                            // name "Hi", priority 0, color "" and threshold 0. A non-numeric id,
                            // priority or display_threshold throws NumberFormatException, which
                            // the catches below do not cover.
                            int id = TextUtils.isEmpty(strId) ? 0 : Integer.parseInt(strId);
                            boolean selectable;
                            if (TextUtils.isEmpty(strSelect)) {
                                selectable = false;
                            } else {
                                // Boolean.parseBoolean gives true only for "true" in any case, so
                                // a value such as "yes" becomes false.
                                selectable = Boolean.parseBoolean(strSelect);
                            }

                            String name = TextUtils.isEmpty(strName) ? "" : strName;
                            int priority = TextUtils.isEmpty(strPriority) ? 0 : Integer.parseInt(strPriority);
                            String color = TextUtils.isEmpty(strColor) ? "" : strColor;

                            int threshold = TextUtils.isEmpty(thresholdRate) ? 0 : Integer.parseInt(thresholdRate);
                            ImpressionsModel impression = new ImpressionsModel();
                            impression.setId(id);
                            impression.setSelected(selectable);
                            impression.setName(name);
                            impression.setPriority(priority);
                            impression.setColor(color);
                            impression.setDisplayThreshold(threshold);

                            impressions.add(impression);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, which the next parse clears and refills.
     */
    public List<ImpressionsModel> getImpressions() {
        return impressions;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "random-match-impressions";
    }
}
