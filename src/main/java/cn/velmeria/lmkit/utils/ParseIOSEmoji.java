/*
 * Turns plain text into styled text for display: face codes made of a slash and two characters
 * become inline image spans, and search text can be tinted or underlined. The static entry points
 * build a SpannableStringBuilder, may add ForegroundColorSpan highlights, then pass it to
 * replaceFacename on the shared instance from getInstance. That instance keeps one drawable cache
 * per EmojiType, filled lazily by index into the FaceList name and image-id arrays, so those
 * arrays must line up position for position. cutUserName separately shortens names by display
 * width, a wide character counting as two units.
 */
package cn.velmeria.lmkit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.text.VerticalImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseIOSEmoji {

    /**
     * Single shared instance; since it holds the drawable caches, every caller reuses images
     * loaded earlier.
     */
    private static ParseIOSEmoji sParseIOSEmoji;
    /**
     * A face name's position in this list is the index used in both drawable caches and in the
     * FaceList image-id arrays.
     */
    private List<String> strings = Arrays.asList(FaceList.getFacenameStr());
    /**
     * Sized to the name count and left with null slots until a face is first drawn in that size.
     */
    private Drawable bigFaceDrawables[] = new Drawable[strings.size()];
    private Drawable smallFaceDrawables[] = new Drawable[strings.size()];

    /**
     * Returns an empty builder when context is null, content is empty, or any step throws, so
     * callers never get null.
     */
    public static SpannableStringBuilder getContainFaceString(Context context, CharSequence content, EmojiType type) {
        if (context == null || TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }

        try {
            ParseIOSEmoji parseContent = ParseIOSEmoji.getInstance(context);
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            return parseContent.replaceFacename(context, builder, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SpannableStringBuilder("");
    }

    public static SpannableStringBuilder getContainFaceColorString(Context context, String content, String search, EmojiType type) {
        if (context == null || TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }

        try {
            ParseIOSEmoji parseContent = ParseIOSEmoji.getInstance(context);
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            if (!TextUtils.isEmpty(content)) {
                // Each character of search is compared with each character of content and every
                // match is tinted on its own, so highlights need not be contiguous; e.g. search
                // "ab" in "Cab" colours positions 1 and 2.
                for (int i = 0; i < search.length(); i++) {
                    for (int j = 0; j < content.length(); j++) {
                        boolean isChinese = true;
                        char a = search.charAt(i);
                        char b = content.charAt(j);

                        // When both characters are letters the comparison ignores case, so "c"
                        // matches "C"; digits, punctuation and other non-letters must match
                        // exactly.
                        if (!Character.isLetter(a) || !Character.isLetter(b)) {
                            isChinese = false;
                        }

                        if (!isChinese) {
                            String searchKey = search.charAt(i) + "";
                            String searchContent = content.charAt(j) + "";
                            if (searchKey.toString().equals(searchContent.toString())) {
                                // 0xFFF23A4B is a fully opaque ARGB colour; each span covers a
                                // single character.
                                builder.setSpan(new ForegroundColorSpan(0xFFF23A4B), j, (j + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            if (Character.toLowerCase(a) == Character.toLowerCase(b)) {
                                builder.setSpan(new ForegroundColorSpan(0xFFF23A4B), j, (j + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }else{
                //空字符串
                return getContainFaceString(context,content,type);
            }
            // Face replacement runs after highlighting, so an image span is laid over any tinted
            // characters inside a face code.
            return parseContent.replaceFacename(context, builder, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SpannableStringBuilder("");
    }

    /**
     * Only the first occurrence of search is coloured; with no match the uncoloured copy of string
     * comes back.
     */
    public static SpannableStringBuilder getColorString(String string, String search, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        try {
            if (search == null | search.length() == 0)
                return builder;

            int index = string.indexOf(search);
            if (index == -1)
                return builder;

            builder.setSpan(new ForegroundColorSpan(color), index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder;
    }

    /**
     * Works on the caller's builder in place and returns that same object, so spans already on it
     * are kept.
     */
    public static SpannableStringBuilder getColorStringEx(SpannableStringBuilder builder, String search, int color) {
        try {
            if (search == null | search.length() == 0)
                return builder;

            int index = builder.toString().indexOf(search);
            if (index == -1)
                return builder;
            builder.setSpan(new ForegroundColorSpan(color), index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder;
    }

    public static SpannableStringBuilder getColorAndUnderlineString(String string, String search, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        try {
            if (search == null | search.length() == 0)
                return builder;

            int index = string.indexOf(search);
            if (index == -1)
                return builder;
            builder.setSpan(new ForegroundColorSpan(color), index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // EXCLUSIVE_INCLUSIVE lets text inserted right at the end of the match take the
            // underline, while the colour span stays fixed.
            builder.setSpan(new UnderlineSpan(), index, index + search.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder;
    }

    /**
     * Loads the image at index fresh, bypassing the instance caches, and spans exactly three
     * characters from start, the length of a face code.
     */
    static SpannableStringBuilder getExpressionString(Context context, int start, int index, SpannableStringBuilder builder, EmojiType type) {
        Drawable drawable =
                EmojiType.BIG == type ? context.getResources().getDrawable(FaceList.getBThumbIds()[index]) : context.getResources().getDrawable(FaceList.getThumbIds()[index]);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        VerticalImageSpan span = new VerticalImageSpan(drawable);
        builder.setSpan(span, start, start + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The context is not stored, so the singleton keeps no reference to the first caller's
     * Context.
     */
    private ParseIOSEmoji(Context context) {
    }


    /**
     * The first call creates the instance and every later call returns it, whatever context is
     * passed.
     */
    public static ParseIOSEmoji getInstance(Context context) {
        if (sParseIOSEmoji == null) {
            sParseIOSEmoji = new ParseIOSEmoji(context);
        }

        return sParseIOSEmoji;
    }

    /**
     * Walks the chars one or two at a time so a surrogate pair becomes a single entry; a string
     * holding one character outside the Basic Multilingual Plane has length 2 but yields a
     * one-element array.
     */
    private int[] toCodePointArray(String str) {
        char[] chars = str.toCharArray();
        int[] codePoints = new int[Character.codePointCount(chars, 0, chars.length)];
        int charIndex = 0;
        int charLength = chars.length;
        int pointIndex = 0;
        while (charIndex < charLength) {
            int codePoint = Character.codePointAt(chars, charIndex);
            codePoints[pointIndex] = codePoint;
            charIndex += Character.charCount(codePoint);
            pointIndex++;
        }
        return codePoints;
    }

    public SpannableStringBuilder replaceFacename(Context context, SpannableStringBuilder builder, EmojiType type) {
        // Matches a slash followed by exactly two characters, each a CJK ideograph in U+4E00 to
        // U+9FFF, a tilde or a capital X; a match not found in strings stays as text.
        String regex = "/[\u4e00-\u9fff\\~X]{2}";
        Pattern p = Pattern.compile(regex);
        Drawable drawable;
        Matcher m = p.matcher(builder);
        while (m.find()) {
            String tempText = m.group();
            int index = strings.indexOf(tempText);
            if (index == -1) continue;
            // Each image is loaded and given its intrinsic bounds once per type, then reused, so
            // all spans for one face share a single Drawable.
            if (EmojiType.BIG == type) {
                drawable = bigFaceDrawables[index];
                if (drawable == null) {
                    drawable = context.getResources().getDrawable(FaceList.getBThumbIds()[index]);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    bigFaceDrawables[index] = drawable;
                }
            } else {
                drawable = smallFaceDrawables[index];
                if (drawable == null) {
                    drawable = context.getResources().getDrawable(FaceList.getThumbIds()[index]);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    smallFaceDrawables[index] = drawable;
                }
            }
            VerticalImageSpan span = new VerticalImageSpan(drawable);
            // The span covers the whole match, so the code's characters are drawn as the image.
            builder.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Trims and lowercases each line, skips blank ones, and maps the text before the last hyphen
     * to the text after the first; e.g. "a-b-c" maps "a-b" to "b-c".
     */
    private HashMap<String, String> parseFile(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        HashMap<String, String> stringHashMap = new HashMap<>();
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;

            while ((line = reader.readLine()) != null) {
                String trim = line.toString().trim().toLowerCase(Locale.getDefault());
                if (trim.equals("")) continue;
                int cPosition = trim.lastIndexOf("-");
                String codes = trim.substring(0, cPosition);
                String imageName = trim.substring(trim.indexOf("-") + 1);
                stringHashMap.put(codes, imageName);
            }
        } catch (IOException e) {
            // a read error ends parsing; the entries read so far are returned
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringHashMap;
    }

    public enum EmojiType {SMALL, BIG}

    /**
     * Word is a width budget in full-width characters, doubled because byteSubstring counts ASCII
     * as one unit and wide characters as two; Word 1 fits one CJK character or two ASCII letters.
     * "..." is added only when text was cut, and any exception returns sTemp unchanged.
     */
    public static String cutUserName(String sTemp, int Word) {
        String midStr;
        int i = Word * 2;
        try {
            midStr = byteSubstring(sTemp, i);
            if (!(midStr.toString().equals(sTemp))) {
                midStr = midStr + "...";
            }
        } catch (Exception e) {
            midStr = sTemp;
            e.printStackTrace();
        }

        return midStr;
    }

    /**
     * The "Unicode" charset writes UTF-16 with a two-byte byte-order mark first, so scanning
     * starts at byte 2. Each character's low byte adds one unit and its high byte adds one more
     * only when nonzero, so ASCII costs 1 and wide characters 2. Example: "abcdef" with maxLength
     * 4 stops at byte 10 and yields "abcd".
     */
    private static String byteSubstring(String str, int maxLength) throws Exception {
        byte[] bf = str.getBytes("Unicode");
        int byteLength = bf.length;
        int count = 0;
        int i = 2;
        for (; i < byteLength && count < maxLength; i++) {
            if (i % 2 == 1) {
                count++;
            } else {
                if (bf[i] != 0) {
                    count++;
                }
            }
        }
        // An odd stop means the loop ended just after a wide character's high byte; backing up
        // drops that character instead of splitting it. Example: "你好" with maxLength 3 stops at
        // byte 5, backs up to 4 and yields "你".
        if (i % 2 == 1) {
            if (bf[i - 1] != 0)
                i = i - 1;
            else
                i = i + 1;
        }
        return new String(bf, 0, i, "Unicode");
    }
}
