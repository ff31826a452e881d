/*
 * Keeps three static lists: files and folders the user has ticked for import, entries already
 * scanned (which then count as excluded), and the music files found. Membership checks treat an
 * entry as covering itself and anything whose path starts with it plus the separator. Every add or
 * remove posts the same empty message through MessageProxy. scanPendingFiles walks each pending
 * entry recursively, appends music files to musicFiles, then moves the pending entries into the
 * excluded list.
 */
package common.music.scan;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.text.HanziToPinyinEx;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicFileScanner {

    private static List<File> pendingFiles = new ArrayList<>();
    private static List<File> excludedFiles = new ArrayList<>();
    private static List<File> musicFiles = new ArrayList<>();

    public static boolean hasPendingFiles() {
        return !pendingFiles.isEmpty();
    }

    /**
     * Duplicates are not checked, so ticking the same path twice queues it twice; removeFile then
     * drops every copy.
     */
    public static void addFile(File file) {
        if (isExcluded(file)) {
            return;
        }
        pendingFiles.add(file);
        // Uses the same message id that removeFile sends after a change.
        MessageProxy.sendEmptyMessage(40121032);
    }

    public static void removeFile(File file) {
        List<File> removeList = new ArrayList<>();
        for (int i = 0; i < pendingFiles.size(); i++) {
            // Matches the entry itself or anything queued inside it; e.g. removing /m drops
            // /m/a.mp3 but not /music, because the prefix includes the separator.
            if (pendingFiles.get(i).getPath().equals(file.getPath()) || pendingFiles.get(i).getPath().startsWith(file.getPath() + File.separator)) {
                removeList.add(pendingFiles.get(i));
            }
        }
        pendingFiles.removeAll(removeList);
        MessageProxy.sendEmptyMessage(40121032);
    }

    public static boolean containsFile(File file) {
        for (int i = 0; i < pendingFiles.size(); i++) {
            // Here the given file is the inner one: /m/a.mp3 counts as contained when /m is
            // pending.
            if (file.getPath().equals(pendingFiles.get(i).getPath()) || file.getPath().startsWith(pendingFiles.get(i).getPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExcluded(File file) {
        for (int i = 0; i < excludedFiles.size(); i++) {
            if (file.getPath().equals(excludedFiles.get(i).getPath()) || file.getPath().startsWith(excludedFiles.get(i).getPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    public static void clear() {
        pendingFiles.clear();
        excludedFiles.clear();
        musicFiles.clear();
    }

    public static int scanPendingFiles() {
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < pendingFiles.size(); i++) {
            collectMusicFiles(fileList, pendingFiles.get(i));
        }
        // Scanned entries become excluded, so addFile ignores them and the file rows disable their
        // folder checkboxes.
        excludedFiles.addAll(pendingFiles);
        pendingFiles.clear();
        return fileList.size();
    }

    private static void collectMusicFiles(List<File> fileList, File file) {
        // Walks depth-first in listSortedFiles order, so within each folder its subfolders are
        // visited before its files.
        if (file.isDirectory()) {
            List<File> childs = listSortedFiles(file);
            // listSortedFiles returns null for an empty or unlistable folder, which is then
            // skipped.
            if (childs != null) {
                for (int i = 0; i < childs.size(); i++) {
                    collectMusicFiles(fileList, childs.get(i));
                }
            }
        } else if (file.isFile()) {
            if (MusicLoader.isMusicFile(file.getName())) {
                musicFiles.add(file);
            }
        }
    }

    /**
     * Returns the live list, not a copy; clear() empties it.
     */
    public static List<File> getMusicFiles() {
        return musicFiles;
    }

    public static List<File> listSortedFiles(File folder) {
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Every subfolder is kept, but files only when they have a music extension.
                return file.isFile() ? MusicLoader.isMusicFile(file.getName()) : true;
            }
        });
        if (files != null && files.length > 0) {
            List<File> fileList = Arrays.asList(files);
            final HanziToPinyinEx hanziToPinyinEx = HanziToPinyinEx.getInstance();
            Collections.sort(fileList, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareFiles((File) object1, (File) object2);
                }

                public int compareFiles(File file1, File file2) {
                    // Folders sort before files; within each group, names are compared by their
                    // pinyin form, ignoring case.
                    if (file1.isFile() && !file2.isFile()) {
                        return 1;
                    } else if (!file1.isFile() && file2.isFile()) {
                        return -1;
                    }
                    return hanziToPinyinEx.getPinyin(file1.getName()).compareToIgnoreCase(hanziToPinyinEx.getPinyin(file2.getName()));
                }
            });
            return fileList;
        }
        // Returns null rather than an empty list when the folder is empty or cannot be listed.
        return null;
    }
}
