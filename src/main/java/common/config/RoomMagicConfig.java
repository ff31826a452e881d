/*
 * Turns the magic tags in the room-magic XML section into a list of IdTextHolder pairs of id and
 * name, kept in file order. parse empties the list before each read.
 */
package common.config;

import android.text.TextUtils;

import common.model2.IdTextHolder;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 房间内魔法结界配置表
 */
public class RoomMagicConfig extends ConfigTable {

    /**
     * Holds magics in the order their tags appear, and duplicate entries are kept.
     */
    private List<IdTextHolder> magics;

    public RoomMagicConfig(){
        magics = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return magics.size();
    }

    @Override
    protected void parse(Object o) {
        magics.clear();
        parseMagics((XmlPullParser) o);
    }

    private void parseMagics(XmlPullParser parser){
        try {
            String id, name;
            int eventType = parser.next();
            while (!"room-magic".equalsIgnoreCase(parser.getName())){
                // Only magic start tags are read, and the loop ends at the next event named
                // room-magic.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("magic")){
                    id = parser.getAttributeValue(null, "id");
                    name = parser.getAttributeValue(null, "name");

                    // A missing id becomes 0, while the name is kept as read, possibly null.
                    IdTextHolder magic = new IdTextHolder(TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id), name);
                    magics.add(magic);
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
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "room-magic";
    }
}
