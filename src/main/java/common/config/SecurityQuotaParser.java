/*
 * Builds a list of Quota objects, each with a name, count and duration, from the quota elements
 * inside a security-quota element read through an XmlPullParser. parse clears the list, then pulls
 * events until the name security-quota comes round again; getQuotas hands out the result.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.Quota;

import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 行为配额配置解析器
 */
public class SecurityQuotaParser extends ConfigTable {
    private List<Quota> List;

    public SecurityQuotaParser() {
        List = new ArrayList<Quota>();
    }

    @Override
    public int getCount() {
        return List.size();
    }

    @Override
    protected void parse(Object parser) {
        List.clear();
        parseQuotas((XmlPullParser) parser);
    }

    private void parseQuotas(XmlPullParser parser) {
        try {
            int event = parser.next();
            // Text events have a null name, which never equals the table name, so they just
            // advance the loop.
            while (!"security-quota".equalsIgnoreCase(parser.getName())) {
                if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("quota")) {
                    String name = parser.getAttributeValue(null, "name");
                    String count = parser.getAttributeValue(null, "count");
                    String duration = parser.getAttributeValue(null, "duration");
                    // Empty or missing count and duration become 0. A non-numeric value throws,
                    // the generic catch prints it, and parsing stops with earlier quotas kept.
                    int countInt = 0;
                    if (!TextUtils.isEmpty(count))
                        countInt = Integer.parseInt(count);
                    int durationInt = 0;
                    if (!TextUtils.isEmpty(duration))
                        durationInt = Integer.parseInt(duration);
                    List.add(new Quota(name, countInt, durationInt));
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
     * Returns the internal list itself, so a later parse clears and refills the very list a caller
     * holds.
     */
    public List<Quota> getQuotas() {
        return List;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "security-quota";
    }
}
