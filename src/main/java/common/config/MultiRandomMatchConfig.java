/*
 * Reads the multi-random-match-description XML section into an in-memory list of scenes, each
 * holding its own list of roles. parse clears the list and then hands the parser to parseScenes.
 * parseScenes pulls events until an event named like the section tag comes back. A scene start tag
 * opens a new Scene, role tags that follow are added to it, and the matching scene end tag appends
 * it to the list. getTagName supplies that same section name, and getCount reports how many scenes
 * were completed.
 */
package common.config;

import android.text.TextUtils;

import common.model2.IdNameHolder;
import common.model2.Scene;
import common.config.table.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultiRandomMatchConfig extends ConfigTable {

    /**
     * Filled only by parseScenes, and a scene lands here only when its closing tag is reached.
     */
    private List<Scene> scenes;

    public MultiRandomMatchConfig(){
        scenes = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    protected void parse(Object o) {
        scenes.clear();
        parseScenes((XmlPullParser) o);
    }

    private void parseScenes(XmlPullParser parser){
        try {
            String id, name;
            Scene scene = null;
            int eventType = parser.next();
            // Text events have a null name, so they never end the loop. The first parser.next()
            // moves off the current event before the name is tested.
            while (!"multi-random-match-description".equalsIgnoreCase(parser.getName())){
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("scene")){
                            id = parser.getAttributeValue(null, "id");
                            name = parser.getAttributeValue(null, "name");
                            // A missing or empty id becomes 0. A non-numeric id throws, the outer
                            // catch swallows it, and only the scenes finished before it remain.
                            scene = new Scene(TextUtils.isEmpty(id)?0:Integer.parseInt(id), name, new ArrayList<IdNameHolder>());
                        } else if (scene != null && tagName.equalsIgnoreCase("role")){
                            // Role tags count only while a scene is open, and the else-if skips
                            // any found elsewhere.
                            id = parser.getAttributeValue(null, "id");
                            name = parser.getAttributeValue(null, "name");
                            IdNameHolder role = new IdNameHolder(TextUtils.isEmpty(id)?0:Integer.parseInt(id), name);
                            scene.getRoles().add(role);
                        }

                        break;
                    case XmlPullParser.END_TAG:{
                        if (parser.getName().equalsIgnoreCase("scene") && scene != null){
                            scenes.add(scene);
                            scene = null;
                        }
                        break;
                    }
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

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTagName() {
        return "multi-random-match-description";
    }
}
