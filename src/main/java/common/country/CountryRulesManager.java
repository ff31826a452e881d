/*
 * Keeps a process-wide country list and a phone number normalizer. checkUpdate fills the list from
 * the country rules XML, and getCountryRules hands it out. Both are synchronized on the class. The
 * parsed list replaces the old one only after the whole file reads, so a parse error keeps the
 * previous list.
 */
package common.country;

import android.util.Xml;

import cn.velmeria.lmkit.debug.AppLogger;

import common.model2.PinyinItem;
import common.util.StoragePaths;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Countries and calling codes that phone numbers may use. The list is read from the country
 * rules file in the config table folder (country tags with code and name); without it only the
 * default country is offered.
 */
public class CountryRulesManager {
    private static final String DEFAULT_COUNTRY_CODE = "86";
    private static final String DEFAULT_COUNTRY_NAME = "中国";

    /**
     * getCountryRules returns this object itself. checkUpdate swaps the reference rather than
     * editing the old list.
     */
    private static List<PinyinItem> countryRules = new ArrayList<>();
    private static int token;

    /**
     * With its "+", as phone accounts are written.
     */
    public static String getDefaultCountryCode() {
        return "+" + DEFAULT_COUNTRY_CODE;
    }

    public static synchronized List<PinyinItem> getCountryRules() {
        // A read before any load seeds the default country. That leaves the list non-empty, so a
        // later checkUpdate with the same token returns early.
        if (countryRules.isEmpty()) {
            countryRules.add(createItem(DEFAULT_COUNTRY_CODE, DEFAULT_COUNTRY_NAME));
        }
        return countryRules;
    }

    /**
     * Reads the rules file again when the server's token is newer than the one read last.
     */
    public static synchronized void checkUpdate(int newToken) {
        // Example: with token 5 stored and rules loaded, a call with 4 or 5 returns at once and 6
        // reads the file. With an empty list, 5 reads again.
        if (newToken < token || (newToken == token && !countryRules.isEmpty())) {
            return;
        }
        // The token is stored before the file check. A missing or broken file is then skipped for
        // this token unless the list is still empty.
        token = newToken;
        File file = new File(StoragePaths.getConfigTableFile("countryrules.xml"));
        if (!file.exists()) {
            return;
        }
        List<PinyinItem> items = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "country".equalsIgnoreCase(parser.getName())) {
                    items.add(createItem(parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "name")));
                }
            }
        } catch (Exception e) {
            AppLogger.e("country rules: " + e);
            return;
        }
        countryRules = items;
    }

    /**
     * The number with the calling code in front, digits only; "" when it is not a valid number:
     * a Chinese mobile number has 11 digits starting with 1, other numbers have at most 15 digits
     * in all.
     */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return "";
        }
        // Example: "+86 138-0000-0000" becomes "8613800000000". After the 86 come 11 digits
        // starting with 1, so it is kept.
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith(DEFAULT_COUNTRY_CODE)) {
            String local = digits.substring(DEFAULT_COUNTRY_CODE.length());
            return local.length() == 11 && local.charAt(0) == '1' ? digits : "";
        }
        // Any number starting with 86 is judged only by the rule above. Others are kept at 7 to 15
        // digits, so 6 or 16 digits give "".
        return digits.length() >= 7 && digits.length() <= 15 ? digits : "";
    }

    private static PinyinItem createItem(String code, String name) {
        PinyinItem item = new PinyinItem();
        item.setCode(code == null ? "" : code);
        item.setName(name == null ? "" : name);
        return item;
    }
}
