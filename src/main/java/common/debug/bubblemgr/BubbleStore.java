/*
 * Keeps user bubble assignments in a static in-memory list and mirrors that list to bx.xml under
 * the internal files path. load replaces the list with the file's contents, and the lookups scan
 * the list linearly. save and removeById change the list and then rewrite the whole file through
 * persist. Call load first so that earlier saved entries are present before reading or saving.
 */
package common.debug.bubblemgr;

import android.util.Xml;

import common.debug.bubble.UserBubble;
import common.util.StoragePaths;

import privilege.bubble.PrivilegeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BubbleStore {

    /**
     * Shared by every caller. getBubbles returns this same list, so outside changes alter it
     * directly but reach the file only on the next save or remove.
     */
    private static List<UserBubble> bubbles = new ArrayList<>();

    public static void load() {
        XmlPullParser parser = Xml.newPullParser();
        String fileName = StoragePaths.getInternalFilesPath() + "bx.xml";
        try {
            File file = new File(fileName);
            // A missing file returns early and leaves the current list unchanged.
            if (!file.exists()) {
                return;
            }
            InputStream is = new FileInputStream(fileName);
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();
            /** 清空原有的数据 */
            bubbles.clear();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {

                    case XmlPullParser.START_TAG:
                        // Only bb elements produce entries; the tag name is compared ignoring
                        // case, and every other event is skipped.
                        if (parser.getName().equalsIgnoreCase("bb")){
                            PrivilegeItem item = new PrivilegeItem();
                            item.setId(Integer.valueOf(parser.getAttributeValue(null, "id")));
                            item.setName(parser.getAttributeValue(null, "name"));
                            item.setColor(parser.getAttributeValue(null, "color"));
                            // alt_color fills the image URL and border_color fills the icon URL,
                            // the same mapping persist writes, so each value returns to its own
                            // field.
                            item.setImageUrl(parser.getAttributeValue(null, "alt_color"));
                            item.setIconUrl(parser.getAttributeValue(null, "border_color"));

                            UserBubble age = new UserBubble();
                            // A missing or non-numeric id or user_id throws NumberFormatException,
                            // which none of the catch blocks below handle.
                            age.setUserId(Integer.valueOf(parser.getAttributeValue(null, "user_id")));
                            age.setBubble(item);

                            bubbles.add(age);
                        }
                        break;
                }
                event = parser.next();
            }
            is.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<UserBubble> getBubbles(){
        return bubbles;
    }

    /**
     * Returns the first entry for the user, or null if there is none.
     */
    public static UserBubble findById(int userId){
        for (UserBubble b : bubbles){
            if (b.getUserId() == userId){
                return b;
            }
        }
        return null;
    }

    /**
     * Matches on the bubble's own id, not the user ID, and returns the first match's PrivilegeItem
     * or null.
     */
    public static PrivilegeItem findBubbleById(int id){
        for (UserBubble b : bubbles){
            if (b.getBubble().getId() == id){
                return b.getBubble();
            }
        }
        return null;
    }

    /**
     * If the user already has an entry, only its bubble is replaced in place; otherwise the given
     * object is appended. Either way the whole file is rewritten. Example: saving user 7 twice
     * leaves one entry that holds the second bubble.
     */
    public static void save(UserBubble ab){
        boolean find = false;
        for (UserBubble b : bubbles){
            if (b.getUserId() == ab.getUserId()){
                find = true;
                b.setBubble(ab.getBubble());
                persist();
                break;
            }
        }

        if (!find) {
            bubbles.add(ab);
            persist();
        }
    }

    /**
     * Removes every entry for the user, then rewrites the file even when nothing matched.
     */
    public static void removeById(int userId){
        Iterator<UserBubble> it = bubbles.iterator();
        while (it.hasNext()){
            UserBubble b = it.next();
            if (b.getUserId() == userId){
                it.remove();
            }
        }
        persist();
    }

    private static void persist(){
        XmlSerializer serializer = Xml.newSerializer();
        String fileName = StoragePaths.getInternalFilesPath() + "bx.xml";
        FileOutputStream fos;
        try {
            // Opening the stream replaces the file's contents, and the full list is written each
            // time.
            fos = new FileOutputStream(fileName);
            serializer.setOutput(fos, "UTF-8");

            // start document
            serializer.startDocument("UTF-8", true);
            // data
            for (UserBubble a : bubbles){
                serializer.startTag(null, "bb");
                // Numbers are written as decimal text so that load can read them back with
                // Integer.valueOf.
                serializer.attribute(null, "user_id", "" + a.getUserId());
                serializer.attribute(null, "id", a.getBubble().getId() + "");
                serializer.attribute(null, "name", a.getBubble().getName());
                serializer.attribute(null, "color", a.getBubble().getColor());
                serializer.attribute(null, "alt_color", a.getBubble().getImageUrl());
                serializer.attribute(null, "border_color", a.getBubble().getIconUrl());
                serializer.endTag(null, "bb");
            }
            // end document
            serializer.endDocument();
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
