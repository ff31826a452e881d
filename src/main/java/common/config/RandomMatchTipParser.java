/*
 * Builds TipsModel objects from the "tip" start tags of a "random-match-tips" XML section. parse
 * casts its argument to an XmlPullParser, clears the list, and reads events until the section's
 * tag name comes round again; getTips and getCount expose what was collected.
 */
package common.config;

import android.text.TextUtils;

import common.config.table.ConfigTable;
import common.model2.TipsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RandomMatchTipParser extends ConfigTable {

    private List<TipsModel> tips;

    public RandomMatchTipParser() {
        tips = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    protected void parse(Object data) {
        tips.clear();
        XmlPullParser parser = (XmlPullParser) data;
        parseTips(parser);
    }

    private void parseTips(XmlPullParser parser) {
        try {
            String strId;
            String strName;

            int eventType = parser.next();
            // The loop ends at the first later event named random-match-tips, compared ignoring
            // case; events without a name, such as text, never end it.
            while (!"random-match-tips".equalsIgnoreCase(parser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("tip")) {
                            strId = parser.getAttributeValue(null, "id");
                            strName = parser.getAttributeValue(null, "text");

                            // An absent or empty id becomes 0 and absent text becomes "". A
                            // non-numeric id throws NumberFormatException, which is not caught
                            // here, so parsing stops with the tips read so far.
                            int id = TextUtils.isEmpty(strId) ? 0 : Integer.parseInt(strId);
                            String name = TextUtils.isEmpty(strName) ? "" : strName;

                            TipsModel tipsModel = new TipsModel();
                            tipsModel.setId(id);
                            tipsModel.setName(name);

                            tips.add(tipsModel);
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
     * The returned list is the same one that the next parse clears.
     */
    public List<TipsModel> getTips() {
        return tips;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "random-match-tips";
    }
}
