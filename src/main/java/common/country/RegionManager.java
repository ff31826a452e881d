/*
 * Loads a process-wide list of provinces, each with its cities, from the regions XML when
 * checkUpdate gets a newer token. getProvinces hands that list out, and both methods are
 * synchronized on the class. The parsed list replaces the old one only after the whole file reads,
 * so a parse error keeps the previous provinces.
 */
package common.country;

import android.util.Xml;

import cn.velmeria.lmkit.debug.AppLogger;

import common.model2.ChildItem;
import common.model2.ParentItem;
import common.util.StoragePaths;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provinces and their cities, read from the regions file in the config table folder (province
 * tags holding city tags, each with name, and code on cities).
 */
public class RegionManager {
    private static List<ParentItem> provinces = new ArrayList<>();
    private static int token;

    public static synchronized List<ParentItem> getProvinces() {
        return provinces;
    }

    /**
     * Reads the regions file again when the server's token is newer than the one read last.
     */
    public static synchronized void checkUpdate(int newToken) {
        if (newToken < token || (newToken == token && !provinces.isEmpty())) {
            return;
        }
        // The token is stored before the file check. A missing file is skipped for this token
        // unless the list is still empty.
        token = newToken;
        File file = new File(StoragePaths.getConfigTableFile("regions.xml"));
        if (!file.exists()) {
            return;
        }
        List<ParentItem> items = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ParentItem province = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("province".equalsIgnoreCase(parser.getName())) {
                    province = new ParentItem(parser.getAttributeValue(null, "name"), "", true, new ArrayList<ChildItem>());
                    items.add(province);
                } else if ("city".equalsIgnoreCase(parser.getName()) && province != null) {
                    province.getChildren().add(new ChildItem(parser.getAttributeValue(null, "name"), "",
                            parser.getAttributeValue(null, "code"), province));
                }
            }
        } catch (Exception e) {
            AppLogger.e("regions: " + e);
            return;
        }
        provinces = items;
    }
}
