/*
 * Builds groups of say-hello tip texts from the recommend-say-hello-tips XML section and serves
 * them by group type. parseGroups starts a RecommendSayHelloGroup on each group tag that carries
 * both a type and a class-text. Each non-empty tips text is added to the open group, and the group
 * is stored under its type when its tag closes. getGroup then looks groups up by that type.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import common.model2.RecommendSayHelloGroup;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecommendSayHelloConfig extends ConfigTable {

    /**
     * Static, so all instances share one map, and a parse on any instance clears and refills it
     * for all of them.
     */
    private static SparseArray<RecommendSayHelloGroup> recommendGroups = new SparseArray<>();

    @Override
    public int getCount() {
        return recommendGroups.size();
    }

    @Override
    protected void parse(Object o) {
        recommendGroups.clear();
        parseGroups((XmlPullParser) o);
    }

    private void parseGroups(XmlPullParser parser){
        try {
            int eventType = parser.next();
            RecommendSayHelloGroup group = null;
            while (!"recommend-say-hello-tips".equalsIgnoreCase(parser.getName())){
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("group")) {
                            String type = parser.getAttributeValue(null, "type");
                            String classText = parser.getAttributeValue(null, "class-text");
                            // A group tag missing either attribute creates no group. Its tips are
                            // then dropped, because group is null once the previous group has
                            // closed.
                            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(classText)) {
                                group = new RecommendSayHelloGroup(Integer.parseInt(type), classText, new ArrayList<String>());
                            }
                        } else if (group != null && tag.equalsIgnoreCase("tips")) {
                            String text = parser.getAttributeValue(null, "text");
                            if (!TextUtils.isEmpty(text)) {
                                group.getTips().add(text);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (parser.getName().equalsIgnoreCase("group") && group != null) {
                            // A later group with the same type replaces the earlier one.
                            recommendGroups.put(group.getType(), group);
                            group = null;
                        }
                        break;
                    }
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public RecommendSayHelloGroup getGroup(int type){
        // Returns null for a type that was never parsed.
        return recommendGroups.get(type);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "recommend-say-hello-tips";
    }
}
