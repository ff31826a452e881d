/*
 * Shows chat picture attachments and input-box keyword images in RecyclingImageViews, and finds
 * their cached files or decoded bitmaps. One attachment maps to up to four URIs, made by the
 * private builders at the end: the local file, the same path with an "_L" suffix, the original
 * file URL from MessageWebApi.getFileUrl, and the thumbnail URL from getThumbnailUrl. Each public
 * method picks from these URIs. Display methods pass requests to ImageDisplay. Path lookups check
 * local storage before the Fresco disk cache, while findCachedImage checks only Fresco's in-memory
 * bitmap cache. The class holds no state, so the calls can be made in any order.
 */
package group.image;

import android.net.Uri;

import api.request.MessageWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image3.ImageDisplay;
import common.image3.ImageRequest;

import common.widget.inputbox.core.InputBoxHelper;

import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData2;

public class GroupImageLoader {

    /**
     * Returns without loading if the view or the attachment is null. The request itself has no URI
     * (of(null)); ImageDisplay is given the local file URI and then the remote thumbnail URI as
     * its multiple URIs.
     */
    public static void displayAttachment(final PictureAttachmentData attachment, RecyclingImageView recyclingImageView, ImageOptions imageOptions) {
        if (recyclingImageView == null || attachment == null) {
            return;
        }

        ImageDisplay.load(recyclingImageView, ImageRequest.of((Object) null)
                .setMultiUris(buildLocalUri(attachment.getLocalPath()), buildRemoteUri(attachment.getWebPath(), attachment.getFileName()))
                .setOptions(imageOptions));
    }

    public static void displayAttachmentWithFallback(final PictureAttachmentData attachment, RecyclingImageView recyclingImageView, ImageOptions imageOptions) {
        if (recyclingImageView == null || attachment == null) {
            return;
        }
        if (StorageUtil.isExists(attachment.getLocalPath())) {
            ImageDisplay.load(recyclingImageView,
                    ImageRequest.of(buildLocalLargeUri(attachment.getLocalPath()))
                            .setLowResUri(buildLocalUri(attachment.getLocalPath()))
                            .setOptions(imageOptions));
            // Without this return, the remote request below would also be issued and would replace
            // the local one on the same view.
            return;

        }
        ImageDisplay.load(recyclingImageView,
                ImageRequest.of(buildOriginalUri(attachment.getWebPath(), attachment.getFileName()))
                        .setLowResUri(buildRemoteUri(attachment.getWebPath(), attachment.getFileName()))
                        .setOptions(imageOptions));
    }

    /**
     * The view shows the URL that InputBoxHelper builds from the data's text, so the same text
     * always gives the same image.
     */
    public static void displayInputImage(final TextData2 data, RecyclingImageView recyclingImageView, ImageOptions imageOptions) {
        if (recyclingImageView == null || data == null) {
            return;
        }
        String inputUrl = InputBoxHelper.buildKeywordUrl(data.getText());
        ImageDisplay.display(null, recyclingImageView, inputUrl, imageOptions);
    }

