/*
 * Collects the "case" entries of a "text-pool" XML section as TextPoolEntry objects and lets
 * callers pick them out by their numeric type. parse clears the list and reads the given
 * XmlPullParser until the section's tag name appears again; getEntriesByType then filters the
 * stored entries.
 */
package common.config;

import android.text.TextUtils;

import common.config.table.ConfigTable;
import common.model2.TextPoolEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextPoolParser extends ConfigTable{

    private List<TextPoolEntry> entries;

    public TextPoolParser() {
        entries = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    protected void parse(Object data) {
        entries.clear();
        XmlPullParser parser = (XmlPullParser) data;
        parseEntries(parser);
    }

    private void parseEntries(XmlPullParser parser) {
        try {
            String strId;
            String strType;
            String strTxt;

            int eventType = parser.next();
            // The loop ends at the first later event named text-pool, ignoring case; nameless
            // events such as text never end it.
            while (!"text-pool".equalsIgnoreCase(parser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("case")) {
                            strId = parser.getAttributeValue(null, "id");
                            strType = parser.getAttributeValue(null, "type");
                            strTxt = parser.getAttributeValue(null, "text");

                            // An empty or missing id or type becomes 0, while the text is passed
                            // on as read, so a missing text attribute reaches TextPoolEntry as
                            // null. A non-numeric number lands in the generic catch below, which
                            // ends the walk with the entries added so far.
                            int id = TextUtils.isEmpty(strId) ? 0 : Integer.parseInt(strId);
                            int type = TextUtils.isEmpty(strType) ? 0 : Integer.parseInt(strType);
                            entries.add(new TextPoolEntry(id, type, strTxt));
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

    /**
     * Builds a fresh list of matching entries in parse order, or an empty list when none match;
     * the local list shadows the field. For example, entries typed 1, 2, 1 and a requested type of
     * 1 give the first and third entries.
     */
    public List<TextPoolEntry> getEntriesByType(int type) {
        List<TextPoolEntry> entries = new ArrayList<>();
        for (TextPoolEntry entry : this.entries) {
            if (entry.getType() == type) {
                entries.add(entry);
            }
        }

        return entries;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "text-pool";
    }
}
