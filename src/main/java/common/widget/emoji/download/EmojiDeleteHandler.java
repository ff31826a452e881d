/*
 * Passes the reported package ids to the type manager, which updates the table, reloads its cached
 * list and posts a change message.
 */
package common.widget.emoji.download;

import java.util.List;

public class EmojiDeleteHandler implements EmojiDeleteCallback {
    @Override
    public void onDelete(int result, List<Integer> ids) {
        // The result argument is ignored.
        EmojiTypeManager.getInstance().deleteTypes(ids);
    }
}
