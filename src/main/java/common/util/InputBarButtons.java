/*
 * Factory methods that each return a new ButtonConfig pairing a numeric id with the drawable for
 * one input-bar control. The ids used are 0, 2, 4, 6, 7 and 8, and no two buttons share one;
 * callers get a fresh object on every call.
 */
package common.util;

import cn.jiubanapp.android.R;

import common.widget.inputbox.core.ButtonConfig;

/**
 * 输入栏按钮: 表情按钮，键盘选择按钮，语音录音按钮，发送按钮
 */

public class InputBarButtons {

    public static ButtonConfig emojiButton() {
        return new ButtonConfig(0, R.drawable.message_trace_emoji_face);
    }

    public static ButtonConfig keyboardSelectorButton() {
        return new ButtonConfig(2, R.drawable.message_trace_keyboard_selector);
    }

    public static ButtonConfig keyboardButton() {
        return new ButtonConfig(4, R.drawable.message_trace_keyboard);
    }

    public static ButtonConfig recordButton() {
        return new ButtonConfig(6, R.drawable.message_record_selector);
    }

    public static ButtonConfig sendButton() {
        return new ButtonConfig(7, R.drawable.message_input_send_selector);
    }

    public static ButtonConfig addButton() {
        return new ButtonConfig(8, R.drawable.daodao_add_bg);
    }
}
