/*
 * Callbacks for an input box: emoji deleted, inserted or changed, plus requests to clear content
 * and insert a spannable at an index.
 */
package common.widget.inputbox;

import android.text.SpannableStringBuilder;

import common.widget.emoji.bean.EmojiInfo;

public interface InputBoxListener {

    void onEmojiDeleted(EmojiInfo emojiInfo);

    void onEmojiInserted(EmojiInfo emojiInfo);

    void onEmojiChanged(EmojiInfo emojiInfo);

    void clear();

    void insertSpannable(int index, SpannableStringBuilder ssb);

}
