/*
 * Process-wide static caches for music data: scanned paths, folders, items, files and grouped
 * items, plus two id-keyed maps, one from id to name and one from id to local path. Only the
 * id-to-name map is guarded: its accessors lock on the map itself, except nameCount, which reads
 * the size without locking. The other collections are public fields used directly, with no locking
 * here.
 */
package common.music.scan;

import android.util.LongSparseArray;
import android.util.SparseArray;

import cn.velmeria.lmkit.utils.DataUtils;

import common.music.model.MusicItem;
import common.music.model.MusicPlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicCache {

    public static Set<String> pathSet = new HashSet<String>();
    public static List<String> pathList = new ArrayList<String>();

    public static Map<String, MusicPlaylist> folders = new HashMap<String, MusicPlaylist>();
    public static Map<String, MusicItem> items = new HashMap<String, MusicItem>();
    public static List<File> files = new ArrayList<File>();
    public static SparseArray<List<MusicItem>> itemGroups = new SparseArray<List<MusicItem>>();

    public static final LongSparseArray<String> idNames = new LongSparseArray<String>();
    public static LongSparseArray<String> idPaths = new LongSparseArray<String>();
    /** The local path of each music id, under the name the room's music screen reads. */
    public static final LongSparseArray<String> musicInfoMap = idPaths;

    public static String getMusicPath(long musicId) {
        return idPaths.get(musicId);
    }

    /**
     * An id counts as cached exactly when a local path is stored for it.
     */
    public static boolean isCached(long musicId) {
        return getMusicPath(musicId) != null;
    }

    public static void removeName(long audioId) {
        synchronized (idNames) {
            idNames.remove(audioId);
        }
    }

    public static String getName(long audioId) {
        synchronized (idNames) {
            return idNames.get(audioId);
        }
    }

    /**
     * Searches the stored values, not the keys, and matches the given string against them; the id
     * of the matching entry is returned, or -1 when none matches.
     */
    public static long findId(String audioUrl) {
        synchronized (idNames) {
            int index = DataUtils.indexOfSparseArrayValue(idNames, audioUrl);
            if (index != -1) {
                return idNames.keyAt(index);
            }
        }
        return -1;
    }

    public static void putName(long audioId, String audioName) {
        synchronized (idNames) {
            idNames.put(audioId, audioName);
        }
    }

    public static boolean hasName(long audioId) {
        synchronized (idNames) {
            return idNames.get(audioId) != null;
        }
    }

    /**
     * Uses the same value search as findId, but only reports whether a match exists.
     */
    public static boolean containsName(String audioUrl) {
        synchronized (idNames) {
            return DataUtils.indexOfSparseArrayValue(idNames, audioUrl) != -1;
        }
    }

    public static int nameCount() {
        return idNames.size();
    }

    /**
     * Empties only the id-to-name map; the path map and the other collections are left as they
     * are.
     */
    public static void clearNames() {
        synchronized (idNames) {
            idNames.clear();
        }
    }
}
