/*
 * Collects the tip tags inside the random-match XML section into a flat list of RandomMatchTip,
 * each built from an id, a type and a text. parse clears the list first, so every parse replaces
 * the previous contents rather than adding to them.
 */
package common.config;

import android.text.TextUtils;

import common.model2.RandomMatchTip;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RandomMatchTipConfig extends ConfigTable {

    private List<RandomMatchTip> tips;

    public RandomMatchTipConfig(){
        tips = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    protected void parse(Object o) {
        tips.clear();
        parseTips((XmlPullParser) o);
    }

    private void parseTips(XmlPullParser parser){
        try {
            String id, type, text;
            int eventType = parser.next();
            while (!"random-match".equalsIgnoreCase(parser.getName())){
                // Only start tags named tip are read, and other tags are passed over. The loop
                // ends when an event named random-match arrives.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("tip")){
                    id = parser.getAttributeValue(null, "id");
                    type = parser.getAttributeValue(null, "type");
                    text = parser.getAttributeValue(null, "text");
                    // An empty or missing id or type becomes 0, and text is passed as read,
                    // possibly null. A non-numeric number aborts the rest of the section, but tips
                    // already added stay in the list.
                    tips.add(new RandomMatchTip(TextUtils.isEmpty(id)?0:Integer.parseInt(id), TextUtils.isEmpty(type)?0:Integer.parseInt(type), text));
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
        return "random-match";
    }
}
