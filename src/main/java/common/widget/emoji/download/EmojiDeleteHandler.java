package common.widget.emoji.download;

import java.util.List;

public class EmojiDeleteHandler implements EmojiDeleteCallback {
    @Override
    public void onDelete(int type, List<Integer> ids) {
        // The type argument is ignored.
        EmojiTypeManager.getInstance().deleteTypes(ids);
    }
}
