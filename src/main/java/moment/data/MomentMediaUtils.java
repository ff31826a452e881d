/*
 * Helpers for moment media: taking a half-size first-frame thumbnail and the aspect ratio from a
 * video file, building storage paths and timestamped cache file names, and auto-starting media in
 * feeds. The four auto-play scans walk a list or recycler's attached children and look inside each
 * item's current content layout for a video player or a GIF image grid. Each scan starts only the
 * first one found whose visible rect covers its whole height, then stops. Every scan first checks
 * the user's auto-play setting, which for the network-dependent choice refreshes and reads the
 * current network type.
 */
package moment.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import api.request.MomentApi;

import booter.config.NetworkTypeUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.prefs.UserSettings;
import common.util.StoragePaths;

import moment.feed.image.GifPlayer;
import moment.model.AttachInfo;
import moment.video.YwVideoPlayer;
import moment.widget.MomentContentLayout;
import moment.widget.MomentNineGridWraperGif;

public class MomentMediaUtils {

    /**
     * Returns null when the file cannot be opened, has no frame, or decoding runs out of memory;
     * the retriever is released in every case, including after a failure.
     */
    public static Bitmap extractVideoFrame(String videoPath) {
        /*region 解析视频帧*/
        Bitmap videoThumbnail = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // 取得视频的第一帧
            videoThumbnail = scaleBitmapHalf(retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
        } catch (OutOfMemoryError e) {
            // Simply catch.
            e.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        /*endregion*/

        return videoThumbnail;
    }

    /**
     * Null in gives null out; otherwise the argument is recycled and only the returned bitmap may
     * be used afterwards.
     */
    public static Bitmap scaleBitmapHalf(Bitmap videoThumbnail) {
        if (videoThumbnail == null) {
            return null;
        }
        // 获得图片的宽高
        int width = videoThumbnail.getWidth();
        int height = videoThumbnail.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Both axes are halved, so a 1280x720 frame becomes 640x360.
        matrix.postScale(0.5f, 0.5f);
        // 得到新的图片
        Bitmap scaleVideoThumbnail = Bitmap.createBitmap(videoThumbnail, 0, 0, width,
                height, matrix, true);
        // Recycled only after createBitmap has read from it; any caller still holding the original
        // reference now holds a recycled bitmap.
        videoThumbnail.recycle();
        return scaleVideoThumbnail;
    }

    /**
     * 获取视频的宽高比
     */
    public static float getVideoAspectRatio(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // 1.0 is the fallback for an unreadable file or a missing or non-numeric dimension, since
        // every exception from the calls below is caught.
        float videoRatio = 1.0f;
        try {
            retriever.setDataSource(videoPath);

            String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // The float numerator makes this float division: width 1920 and height 1080 give about
            // 1.778, and a height of 0 gives infinity rather than an exception.
            videoRatio = Float.parseFloat(videoWidth) / Integer.parseInt(videoHeight);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return videoRatio;
    }

    public static boolean copyVideoFile(AttachInfo task, String path) {
        // Returns whatever StorageUtil.copy reports; the destination is the same path getVideoPath
        // builds for this attachment.
        return StorageUtil.copy(path, getVideoPath(task));
    }

    public static String getVideoPath(AttachInfo task) {
        // Example: an attach name of "a.mp4" gives the moment video directory followed by
        // "/a.mp4"; getVideoPathByName builds the same path from a bare name.
        return StoragePaths.getMomentVideoPath() + "/" + task.getAttachName();
    }

    public static String getVideoPathByName(String attachname) {
        return StoragePaths.getMomentVideoPath() + "/" + attachname;
    }

    public static String getVideoUrl(AttachInfo task) {
        return MomentApi.getClientPackUrl(task);
    }

    public static String newImageFilePath() {
        // Names differ only by the current time in milliseconds, each placed in the external cache
        // directory with a fixed prefix and extension.
        return StoragePaths.getExternalCachePath() + "/moment_video_image_" + System.currentTimeMillis() + ".jpg";
    }

    public static String newVideoFilePath() {
        return StoragePaths.getExternalCachePath() + "/moment_video_" + System.currentTimeMillis() + ".mp4";
    }

    public static void autoPlayVideoInList(AbsListView listView, int itemCount) {
        if (!isVideoAutoPlayEnabled()) {
            return;
        }

        for (int i = 0; i < itemCount; i++) {
            // getChildAt returns null for an index past the attached children, so those indices
            // are skipped and an itemCount larger than the child count does no harm.
            if ((listView != null) && (listView.getChildAt(i) != null)) {
                View itemView = listView.getChildAt(i);
                MomentContentLayout contentContainer = (MomentContentLayout) itemView.findViewById(R.id.content_container);
                // No container, or a container with no current layout, means the item has no media
                // view to check, so the scan moves on.
                if ((contentContainer == null) || (contentContainer.getCurrentLayout() == null)) {
                    continue;
                }
                YwVideoPlayer videoPlayer = (YwVideoPlayer) contentContainer.getCurrentLayout().findViewById(R.id.video_view);
                if (videoPlayer == null) {
                    continue;
                }

                Rect videoPlayerRect = new Rect();
                videoPlayer.getLocalVisibleRect(videoPlayerRect);
                int videoPlayerHeight = videoPlayer.getHeight();

                // getLocalVisibleRect gives the visible part in the view's own coordinates, so top
                // 0 and bottom equal to the height mean nothing is clipped. Example: for height
                // 400, a rect of 0 to 400 plays, while 0 to 250 (cut at the bottom) or 120 to 400
                // (cut at the top) is passed over.
                if (videoPlayerRect.top == 0 && videoPlayerRect.bottom == videoPlayerHeight) {
                    // 播放该view
                    videoPlayer.startPlay();
                    // view 播放起来之后，整个遍历结束
                    return;
                }
            }
        }
    }

    /**
     * The same scan as autoPlayVideoInList, over a RecyclerView's attached children.
     */
    public static void autoPlayVideoInRecycler(RecyclerView recyclerView, int itemCount) {
        if (!isVideoAutoPlayEnabled()) {
            return;
        }

        for (int i = 0; i < itemCount; i++) {
            if ((recyclerView != null) && (recyclerView.getChildAt(i) != null)) {
                View itemView = recyclerView.getChildAt(i);
                MomentContentLayout contentContainer = (MomentContentLayout) itemView.findViewById(R.id.content_container);
                if ((contentContainer == null) || (contentContainer.getCurrentLayout() == null)) {
                    continue;
                }
                YwVideoPlayer videoPlayer = (YwVideoPlayer) contentContainer.getCurrentLayout().findViewById(R.id.video_view);
                if (videoPlayer == null) {
                    continue;
                }

                Rect videoPlayerRect = new Rect();
                videoPlayer.getLocalVisibleRect(videoPlayerRect);
                int videoPlayerHeight = videoPlayer.getHeight();

                if (videoPlayerRect.top == 0 && videoPlayerRect.bottom == videoPlayerHeight) {
                    // 播放该view
                    videoPlayer.startPlay();
                    // view 播放起来之后，整个遍历结束
                    return;
                }
            }
        }
    }

    /**
     * Like the video scan, but it looks for an image grid that holds a GIF and hands that grid to
     * the shared GifPlayer.
     */
    public static void autoPlayGifInList(AbsListView listView, int itemCount) {
        if (!isGifAutoPlayEnabled()) {
            return;
        }

        for (int i = 0; i < itemCount; i++) {
            if ((listView != null) && (listView.getChildAt(i) != null)) {
                View itemView = listView.getChildAt(i);
                MomentContentLayout contentContainer = (MomentContentLayout) itemView.findViewById(R.id.content_container);
                if ((contentContainer == null) || (contentContainer.getCurrentLayout() == null)) {
                    continue;
                }
                MomentNineGridWraperGif nineGrid = (MomentNineGridWraperGif) contentContainer.getCurrentLayout().findViewById(R.id.images_container);
                // A grid with height 0 is excluded before the rect test, where top 0 and bottom 0
                // would otherwise equal its height.
                if ((nineGrid != null) && nineGrid.hasGif() && (nineGrid.getHeight() > 0)) {
                    Rect nineGridRect = new Rect();
                    nineGrid.getLocalVisibleRect(nineGridRect);
                    int nineGridHeight = nineGrid.getHeight();
                    if ((nineGridRect.top == 0) && (nineGridRect.bottom == nineGridHeight)) {
                        //播放
                        GifPlayer.getInstance().play(nineGrid);
                        return;
                    }
                }
            }
        }
    }

    /**
     * RecyclerView counterpart of autoPlayGifInList, with the same checks and the same stop after
     * the first match.
     */
    public static void autoPlayGifInRecycler(RecyclerView recyclerView, int itemCount) {
        if (!isGifAutoPlayEnabled()) {
            return;
        }

        for (int i = 0; i < itemCount; i++) {
            if ((recyclerView != null) && (recyclerView.getChildAt(i) != null)) {
                View itemView = recyclerView.getChildAt(i);
                MomentContentLayout contentContainer = (MomentContentLayout) itemView.findViewById(R.id.content_container);
                if ((contentContainer == null) || (contentContainer.getCurrentLayout() == null)) {
                    continue;
                }
                MomentNineGridWraperGif nineGrid = (MomentNineGridWraperGif) contentContainer.getCurrentLayout().findViewById(R.id.images_container);
                if ((nineGrid != null) && nineGrid.hasGif() && (nineGrid.getHeight() > 0)) {
                    Rect nineGridRect = new Rect();
                    nineGrid.getLocalVisibleRect(nineGridRect);
                    int nineGridHeight = nineGrid.getHeight();
                    if ((nineGridRect.top == 0) && (nineGridRect.bottom == nineGridHeight)) {
                        //播放
                        GifPlayer.getInstance().play(nineGrid);
                        return;
                    }
                }
            }
        }
    }

    public static boolean isVideoAutoPlayEnabled() {
        // Setting 1 always plays, and 0 depends on the network, refreshed first so the current
        // connection is used. Any other setting value, and under 0 any network type but 1, ends in
        // false, so 0 in effect means play only on type 1.
        int value = UserSettings.getMomentVideoAutoPlay();
        if (value == -1) {// 永不自动播放
            return false;
        } else if (value == 1) {
            return true;
        } else if (value == 0) {
            NetworkTypeUtils.refreshNetworkStatus();

            // 1: wifi
            if (NetworkTypeUtils.getNetworkType() == 1) {
                return true;
            }

            // 2: cellular
            if (NetworkTypeUtils.getNetworkType() == 2) {
                return false;
            }
        }
        return false;
    }

    /**
     * Same decision as isVideoAutoPlayEnabled, read from the separate GIF setting.
     */
    public static boolean isGifAutoPlayEnabled() {
        int value = UserSettings.getMomentGifAutoPlay();
        if (value == -1) {// 永不自动播放
            return false;
        } else if (value == 1) {
            return true;
        } else if (value == 0) {
            NetworkTypeUtils.refreshNetworkStatus();

            if (NetworkTypeUtils.getNetworkType() == 1) {
                return true;
            }

            if (NetworkTypeUtils.getNetworkType() == 2) {
                return false;
            }
        }
        return false;
    }
}
