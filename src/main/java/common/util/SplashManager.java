/*
 * Manages splash and start-page ad images described by server config. updateSplashImageIfNeeded
 * fetches two JSON arrays, stores them in AppSettings, and downloads each image that is neither on
 * disk nor expired. Message 40000035 is posted as each download completes. getSplashUrl and
 * getSplashBitmap read the stored ad list and pick the first fully parsed entry whose start time
 * has passed and whose end time has not. The JSON is re-parsed from settings on every call, and
 * nothing is cached in memory.
 */
package common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashManager {
    private static String TAG = "SplashManager";

    static void downloadStartPageAd() {
        downloadStartPageAds();
    }

    /**
     * Does not check that the file is downloaded. Example: with showable entries A (not on disk)
     * and B (on disk), this returns A's url while getSplashBitmap returns B's image.
     */
    public static String getSplashUrl() {
        List<SplashInfo> splashInfos = parseSplashList(AppSettings.getStartPageAdInfo());
        for (SplashInfo info : splashInfos) {
            if (!info.normal || !isShowable(info)) {
                continue;
            }
            return info.url;
        }
        return null;
    }

    public static Bitmap getSplashBitmap() {
        List<SplashInfo> splashInfos = parseSplashList(AppSettings.getStartPageAdInfo());
        for (SplashInfo info : splashInfos) {
            if (!info.normal || !isShowable(info)) {
                continue;
            }
            String path = StoragePaths.getStartPageAdFile(info.fileName);
            if (StorageUtil.isExists(path)) {
                return decodeSplashBitmap(path);
            }
        }
        return null;
    }

    public static void updateSplashImageIfNeeded() {
        logSplash("updateSplashImageIfNeeded");
        CommonWebApi.getSplashConfig(new CommonWebApi.SplashCallback() {
            @Override
            public void onSplashResult(boolean success, String picJson, String adJson) {
                if (success) {
                    try {
                        logSplash("updateSplashImageIfNeeded, picJson: " + picJson + " adJson " + adJson);
                        // Both configs are stored before the downloads start, because the download
                        // methods read their lists back from AppSettings. A failed fetch leaves
                        // the stored configs as they were.
                        AppSettings.setSplashInfo(picJson);
                        AppSettings.setStartPageAdInfo(adJson);
                        downloadSplashImages();
                        downloadStartPageAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static void downloadSplashImages() {
        List<SplashInfo> splashInfos = parseSplashList(AppSettings.getSplashInfo());
        for (SplashInfo info : splashInfos) {
            if (!info.normal) {
                continue;
            }
            String path = StoragePaths.getSplashFile(info.fileName);
            // Entries not yet started are still downloaded, so their file is ready once the start
            // time passes.
            if (StorageUtil.isExists(path) || isExpired(info)) {
                continue;
            }
            CommonWebApi.downloadSplashImage(info.fileName, path, new CompletionCallback() {
                @Override
                public void onCompleted(ApiResult2 apiResult2) {
                    // The message is posted whether or not the download succeeded; the result is
                    // not checked.
                    MessageProxy.sendEmptyMessage(40000035);
                }
            });
        }
    }

    private static void downloadStartPageAds() {
        logSplash("downloadStartPageAdIfNeeded");
        List<SplashInfo> splashInfos = parseSplashList(AppSettings.getStartPageAdInfo());
        for (SplashInfo info : splashInfos) {
            logSplash(info.toString());
            if (!info.normal) {
                continue;
            }
            String path = StoragePaths.getStartPageAdFile(info.fileName);
            if (StorageUtil.isExists(path) || isExpired(info)) {
                logSplash("StorageUtil.isExists(path) = " + StorageUtil.isExists(path));
                logSplash("isExpire(info) = " + isExpired(info));
                continue;
            }
            // Same flow as downloadSplashImages, but the list comes from the ad config and files
            // go to the start-page ad location.
            CommonWebApi.downloadSplashImage(info.fileName, path, new CompletionCallback() {
                @Override
                public void onCompleted(ApiResult2 apiResult2) {
                    MessageProxy.sendEmptyMessage(40000035);
                }
            });
        }
    }

    private static Bitmap decodeSplashBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapGenerator.decodeFile(filePath, options);
    }

    private static boolean isShowable(SplashInfo info) {
        return isStarted(info) && !isExpired(info);
    }

    private static boolean isExpired(SplashInfo info) {
        // A missing or badly formatted time makes the parse result unusable, so the entry
        // counts as expired.
        Date date = DateUtil.parseDate(info.endTime, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return true;
        }
        Date now = new Date(System.currentTimeMillis());
        // An end time equal to now gives a diff of 0 and is not yet expired.
        long diff = date.getTime() - now.getTime();
        return diff < 0;
    }

    private static boolean isStarted(SplashInfo info) {
        // A missing or unparsable start time counts as not started, so the entry is never shown.
        Date date = DateUtil.parseDate(info.startTime, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return false;
        }
        Date now = new Date(System.currentTimeMillis());
        long diff = now.getTime() - date.getTime();
        // A start time equal to now gives a diff of 0 and is not yet started.
        return diff > 0;
    }

    public static List<SplashInfo> parseSplashList(String json) {
        List<SplashInfo> splashInfos = new ArrayList<>();
        try {
            // An array error stops the loop, and entries parsed before it are still returned; JSON
            // that is not an array at all gives an empty list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                splashInfos.add(new SplashInfo(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return splashInfos;
    }

    public static void logSplash(String log) {
        AppLogger.d(TAG, log, false);
    }

    /**
     * All four keys are required. If any is missing, normal becomes false, and each reader skips
     * such entries.
     */
    private static class SplashInfo {
        String startTime;
        String endTime;
        String fileName;
        String url;
        /**
         * Fields read before a missing key keep their values even when this is false.
         */
        boolean normal;

        SplashInfo(JSONObject json) {
            try {
                startTime = json.getString("start_time");
                endTime = json.getString("end_time");
                fileName = json.getString("file_name");
                url = json.getString("url");
                normal = true;
            } catch (JSONException e) {
                e.printStackTrace();
                normal = false;
            }
        }

        @Override
        public String toString() {
            return "SplashInfo{" +
                    "startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", url='" + url + '\'' +
                    ", isNormal=" + normal +
                    '}';
        }
    }

}
