/*
 * Reads the "label" start tags of a "topic-labels-new" XML section into Label objects and keeps
 * them sorted. parse clears the list, walks the given XmlPullParser until the section's tag name
 * appears again, then sorts with Label's own ordering. The sort also runs when parsing stopped
 * early on an error. getLabels hands out the stored, sorted list.
 */
package common.config;

import android.graphics.Color;
import android.text.TextUtils;

import common.config.table.ConfigTable;
import common.model2.Label;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicLabelParser extends ConfigTable{

    private List<Label> labels;

    public TopicLabelParser() {
        this.labels = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    protected void parse(Object data) {
        labels.clear();
        parseLabels((XmlPullParser) data);
        sortLabels();
    }

    private void parseLabels(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            // Nameless events such as text return a null name and never end the loop; only a later
            // event named topic-labels-new does.
            while (!"topic-labels-new".equalsIgnoreCase(parser.getName())) {
                String tagName;
                String strId;
                String strName;
                String strOrder;
                String strBgColor;
                String strLegacy;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("label")) {
                            strId = parser.getAttributeValue(null, "id");
                            strName = parser.getAttributeValue(null, "name");
                            strOrder = parser.getAttributeValue(null, "order");
                            strBgColor = parser.getAttributeValue(null, "bgcolor");
                            strLegacy = parser.getAttributeValue(null, "legacy");

                            // A missing or empty id or order defaults to 0, and bgcolor defaults
                            // to 0; name is passed through and is null when absent.
                            int id = TextUtils.isEmpty(strId) ? 0 : Integer.parseInt(strId);
                            int order = TextUtils.isEmpty(strOrder) ? 0 : Integer.parseInt(strOrder);
                            int bgcolor = 0;
                            if (!TextUtils.isEmpty(strBgColor)) {
                                // An eight-digit value starting with "#ff" loses that alpha
                                // prefix, so "#ff3366cc" becomes "#3366cc"; a shorter string such
                                // as "#ff0000" keeps its length-7 form.
                                if ((strBgColor.length() > 7) && strBgColor.startsWith("#ff")) {
                                    strBgColor = strBgColor.replace("#ff", "#");
                                }
                                // Color.parseColor throws IllegalArgumentException on text it
                                // cannot read, and the generic catch below then ends parsing with
                                // the labels added so far. The possibly shortened string is also
                                // handed to Label.
                                bgcolor = Color.parseColor(strBgColor);
                            }

                            // The legacy attribute is stored through setSelected, which returns
                            // the Label for chaining; only "true" in any case gives true.
                            boolean legacy = TextUtils.isEmpty(strLegacy) ? false : Boolean.parseBoolean(strLegacy);
                            labels.add(new Label(id, strName, order, bgcolor, strBgColor).setSelected(legacy));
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

    private void sortLabels() {
        Collections.sort(labels);
    }

    public List<Label> getLabels() {
        return labels;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "topic-labels-new";
    }
}
