/*
 * Plays a room voice clip from local storage, copying it out of the app's bundled assets first
 * when it is missing, and holds a loaded flag that ChatRoomManager resets on room entry and exit.
 */
package chatroom.core.manager;

import android.content.res.AssetManager;

import api.cpp.request.ChatRoomRequest;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.StorageUtil;
import common.util.StoragePaths;

public class RoomVoiceLoader {
    /**
     * Changed only through the accessors; ChatRoomManager sets it to false on both initRoomData
     * and clearRoomData.
     */
    private static boolean loaded = false;

    /**
     * When the file is missing, the copy and then playback run in order on a common thread, so
     * playback waits for the copy. When the file exists, it plays at once on the caller's thread.
     */
    public static void loadVoice(final String fileName) {
        AssetManager assetManager = AppUtils.getContext().getAssets();
        final String path = StoragePaths.getRoomOwnerVoicePath() + "/" + fileName;
        if (!StorageUtil.isExists(path)) {
            // Copy the bundled voice out of the assets first, off the UI thread
            Dispatcher.runOnCommonThread(() -> {
                StorageUtil.copyAsset(assetManager, "roomvoice/" + fileName, path);
                ChatRoomRequest.playLocalAudio(path);
            });
            return;
        }
        ChatRoomRequest.playLocalAudio(path);
    }

    public static boolean getLoaded() {
        return loaded;
    }

    public static void setLoaded(boolean loaded) {
        RoomVoiceLoader.loaded = loaded;
    }
}
