/*
 * Queries the Android MediaStore files table for images, videos or audio and turns the rows into
 * GalleryFolder and GalleryImage objects for a picker. Each public load method destroys and
 * restarts a LoaderManager loader, builds a SQL selection from the media type, the GIF flag and
 * the duration limits, and walks the returned cursor inside a runnable handed to
 * Dispatcher.runOnNewThread before calling LoadCallback.loadComplete. The loader id is the
 * configured media type, except in loadVideoFolder, which always uses 3, so the other loads
 * replace each other's loader. Results reach the caller through the FolderState passed to the
 * callback and through the folders list and allFolder supplied by the caller. loadFolders and
 * addItem append to those two objects.
 */
package common.gallery_new;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.TimeLineLogger;

import common.gallery_new.util.MediaTypes;
import common.gallery_new.model.FolderState;
import common.gallery_new.model.GalleryFolder;
import common.gallery_new.model.GalleryImage;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PhotoLoader {

    /**
     * All queries go to the combined external files table, so images, videos and audio are told
     * apart by the media_type column rather than by URI.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * Used only with buildGroupSelection: grouping by bucket_id turns COUNT(bucket_id) into the
     * number of matching rows per bucket, while the remaining columns come from a single row of
     * that bucket chosen by SQLite.
     */
    private static final String[] FOLDER_PROJECTION = new String[]{
            "COUNT(" + "bucket_id" + ") AS item_count",
            "bucket_id",
            "bucket_display_name",
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DISPLAY_NAME, "datetaken",
            "duration"
    };

    /**
     * Per-item columns read by the three page handlers; bucket_id ties each row to the folder it
     * is filed under.
     */
    private static final String[] ITEM_PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT,
            "bucket_id", "bucket_display_name",
            MediaStore.Files.FileColumns.DISPLAY_NAME, "datetaken",
            "duration"
    };

    /**
     * Fills the two ? placeholders of the mixed selections in order: the first binds the image
     * branch, the second the video branch.
     */
    private static final String[] MEDIA_TYPE_ARGS = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * Called once per load from inside the worker runnable, including when a page load fails.
     */
    public interface LoadCallback {
        void loadComplete(FolderState folderState);
    }

    private Context context;
    private LoaderManager loaderManager;
    /**
     * Caller-owned list of per-bucket folders; loadFolders appends one folder per bucket, and
     * addItem appends images to the folder whose name equals the row's bucket id, creating it if
     * needed.
     */
    private List<GalleryFolder> folders;
    /**
     * Caller-owned folder that addItem appends every accepted item to, accumulating across pages.
     */
    private GalleryFolder allFolder;
    /**
     * loadedFolder holds only the items of the latest page and is replaced at the start of each
     * page; videoFolder is rebuilt by each loadVideoFolder call.
     */
    private GalleryFolder loadedFolder, videoFolder;
    /**
     * Doubles as the loader id and as the switch key in onCreateLoader: 0 mixes images and videos,
     * 1 is images, 3 is videos and 4 is audio. Both constructors overwrite the default.
     */
    private int mediaType = 1;
    private boolean showGif;
    /**
     * Duration limits in the unit of the MediaStore duration column; 0 means unset, as worked
     * through in buildDurationSelection.
     */
    private long maxDuration = 0;
    private long minDuration = 0;

    /**
     * The folders list and allFolder are kept as the caller's own objects, so every load adds to
     * them rather than to copies.
     */
    public PhotoLoader(Context context, LoaderManager loaderManager, int mediaType, boolean showGif, long maxDuration, long minDuration, List<GalleryFolder> folders, GalleryFolder allFolder) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.mediaType = mediaType;
        this.showGif = showGif;
        this.maxDuration = maxDuration;
        this.minDuration = minDuration;
        this.allFolder = allFolder;
        this.folders = folders;
    }

    /**
     * Leaves both duration limits at 0, so duration clauses accept any positive duration with no
     * upper limit.
     */
    public PhotoLoader(Context context, LoaderManager loaderManager, int mediaType, boolean showGif, List<GalleryFolder> folders, GalleryFolder allFolder) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.mediaType = mediaType;
        this.showGif = showGif;
        this.folders = folders;
        this.allFolder = allFolder;
    }


    /**
     * Single-type filter with one ? placeholder, meant to be paired with typeArgs; the duration
     * clause is appended after the size check, giving for example media_type=? AND _size>0 AND 0 <
     * duration and duration <= 60000.
     */
    private static String buildSelection(final String duration) {
        return MediaStore.Files.FileColumns.MEDIA_TYPE +
                "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0" + " AND " + duration;
    }

    /**
     * SQL AND binds tighter than OR, so the GIF exclusion applies only to the image branch and the
     * duration clause only to the video branch, while the size check covers both through the outer
     * parentheses.
     */
    private static String buildMediaSelection(final String duration, boolean showGif) {
        return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + (showGif ? "" : " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'") + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + duration + ")" +
                " AND " + MediaStore.Files.FileColumns.SIZE + ">0";
    }

    /**
     * Same filter as buildMediaSelection narrowed to one bucket; bucketId is appended exactly as
     * given, with no quoting and no placeholder.
     */
    private static String buildBucketSelection(final String duration, boolean showGif, String bucketId) {
        return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + (showGif ? "" : " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'") + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + duration + ")" +
                " AND " + MediaStore.Files.FileColumns.SIZE + ">0 AND "
                + "bucket_id" + "=" + bucketId;
    }

    // The trailing "GROUP BY (" is closed by the provider's own parenthesis around the selection.
    private static String buildGroupSelection(boolean showGif) {
        // Carries no duration clause, so folder counts include videos of any length, and its two
        // placeholders follow the order of MEDIA_TYPE_ARGS.
        return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + (showGif ? "" : " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'") + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? " + ")" +
                " AND " + MediaStore.Files.FileColumns.SIZE + ">0) GROUP BY (" + "bucket_id";
    }

    private static String[] typeArgs(int type) {
        return new String[]{String.valueOf(type)};
    }

    /**
     * Builds one folder per bucket from the grouped query and prepends a camera-roll folder
     * carrying the sum of all bucket counts.
     */
    public void loadFolders(LoadCallback callback) {
        TimeLineLogger.begin("PhotoPicker");
        // initLoader reuses an existing loader with the same id along with its old query, so
        // destroying it first makes these new callbacks create a fresh loader.
        loaderManager.destroyLoader(mediaType);
        loaderManager.initLoader(mediaType, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String selection = buildGroupSelection(showGif);
                String[] selectionArgs = MEDIA_TYPE_ARGS;
                // Ids 1, 3 and 4 narrow the query to one media type; any other id, such as 0,
                // keeps both the image and the video argument.
                switch (id) {
                    case 3:
                        selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        break;
                    case 4:
                        selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                        break;
                    case 1:
                        selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                        break;
                }
                // Orders the grouped bucket rows by _id, highest first.
                return new CursorLoader(context, filesUri, FOLDER_PROJECTION, selection, selectionArgs,
                        MediaStore.Files.FileColumns._ID + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                handleFolderCursor(loader, data);
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }

            // Invoked on the thread that delivered the cursor; the cursor and callback are
            // captured by the worker runnable.
            public void handleFolderCursor(Loader<Cursor> loader, Cursor cursor) {
                TimeLineLogger.cut("PhotoPicker", "onLoadFinished begin");
                // The cursor walk and the file-existence checks run inside the runnable, and the
                // callback is invoked from that same runnable.
                Dispatcher.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty cursor skips straight to close and callback, leaving folders
                        // untouched and adding no camera-roll folder.
                        if (cursor.moveToFirst()) {
                            AppLogger.e("PhotoPicker", "loadAllMediaFolders onLoadFinished: cursor.getCount(): " + cursor.getCount());
                            final int folderIdIndex = cursor.getColumnIndex("bucket_id");
                            final int folderNameIndex = cursor.getColumnIndex("bucket_display_name");
                            final int itemCountIndex = cursor.getColumnIndex("item_count");
                            final int photoIdIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                            final int photoNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                            final int photoPathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            final int dateIndex = cursor.getColumnIndex("datetaken");
                            final int durationIndex = cursor.getColumnIndex("duration");
                            final int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                            int itemCount = 0;
                            do {
                                String folderId = cursor.getString(folderIdIndex);
                                String folderName = cursor.getString(folderNameIndex);
                                int count = cursor.getInt(itemCountIndex);
                                // Summed before the file check below, so the camera-roll total
                                // counts every matching row, including buckets whose sample file
                                // is missing.
                                itemCount += count;
                                GalleryFolder folder = new GalleryFolder(folderId, folderName, count);
                                String photoId = cursor.getString(photoIdIndex);
                                String photoPath = cursor.getString(photoPathIndex);
                                String photoName = cursor.getString(photoNameIndex);
                                String ext = cursor.getString(mimeIndex);
                                long duration = cursor.getLong(durationIndex);
                                int date = cursor.getInt(dateIndex);
                                // A bucket is listed only when its one sample row points at an
                                // existing file and has a bucket id; the folder then holds that
                                // single row as its only image, even when count is larger.
                                if (new File(photoPath).exists() && folderId != null) {
                                    GalleryImage image = new GalleryImage(photoId, photoName, photoPath, date, duration, MediaTypes.getType(ext, photoName));
                                    folder.addImage(image);
                                    folders.add(folder);
                                }
                                AppLogger.e("PhotoPicker", "loadAllMediaFolders onLoadFinished: folderId: " + folderId
                                        + ", folder: " + folderName + ", itemCount: " + count);
                            } while (cursor.moveToNext());
                            // A new local folder is created here; the allFolder field is not used
                            // by this method.
                            GalleryFolder allFolder = new GalleryFolder("ALL", "相机胶卷");
                            // Receives the summed count, so buckets of 12 and 30 items give 42.
                            allFolder.setType(itemCount);
                            // Inserted at index 0 so it comes before every bucket folder.
                            folders.add(0, allFolder);
                        }
                        cursor.close();
                        // Folder data reaches the caller only through the shared folders list; the
                        // state passed here carries no folder.
                        callback.loadComplete(new FolderState(null, true, true));
                        TimeLineLogger.end("PhotoPicker");
                    }
                });
            }
        });
    }


    /**
     * Loads one page of items across all buckets, placing each item into its bucket folder,
     * allFolder and loadedFolder.
     */
    public void loadAllPhotos(int pageIndex, LoadCallback callback) {
        AppLogger.e("PhotoPicker", "loadAllMedia BEGIN: pageIndex = " + pageIndex + ", type = " + mediaType);
        loaderManager.destroyLoader(mediaType);
        loaderManager.initLoader(mediaType, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            Cursor lastCursor;

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                AppLogger.e("PhotoPicker", "loadAllMedia onCreateLoader: " + id + ", Bundle: " + args);
                // Appended to the sort order, so page 2 becomes _id DESC limit 100 offset 200;
                // only the image and mixed cases use it.
                String pageKey = " limit 100 offset " + pageIndex * 100;
                CursorLoader cursorLoader = null;
                switch (id) {
                    case 4:
                        // Audio uses a lower bound of 500, raised to minDuration when that is
                        // larger, and no page limit.
                        String selection2 = buildSelection(buildDurationSelection(0, 500));
                        String[] selectionArgs2 = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION, selection2, selectionArgs2,
                                MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    case 1:
                        String[] selectionArgs1 = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                        // Same filter as buildSelection without the duration clause, with GIFs
                        // removed when showGif is false.
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION,
                                showGif ? MediaStore.Files.FileColumns.MEDIA_TYPE +
                                        "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0"
                                        : MediaStore.Files.FileColumns.MEDIA_TYPE +
                                        "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0" + " AND "
                                        + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'", selectionArgs1,
                                MediaStore.Files.FileColumns._ID + " DESC" + pageKey);
                        break;
                    case 3:
                        // Videos are filtered by the configured limits and loaded without paging,
                        // so the 300-item cap in the handler is what bounds them.
                        String selection = buildSelection(buildDurationSelection(maxDuration, minDuration));
                        String[] selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION, selection, selectionArgs,
                                MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    case 0:
                        // With arguments 0 and 0 only the configured limits apply to the video
                        // branch.
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION, buildMediaSelection(buildDurationSelection(0, 0), showGif),
                                MEDIA_TYPE_ARGS, MediaStore.Files.FileColumns._ID + " DESC" + pageKey);
                        break;
                }
                if (cursorLoader == null) {
                    AppLogger.e("PhotoPicker", "loadAllMedia onCreateLoader: cursorLoader == null");
                }
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                handleMediaLoad(loader, data);
            }

            @Override
            public void onLoaderReset(Loader loader) {
                AppLogger.e("PhotoPicker", "loadAllMedia onLoaderReset: " + loader);
            }

            public void handleMediaLoad(Loader<Cursor> loader, Cursor cursor) {
                AppLogger.e("PhotoPicker", "loadAllMedia onLoadFinished: " + loader + ", Cursor: " + cursor);
                // Replaced before the runnable is handed off, so addItem inside it appends into
                // this page's folder.
                loadedFolder = new GalleryFolder("", "");
                Dispatcher.runOnNewThread(() -> {
                    try {
                        lastCursor = cursor;
                        // Raw row count, taken before rows with missing files are skipped; it
                        // drives the last-page flag below.
                        int count = cursor.getCount();
                        if (cursor.moveToFirst()) {
                            AppLogger.e("PhotoPicker", "loadAllMedia onLoadFinished: cursor.getCount(): " + cursor.getCount());
                            final int folderIdIndex = cursor.getColumnIndex("bucket_id");
                            final int folderNameIndex = cursor.getColumnIndex("bucket_display_name");
                            final int photoIdIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                            final int photoNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                            final int photoPathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            final int dateIndex = cursor.getColumnIndex("datetaken");
                            final int durationIndex = cursor.getColumnIndex("duration");
                            final int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                            int itemCount = 0;
                            do {
                                String folderId = cursor.getString(folderIdIndex);
                                String folderName = cursor.getString(folderNameIndex);
                                String photoId = cursor.getString(photoIdIndex);
                                String photoPath = cursor.getString(photoPathIndex);
                                String photoName = cursor.getString(photoNameIndex);
                                String ext = cursor.getString(mimeIndex);
                                long duration = cursor.getLong(durationIndex);
                                int date = cursor.getInt(dateIndex);

                                // Rows whose file is gone or that lack a bucket id are skipped and
                                // do not count toward the cap.
                                if (new File(photoPath).exists() && folderId != null) {
                                    addItem(folderId, folderName, photoId, photoName, photoPath, ext, date, duration, folders, allFolder);
                                    ++itemCount;
                                }

                                // Stops at the end of the cursor or after 300 accepted items; with
                                // a 100-row page the cap can only be reached by the unpaged video
                                // and audio queries.
                                if (!cursor.moveToNext() || itemCount >= 300) {
                                    AppLogger.e("PhotoPicker", "loadAllMedia end while count = " + itemCount);
                                    break;
                                }
                            } while (true);
                        }
                        // Closed after the walk, whether or not the cursor had rows.
                        cursor.close();
                        AppLogger.e("PhotoPicker", "loadAllMedia loadComplete pageCount = " + count);
                        // The third argument is true when the page came back short: 37 rows ends
                        // paging, while exactly 100 leaves it false so another page can be asked
                        // for.
                        callback.loadComplete(new FolderState(loadedFolder, true, count < 100));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e("PhotoPicker", "loadAllMedia onLoadFinished: " + e.toString());
                        // On any exception the callback still fires, with no folder, false as the
                        // second argument and true as the third.
                        callback.loadComplete(new FolderState(null, false, true));
                    }
                });
            }

        });
    }

    /**
     * Collects videos into a fresh all-videos folder; it always uses loader id 3 whatever
     * mediaType is, and it does not touch folders, allFolder or loadedFolder.
     */
    public void loadVideoFolder(int pageIndex, LoadCallback callback) {
        AppLogger.e("PhotoPicker", "loadAllVideo BEGIN: pageIndex = " + pageIndex + ", type = " + mediaType);
        loaderManager.destroyLoader(3);
        loaderManager.initLoader(3, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            Cursor lastCursor;

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                AppLogger.e("PhotoPicker", "loadAllVideo onCreateLoader: " + id + ", Bundle: " + args);
                CursorLoader cursorLoader = null;
                // The loader is started with id 3, so only this case is reached here.
                switch (id) {
                    case 3:
                        String selection = buildSelection(buildDurationSelection(maxDuration, minDuration));
                        String[] selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION, selection, selectionArgs,
                                MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                }
                if (cursorLoader == null) {
                    AppLogger.e("PhotoPicker", "loadAllVideo onCreateLoader: cursorLoader == null");
                }
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                handleVideoLoad(loader, data);
            }

            @Override
            public void onLoaderReset(Loader loader) {
                AppLogger.e("PhotoPicker", "loadAllMedia onLoaderReset: " + loader);
            }

            public void handleVideoLoad(Loader<Cursor> loader, Cursor cursor) {
                AppLogger.e("PhotoPicker", "loadAllVideo onLoadFinished: " + loader + ", Cursor: " + cursor);
                // Created before the runnable is handed off, so each call starts from an empty
                // folder.
                videoFolder = createAllVideoFolder();
                Dispatcher.runOnNewThread(() -> {
                    try {
                        lastCursor = cursor;
                        int count = cursor.getCount();
                        if (cursor.moveToFirst()) {
                            AppLogger.e("PhotoPicker", "loadAllVideo onLoadFinished: cursor.getCount(): " + cursor.getCount());
                            final int folderIdIndex = cursor.getColumnIndex("bucket_id");
                            final int folderNameIndex = cursor.getColumnIndex("bucket_display_name");
                            final int photoIdIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                            final int photoNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                            final int photoPathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            final int dateIndex = cursor.getColumnIndex("datetaken");
                            final int durationIndex = cursor.getColumnIndex("duration");
                            final int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                            int itemCount = 0;
                            do {
                                String folderId = cursor.getString(folderIdIndex);
                                // The bucket name is read but not kept, since every video goes
                                // into the one folder.
                                cursor.getString(folderNameIndex);
                                String photoId = cursor.getString(photoIdIndex);
                                String photoPath = cursor.getString(photoPathIndex);
                                String photoName = cursor.getString(photoNameIndex);
                                String ext = cursor.getString(mimeIndex);
                                long duration = cursor.getLong(durationIndex);
                                int date = cursor.getInt(dateIndex);
                                if (new File(photoPath).exists() && folderId != null) {
                                    int mediaType = MediaTypes.getType(ext, photoName);
                                    // Only rows that MediaTypes classes as 3 are added, but every
                                    // existing file counts toward the 300 cap.
                                    if (mediaType == 3) {
                                        GalleryImage image = new GalleryImage(photoId, photoName, photoPath, date, duration, MediaTypes.getType(ext, photoName));
                                        videoFolder.addImage(image);
                                    }
                                    ++itemCount;
                                }
                                if (!cursor.moveToNext() || itemCount >= 300) {
                                    AppLogger.e("PhotoPicker", "loadAllVideo end while count = " + itemCount);
                                    break;
                                }
                            } while (true);
                        }
                        cursor.close();
                        AppLogger.e("PhotoPicker", "loadAllVideo loadComplete pageCount = " + count);
                        // Stores the number of collected videos, so 250 accepted rows of which 248
                        // are type 3 give 248.
                        videoFolder.setType(videoFolder.getImages().size());
                        callback.loadComplete(new FolderState(videoFolder, true, count < 100));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e("PhotoPicker", "loadAllVideo onLoadFinished: " + e.toString());
                        callback.loadComplete(new FolderState(null, false, true));
                    }
                });
            }

        });
    }

    /**
     * Loads one page of a single bucket, identified by the folder's name, which findOrCreateFolder
     * sets to the bucket id.
     */
    public void loadFolderPhotos(GalleryFolder folder, int pageIndex, LoadCallback callback) {
        // The "all videos" folder is already filled by loadVideoFolder.
        if (folder.getName().equals("torvedor_video_1000001") && folder.getPath().equals("所有视频")) {
            // The two strings match the values createAllVideoFolder uses; such a folder is
            // returned as it is, with no query and both flags true.
            callback.loadComplete(new FolderState(folder, true, true));
            return;
        }
        // Uses the same loader id as loadAllPhotos, so a folder load replaces the loader of any
        // earlier all-items load.
        loaderManager.destroyLoader(mediaType);
        loaderManager.initLoader(mediaType, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            Cursor lastCursor;

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                AppLogger.e("PhotoPicker", "loadAllMedia onCreateLoader: " + id + ", Bundle: " + args);
                String pageKey = " limit 100 offset " + pageIndex * 100;
                CursorLoader cursorLoader = null;
                switch (id) {
                    case 4:
                        String selection2 = buildSelection(buildDurationSelection(0, 500));
                        String[] selectionArgs2 = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION, selection2, selectionArgs2,
                                MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    case 1:
                        String[] selectionArgs1 = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                        String baseSelection = showGif ? MediaStore.Files.FileColumns.MEDIA_TYPE +
                                "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0"
                                : MediaStore.Files.FileColumns.MEDIA_TYPE +
                                "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0" + " AND "
                                + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'";
                        // Images in this bucket are paged 100 at a time, in the same way as
                        // loadAllPhotos.
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION,
                                baseSelection + " AND " + "bucket_id" +
                                        "=" + folder.getName(), selectionArgs1,
                                MediaStore.Files.FileColumns._ID + " DESC" + pageKey);
                        break;
                    case 3:
                        String selection = buildSelection(buildDurationSelection(maxDuration, minDuration));
                        // Videos within the bucket stay unpaged, unlike the image and mixed cases.
                        selection += " AND " + "bucket_id" +
                                "=" + folder.getName();
                        String[] selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION, selection, selectionArgs,
                                MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    case 0:
                        // The mixed case adds the bucket filter inside buildBucketSelection, after
                        // the size check.
                        cursorLoader = new CursorLoader(context, filesUri, ITEM_PROJECTION,
                                buildBucketSelection(buildDurationSelection(0, 0), showGif, folder.getName()),
                                MEDIA_TYPE_ARGS, MediaStore.Files.FileColumns._ID + " DESC" + pageKey);
                        break;
                }
                if (cursorLoader == null) {
                    AppLogger.e("PhotoPicker", "loadAllMedia onCreateLoader: cursorLoader == null");
                }
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                handleFolderMediaLoad(loader, data);
            }

            @Override
            public void onLoaderReset(Loader loader) {
                AppLogger.e("PhotoPicker", "loadAllMedia onLoaderReset: " + loader);
            }

            public void handleFolderMediaLoad(Loader<Cursor> loader, Cursor cursor) {
                AppLogger.e("PhotoPicker", "loadAllMedia onLoadFinished: " + loader + ", Cursor: " + cursor);
                // As in loadAllPhotos, reset before the runnable is handed off and filled through
                // addItem, which also appends each item to its bucket folder and to allFolder.
                loadedFolder = new GalleryFolder("", "");
                Dispatcher.runOnNewThread(() -> {
                    try {
                        lastCursor = cursor;
                        int count = cursor.getCount();
                        if (cursor.moveToFirst()) {
                            AppLogger.e("PhotoPicker", "loadAllMedia onLoadFinished: cursor.getCount(): " + cursor.getCount());
                            final int folderIdIndex = cursor.getColumnIndex("bucket_id");
                            final int folderNameIndex = cursor.getColumnIndex("bucket_display_name");
                            final int photoIdIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                            final int photoNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                            final int photoPathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            final int dateIndex = cursor.getColumnIndex("datetaken");
                            final int durationIndex = cursor.getColumnIndex("duration");
                            final int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                            int itemCount = 0;
                            do {
                                String folderId = cursor.getString(folderIdIndex);
                                String folderName = cursor.getString(folderNameIndex);
                                String photoId = cursor.getString(photoIdIndex);
                                String photoPath = cursor.getString(photoPathIndex);
                                String photoName = cursor.getString(photoNameIndex);
                                String ext = cursor.getString(mimeIndex);
                                long duration = cursor.getLong(durationIndex);
                                int date = cursor.getInt(dateIndex);
                                if (new File(photoPath).exists() && folderId != null) {
                                    addItem(folderId, folderName, photoId, photoName, photoPath, ext, date, duration, folders, allFolder);
                                    ++itemCount;
                                }
                                if (!cursor.moveToNext() || itemCount >= 300) {
                                    AppLogger.e("PhotoPicker", "loadAllMedia end while count = " + itemCount);
                                    break;
                                }
                            } while (true);

                        }
                        cursor.close();
                        AppLogger.e("PhotoPicker", "loadAllMedia loadComplete ui_thread? = " + Dispatcher.isOnUiThread() );
                        // The third argument is true when fewer than 100 rows came back, using the
                        // same rule as loadAllPhotos.
                        callback.loadComplete(new FolderState(loadedFolder, true, count < 100));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e("PhotoPicker", "loadAllMedia onLoadFinished: " + e.toString());
                        callback.loadComplete(new FolderState(null, false, true));
                    }
                });
            }

        });
    }

    /**
     * Places one item in three folders: its bucket folder, created on first sight, the allFolder
     * passed in, and the current page's loadedFolder. All three receive the same GalleryImage
     * instance.
     */
    private void addItem(String folderId, String folderName, String photoId, String photoName, String photoPath, String ext, int date, long duration, List<GalleryFolder> folders, GalleryFolder allFolder) {
        GalleryFolder folder = findOrCreateFolder(folderId, folderName, folders);
        GalleryImage image = new GalleryImage(photoId, photoName, photoPath, date, duration, MediaTypes.getType(ext, photoName));
        folder.addImage(image);
        allFolder.addImage(image);
        loadedFolder.addImage(image);
    }

    /**
     * These two strings are the values loadFolderPhotos checks to recognise this folder.
     */
    private static GalleryFolder createAllVideoFolder() {
        return new GalleryFolder("torvedor_video_1000001", "所有视频");
    }


    /**
     * Linear search by name, so each row costs a pass over folders and the first folder whose name
     * equals folderId wins; folders built by loadFolders use the bucket id as their name too, so
     * items attach to them.
     */
    private static GalleryFolder findOrCreateFolder(String folderId, String folderName, List<GalleryFolder> folders) {
        for (GalleryFolder folder : folders) {
            if (folder.getName().equals(folderId)) {
                return folder;
            }
        }
        // A new folder is appended at the end of the list and fetched back by its last index.
        folders.add(new GalleryFolder(folderId, folderName));
        return folders.get(folders.size() - 1);
    }

    // A configured maximum of 0 means no upper limit; a minimum of 0 makes the lower bound exclusive.
    private String buildDurationSelection(long max, long min) {
        // With maxDuration 60000 and minDuration 3000, a call with (0, 500) keeps mMax at 60000
        // and uses a lower bound of max(500, 3000) = 3000, giving 3000 <= duration and duration <=
        // 60000; with both fields 0 and arguments (0, 0) it gives 0 < duration and duration <=
        // Long.MAX_VALUE.
        long mMax = this.maxDuration;
        if (mMax == 0) {
            mMax = Long.MAX_VALUE;
        }
        if (max != 0) {
            // A non-zero argument can only tighten the configured maximum, never loosen it.
            mMax = Math.min(mMax, max);
        }
        // The format uses a fixed locale, so the numbers are written with ASCII digits whatever
        // the device locale.
        return String.format(Locale.CHINA, "%d <%s duration and duration <= %d", Math.max(min, minDuration), Math.max(min, minDuration) == 0 ? "" : "=", mMax);
    }


    /**
     * Only the loader under mediaType is destroyed. The id-3 loader started by loadVideoFolder stays
     * alive when mediaType is a different value.
     */
    public void release()  {
        if (loaderManager != null) {
            loaderManager.destroyLoader(this.mediaType);
        }
    }
}
