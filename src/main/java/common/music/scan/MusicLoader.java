/*
 * Builds MusicItem lists either from the platform media store or from a given list of files, and
 * checks paths for supported audio extensions. The media-store query reads each row's path, artist
 * and duration, keeps only music-extension paths, skips clips shorter than 30 seconds and titles
 * each item by its file name. toMusicItems also titles items by file name, then fills artists from
 * file tags where needed and sets sort names through MusicUtils.
 */
package common.music.scan;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import cn.velmeria.lmkit.utils.StorageUtil;

import chatroom.music.MusicUtils;
import common.audio.AudioDeviceUtils;
import common.music.model.MusicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicLoader {

    // Download folders of common music apps
    public static final String[] musicDirs = {
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Baidu_music/download",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/xiami",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/ttpod/song",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/DUOMI/down",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/qqmusic/song",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/kgmusic/download",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/KuwoMusic/music",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/music",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/netease/cloudmusic/Music",
    };

    public static List<MusicItem> toMusicItems(List<File> files) {
        List<MusicItem> results = new ArrayList<MusicItem>();
        for (File file : files) {
            MusicItem musicItem = new MusicItem();
            musicItem.setUrl(file.getPath());
            musicItem.setTitle(MusicUtils.removeMqmsTag(StorageUtil.getFileName(file.getPath())));
            results.add(musicItem);
        }
        // Tags are filled before sort names are set, so the sort names see the final titles and
        // artists.
        fillMissingTags(results);
        MusicUtils.fillSortNames(results);
        return results;
    }

    public static List<MusicItem> loadMusic(Context context) {
        List<MusicItem> items = new ArrayList<MusicItem>();
        queryMediaStore(context, items, new HashSet<String>());
        return items;
    }

    /**
     * Returns early on a null context, leaving the list unchanged; results are appended, so the
     * list may already hold entries.
     */
    public static void queryMediaStore(Context context, List<MusicItem> items, Set<String> existedPaths) {
        if (context == null) {
            return;
        }
        Uri contentUri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = {Media._ID, Media.TITLE, Media.ARTIST, Media.DATA, Media.DURATION};
        Cursor cursor = null;
        try {
            // Rows come back in the media store's default sort order.
            cursor = context.getContentResolver().query(contentUri, projection, null, null, Media.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    if (!TextUtils.isEmpty(path) && isMusicFile(path)) {
                        int audioDuration = 0;
                        String durationString = cursor.getString(cursor.getColumnIndex(Media.DURATION));
                        try {
                            if (!TextUtils.isEmpty(durationString)) {
                                // A duration that is blank or not a number leaves the value at 0.
                                audioDuration = Integer.valueOf(durationString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 过滤30秒以下的音频
                        if (audioDuration > 0 && audioDuration < 30000) {
                            // Duration is in milliseconds, e.g. 29999 is skipped while 30000 and
                            // an unknown 0 are kept.
                            continue;
                        }

                        MusicItem item = new MusicItem();
                        item.setTitle(MusicUtils.removeMqmsTag(StorageUtil.getFileName(path)));
                        item.setArtist(cursor.getString(cursor.getColumnIndex(Media.ARTIST)));
                        item.setUrl(path);
                        items.add(item);
                    }
                }
                // Closed and nulled inside the try, so the finally block only closes the cursor
                // when an exception skipped this step.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Skips items that already have both a title and an artist; for the rest, tags are read from
     * the file, and an item whose tags can't be read is left unchanged.
     */
    public static void fillMissingTags(List<MusicItem> items) {
        if (items == null) {
            return;
        }
        int[] tags = {
                MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_TITLE
        };
        for (int i = 0; i < items.size(); i++) {
            MusicItem musicItem = items.get(i);
            if (!TextUtils.isEmpty(musicItem.getTitle()) && !TextUtils.isEmpty(musicItem.getArtist())) {
                continue;
            }
            Map<Integer, String> metadatas = AudioDeviceUtils.getTags(musicItem.getUrl(), tags);
            if (metadatas == null) {
                continue;
            }
            // 填充artist
            String artist = metadatas.get(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // A missing artist tag, or the literal text null, becomes an empty string.
            if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("null")) {
                artist = "";
            }
            // 文件名作为title
            musicItem.setTitle(MusicUtils.removeMqmsTag(StorageUtil.getFileName(musicItem.getUrl())));
            musicItem.setArtist(artist);
        }
    }

    /**
     * Case-insensitive suffix check, e.g. SONG.MP3 matches, while song.ogg and an empty or null
     * path do not.
     */
    public static boolean isMusicFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            String[] formats = {".mp3", ".flac", ".wma", ".aac", ".m4a"};
            for (String format : formats) {
                if (path.endsWith(format)) {
                    return true;
                }
            }
        }
        return false;
    }
}
