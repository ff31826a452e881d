/*
 * Measures and trims text in two-byte units: each char is counted by its GBK byte size, except
 * that chars outside the XML character ranges are taken two at a time at four bytes per pair, and
 * half the byte total, rounded up, is the length. getByteLength gives that length, truncateToBytes
 * cuts a string to fit a given length, and limitText cuts an EditText's text the same way and
 * notifies an OnBeyondListener first. The InputFilter itself lets input through unchanged.
 */
package home.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * 自定义输入字符长度 实现内容判断
 */
public class MaxLengthFilter implements InputFilter {

    /**
     * Run by limitText once, before the text is cut, whenever the text is over the limit.
     */
    public interface OnBeyondListener {
        void onBeyond();
    }

    private int maxBytes;
    private OnBeyondListener listener;

    public MaxLengthFilter(int max) {
        // Stored in bytes, since max counts two-byte units: max 5 gives 10.
        this.maxBytes = max * 2;
    }

    public MaxLengthFilter(int max, OnBeyondListener listener) {
        this.maxBytes = max * 2;
        this.listener = listener;
    }

    /**
     * Returns the length in two-byte units, rounded up. Example: "中a" is 2 + 1 = 3 GBK bytes, so
     * (3 + 1) / 2 = 2; an empty string gives 0.
     */
    public static int getByteLength(String str) {
        int bytes = 0; // 总字节数
        boolean isAppendAstral = false; // 是追加为星际字符
        char[] ca = str.toCharArray();
        try {
            for (int i = 0, l = ca.length; i < l; i++) {
                char c = ca[i];
                // True for control chars other than tab, LF and CR, for the surrogate range
                // D800–DFFF and for FFFE/FFFF; the first of two such chars adds 4 bytes and the
                // second adds nothing, so a surrogate pair counts as one 4-byte char.
                if (isValidXmlChar(c)) {
                    if (isAppendAstral) {
                        // 星际字符的后半部分不再计数
                        isAppendAstral = false;
                        continue;
                    }
                    // 填充一个字符长度的星际字符
                    bytes += 4;
                    isAppendAstral = true;
                } else {
                    // Only the encoded size matters here: ASCII is 1 byte and CJK ideographs are 2
                    // bytes in GBK.
                    bytes += String.valueOf(c).getBytes("GBK").length;
                }
            }
            return (bytes + 1) / 2;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fallback when GBK is unavailable: one unit per UTF-16 char.
            return str.length();
        }
    }

    /**
     * 按字节数截取字符串
     */
    public static String truncateToBytes(String value, int bytes) {
        // The limit is in bytes; usedBytes can end above it because the last char counted may be
        // wider than the room that was left.
        int limit = bytes * 2;
        int usedBytes = 0; // 已用字节数
        int index = 0; // 字符下标
        boolean isAppendAstral = false; // 是追加为星际字符
        char[] ca = value.toCharArray();
        try {
            while (usedBytes < limit && index < ca.length) {
                char c = ca[index++];
                if (isValidXmlChar(c)) {
                    if (isAppendAstral) {
                        isAppendAstral = false;
                        continue;
                    }
                    // 填充一个字符长度的星际字符
                    usedBytes += 4;
                    isAppendAstral = true;
                } else {
                    usedBytes += String.valueOf(c).getBytes("GBK").length;
                }
            }
            // If the loop stopped exactly at the limit right after the first half of a pair, the
            // second half is kept too, so the pair is not split.
            if (isAppendAstral && usedBytes == limit && index < ca.length) {
                index++;
            }
            // 超出时减去一个截断的字符
            return value.substring(0, usedBytes > limit ? index - 1 : index);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fallback cuts by char count; value must be at least bytes chars long here.
            return value.substring(0, bytes);
        }
    }

    public static void limitText(EditText editText, int maxLen, OnBeyondListener listener) {
        String oldText = editText.getText().toString();
        // Past this check the total exceeds maxLen * 2 bytes, so the loop below always ends with
        // usedBytes above that budget before it runs off the array, and the cut always drops the
        // last char counted. Example: maxLen 2 on "中文字" sums 2, 4, 6, stops at index 3 and keeps
        // "中文".
        if (getByteLength(oldText) <= maxLen) {
            return;
        }
        if (listener != null) {
            listener.onBeyond();
        }
        int bytes = maxLen * 2;
        int usedBytes = 0; // 已用字节数
        int index = 0; // 字符下标
        boolean isAppendAstral = false; // 是追加为星际字符
        char[] ca = oldText.toCharArray();
        try {
            while (usedBytes <= bytes) {
                char c = ca[index++];
                if (isValidXmlChar(c)) {
                    if (isAppendAstral) {
                        isAppendAstral = false;
                        continue;
                    }
                    // 填充一个字符长度的星际字符
                    usedBytes += 4;
                    isAppendAstral = true;
                } else {
                    usedBytes += String.valueOf(c).getBytes("GBK").length;
                }
            }
            // 超出时减去一个截断的字符
            oldText = oldText.substring(0, usedBytes > bytes ? index - 1 : index);
            editText.setText(oldText);
            // Puts the cursor after the kept text.
            editText.setSelection(oldText.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null tells the framework to accept the typed text as is, so length is enforced
        // only where limitText is called.
        return null;
    }

    private static boolean isValidXmlChar(char c) {
        return !((c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD) ||
                (c >= 0x20 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF));
    }

}
