/*
 * Keeps a process-wide registry of scene and scene-role asset paths, built from StoragePaths when
 * entries are added. Writers lock the list they change. Readers copy that list under the same lock
 * and scan the copy, so a scan never holds the lock and does not see entries added while it runs.
 * Lookups return the first matching entry, or the empty string (0 for the numeric lookup) when
 * none matches. Adding the same ids twice is allowed, and the earlier entry keeps winning.
 */
package call.matchgame.controller;

import common.config.SceneConfig;
import common.util.StoragePaths;

import call.matchgame.model.MatchGameScene;
import call.matchgame.model.MatchGameSceneRole;

import java.util.ArrayList;
import java.util.List;

public class MatchGameDataCache {
    /**
     * Each list is also the lock object that every method here synchronizes on before touching it.
     */
    public static final List<MatchGameScene> nameEntries = new ArrayList<>();
    public static final List<MatchGameSceneRole> textEntries = new ArrayList<>();

    public static void addNameEntry(int sceneId) {
        synchronized (nameEntries) {
            nameEntries.add(new MatchGameScene(sceneId,
                    StoragePaths.getMatchGameBackgroundFile(sceneId),
                    StoragePaths.getMatchGameSpaceFile(sceneId)));
        }
    }

    public static void addTextEntry(int sceneId, int roleId) {
        synchronized (textEntries) {
            // MatchGameSceneRole takes the role id before the scene id, the reverse of this
            // method's parameters.
            textEntries.add(new MatchGameSceneRole(roleId, sceneId,
                    StoragePaths.getMatchGameAvatarFile(sceneId, roleId),
                    StoragePaths.getMatchGameRole1File(sceneId, roleId),
                    StoragePaths.getMatchGameRole2File(sceneId, roleId),
                    StoragePaths.getMatchGameRole3File(sceneId, roleId)));
        }
    }

    /**
     * Returns the background path of the first matching scene, not a display name.
     * getLocalizedText is what returns names.
     */
    public static String getNameById(int sceneId) {
        List<MatchGameScene> safeList;
        synchronized (nameEntries) {
            safeList = new ArrayList<>(nameEntries);
        }
        for (MatchGameScene scene : safeList) {
            if (scene.getSceneId() == sceneId) {
                return scene.getBackgroundUri();
            }
        }
        return "";
    }

    public static String getAvatarUrlById(int sceneId) {
        List<MatchGameScene> safeList;
        synchronized (nameEntries) {
            safeList = new ArrayList<>(nameEntries);
        }
        for (MatchGameScene scene : safeList) {
            if (scene.getSceneId() == sceneId) {
                return scene.getThumbUri();
            }
        }
        return "";
    }

    /**
     * The two localized lookups read SceneConfig directly and never consult the cached lists.
     */
    public static String getLocalizedText(int index) {
        return SceneConfig.getSceneName(index);
    }

    public static String getLocalizedTextById(int sceneId, int typeId) {
        return SceneConfig.getRoleName(sceneId, typeId);
    }

    /**
     * Returns the first matching role's avatar resource id, or 0 on a miss, so a stored 0 looks
     * the same as no match.
     */
    public static int getTextNumber(int sceneId, int roleId) {
        List<MatchGameSceneRole> safeList;
        synchronized (textEntries) {
            safeList = new ArrayList<>(textEntries);
        }
        for (MatchGameSceneRole role : safeList) {
            if (role.getSceneId() == sceneId && role.getRoleId() == roleId) {
                return role.getAvatarResId();
            }
        }
        return 0;
    }

    public static String getTextValue(int sceneId, int roleId) {
        List<MatchGameSceneRole> safeList;
        synchronized (textEntries) {
            safeList = new ArrayList<>(textEntries);
        }
        for (MatchGameSceneRole role : safeList) {
            if (role.getSceneId() == sceneId && role.getRoleId() == roleId) {
                return role.getAvatarUrl();
            }
        }
        return "";
    }

    public static String getTextByType(int sceneId, int roleId, int type) {
        List<MatchGameSceneRole> safeList;
        synchronized (textEntries) {
            safeList = new ArrayList<>(textEntries);
        }
        for (MatchGameSceneRole role : safeList) {
            if (role.getSceneId() == sceneId && role.getRoleId() == roleId) {
                // Type 2 gives the love path and 3 the cry path. Any other value, such as 0 or 1,
                // gives the normal path.
                switch (type){
                    case 2:
                        return role.getLoveUrl();
                    case 3:
                        return role.getCryUrl();
                    default:
                        return role.getNormalUrl();
                }
            }
        }
        return "";
    }
}
