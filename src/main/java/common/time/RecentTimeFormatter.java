/*
 * Describes how long ago a timestamp was, in minutes, hours or days, and caps anything older at
 * "30天前". Minutes are counted between floored minute values. So 59 seconds that cross a minute
 * boundary count as 1 minute.
 */
package common.time;

import java.util.Locale;

class RecentTimeFormatter extends TimeFormatter {
    @Override
    public String formatTime(long timestamp) {
        // elapsed whole minutes
        long minutes = System.currentTimeMillis() / 60000 - timestamp / 60000;
        // A future timestamp also gives "刚刚".
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return String.format(Locale.getDefault(), "%d分钟前", minutes);
        } else if (minutes < 60 * 24) {
            // Integer division: 150 minutes becomes "2小时前".
            minutes /= 60;
            return String.format(Locale.getDefault(), "%d小时前", minutes);
        } else if (minutes < 60 * 24 * 30) {
            minutes /= 60 * 24;
            return String.format(Locale.getDefault(), "%d天前", minutes);
        } else {
            return "30天前";
        }
    }
}
