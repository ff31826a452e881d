/*
 * Reads the action tags of the room-action-list XML section into a list of ActionInfo, each
 * carrying an id, a name and an order value. parse clears the list, parses, and then sorts it.
 * Readers therefore see the actions in the natural ordering ActionInfo defines, not in file order.
 */
package common.config;

import android.text.TextUtils;

import common.model2.ActionInfo;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoomActionListConfig extends ConfigTable {

    private List<ActionInfo> actions;

    public RoomActionListConfig(){
        actions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    protected void parse(Object o) {
        actions.clear();
        parseActions((XmlPullParser) o);
        sortActions();
    }

    private void parseActions(XmlPullParser parser){
        try {
            String id, name, order;
            int eventType = parser.next();
            while (!"room-action-list".equalsIgnoreCase(parser.getName())){
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("action")){
                    id = parser.getAttributeValue(null, "id");
                    name = parser.getAttributeValue(null, "name");
                    order = parser.getAttributeValue(null, "order");
                    // An empty id or order becomes 0. A non-numeric value throws, and the outer
                    // catch stops parsing, leaving the actions read so far; those are still sorted
                    // afterwards.
                    actions.add(new ActionInfo(TextUtils.isEmpty(id)?0:Integer.parseInt(id), name, TextUtils.isEmpty(order)?0:Integer.parseInt(order)));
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

    private void sortActions() {
        // Relies on ActionInfo being Comparable. The sort is stable, so actions that compare equal
        // keep their file order.
        Collections.sort(actions);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "room-action-list";
    }
}
