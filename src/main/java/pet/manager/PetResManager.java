/*
 * Keeps per-pet resource state for a pet type and grade, all indexed by the integer from toPetKey.
 * It holds server-side config records fetched through PetApi, local config files parsed from disk,
 * and Lottie animations loaded from those files. Downloads are checked against the server MD5 when
 * one is known, unzipped into the pet's directory and reloaded by refreshPetRes, which parses the
 * config, loads every animation and broadcasts a refresh message. Public queries hop to the common
 * thread for disk work and deliver results on the UI thread through Callback2. The three
 * SparseArray caches are each guarded by synchronizing on their own object.
 */
package pet.manager;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.PetApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.airbnb.lottie.LottieComposition;

import common.image3.ImageDisplay;
import common.util.StoragePaths;

import pet.config.PetActionFile;
import pet.config.PetConfig;
import pet.config.PetConfigInfo;
import pet.config.PetConfigParser;
import pet.config.PetResAction;

import pet.model.PetDetailInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class PetResManager {
    /**
     * Single-method callback that the public queries invoke on the UI thread; the private delivery
     * helpers skip it when it is null.
     */
    public interface Callback2<T>{
        void onComplete(T data);
    }

    private static final String TAG = "PetResManager";

    /**
     * Server config records keyed by toPetKey; handleServiceConfig adds or overwrites entries, and
     * this class never removes them.
     */
    private static SparseArray<PetConfigInfo> petServiceConfigs = new SparseArray<>();
    /**
     * Parsed local configs keyed by toPetKey, filled lazily from disk by getPetConfig,
     * isResComplete and cacheConfig.
     */
    private static SparseArray<PetConfig> petConfigs = new SparseArray<>();
    /**
     * Per-key map from animation file name to composition; loadAnimations replaces a key's whole
     * map at once.
     */
    private static final SparseArray<Map<String, LottieComposition>> animCache = new SparseArray<>();
    /**
     * Fallback compositions loaded from assets and keyed by asset path; queryAnimation reads and
     * writes it without a lock.
     */
    private static Map<String, LottieComposition> defaultAnims = new HashMap<>();

    /**
     * Serializes the start of a download against unzipping, and one unzip against another.
     */
    private static final Object animLock = new Object();

    public static void fetchServiceConfig() {
        PetApi.getPetConfigList(result -> handleServiceConfig(result));
    }

    /**
     * Merges the returned list into the cache. Existing keys missing from the list are kept, and
     * when two items share a key the later one wins. A failed call only logs.
     */
    private static void handleServiceConfig(ApiResult2 result) {
        if (result.isSuccess()) {
            List<PetConfigInfo> list = (List<PetConfigInfo>) result.getData();
            if (list != null) {
                synchronized (petServiceConfigs) {
                    for (PetConfigInfo item : list) {
                        int key = toPetKey(item.getId(), item.getGradeLevel());
                        petServiceConfigs.put(key, item);
                    }
                }
            }
        } else {
            AppLogger.e("PetResManager", "get pet service config list error");
        }
    }

    /**
     * 预加载全局宠物配置信息
     */
    public static void preload() {
       fetchServiceConfig();
    }

    /**
     * The parse started by loadLocalConfig is asynchronous, so loadAnimations resolves its config
     * through getPetConfig, which uses the cache or parses synchronously. The broadcast is sent
     * only after loadAnimations has waited for every animation task.
     */
    public static void refreshPetRes(int petType, int petGrade) {
        loadLocalConfig(petType, petGrade);
        loadAnimations(petType, petGrade);
        MessageProxy.sendMessage(40320010);
    }

    public static void getResFilePath(int petType, int petGrade, String fileKey, Callback2<String> callback) {
        Dispatcher.runOnCommonThread(()-> queryResFilePath(petType, petGrade, fileKey, callback));
    }

    /**
     * When the config or the named action file is missing, the callback is never called, so
     * callers must not wait on it. Otherwise the path under the files directory is delivered on
     * the UI thread, whether or not that file exists.
     */
    private static void queryResFilePath(int petType, int petGrade, String fileKey, Callback2 callback) {
        PetConfig config = getPetConfig(petType, petGrade);
        if (config != null) {
            PetActionFile actionFile = config.getActionFiles().get(fileKey);
            if (actionFile != null) {
                String path = getAnimFilePath(petType, petGrade, actionFile.getFile());
                Dispatcher.runOnUiThread(()-> deliverString(callback, path));
            }
        }
    }

    private static void deliverString(Callback2 callback, String data) {
        if (callback != null) {
            callback.onComplete(data);
        }
    }

    public static void checkResReady(int petType, int petGrade, Callback2<Boolean> callback) {
        Dispatcher.runOnCommonThread(()-> queryResReady(petType, petGrade, callback));
    }

    // 回调 true 表示本地资源需要重新下载
    private static void queryResReady(int petType, int petGrade, Callback2 callback) {
        boolean needUpdate = true;
        if (isResComplete(petType, petGrade)) {
            PetConfig config = getPetConfig(petType, petGrade);
            if (config != null) {
                PetConfigInfo serviceConfig = getServiceConfig(petType, petGrade);
                if (serviceConfig != null) {
                    if (config.getToken() >= serviceConfig.getToken()) {
                        if (config.getToken() > serviceConfig.getToken()) {
                            fetchServiceConfig();
                        }
                        needUpdate = false;
                    }
                } else {
                    needUpdate = false;
                }
            }
        }
        // Copied into an effectively final local so the lambda can capture it.
        boolean b = needUpdate;
        Dispatcher.runOnUiThread(()-> deliverBoolean(callback, b));
    }

    private static void deliverBoolean(Callback2 callback, boolean b) {
        if (callback != null) {
            callback.onComplete(b);
        }
    }

    /**
     * A config that exists and parses is also cached here. An empty file list counts as
     * incomplete, and one missing file fails the check. For example, with a.json and b.json
     * present but c.json absent, false is returned and c.json is logged.
     */
    private static boolean isResComplete(int petType, int petGrade) {
        String configPath = getConfigPath(petType, petGrade);
        if (StorageUtil.isExists(configPath)) {
            //读取不到配置文件,认为文件损坏
            PetConfig config = PetConfigParser.parseFromFileSync(configPath);
            if (config == null) return false;
            synchronized (petConfigs) {
                petConfigs.put(toPetKey(petType, petGrade), config);
            }
            List<String> files = listResFiles(config);
            if (files.size() > 0) {
                for (String item: files) {
                    String animFilePath = getAnimFilePath(petType, petGrade, item);
                    if (!StorageUtil.isExists(animFilePath)) {
                        //如果文件不在,认为下载的不完整
                        AppLogger.e("pet res file not exists pet type " + petType + " file name " + item);
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Collects names from the action-file map and from every non-null action. Nothing is
     * deduplicated, so a file referenced twice appears twice.
     */
    private static List<String> listResFiles(PetConfig config) {
        List<String> files = new ArrayList<>();
        for (PetActionFile file: config.getActionFiles().values()) {
            files.add(file.getFile());
        }
        SparseArray<PetResAction> actions = config.getActions();
        if (actions != null) {
            for (int index = 0; index < actions.size(); index++) {
                PetResAction action = actions.valueAt(index);
                if (action != null) {
                    files.addAll(action.getFiles());
                }
            }
        }
        return files;
    }

    /**
     * A cache miss starts an asynchronous refetch but still returns null now, so callers treat
     * null as not yet known.
     */
    private static PetConfigInfo getServiceConfig(int petType, int petGrade) {
        PetConfigInfo config = null;
        synchronized (petServiceConfigs) {
            config = petServiceConfigs.get(toPetKey(petType, petGrade));
        }
        if (config == null) {
            fetchServiceConfig();
        }
        return config;
    }

    /**
     * Checks memory first, then parses config.json synchronously. A failed parse returns null and
     * caches nothing, so the next call tries the disk again.
     */
    private static PetConfig getPetConfig(int petType, int petGrade) {
        PetConfig config = null;
        synchronized (petConfigs) {
            config = petConfigs.get(toPetKey(petType, petGrade));
        }
        if (config == null) {
            String configPath = getConfigPath(petType, petGrade);
            if (StorageUtil.isExists(configPath)) {
                config = PetConfigParser.parseFromFileSync(configPath);
                if (config != null) {
                    synchronized (petConfigs) {
                        petConfigs.put(toPetKey(petType, petGrade), config);
                    }
                }
            }
        }
        return config;
    }

    /**
     * 下载宠物资源文件
     */
    public static void downloadPetRes(int petType, int petGrade) {
        // Eviction is posted to the common thread and may still run while the download is in
        // progress. The lock covers only the start of the request; the result arrives later
        // through onPetResDownloaded.
        clearPetCache(petType, petGrade);
        synchronized (animLock) {
            PetApi.downloadPetImage(petType, petGrade, result -> onPetResDownloaded(petType, petGrade, result));
        }
    }

    /**
     * With a server record, the zip is unzipped only when its MD5 equals the record's md5; without
     * one, it is unzipped unchecked. Every failure path only logs and leaves the current resources
     * in place.
     */
    private static void onPetResDownloaded(int petType, int petGrade, ApiResult2 result) {
        if (result.isSuccess()) {
            AppLogger.e("download pet res zip file success  petType: " + petType + " petGrade: " + petGrade);
            File file = (File)result.getData();
            if (file != null && file.exists()) {
                PetConfigInfo serviceConfig = getServiceConfig(petType, petGrade);
                if (serviceConfig != null) {
                    String fileMD5 = MD5Util.getFileMD5String(file);
                    String configMD5 = serviceConfig.getMd5();
                    if(fileMD5.equals(configMD5)) {
                        unzipPetRes(petType, petGrade, file.getAbsolutePath());
                    } else {
                        AppLogger.e("download pet res zip file md5 code error  petType: " + petType + " petGrade: " + petGrade);
                    }
                } else {
                    AppLogger.e("unzip pet service config is null petType: " + petType + " petGrade: " + petGrade);
                    unzipPetRes(petType, petGrade, file.getAbsolutePath());
                }
            } else {
                AppLogger.e("download pet res zip file not exists  petType: " + petType + " petGrade: " + petGrade);
            }
        } else {
            AppLogger.e("download pet res zip file error  petType: " + petType + " petGrade: " + petGrade);
        }
    }

    private static void unzipPetRes(int petType, int petGrade, String zipPath) {
        synchronized (animLock) {
            File zipFile = new File(zipPath);
            String fileName = zipFile.getName();
            // The temporary folder drops the last four characters of the zip name, so "abc.zip"
            // unpacks into the resource root's "abc/" folder; the name must be at least four
            // characters long.
            String unZipPath = StoragePaths.getPetResourcePath() + "/" + fileName.substring(0, fileName.length() - 4) + "/";
            try {
                // First deletes the folder named by the type alone. It then replaces the
                // type-and-grade folder with the archive's petType subfolder and reloads config
                // and animations, all while still holding animLock.
                StorageUtil.deleteDir(getPetDir(petType));
                StorageUtil.unZip(zipPath, unZipPath);
                String dirPath = getPetResDir(petType, petGrade);
                StorageUtil.deleteDir(dirPath);
                StorageUtil.copyDir(unZipPath + petType + "/", dirPath);
                refreshPetRes(petType, petGrade);
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
                AppLogger.e(TAG, "unZip pet res ArrayIndexOutOfBoundsException error petType: " + petType + " petGrade: " + petGrade);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.e(TAG, "unZip pet res error petType: " + petType + " petGrade: " + petGrade);
            } finally {
                StorageUtil.deleteFile(zipPath);
                StorageUtil.deleteDir(unZipPath);
            }
        }
    }

    /**
     * Parsing is asynchronous and its result reaches the cache through cacheConfig; nothing
     * happens when no config file exists.
     */
    private static void loadLocalConfig(int petType, int petGrade) {
        String path = getConfigPath(petType, petGrade);
        if (StorageUtil.isExists(path)) {
            PetConfigParser.parseFromFile(path, (PetConfig config) -> cacheConfig(petType, petGrade, config));
        }
    }

    private static void cacheConfig(int petType, int petGrade, PetConfig config) {
        if (config != null) {
            synchronized (petConfigs) {
                petConfigs.put(toPetKey(petType, petGrade), config);
            }
        }
    }

    /**
     * Loads every file of every action in parallel on the common thread and blocks the caller
     * until each task has counted down the latch. An interrupt ends the wait early and stores the
     * map while tasks may still be filling it. The new map replaces the old one for this key,
     * dropping entries from any earlier load.
     */
    private static void loadAnimations(int petType, int petGrade) {
        PetConfig config = getPetConfig(petType, petGrade);
        if (config != null) {
            SparseArray<PetResAction> actions = config.getActions();
            if (actions != null) {
                List<String> files = new ArrayList<>();

                for (int index = 0; index < actions.size(); index++) {
                    PetResAction action = actions.valueAt(index);
                    List<String> list = action.getFiles();
                    if (list != null && list.size() > 0) {
                        files.addAll(list);
                    }
                }
                Map<String, LottieComposition> anims = new HashMap<>();
                Object lock = new Object();
                // The latch is sized to the whole file list, duplicates included, and each task
                // counts down once. An empty list gives a zero latch, so await returns at once and
                // an empty map is stored.
                CountDownLatch latch = new CountDownLatch(files.size());
                for (String item: files) {
                  Dispatcher.runOnCommonThread(()->loadAnimTask(petType, petGrade, item, lock, anims, latch));
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (animCache) {
                    animCache.put(toPetKey(petType, petGrade), anims);
                }
            }
        }
    }

    /**
     * The countdown sits in finally so that a failing load cannot leave loadAnimations waiting.
     * loadAnimFromFile returns null instead of throwing, so a missing or bad file is stored as a
     * null entry, which queryAnimation treats as a miss.
     */
    private static void loadAnimTask(int petType, int petGrade, String animFileName, Object lock, Map<String, LottieComposition> anims, CountDownLatch latch) {
        try {
            LottieComposition anim = loadAnimFromFile(petType, petGrade, animFileName);
            synchronized (lock) {
                anims.put(animFileName, anim);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "load anim json file error petType:" + petType + " petGrade: " + petGrade + " json fileName:" + animFileName);
        } finally {
            latch.countDown();
        }
    }


    /**
     * Returns an empty string when the config, actions, action or file list is missing. A single
     * file is returned directly; with three files, nextInt(3) picks index 0, 1 or 2 with equal
     * chance.
     */
    private static String pickAnimFileName(int petType, int petGrade, int actionType) {
        String file = "";
        PetConfig config = getPetConfig(petType, petGrade);
        if (config != null) {
            SparseArray<PetResAction> actions = config.getActions();
            if (actions != null) {
                PetResAction action = actions.get(actionType);
                if (action != null) {
                    List<String> files = action.getFiles();
                    if (files != null && files.size() > 0) {
                        int size = files.size();
                        if (size == 1) {
                            file = files.get(0);
                        } else {
                            Random random = new Random();
                            file = files.get(random.nextInt(size));
                        }
                    }
                }
            }
        }
        return file;
    }

    public static void getAnimation(int petType, int petGrade, int actionType, Callback2<LottieComposition> callback) {
        Dispatcher.runOnCommonThread(()-> queryAnimation(petType, petGrade, actionType, callback));
    }

    /**
     * Looks in the cached map first, then reads the file from disk without storing it back. If
     * both fail, or no file name was picked, the asset pet/default_<type>_1.json is used and
     * memoized; for type 7 that is pet/default_7_1.json. If the asset also fails, the callback
     * receives null.
     */
    private static void queryAnimation(int petType, int petGrade, int actionType, Callback2<LottieComposition> callback) {
        LottieComposition anim = null;
        String fileName = pickAnimFileName(petType, petGrade, actionType);
        if (!TextUtils.isEmpty(fileName)) {
            synchronized (animCache) {
                Map<String, LottieComposition> anims = animCache.get(toPetKey(petType, petGrade));
                if (anims != null) {
                    anim = anims.get(fileName);
                }
            }
            if (anim == null) {
                anim = loadAnimFromFile(petType, petGrade, fileName);
            }
        } else {
            AppLogger.e(TAG, "pet anim json file name is empty, petType: " + petType + " petGrade: " + petGrade + " actionType: " + actionType);
        }
        if (anim == null) {
            //加载asset中
            String assetFile = "pet/default_" + petType + "_1.json";
            anim = defaultAnims.get(assetFile);
            if (anim == null) {
                //加载
                try {
                    anim = LottieComposition.Factory.fromFileSync(AppUtils.getContext(), assetFile);
                    defaultAnims.put(assetFile, anim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppLogger.e(TAG, "pet load anim json file error, petType: " + petType + " petGrade: " + petGrade + " actionType: " + actionType + " show default anim");
        }
        LottieComposition d = anim;
        Dispatcher.runOnUiThread(()-> deliverAnimation(callback, d));
    }

    private static void deliverAnimation(Callback2<LottieComposition> callback, LottieComposition composition) {
        if (callback != null) {
            callback.onComplete(composition);
        }
    }

    /**
     * Returns null both when the file is missing and when reading or parsing fails, logging either
     * way.
     */
    private static LottieComposition loadAnimFromFile(int petType, int petGrade, String animFileName) {
        LottieComposition anim = null;
        String filePath = getAnimFilePath(petType, petGrade, animFileName);
        if (StorageUtil.isExists(filePath)) {
            try {
                anim = LottieComposition.Factory.fromInputStreamSync(new FileInputStream(filePath), true);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.e(TAG, "load anim from file error petType: " + petType + " petGrade: " + petGrade + ", fileName:" + animFileName);
            }
        } else {
            AppLogger.e(TAG, "load anim from file error! file not exists ");
        }
        return anim;
    }

    public static void showPetImage(int petType, TextView textView, RecyclingImageView imgView) {
        showPetImage(petType, textView, imgView, defaultImageOptions());
    }

    public static void showPetImage(int petType, TextView textView, RecyclingImageView imgView, ImageOptions options) {
        showPetNameAndImage(petType, "", textView, imgView, options);
    }

    public static void showPetNameAndImage(int petType, final String format, final TextView nameView, final RecyclingImageView imgView, ImageOptions options) {
        // Looks up the pet detail asynchronously through PetInfoCache and applies it in
        // applyPetInfo.
        PetInfoCache.loadPetInfo(petType, (PetDetailInfo o)-> applyPetInfo(format, nameView, imgView, options, o));
    }

    /**
     * With a non-empty format, the remark is its only argument, so format "Pet: %s" with remark
     * "Momo" gives "Pet: Momo". A null detail clears the name and leaves the image view untouched.
     */
    private static void applyPetInfo(final String format, final TextView nameView, final RecyclingImageView imgView, ImageOptions options, PetDetailInfo o) {
        if (o != null) {
            String remark = o.getRemark();
            if (!TextUtils.isEmpty(format)) {
                remark = String.format(format, o.getRemark());
            }
            nameView.setText(remark);
            showPetImage(o, imgView, options);
        } else {
            nameView.setText("");
        }
    }

    public static void showPetImage(int petType, RecyclingImageView imgView) {
        showPetImage(petType, imgView, defaultImageOptions());
    }

    public static void showPetImage(int petType, RecyclingImageView imgView, ImageOptions options) {
        PetInfoCache.loadPetInfo(petType, (PetDetailInfo o)->applyPetImage(imgView, options, o));
    }

    private static void applyPetImage(RecyclingImageView imgView, ImageOptions options, PetDetailInfo o) {
        showPetImage(o, imgView, options);
    }

    public static void showPetImage(PetDetailInfo info, RecyclingImageView imageView) {
        showPetImage(info, imageView, defaultImageOptions());
    }

    /**
     * The URL is built from the detail's grade and level values; a null detail leaves the view
     * unchanged.
     */
    public static void showPetImage(PetDetailInfo info, RecyclingImageView imageView, ImageOptions options) {
        if (info != null) {
            String url = PetApi.getPetImageUrlType1(info.getGrade(), info.getLevel());
            showImageUrl(imageView, url, options);
        }
    }

    /**
     * Null views and empty URLs are ignored; the options decide rounding and placeholder images.
     */
    public static void showImageUrl(RecyclingImageView imgView, String imgUrl, ImageOptions options) {
        if (imgView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Uri uri = Uri.parse(imgUrl);
        ImageDisplay.display(null, imgView, uri, options);
    }

    /**
     * Unlike defaultImageOptions, avatars are not rounded; the same drawable serves as both
     * loading and failure image.
     */
    public static void showAvatarUrl(RecyclingImageView imgView, String imgUrl) {
        if (imgView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Uri uri = Uri.parse(imgUrl);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        ImageDisplay.display(null, imgView, uri, builder.build());
    }

    public static ImageOptions defaultImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        ImageOptions options = builder.build();
        return options;
    }

    private static void clearPetCache(int petType, int petGrade) {
        Dispatcher.runOnCommonThread(()->clearPetCacheTask(petType, petGrade));
    }

    /**
     * Evicts the three remote image URLs for this type and grade from Fresco's image pipeline and
     * deletes the two local svga files, so later displays fetch fresh copies.
     */
    private static void clearPetCacheTask(int petType, int petGrade) {
        String url = PetApi.getPetImageUrlType1(petType, petGrade);
        Uri uri = Uri.parse(url);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);

        String url2 = PetApi.getPetImageUrlType2(petType, petGrade);
        Uri uri2 = Uri.parse(url2);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri2);

        String url3 = PetApi.getPetImageUrlType5(petType, petGrade);
        Uri uri3 = Uri.parse(url3);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri3);

        StorageUtil.deleteFile(getBeckonSvgaPath(petType, petGrade));
        StorageUtil.deleteFile(getGiveSvgaPath(petType, petGrade));
    }

    public static void showImageFromPath(String path, RecyclingImageView imgView, ImageOptions options) {
        if (TextUtils.isEmpty(path) || imgView == null) {
            return;
        }
        ImageDisplay.display(null, imgView, toFileUri(path), options);
    }

    public static void showImageFromPath(String path, RecyclingImageView imgView) {
        if (TextUtils.isEmpty(path) || imgView == null) {
            return;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        ImageDisplay.display(null, imgView, toFileUri(path), builder.build());
    }

    public static void showImageUri(Uri uri, RecyclingImageView imgView, ImageOptions options) {
        if (uri == null || imgView == null) {
            return;
        }
        ImageDisplay.display(null, imgView, uri, options);
    }

    public static Uri toFileUri(String path) {
        return Uri.parse("file://" + path);
    }

    public static Uri toResUri(int resId) {
        return Uri.parse("res://drawable/" + resId);
    }

    /**
     * Unlike getPetResDir, this folder is named by the type alone.
     */
    public static String getPetDir(int petType) {
        return StoragePaths.getPetResourcePath() + "/" + petType;
    }

    public static String getConfigPath(int petType, int petGrade) {
        return getPetResDir(petType, petGrade) + "/" + "config.json";
    }

    public static String getAnimFilePath(int petType, int petGrade, String fileName) {
        return getPetResDir(petType, petGrade) + "/files/" + fileName;
    }

    public static String getPetResDir(int petType, int petGrade) {
        return StoragePaths.getPetResourcePath() + "/" + toPetKey(petType, petGrade);
    }

    /**
     * Names the zip by the current millisecond time, so two calls in the same millisecond get the
     * same path.
     */
    public static String newZipPath() {
        return StoragePaths.getPetResourcePath()  + "/" + System.currentTimeMillis() + ".zip";
    }

    public static String getBeckonSvgaPath(int petType, int petGrade) {
        return StoragePaths.getPetResourcePath() + "/" + "pet_svg_beckon_" + petType + "_" + petGrade + ".svga";
    }

    public static String getGiveSvgaPath(int petType, int petGrade) {
        return StoragePaths.getPetResourcePath() + "/" + "pet_svg_give_" + petType + "_" + petGrade + ".svga";
    }

    /**
     * Packs type and grade into one key, e.g. type 3 and grade 2 give 30002. Keys stay distinct
     * only while petGrade is between 0 and 9999.
     */
    public static int toPetKey(int petType, int petGrade) {
        return petType * 10000 + petGrade;
    }
}
