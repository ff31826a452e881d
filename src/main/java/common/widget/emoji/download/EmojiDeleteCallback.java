/*
 * Callback that reports a package deletion with a result code and the affected package ids.
 */
package common.widget.emoji.download;

import java.util.List;

/**
 * 表情包删除回调
 */
public interface EmojiDeleteCallback {
    void onDelete(int result, List<Integer> ids);
}
