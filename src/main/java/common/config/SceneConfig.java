/*
 * Static registry of scenes and scene ids, read from UTF-8 JSON files. loadScenes reads one scene
 * object per file, appends it, and registers name and role text entries with MatchGameDataCache as
 * it goes. loadSceneIds replaces the id list with the scene_id values from a list array.
 * getSceneName and getRoleName search the loaded scenes and return an empty string when nothing
 * matches. All of this state lives in static fields shared by every caller.
 */
package common.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import call.matchgame.controller.MatchGameDataCache;
import common.model2.IdNameHolder;
import common.model2.Scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneConfig
{
    /**
     * Only ever appended to. Loading the same file twice adds a second scene with the same id, and
     * name lookups return the first one.
     */
    private static List<Scene> scenes = new ArrayList<>();
    /**
     * getSceneIds returns this list itself, and loadSceneIds clears and refills it in place.
     */
    private static ArrayList<Integer> sceneIds = new ArrayList<>();

    public static ArrayList<Integer> getSceneIds()
    {
        return sceneIds;
    }

    public static void loadScenes(String file)
    {
        Scene scene;
        StringBuilder data = new StringBuilder();

        try
        {
            // Lines are joined without separators. For JSON this is harmless, because line breaks
            // there are only whitespace between tokens.
            Scanner scan = new Scanner(new File(file), "utf-8");

            while (scan.hasNextLine())
            {
                data.append(scan.nextLine());
            }

            String jStr = data.toString();
            scan.close();

            JSONObject ob = new JSONObject(jStr);
            int sceneId = ob.getInt("sceneID");
            String sceneName = ob.getString("sceneName");
            scene = new Scene(sceneId, sceneName, new ArrayList<IdNameHolder>());
            // The name entry is registered before the roles are parsed. If a role then fails, the
            // cache keeps entries for a scene that never reaches the list.
            MatchGameDataCache.addNameEntry(sceneId);

            JSONArray array = ob.getJSONArray("roleNames");

            // role ids start at 1 and are also the JSON keys
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject roleName = (JSONObject) array.get(i);
                // Example: the second array element must hold the key "2". A missing key throws
                // JSONException and the whole scene is dropped.
                String role = roleName.getString(String.valueOf(i + 1));
                IdNameHolder idNameHolder = new IdNameHolder(i + 1, role);
                scene.getRoles().add(idNameHolder);
                MatchGameDataCache.addTextEntry(sceneId, i + 1);
            }

            // The scene is added only after every role has parsed.
            scenes.add(scene);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static String getSceneName(int sceneIdx)
    {
        for (Scene scene : scenes)
        {
            if (scene.getId() == sceneIdx)
            {
                return scene.getName();
            }
        }
        // An empty string when no loaded scene has that id.
        return "";
    }

    public static String getRoleName(int sceneIdx, int roleIdx)
    {
        // Keeps scanning later scenes with the same id when an earlier one lacks the role.
        for (Scene scene : scenes)
        {
            if (scene.getId() == sceneIdx)
            {
                for (IdNameHolder role : scene.getRoles())
                {
                    if (role.getId() == roleIdx)
                    {
                        return role.getName();
                    }
                }
            }
        }
        return "";
    }

    public static void loadSceneIds(String file)
    {
        StringBuilder data = new StringBuilder();

        try
        {
            Scanner scan = new Scanner(new File(file), "utf-8");

            while (scan.hasNextLine())
            {
                data.append(scan.nextLine());
            }

            String jStr = data.toString();
            scan.close();

            JSONObject response = new JSONObject(jStr);

            JSONArray list = response.getJSONArray("list");
            // Cleared only after the file is read and the list array found. A missing file or a
            // missing list key therefore keeps the previous ids.
            sceneIds.clear();
            if (list != null)
            {
                for (int i = 0; i < list.length(); i++)
                {
                    JSONObject obj = list.getJSONObject(i);
                    if (obj != null)
                    {
                        String sceneId = obj.getString("scene_id");
                        // A non-numeric scene_id throws NumberFormatException. Neither catch below
                        // handles it, so it reaches the caller and leaves only the ids added so
                        // far.
                        int id = Integer.valueOf(sceneId);
                        sceneIds.add(id);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
