/*
 * Keeps a 16-bit set of privacy flags in static state and drives location reporting from it, plus
 * helpers for parsing hour strings and checking a daily time window. The flags are held twice: as
 * the short flags and as one byte per bit in flagBits. setShortValue and setFlag keep both in step
 * and persist them, while isFlagSet reads flagBits. When bit 2 is set, location reporting is off;
 * reportLocation updates the LBS setting and re-registers locationListener, which copies a new
 * city and geohash into the Master, saves it on the common thread and reports it when the user is
 * online. lastLocation and lastMasterId, shared with uploadLocationIfNeed, let it skip an account
 * that was already reported.
 */
package setting.store;

import android.text.TextUtils;

import api.cpp.client.AccountRequests;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DateUtil;

import common.location.GeoHashEncoder;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationListener2;
import common.prefs.UserSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsStore {

    /**
     * As a short, -1 has all 16 bits set, but flagBits stays all zero until setShortValue is called,
     * and isFlagSet reads only flagBits.
     */
    private static short flags = -1;
    /**
     * Indexed from the lowest bit; each entry is 0 or 1, as written by toBits or setFlag.
     */
    private static byte[] flagBits = new byte[16];

    /**
     * Most recent fix accepted by locationListener while bit 2 was clear; uploadLocationIfNeed
     * reports from it.
     */
    private static LocationInfo lastLocation;
    /**
     * Master id last sent to AccountRequests.reportLocation; 0 until a report is made.
     */
    private static int lastMasterId = 0;
    private static LocationListener2 locationListener = new LocationListener2() {
        @Override
        public void onLocationChanged(LocationInfo info) {
            // A fix with an exception skips every update but still sends message 40000017 at the
            // end.
            if (!info.hasException()) {
                // When bit 2 is set, location is off, so the fix is neither stored nor reported.
                if (!isFlagSet(2)) {
                    lastLocation = info;
                    String city = info.getCity();
                    if (city == null) {
                        // This is the only path that skips the message sent at the end.
                        return;
                    }
                    // A city ending in 市 loses that last character before it is compared with the
                    // stored location; only this suffix is trimmed here, while
                    // uploadLocationIfNeed also trims 县.
                    if (!TextUtils.isEmpty(city) && city.endsWith("市")) {
                        city = city.substring(0, city.length() - 1);
                    }
                    String geoHash = GeoHashEncoder.encode(info.getLatitude(), info.getLongitude());
                    Master master = MasterManager.getMaster();
                    // Nothing is saved or reported unless the city or the geohash differs from
                    // what the Master holds.
                    if (!city.equals(master.getLocation()) || !geoHash.equals(master.getGeoHash())) {
                        master.setLocation(city);
                        master.setLatitude(info.getLatitude());
                        master.setLongitude(info.getLongitude());
                        master.setGeoHash(geoHash);
                        // Saving runs on the common thread, while the report below is sent from
                        // this callback.
                        Dispatcher.runOnCommonThread(this::saveMasterData);

                        AppLogger.e("reportLocation from onLocationChanged");
                        if (MasterManager.isUserOnline()) {
                            // Recording the id lets uploadLocationIfNeed skip a second report for
                            // the same account.
                            lastMasterId = MasterManager.getMasterId();
                            AccountRequests.reportLocation(city, geoHash, info.getLongitude(),
                                    info.getLatitude());
                        }
                    }
                }
            }
            MessageProxy.sendEmptyMessage(40000017);
        }

        private void saveMasterData() {
            MasterManager.saveMaster();
        }
    };


    private static boolean forceBypass = false;
    /**
     * Written by setBlockValue and read by isGiftWeekRankShown; starts as true.
     */
    private static boolean reportEnabled = true;

    public static void uploadLocationIfNeed() {

        // With no cached fix or an empty city, the listener is registered again to get a fresh
        // fix, and the method stops.
        if (lastLocation == null || TextUtils.isEmpty(lastLocation.getCity())) {
            AppLogger.e("baidu-lbs", "uploadLocationIfNeed : " + lastLocation);
            reportLocation();
            return;
        }

        // Goes on only for an online user whose id is positive and differs from the last reported
        // id.
        if (lastLocation == null || !MasterManager.isUserOnline() || MasterManager.getMasterId() <= 0 ||
                MasterManager.getMasterId() == lastMasterId) {
            return;
        }

        LocationInfo info = lastLocation;
        String city = info.getCity();
        if (city == null) {
            return;
        }
        // Trims one trailing 市 or 県-style suffix: a name ending in 市 or 县 loses its last
        // character.
        if (!TextUtils.isEmpty(city) && (city.endsWith("市") || city.endsWith("县"))) {
            city = city.substring(0, city.length() - 1);
        }
        String geoHash = GeoHashEncoder.encode(info.getLatitude(), info.getLongitude());
        Master master = MasterManager.getMaster();
        // The same compare, save and report steps as in locationListener.
        if (!city.equals(master.getLocation()) || !geoHash.equals(master.getGeoHash())) {
            master.setLocation(city);
            master.setLatitude(info.getLatitude());
            master.setLongitude(info.getLongitude());
            master.setGeoHash(geoHash);
            Dispatcher.runOnCommonThread(SettingsStore::saveMasterData);

            AppLogger.e("reportLocation from uploadLocationIfNeed");
            if (MasterManager.isUserOnline()) {
                lastMasterId = MasterManager.getMasterId();
                AccountRequests.reportLocation(city, geoHash, info.getLongitude(),
                        info.getLatitude());
            }
        }
    }

    private static void saveMasterData() {
        MasterManager.saveMaster();
    }

    public static void setShortValue(short flags) {
        // Persists the whole short, then rebuilds flagBits from it so isFlagSet sees the new bits.
        // Location state is refreshed because bit 2 may have changed.
        UserSettings.setPrivacySetting(flags);
        SettingsStore.flags = flags;
        SettingsStore.flagBits = toBits(SettingsStore.flags);
        reportLocation();
    }


    /**
     * Bit 4 is not read from the flags: it returns the value given to setBooleanValue. Bits outside
     * 0–15 throw ArrayIndexOutOfBoundsException.
     */
    public static boolean isFlagSet(int bit) {
        if (bit == 4) {
            return forceBypass;
        }
        return flagBits[bit] == 1;
    }

    public static void setFlag(int bit, boolean value) {
        // Does nothing when the bit already has the value, so repeated calls write and report
        // nothing. For bit 4, the comparison uses forceBypass, because that is what isFlagSet
        // returns for it.
        if (isFlagSet(bit) != value) {
            flagBits[bit] = (byte) (value ? 1 : 0);
            flags = toFlags(flagBits);
            // Example: with only bit 0 set, setFlag(2, true) gives flags 5. The full class name is
            // needed because UserSettings alone refers to common.prefs.UserSettings in this file.
            api.cpp.request.UserSettings.setPrivacy(flags);
            // Only bit 2 affects location, so only a change to it triggers reportLocation.
            if (bit == 2) {
                reportLocation();
            }
        }
    }

    public static void setBooleanValue(boolean forceBypass) {
        SettingsStore.forceBypass = forceBypass;
    }

    public static void setBlockValue(boolean enabled) {
        reportEnabled = enabled;
    }

    public static boolean isGiftWeekRankShown() {
        return reportEnabled;
    }

    private static void reportLocation() {
        // LBS is enabled exactly when bit 2 is clear.
        UserSettings.setEnableLbs(!isFlagSet(2));

        // The listener is removed before it is set again, so each call registers it afresh.
        LocationHelper.getInstance().removeListener(locationListener);
        LocationHelper.getInstance().setListener(locationListener);
        MessageProxy.sendEmptyMessage(40000017);
    }

    // Splits the 16 flag bits into one byte per bit, lowest bit first
    public static byte[] toBits(short flag) {
        byte[] bits = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The shift is arithmetic, so flags -1 sets all 16 entries to 1, and flags 5 sets
            // entries 0 and 2.
            bits[i] = ((byte) ((flag >> i) & 1));
        }
        return bits;
    }

    /**
     * Inverse of toBits: adds bits[i] × 2^i for i from 0 to 15 and narrows to short at each step,
     * so bits needs at least 16 entries. Example: only bit 15 set sums to 32768, which becomes
     * -32768 as a short.
     */
    public static short toFlags(byte[] bits) {
        short flags = 0;
        for (int i = 0; i < 16; i++) {
            int value = (int) (flags + bits[i] * Math.pow(2, i));
            flags = (short) value;
        }
        return flags;
    }

    /**
     * Returns the number before the first colon: "08:00" gives 8 and "" gives -1. A non-numeric
     * hour throws NumberFormatException, and a null string throws NullPointerException.
     */
    public static int parseHour(String time) {
        int hour = -1;
        String[] times = time.split(":");
        if (times[0] != null && !"".equals(times[0])) {
            hour = Integer.parseInt(times[0]);
        }
        return hour;
    }

    /**
     *  时间转时间戳
     */
    public static int toTimestamp(String data) {
        // Expects "yyyy-MM-dd HH:mm" and appends ":00" for the seconds. The result is epoch
        // seconds as an int, parsed in the default time zone, and 0 when parsing fails.
        int timeStr = 0;
        StringBuilder stringBuilder = new StringBuilder(data).append(":00");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            timeStr = (int) (format.parse(stringBuilder.toString()).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    public static boolean isInTimeRange(String startTime, String endTime) {
        boolean mReturn = false;
        // Returns false when the time range setting is off, and also when both hours are equal,
        // since neither branch below runs then.
        if (!UserSettings.isTimeRangeEnabled()) {
            return mReturn;
        }
        int startHour = parseHour(startTime);
        int endHour = parseHour(endTime);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int nTime = DateUtil.getNowTime();

        // A start hour later than the end hour means the window crosses midnight, so both parts
        // are checked against today's date. Example: for 22:00 to 06:00, 23:00 matches the evening
        // part and 05:00 matches the morning part.
        if (startHour > endHour) {
            int startT = toTimestamp(year + "-" + month + "-" + day + " " + startTime);
            int endMaxTime = toTimestamp(year + "-" + month + "-" + day + " " + "23:59:59");
            int endMiniTime = toTimestamp(year + "-" + month + "-" + day + " " + "00:00:00");
            int endT = toTimestamp(year + "-" + month + "-" + day + " " + endTime);

            boolean preReturn = startT < nTime && nTime < endMaxTime;
            boolean nextReturn = endMiniTime < nTime && nTime < endT;

            mReturn = preReturn || nextReturn;
        } else if (startHour < endHour) {
            int startT = toTimestamp(year + "-" + month + "-" + day + " " + startTime);
            int endT = toTimestamp(year + "-" + month + "-" + day + " " + endTime);

            // A same-day window with strict comparisons, so the boundaries are excluded. For
            // example, 09:00 to 18:00 is true at 12:00 but false at exactly 09:00.
            mReturn = startT < nTime && nTime < endT;
        }

        return mReturn;
    }
}
