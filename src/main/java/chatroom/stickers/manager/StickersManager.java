/*
 * Keeps one process-wide sticker list in static state. It fetches the list from the room web API
 * when the list is empty or older than twelve hours, and downloads each sticker's PNG icon and ZIP
 * package into the stickers storage directory. loadStickers starts the fetch, and onStickersLoaded
 * rebuilds the list behind a leading "none" entry and broadcasts it through MessageProxy.
 * Selection lives both in selectedIndex and in each Sticker's selected flag, and resetSelection
 * keeps the two in step. Whether an icon file exists on disk decides needDownload, both after a
 * fetch and in refreshStickers.
 */
package chatroom.stickers.manager;

import android.net.Uri;

import api.request.ApiResult2;
import api.request.RoomWebApi;

import chatroom.stickers.model.Sticker;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.util.StoragePaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickersManager {

    /**
     * One hour in milliseconds, multiplied by valid to give the expiry window.
     */
    private final static long             HOUR               = 60 * 60 * 1000;
    /**
     * Counted in hours, so the window is 12 × HOUR = 43,200,000 ms.
     */
    private final static int              valid              = 12;              // 贴纸有效时间
    /**
     * Stays 0 until the first successful fetch; an empty list counts as expired whatever this
     * holds.
     */
    private static long                   lastUpdateTime;                       // 上次更新时间

    /**
     * A single shared list that getStickerList hands out directly; after a successful load, index
     * 0 is the synthetic "none" entry.
     */
    private final static List<Sticker> stickerList        = new ArrayList<>();
    private static       int               selectedIndex      = 0;               // 当前选中贴纸Index

    /**
     * 重置贴纸选中状态
     */
    public static void resetSelection() {
        selectedIndex = 0;
        // Index 0 is the "none" sticker, so a reset selects "no sticker". On an empty list no flag
        // changes, but selectedIndex still becomes 0.
        for (int i = 0; i < stickerList.size(); i++) {
            if (i == 0) {
                stickerList.get(i).setSelected(true);
            } else {
                stickerList.get(i).setSelected(false);
            }
        }
        // Sent only after every flag is updated, so receivers see a consistent list.
        MessageProxy.sendEmptyMessage(40120307);
    }

    /**
     * 设置当前选中贴纸Index
     */
    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * 获取当前选中贴纸Index
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 加载 贴纸文件
     */
    public static void loadStickers() {

        // Skips the network call while a non-empty list is less than 12 hours old.
        if (!isStickerListExpired()) {
            return;
        }

        RoomWebApi.getStickerConfigList(result -> {
            onStickersLoaded(result);
        });
    }

    private static void onStickersLoaded(ApiResult2 result) {
        // On failure nothing changes and no message is sent, so the old list and timestamp stay.
        if (result.isSuccess()) {
            // Set on any success, including an empty response, so an empty answer still restarts
            // the 12-hour window for whatever list is kept.
            lastUpdateTime = System.currentTimeMillis();
            List<Sticker> tempList = (List<Sticker>) result.getData();
            if (tempList != null && tempList.size() > 0) {
                // The list is cleared only when new data is non-empty, so an empty response keeps
                // the previous stickers.
                stickerList.clear();

                // The synthetic first entry gets id 0, which reportStickerUsage skips as "no
                // sticker".
                Sticker stricker = new Sticker();
                stricker.setId(0);
                stricker.setName("none");
                stricker.setNone(true);
                stricker.setSelected(true);
                stickerList.add(stricker);

                // Sorts by ascending sortOrder; for example, orders 3, 1, 2 come out as 1, 2, 3
                // after the "none" entry.
                Collections.sort(tempList, (o1, o2) -> o1.getSortOrder() - o2.getSortOrder());

                for(Sticker sticker: tempList){

                    // needDownload is only ever cleared here; when the icon file is missing, the
                    // sticker keeps whatever value it arrived with.
                    String iconFilePath = StickersManager.getStickerIconPath(sticker.getId());
                    boolean isExists = StorageUtil.isExists(iconFilePath);
                    if (isExists) {
                        // 已下载Icon
                        sticker.setNeedDownload(false);
                    }

                    stickerList.add(sticker);
                }

            }

            // Sent on every successful response and carries the shared list object itself, even
            // when it is unchanged.
            MessageProxy.sendMessage(40120301, stickerList);
        }
    }

    /**
     * 上报贴纸使用统计
     *
     * @param stickersId 贴纸id
     * @param roomId     房间id
     * @param filterId   滤镜id
     */
    public static void reportStickerUsage(int stickersId, int roomId, int filterId) {
        // Id 0 is the "none" entry, so there is no usage to report.
        if (stickersId == 0) {
            return;
        }
        RoomWebApi.insertStickerUseStatistics(MasterManager.getMasterId(), roomId, filterId, stickersId, result -> onUsageReported(result));
    }

    private static void onUsageReported(ApiResult2 result) {
        AppLogger.d("贴纸使用统计");
    }

    /**
     * 判断列表是否过期
     */
    public static boolean isStickerListExpired() {
        long nowTime = System.currentTimeMillis();

        int expiredTime = valid;
        // For example, an update 13 hours ago gives 13 h > 12 h, so the list is expired; 11 hours
        // ago it is still fresh.
        return stickerList.size() == 0 || nowTime - lastUpdateTime > expiredTime * HOUR;
    }

    /**
     * 加载贴纸icon
     */
    public static void loadStickerIcon(RecyclingImageView v, int id, ImageOptions options) {
        // The download runs in the background while display starts at once, with the local file
        // URI listed first and the remote URL second.
        if (!StorageUtil.isExists(getStickerIconPath(id)))
            downloadStickerIcon(id);
        ImageDisplay.load(v, ImageRequest.of((Object) null).setMultiUris(getStickerIconUri(id), getStickerIconUrl(id)).setOptions(options));
    }

    /**
     * 判断zip文件是否已下载
     */
    public static boolean isStickerZipDownloaded(int id) {
        return StorageUtil.isExists(getStickerZipPath(id));
    }

    /**
     * 下载zip文件
     *
     * @param id 贴纸id
     */
    public static void downloadStickerZip(int id) {
        // Writes to the same path that isStickerZipDownloaded checks; only success is broadcast,
        // carrying the sticker id.
        RoomWebApi.downloadFile(RoomWebApi.buildStickerPreviewUrl(id), getStickerZipPath(id), result -> onZipDownloaded(id, result));
    }

    private static void onZipDownloaded(int id, ApiResult2 result) {
        if (result.isSuccess()) {
            AppLogger.d("ChatRoomWebAPI", "downloadStickersZip Success");
            MessageProxy.sendMessage(40120302, id);
        }
    }

    public static void downloadStickerIcon(int id) {
        // On success the download only logs; needDownload is refreshed later by refreshStickers or
        // the next list load.
        RoomWebApi.downloadFile(RoomWebApi.buildStickerUrl(id), getStickerIconPath(id),
                result -> onIconDownloaded(id, result));
    }

    private static void onIconDownloaded(int id, ApiResult2 result) {
        if (result.isSuccess()) {
            AppLogger.d("downloadStickersIcon success stickersId:" + id);
        }
    }

    // 返回贴纸文件的存储路径
    public static String getStickerIconPath(int id) {
        // For example, id 7 maps to "<stickers dir>/7.png"; the ZIP path below differs only in its
        // extension.
        return StoragePaths.getStickersPath() + '/' + id + ".png";
    }


    // 返回贴纸zip文件缓存路径
    public static String getStickerZipPath(int id) {
        return StoragePaths.getStickersPath() + '/' + id + ".zip";
    }



    public static Uri getStickerIconUri(int id) {
        return Uri.parse("file://" + getStickerIconPath(id));
    }

    private static Uri getStickerIconUrl(int id) {
        return Uri.parse(RoomWebApi.buildStickerUrl(id));
    }

    public static List<Sticker> getStickerList() {
        // Returns the live list, not a copy, so callers' changes alter the manager's state.
        return stickerList;
    }


    /**
     * 重置贴纸
     */
    public static void resetStickers() {
        // loadStickers may return at once or fetch asynchronously; selectedIndex is reset right
        // away, but the Sticker flags are not touched here.
        loadStickers();
        selectedIndex = 0;
    }

    public static void refreshStickers() {
        // Resets selection and sends its message first, then re-checks which icon files are now on
        // disk.
        resetSelection();
        for (Sticker sticker : stickerList) {
            String iconFilePath = StickersManager.getStickerIconPath(sticker.getId());
            boolean isExists = StorageUtil.isExists(iconFilePath);
            if (isExists) {
                // 已下载Icon
                sticker.setNeedDownload(false);
            }
        }
    }
}
