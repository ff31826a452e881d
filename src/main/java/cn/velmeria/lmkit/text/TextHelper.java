/*
 * Static helpers that colour a whole text and test strings against fixed digit and phone patterns
 * or for emoji-range characters. Each check returns false for null or empty input.
 */
package cn.velmeria.lmkit.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

/**
 * 文本工具: 着色与格式校验.
 */
public class TextHelper {

    /**
     * matches() below requires the whole string to fit, so "12a" fails.
     */
    private static final Pattern NUMERIC = Pattern.compile("\\d+");
    /**
     * A 1 followed by ten digits, making 11 digits in total.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * An optional leading +, then 5 to 20 characters that are digits or hyphens.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9\\-]{5,20}$");

    /**
     * @return 整段为 color 颜色的文字
     */
    public static CharSequence tint(CharSequence text, int color) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        // The exclusive-exclusive flags keep text that is later inserted at either edge
        // uncoloured.
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && NUMERIC.matcher(text).matches();
    }

    /**
     * @return 是否为 11 位手机号
     */
    public static boolean isMobileNum(String text) {
        return !TextUtils.isEmpty(text) && MOBILE.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }

    /**
     * @return 是否含有 emoji (基本多文种平面之外的字符或杂项符号)
     */
    public static boolean isContainsEmoji(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any surrogate half counts, so every character outside the basic multilingual plane
            // returns true, as does any character from U+2600 to U+27BF.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
