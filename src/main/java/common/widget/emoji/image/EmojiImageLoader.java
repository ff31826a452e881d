/*
 * Resolves where emoji and package images come from and loads them into image views. Each lookup
 * first checks a local file path from StoragePaths. If the file is missing, it queues a background
 * request for that image and returns the remote URL from EmojiWebApi so the view can show it at
 * once. Emoji images use level 0 for the static file and 1 for the dynamic one; package images use
 * 0 for the sample and 1 for the logo. The save methods write downloaded streams to the same paths
 * the lookups check, and parseEmojis builds EmojiInfo objects from a JSON array.
 */
package common.widget.emoji.image;

import android.net.Uri;

import api.request.EmojiWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image3.ImageDisplay;
import common.util.StoragePaths;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.bean.EmojiTypeBean;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiImageLoader {
    /**
     * 显示图片
     */
    public static void displayImage(RecyclingImageView imageView, Uri uri) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // The same drawable serves as the placeholder while loading and after a failure.
        builder.showImageOnLoading(R.drawable.ic_dynamic_emoji_fail);
        builder.showImageOnFail(R.drawable.ic_dynamic_emoji_fail);
        ImageDisplay.display(null, imageView, uri, builder.build());
    }

    /** 显示类别图片 */
    public static void displayType(RecyclingImageView imageView, EmojiTypeBean type) {
        Uri uri;
        String path = StoragePaths.getEmojiSampleFile(type);
        File file = new File(path);
        if (file.exists()) {
            uri = Uri.parse("file://" + path);

        } else {
            // The prefetch runs on the HTTP thread while the sample URL is loaded straight away
            // below.
            prefetchType(type);
            uri = Uri.parse(EmojiWebApi.getEmojiTypeUrl(type, 0));
        }
        displayImage(imageView, uri);
    }

    /** 在网络线程中请求类别图片 */
    private static void prefetchType(final EmojiTypeBean type) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                EmojiWebApi.requestEmojiType(type, 0, null);
            }
        });
    }

    /**
     * 下载类型
     */
    public static void downloadType(final EmojiTypeBean typeBean){
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Level 1 is the logo; saveType stores level 1 at getEmojiLogoFile, the path
                // EmojiTypeView checks.
                EmojiWebApi.requestEmojiType(typeBean, 1, null);
            }
        });
    }

    /** 显示表情图片 */
    public static void displayEmoji(RecyclingImageView imageView, EmojiInfo emoji) {
        Uri uri = resolveUri(emoji, 0);
        imageView.setTag(uri);
        displayImage(imageView, uri);
    }

    /**
     * 下载表情图片
     * @param emoji EmojiInfo
     */
    public static void downloadEmoji(final EmojiInfo emoji, final int level) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                EmojiWebApi.requestEmoji(emoji, level, null);
            }
        });
    }

    /**
     * 获取表情图片Uri
     *
     * @param emoji EmojiInfo
     */
    public static Uri resolveUri(EmojiInfo emoji, int type) {
        String path = "";
        // Type 0 picks the static file and 1 the dynamic one, the same choice saveEmoji makes, so
        // saved files land where this looks.
        if (type == 0) {
            path = StoragePaths.getEmojiStaticFile(emoji);
        } else if (type == 1) {
            path = StoragePaths.getEmojiDynamicFile(emoji);
        }

        if (new File(path).exists()) {
            return Uri.parse("file://" + path);
        } else {
            // Each call that finds no file queues a new download, so binding the same emoji again
            // before it is saved requests it again.
            downloadEmoji(emoji, type);
            // Returns the remote URL for the same type, so the view can load it while the download
            // runs.
            return Uri.parse(EmojiWebApi.getEmojiUrl(emoji, type));
        }
    }

    public static List<EmojiInfo> parseEmojis(int pack, JSONArray emojis) {
        List<EmojiInfo> result = new ArrayList<>();
        try {
            for (int i = 0; i < emojis.length(); i++) {
                JSONObject emojiObj = emojis.getJSONObject(i);
                // optInt and optString do not throw on missing keys; they return default values,
                // so such entries still produce an EmojiInfo.
                int emojiId = emojiObj.optInt("emoji_id");
                String name = emojiObj.optString("emoji_name");
                EmojiInfo info = new EmojiInfo(pack, emojiId,name);
                result.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存下载的表情文件
     */
    public static void saveEmoji(InputStream inputStream, EmojiInfo emojiInfo, int type) {
        String path = "";
        if (type == 0) {
            path = StoragePaths.getEmojiStaticFile(emojiInfo);
        } else if (type == 1) {
            path = StoragePaths.getEmojiDynamicFile(emojiInfo);
        }
        // The type mapping matches resolveUri, so a stream saved here is found by the next lookup
        // for that emoji.
        StorageUtil.write(path, inputStream);
    }

    /**
     * 保存下载的表情类型文件
     */
    public static void saveType(InputStream inputStream, EmojiTypeBean type, int level) {
        String path = "";
        // Level 1 maps to the logo and 0 to the sample, matching EmojiTypeView's logo check and
        // displayType's sample check.
        if (level == 1) {
            path = StoragePaths.getEmojiLogoFile(type);
        } else if (level == 0) {
            path = StoragePaths.getEmojiSampleFile(type);
        }
        StorageUtil.write(path, inputStream);
    }
}
