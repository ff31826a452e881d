/*
 * Reads the permission tags of the room-visitor-permissions XML section into ConfigItem pairs of
 * wealth level and record number. The list is sorted by ascending wealth level after every parse.
 * The lookups depend on that order: getItem finds the highest tier at or below a level, and
 * getItemAt finds the first tier above a value.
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

public class RoomVisitorPermissionConfig extends ConfigRepository {


    private List<ConfigItem> permissions;

    public RoomVisitorPermissionConfig(){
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
        // Sorting after parsing is what lets both lookups scan in order. Levels are compared by
        // subtraction.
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
            while (!"room-visitor-permissions".equalsIgnoreCase(parser.getName())){
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("permission")){
                    wealthLevel = parser.getAttributeValue(null, "wealthLevel");
                    recordNum = parser.getAttributeValue(null, "recordNum");
                    permissions.add(new ConfigItem(TextUtils.isEmpty(wealthLevel)?0:Integer.parseInt(wealthLevel), TextUtils.isEmpty(recordNum) ? 0 : Integer.parseInt(recordNum)));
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
        // Scans a reversed copy so the shared list stays ascending. Example: with levels 0, 5 and
        // 10, a wealth level of 7 checks 10, skips it, and returns the 5 item. A level below the
        // lowest tier returns null.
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
        // Returns the first item whose wealth level is strictly above the argument. With levels 0,
        // 5 and 10, an argument of 5 gives the 10 item, and an argument of 10 or more gives null.
        for (ConfigItem item : permissions){
            if (item.getWealthLevel() > position){
                return item;
            }
        }

        return null;
    }

    @Override
    public List<ConfigItem> getItems() {
        // Returns the live sorted list, which the next parse clears and refills.
        return permissions;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "room-visitor-permissions";
    }
}
