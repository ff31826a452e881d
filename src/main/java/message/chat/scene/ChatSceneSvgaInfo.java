/*
 * Holds the SVGA part of a chat scene as a mutable record: background, title, subtitle and token
 * go through setters. A map of ChatSceneItems by string key and a list of strings have no setters;
 * callers fill them in place through the live collections their getters return.
 */
package message.chat.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSceneSvgaInfo {

    private String mBackground;
    private String mTitle;
    private String mSubTitle;
    private int mToken;
    private Map<String, ChatSceneItems> mItems = new HashMap<>();
    private List<String> mFiles = new ArrayList<>();

    public String getBackground() {
        return mBackground;
    }

    public void setBackground(String background) {
        mBackground = background;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubTitle;
    }

    public void setSubtitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public Map<String, ChatSceneItems> getItems() {
        return mItems;
    }

    public List<String> getFiles() {
        return mFiles;
    }

    public int getToken() {
        return mToken;
    }

    public void setToken(int token) {
        mToken = token;
    }

    @Override
    public String toString() {
        // Prints only background, token, items and files; title and subtitle are left out of the
        // output.
        return "ChatSceneSvgaInfo{" +
                "mBackground='" + mBackground + '\'' +
                ", mToken=" + mToken +
                ", mItems=" + mItems +
                ", mFiles=" + mFiles +
                '}';
    }
}
