/*
 * Checks whether a friend apply's voice file exists locally, taking the file name from the apply's
 * JSON content and resolving it under the voice apply folder.
 */
package friend.manager;

import common.util.StoragePaths;

import friend.model.FriendApply;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class FriendMediaChecker {

    /**
     * Only media type 1 is checked. Bad JSON, missing keys or any other exception return false.
     * The path is set on the apply only after the folder check passes.
     */
    public static boolean hasLocalMediaFile(FriendApply friendApply) {
        try {
            JSONObject jsonObject = new JSONObject(friendApply.getContent());
            int mediaType = jsonObject.getInt("mt");

            if (mediaType == 1) {
                String fileName = jsonObject.getString("f");
                String basePath = StoragePaths.getVoiceFriendApplyPath();
                String mediaPath = basePath + "/" + fileName;
                if (!isInsideFolder(new File(basePath + "/"), new File(mediaPath))) {
                    return false;
                }
                friendApply.setMediaPath(mediaPath);
                return new File(friendApply.getMediaPath()).exists();
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Compares canonical paths, so a name like ../x that resolves outside the folder fails. The
     * trailing separator stops a sibling such as voice2 from matching voice.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }
}
