/*
 * Holds the proxy entries read from the ip-proxies element of the config XML. The manager hands
 * over the parser positioned on that start tag. parse clears the list and reads each proxy child's
 * attributes into a Proxy until the parser reaches an ip-proxies tag again, normally the end tag.
 */
package common.config.table;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.Proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IpProxyTable extends ConfigTable {

    /**
     * Replaced on every parse; getCount reports its size.
     */
    private List<Proxy> ips;

    public IpProxyTable() {

        ips = new ArrayList<>();
    }

    @Override
    public int getType() {
        // Type 2 makes the manager pass an XmlPullParser to parse whenever the ip-proxies tag
        // appears.
        return 2;
    }

    @Override
    public String getTagName() {
        return "ip-proxies";
    }

    public int getCount() {
        return ips.size();
    }

    @Override
    protected void parse(Object data) {
        // Clearing first means a repeated parse replaces entries instead of adding to them.
        ips.clear();
        XmlPullParser pullParser = (XmlPullParser) data;
        parseProxies(pullParser);
    }

    /**
     * 解析ip-proxies下的proxy节点
     */
    private void parseProxies(XmlPullParser parser) {
        try {
            int event = parser.next();
            // Text events have a null name, which never equals ip-proxies, so they are stepped
            // over like any other non-proxy event.
            while (!"ip-proxies".equalsIgnoreCase(parser.getName())) {

                if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("proxy")) {

                    String carrier = parser.getAttributeValue(null, "carrier");
                    String ipValue = parser.getAttributeValue(null, "ip");
                    String proxyIpValue = parser.getAttributeValue(null, "proxyIp");
                    String portIndexValue = parser.getAttributeValue(null, "portIndex");
                    // A missing or empty numeric attribute becomes 0; a non-numeric one throws, is
                    // caught below, and ends parsing with the entries added so far.
                    long ip = TextUtils.isEmpty(ipValue)? 0: Long.parseLong(ipValue);
                    long proxyIp = TextUtils.isEmpty(proxyIpValue)? 0: Long.parseLong(proxyIpValue);
                    int portIndex = TextUtils.isEmpty(portIndexValue)? 0:Integer.parseInt(portIndexValue);

                    ips.add(new cn.velmeria.common.torvedor.config.configtable.Proxy(carrier,ip, proxyIp, portIndex));
                }

                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
