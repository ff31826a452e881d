/*
 * Collects the tag attribute of each word element inside a search-group-words element into a
 * string list. The list is cleared before each parse, and reading continues until the parser again
 * reports the name search-group-words.
 */
package common.config;

import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 推荐群关键词配置 */
public class SearchGroupWordsParser extends ConfigTable {
    private List<String> List;

    public SearchGroupWordsParser() {
        List = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return List.size();
    }

    @Override
    protected void parse(Object parser) {
        List.clear();
        parseWords((XmlPullParser) parser);
    }

    private void parseWords(XmlPullParser parser) {
        try {
            int event = parser.next();
            while (!"search-group-words".equalsIgnoreCase(parser.getName())) {
                if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("word")) {
                    String tag = parser.getAttributeValue(null, "tag");
                    // A word without a tag attribute adds null, since getAttributeValue returns
                    // null when the attribute is absent.
                    List.add(tag);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Failures are only printed, and words read before them stay in the list.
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
        return "search-group-words";
    }
}
