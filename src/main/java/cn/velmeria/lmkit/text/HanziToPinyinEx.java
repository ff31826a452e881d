/*
 * Converts Chinese text to Latin letters with the ICU transform "Han-Latin; Latin-ASCII", held in
 * a lazily created singleton. getPinyinEx builds an uppercase, space-free sort key from
 * getPinyin's output.
 */
package cn.velmeria.lmkit.text;

import android.content.Context;
import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音, 用于排序与索引. 非汉字原样保留.
 */
public class HanziToPinyinEx {

    /**
     * Declared volatile so that the double-checked read in getInstance sees a fully constructed
     * object.
     */
    private static volatile HanziToPinyinEx sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyinEx() {
        Transliterator transliterator;
        // If the transform cannot be created, the field stays null and getPinyin returns its input
        // unchanged.
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (RuntimeException e) {
            transliterator = null;
        }
        mTransliterator = transliterator;
    }

    /**
     * 预先加载拼音数据.
     */
    public static void init(Context context) {
        getInstance();
    }

    public static HanziToPinyinEx getInstance() {
        if (sInstance == null) {
            synchronized (HanziToPinyinEx.class) {
                if (sInstance == null) {
                    sInstance = new HanziToPinyinEx();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return 每个汉字的拼音以空格分开的小写文本
     */
    public String getPinyin(String text) {
        // A null input becomes "", so getPinyinEx can call replace on the result safely.
        if (text == null) {
            return "";
        }
        if (mTransliterator == null) {
            return text;
        }
        return mTransliterator.transliterate(text);
    }

    /**
     * @return 去掉空格的大写拼音, 用作排序键
     */
    public String getPinyinEx(String text) {
        // Locale.US keeps upper-casing independent of the device locale; for example, a result of
        // "zhong guo" becomes "ZHONGGUO".
        return getPinyin(text).replace(" ", "").toUpperCase(Locale.US);
    }
}
