/*
 * Holds ChatSceneFile entries in a list and in a map keyed by string lists, which HashMap matches
 * by content; both getters return the live collections.
 */
package message.chat.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSceneItems {

    private List<ChatSceneFile> mItems = new ArrayList<>();
    private Map<List<String>, ChatSceneFile> mItemsMap = new HashMap<>();

    public List<ChatSceneFile> getItems() {
        return mItems;
    }

    public Map<List<String>, ChatSceneFile> getItemMap() {
        return mItemsMap;
    }
}
