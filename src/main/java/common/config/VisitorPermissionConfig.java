/*
 * Reads the permission tags of the visitor-permissions XML section into ConfigItem pairs of wealth
 * level and record number. The list is sorted by ascending level after every parse. getItem
 * returns the tier in effect for a level, and getItemAt returns the next tier above a value.
 * getRecordNum returns the record number of a tier with exactly the given level.
 */
package common.config;

import android.text.TextUtils;

import common.model2.ConfigItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VisitorPermissionConfig extends ConfigRepository {

    private List<ConfigItem> permissions;

    public VisitorPermissionConfig(){
        permissions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    protected void parse(Object o) {
        permissions.clear();
        parsePermissions((XmlPullParser) o);
        // The sort must follow parsing, because both threshold lookups depend on ascending order.
        Collections.sort(permissions, new Comparator<ConfigItem>() {
            @Override
            public int compare(ConfigItem lhs, ConfigItem rhs) {
                return lhs.getWealthLevel() - rhs.getWealthLevel();
            }
        });
    }

    private void parsePermissions(XmlPullParser parser){
        try {
            String wealthLevel, recordNum;
            int eventType = parser.next();
            while (!"visitor-permissions".equalsIgnoreCase(parser.getName())){
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("permission")){
                    wealthLevel = parser.getAttributeValue(null, "wealthLevel");
                    recordNum = parser.getAttributeValue(null, "recordNum");
                    // Missing values become 0, so a permission without a wealthLevel sorts first.
                    permissions.add(new ConfigItem(TextUtils.isEmpty(wealthLevel) ?0:Integer.parseInt(wealthLevel), TextUtils.isEmpty(recordNum) ? 0 : Integer.parseInt(recordNum)));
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

    @Override
    public ConfigItem getItem(int wealthLevel) {
        List<ConfigItem> items = new ArrayList<>(permissions);
        // Example: with levels 0, 3 and 8, a wealth level of 8 returns the 8 item at once. A level
        // of 2 skips 8 and 3 and returns the 0 item, and a negative level returns null.
        Collections.reverse(items);
        for (ConfigItem item : items){
            if (item.getWealthLevel() > wealthLevel){
                continue;
            }

            return item;
        }

        return null;
    }

    @Override
    public ConfigItem getItemAt(int position) {
        for (ConfigItem item : permissions){
            // Returns the first tier strictly above the argument. With levels 0, 3 and 8, an
            // argument of 3 returns the 8 item.
            if (item.getWealthLevel() > position){
                return item;
            }
        }

        return null;
    }

    @Override
    public List<ConfigItem> getItems() {
        // Callers get the live list, not a copy.
        return permissions;
    }

    public int getRecordNum(int wealthLevel) {
        // Needs an exact level match, unlike getItem. With levels 0, 3 and 8, a level of 5 returns
        // -1 even though tier 3 applies. When levels are duplicated, the first one after sorting
        // wins.
        for (ConfigItem item : permissions){
            if (wealthLevel == item.getWealthLevel()){
                return item.getRecordNum();
            }
        }

        return -1;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "visitor-permissions";
    }
}
