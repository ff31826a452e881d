/*
 * Turns a limit made of seconds and limitType into display text. getText returns stored text when
 * there is any, otherwise formatText builds it from string resources using the app-wide context.
 */
package common.model2;

import android.content.Context;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

public class DaodaoLimit {
    private int    id;
    private int    seconds;
    private int    limitType;
    private String text;

    public DaodaoLimit(int id, int seconds, int limitType, String text) {
        this.id = id;
        this.seconds = seconds;
        this.limitType = limitType;
        this.text = text;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getLimitType() {
        return limitType;
    }

    public String getText() {
        // Null or empty text falls back to formatText with the context from AppUtils, so the
        // result follows the current resources rather than a cached string.
        if (TextUtils.isEmpty(text)) {
            return formatText(AppUtils.getContext());
        } else {
            return text;
        }
    }

    public String formatText(Context context) {
        String text;
        // limitType 1 picks the only-speaker string whatever seconds holds; every other type is
        // described by seconds.
        if (getLimitType() == 1) {//只有主播
            text = context.getString(R.string.chat_room_daodao_limit_only_speaker);
        } else {
            // Two exact values are tested before any time formatting: 65535 and 0 each map to
            // their own fixed string.
            if (getSeconds() == 65535) {
                text = context.getString(R.string.chat_room_daodao_disable_daodao);
            } else if (getSeconds() == 0) {
                text = context.getString(R.string.chat_room_daodao_time_limit_cancel);
            } else if (getSeconds() < 60) {
                text = context.getString(R.string.chat_room_daodao_time_limit_second, getSeconds());
            } else {
                // Whole minutes come from integer division and leftover seconds are appended; e.g.
                // 125 gives the minute string with 2 followed by the second string with 5, while
                // 120 gives only the minute string with 2.
                text = context.getString(R.string.chat_room_daodao_time_limit_minute, getSeconds() / 60);
                if (getSeconds() % 60 != 0) {
                    text += context.getString(R.string.chat_room_daodao_time_limit_second, getSeconds() % 60);
                }
            }
        }
        return text;
    }
}
