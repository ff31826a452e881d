/*
 * Loads and locates pictures attached to room messages. Each picture can come from a local file, a
 * local copy beside it with an "_L" suffix, or two server URLs built from the current room id and
 * the file name. Every path that needs a server URL first reads the current room from
 * ChatRoomManager, so results depend on the room the user is in when the call happens. Display
 * goes through ImageDisplay, fetchCachedImage probes Fresco's bitmap memory cache directly, and
 * getCachePath and getLocalPath resolve file paths for other callers.
 */
package chatroom.daodao.image;

import android.net.Uri;

import api.request.RoomWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.util.StoragePaths;

import common.widget.inputbox.core.InputBoxHelper;

import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData2;

public class DaodaoImages {

    /**
     * Hands both sources to one multi-URI request, the local file first and the server URL second,
     * so the pipeline can use whichever it gets; nothing is drawn when there is no valid room or
     * no view.
     */
    public static void showImage(PictureAttachmentData msg, RecyclingImageView view, ImageOptions options) {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo == null || !roomInfo.isValid() || view == null) {
            return;
        }
        long roomId = roomInfo.getRoomId();
        String fileName = msg.getFileName();
        ImageDisplay.load(view, ImageRequest.of((Object) null).setMultiUris(toFileUri(msg.getLocalPath()), buildRemoteUri(roomId, fileName)).setOptions(options));
    }

    public static void showImageWithFallback(PictureAttachmentData msg, RecyclingImageView view, ImageOptions options) {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo == null || !roomInfo.isValid() || view == null) {
            return;
        }
        long roomId = roomInfo.getRoomId();
        // When the local file exists the server is not touched; otherwise the URI from
        // buildThumbUri is the main image and the one from buildRemoteUri is its low-resolution
        // source.
        if (StorageUtil.isExists(msg.getLocalPath())) {
            // Type 8 pictures are shown straight from the file with no "_L" step; other types show
            // the "_L" file with the full local file as the low-resolution source.
            if (msg.getType() == 8) {
                ImageDisplay.display(null, view, toFileUri(msg.getLocalPath()), options);
            } else {
                ImageDisplay.load(view, ImageRequest.of(toLocalThumbUri(msg.getLocalPath())).setLowResUri(toFileUri(msg.getLocalPath())).setOptions(options));
            }
        } else {
            ImageDisplay.load(view, ImageRequest.of(buildThumbUri(roomId, msg.getFileName())).setLowResUri(buildRemoteUri(roomId, msg.getFileName())).setOptions(options));
        }
    }

    // Returns the first source that is already available in the pipeline caches, or null.
    public static com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> fetchCachedImage(Message2 line, ImageOptions options) {
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo == null) {
            return null;
        }
        // Only the bitmap memory cache is queried, so a hit means the image can be shown without
        // decoding or network access, while a picture held only on disk yields null.
        if (options == null) {
            return null;
        }
        // Type 29 messages carry a keyword whose image URL is built from the text, so only that
        // single URI is probed.
        if (line.getMsgType() == 29) {
            TextData2 textData = line.getDataOf(TextData2.class);
            if (textData == null) {
                return null;
            }
            com.facebook.imagepipeline.request.ImageRequest request = FrescoHelper.getRequestBuilderFromOption(Uri.parse(InputBoxHelper.buildKeywordUrl(textData.getText())), options).build();
            com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(request, null);
            if (dataSource.hasResult()) {
                return dataSource;
            }
        } else {
            PictureAttachmentData pictureData = line.getDataOf(PictureAttachmentData.class);
            if (pictureData == null) {
                return null;
            }
            // Sources are tried from local to remote: the "_L" file, the local file, the
            // buildThumbUri URL, then the buildRemoteUri URL; the first with a result wins, e.g. a
            // picture decoded only from the buildRemoteUri URL is found on the fourth probe.
            com.facebook.imagepipeline.request.ImageRequest lowCacheRequest = FrescoHelper.getRequestBuilderFromOption(toLocalThumbUri(pictureData.getLocalPath()), options).build();
            com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> lowCacheDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(lowCacheRequest, null);
            if (lowCacheDataSource.hasResult()) {
                return lowCacheDataSource;
            }
            com.facebook.imagepipeline.request.ImageRequest fileRequest = FrescoHelper.getRequestBuilderFromOption(toFileUri(pictureData.getLocalPath()), options).build();
            com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> fileDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(fileRequest, null);
            if (fileDataSource.hasResult()) {
                return fileDataSource;
            }
            com.facebook.imagepipeline.request.ImageRequest highCacheRequest = FrescoHelper.getRequestBuilderFromOption(buildThumbUri(roomInfo.getRoomId(), pictureData.getFileName()), options).build();
            com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> highCacheDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(highCacheRequest, null);
            if (highCacheDataSource.hasResult()) {
                return highCacheDataSource;
            }
            com.facebook.imagepipeline.request.ImageRequest serverRequest = FrescoHelper.getRequestBuilderFromOption(buildRemoteUri(roomInfo.getRoomId(), pictureData.getFileName()), options).build();
            com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> serverDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(serverRequest, null);
            if (serverDataSource.hasResult()) {
                return serverDataSource;
            }
        }
        return null;
    }

    /**
     * Deletes the whole directory returned by StoragePaths.getDaodaoPicsPath(); Fresco's caches
     * are not touched by this call.
     */
    public static void clearCache() {
        StorageUtil.deleteDir(StoragePaths.getDaodaoPicsPath());
    }

    /**
     * Resolves a path in three steps: type 8 defers to getLocalPath, other types prefer the "_L"
     * file beside the local path, and otherwise the Fresco disk cache path for the buildThumbUri
     * URL is returned; "" means there is no valid room to build that URL.
     */
    public static String getCachePath(PictureAttachmentData attachmentData) {
        if (attachmentData.getType() == 8) {
            return getLocalPath(attachmentData);
        }
        if (StorageUtil.isExists(attachmentData.getLocalPath() + "_L")) {
            return attachmentData.getLocalPath() + "_L";
        }
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo == null || !roomInfo.isValid()) {
            return "";
        }
        return FrescoHelper.getDiskCacheFilePath(buildThumbUri(roomInfo.getRoomId(), attachmentData.getFileName()));
    }

    /**
     * Returns the local path when that file exists, else the Fresco disk cache path for the
     * buildThumbUri URL, or "" when there is no valid room.
     */
    public static String getLocalPath(PictureAttachmentData attachmentData) {
        if (StorageUtil.isExists(attachmentData.getLocalPath())) {
            return attachmentData.getLocalPath();
        }
        RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
        if (roomInfo == null || !roomInfo.isValid()) {
            return "";
        }
        return FrescoHelper.getDiskCacheFilePath(buildThumbUri(roomInfo.getRoomId(), attachmentData.getFileName()));
    }

    private static Uri buildRemoteUri(long roomId, String name) {
        return Uri.parse(RoomWebApi.buildSmallAvatarUrl(roomId, name));
    }

    public static Uri toFileUri(String filename) {
        return Uri.parse("file://" + filename);
    }

    private static Uri buildThumbUri(long roomId, String name) {
        return Uri.parse(RoomWebApi.buildAvatarUrl(roomId, name));
    }

    private static Uri toLocalThumbUri(String filename) {
        return Uri.parse("file://" + filename + "_L");
    }
}