    /**
     * Uses one drawable for both the loading and the failure placeholder. Animated images start
     * playing as soon as they load.
     */
    public static void displayUrl(String url, RecyclingImageView imageView) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.message_attach_failed);
        builder.showImageOnFail(R.drawable.message_attach_failed);

        ImageOptions options = builder.build();
        options.setAutoPlayAnimations(true);
        ImageDisplay.display(null, imageView, Uri.parse(url), options);
    }

    /**
     * The caller's options are passed to ImageDisplay as given.
     */
    public static void displayUrlWithOptions(String url, RecyclingImageView imageView, ImageOptions options) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.message_attach_failed);
        builder.showImageOnFail(R.drawable.message_attach_failed);

        ImageDisplay.display(null, imageView, Uri.parse(url), options);
    }

    /**
     * Type 8 goes to getAttachmentCachePath, which prefers the plain local file. Other types
     * prefer the "_L" file, so "/x/a.jpg" returns "/x/a.jpg_L" if that file exists. Otherwise the
     * Fresco disk-cache path of the original URL is returned, and the plain local file is not
     * checked.
     */
    public static String getAttachmentPath(PictureAttachmentData data) {
        if (data.getAttachmentType() == 8) {
            return getAttachmentCachePath(data);
        }
        if (StorageUtil.isExists(data.getLocalPath() + "_L")) {
            return data.getLocalPath() + "_L";
        } else {
            return FrescoHelper.getDiskCacheFilePath(buildOriginalUri(data.getWebPath(), data.getFileName()));
        }
    }

    /**
     * The disk-cache key is the same keyword URL that displayInputImage loads. A null argument
     * throws NullPointerException at getText.
     */
    public static String getInputImagePath(TextData2 textData2) {
        String inputUrl = InputBoxHelper.buildKeywordUrl(textData2.getText());
        return FrescoHelper.getDiskCacheFilePath(Uri.parse(inputUrl));
    }

    /**
     * Falls back to the disk-cache path of the original file URL, not the thumbnail URL.
     */
    public static String getAttachmentCachePath(PictureAttachmentData data) {
        if (StorageUtil.isExists(data.getLocalPath())) {
            return data.getLocalPath();
        }
        return FrescoHelper.getDiskCacheFilePath(buildOriginalUri(data.getWebPath(), data.getFileName()));
    }

    // Tries the large local file, the local file, the original and the thumbnail in turn
    public static com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> findCachedImage(Message2 message, ImageOptions options) {
        // With no options there is nothing to build a request from, so null is returned before the
        // message is read.
        if (options == null) {
            return null;
        }

        // Media type 29 is read as input-box text and every other type as a picture attachment. In
        // both cases null is returned if the message lacks the matching data.
        if (message.getMediaType() == 29) {
            TextData2 circleInputData = message.getDataOf(TextData2.class);
            if (circleInputData == null) {
                return null;
            }

            String inputUrl = InputBoxHelper.buildKeywordUrl(circleInputData.getText());
            // The URI is turned into a Fresco request through the caller's options. Only the
            // bitmap memory cache is queried, so no disk or network load starts.
            com.facebook.imagepipeline.request.ImageRequest imageRequest = FrescoHelper.getRequestBuilderFromOption(Uri.parse(inputUrl), options).build();
            com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, null);
            if (dataSource.hasResult()) {
                return dataSource;
            }
        } else {
            PictureAttachmentData attachmentData = message.getDataOf(PictureAttachmentData.class);
            if (attachmentData == null) {
                return null;
            }

            // The lookups run from the largest local copy down to the thumbnail, and the first
            // data source with a result is returned.
            com.facebook.imagepipeline.request.ImageRequest imageRequest = FrescoHelper.getRequestBuilderFromOption(buildLocalLargeUri(attachmentData.getLocalPath()), options).build();
            com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, null);
            if (dataSource.hasResult()) {
                return dataSource;
            }

            imageRequest = FrescoHelper.getRequestBuilderFromOption(buildLocalUri(attachmentData.getLocalPath()), options).build();
            dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, null);
            if (dataSource.hasResult()) {
                return dataSource;
            }

            imageRequest = FrescoHelper.getRequestBuilderFromOption(buildOriginalUri(attachmentData.getWebPath(), attachmentData.getFileName()), options).build();
            dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, null);
            if (dataSource.hasResult()) {
                return dataSource;
            }

            imageRequest = FrescoHelper.getRequestBuilderFromOption(buildRemoteUri(attachmentData.getWebPath(), attachmentData.getFileName()), options).build();
            dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, null);
            if (dataSource.hasResult()) {
                return dataSource;
            }
        }

        return null;
    }

    public static CacheStat getCacheStat() {
        return null;
    }

    private static Uri buildRemoteUri(String webPath, String fileName) {
        String url = MessageWebApi.getThumbnailUrl(webPath, fileName);
        return Uri.parse(url);
    }

    private static Uri buildLocalUri(String localPath) {
        return Uri.parse("file://" + localPath);
    }

    private static Uri buildOriginalUri(String webPath, String fileName) {
        String url = MessageWebApi.getFileUrl(webPath, fileName);
        return Uri.parse(url);
    }

    /**
     * The "_L" suffix must match the one getAttachmentPath checks on disk.
     */
    private static Uri buildLocalLargeUri(String localPath) {
        return Uri.parse("file://" + localPath + "_L");
    }

}
