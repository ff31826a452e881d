/*
 * Turns the "limit" start tags of a "tuwen-limit" XML section into DaodaoLimit objects. parse
 * clears the list and reads the given XmlPullParser until the section's tag name comes round
 * again; getLimits and getCount then report the result.
 */
package common.config;

import android.text.TextUtils;

import common.config.table.ConfigTable;
import common.model2.DaodaoLimit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TuwenLimitParser extends ConfigTable{

    private List<DaodaoLimit> limits;

    public TuwenLimitParser() {
        limits = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return limits.size();
    }

    @Override
    protected void parse(Object data) {
        limits.clear();
        XmlPullParser parser = (XmlPullParser) data;
        parseLimits(parser);
    }

    private void parseLimits(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            String strLevel;
            String strInterval;
            String strPower;
            String strText;
            // Text and other nameless events give a null name and never stop the loop; the first
            // later event named tuwen-limit, in any case, does.
            while (!"tuwen-limit".equalsIgnoreCase(parser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("limit")) {
                            strLevel = parser.getAttributeValue(null, "level");
                            strInterval = parser.getAttributeValue(null, "interval");
                            strPower = parser.getAttributeValue(null, "power");
                            strText = parser.getAttributeValue(null, "text");
                            // An empty or missing level, interval or power falls back to 0. For
                            // example, <limit level="2" power="5"/> gives level 2, interval 0,
                            // power 5 and null text, since text is passed on as read. A
                            // non-numeric value reaches the generic catch below and ends parsing
                            // with the limits already added.
                            int level = TextUtils.isEmpty(strLevel) ? 0 : Integer.parseInt(strLevel);
                            int interval = TextUtils.isEmpty(strInterval) ? 0 : Integer.parseInt(strInterval);
                            int power = TextUtils.isEmpty(strPower) ? 0 : Integer.parseInt(strPower);
                            limits.add(new DaodaoLimit(level, interval, power, strText));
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
     * Returns the live list that the next parse empties and refills.
     */
    public List<DaodaoLimit> getLimits() {
        return limits;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "tuwen-limit";
    }
}
