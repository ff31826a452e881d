/*
 * Music text helpers: one fills in pinyin sort names from titles, the other strips every [mqms2]
 * tag from a string.
 */
package chatroom.music;

import android.text.TextUtils;

import cn.velmeria.lmkit.text.HanziToPinyinEx;

import common.music.model.MusicItem;

import java.util.List;

public class MusicUtils {
    public static void fillSortNames(List<MusicItem> items) {
        // Locks on the list itself, so other code synchronizing on it cannot change it mid-loop;
        // sort names already set are kept.
        synchronized (items) {
            HanziToPinyinEx pinyin = HanziToPinyinEx.getInstance();

            for (MusicItem item : items) {
                if (TextUtils.isEmpty(item.getSortName())) {
                    item.setSortName(pinyin.getPinyinEx(item.getTitle()));
                }
            }
        }
    }

    public static String removeMqmsTag(String string) {
        if (!TextUtils.isEmpty(string) && string.contains("[mqms2]")) {
            string = string.replace("[mqms2]", "");
        }
        return string;
    }
}
