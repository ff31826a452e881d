/*
 * Reads route entries from an XmlPullParser positioned inside a route-table element. Each route
 * start tag becomes a RouteEntry with its tag, master, slave1, slave2 and checkProvider attributes
 * plus two integer indexes. parse clears earlier entries, then pulls events until the parser
 * reports the name route-table again, which marks the end of the table.
 */
package common.config;

import android.text.TextUtils;

import common.config.table.ConfigTable;
import common.model2.RouteEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 首选接入点列表配置解析 */
public class RouteTableParser extends ConfigTable {
    private List<RouteEntry> List;

    public RouteTableParser() {
        List = new ArrayList<RouteEntry>();
    }

    @Override
    public int getCount() {
        return List.size();
    }

    @Override
    protected void parse(Object parser) {
        // Clearing first means a repeated parse replaces the entries rather than appending to
        // them.
        List.clear();
        parseRoutes((XmlPullParser) parser);
    }

    private void parseRoutes(XmlPullParser parser) {
        try {
            int event = parser.next();
            while (!"route-table".equalsIgnoreCase(parser.getName())) {
                // Testing the event first keeps getName, which is null on text events, from being
                // dereferenced.
                if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("route")) {
                    String tag = parser.getAttributeValue(null, "tag");
                    String master = parser.getAttributeValue(null, "master");
                    String slave1 = parser.getAttributeValue(null, "slave1");
                    String slave2 = parser.getAttributeValue(null, "slave2");
                    String checkProvider = parser.getAttributeValue(null, "checkProvider");
                    String spidx1 = parser.getAttributeValue(null,"spidx1");
                    String spidx2 = parser.getAttributeValue(null,"spidx2");
                    // A missing or empty spidx attribute leaves 0. A non-numeric one throws and
                    // ends the loop through the catch below, keeping routes already added.
                    int _spidx1 = 0;
                    if( !TextUtils.isEmpty(spidx1)){
                        _spidx1 = Integer.parseInt(spidx1);
                    }
                    int _spidx2 = 0;
                    if( ! TextUtils.isEmpty(spidx2)){
                        _spidx2 = Integer.parseInt(spidx2);
                    }
                    RouteEntry routeEntry = new RouteEntry(tag, master, slave1, slave2, checkProvider);
                    routeEntry.setSpidx(_spidx1,_spidx2);
                    List.add(routeEntry);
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

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        // This is the same name that ends the loop in parseRoutes.
        return "route-table";
    }
}
