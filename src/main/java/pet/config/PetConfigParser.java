/*
 * Reads a pet configuration JSON file into a PetConfig, which is either returned or handed to a
 * callback on the calling thread. The top-level object gives a token, five named groups of
 * version-ranged action files and an actions array. Each entry is kept only when the value from
 * VersionManager.getMinVersionCode() lies within its inclusive min_ver..max_ver range. Action
 * names become numeric ids through toActionType. Any I/O or format error aborts the whole parse,
 * so a partial config is not delivered.
 */
package pet.config;

import android.util.JsonReader;
import android.util.SparseArray;

import cn.velmeria.lmkit.debug.AppLogger;

import common.util.VersionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PetConfigParser {

    /**
     * Called synchronously before parseFromFile returns, and only when parsing succeeded.
     */
    public interface ParseCallback<T> {

        void onCompleted(T result);
    }

    /**
     * On failure the error is logged and the callback is not called at all. An exception thrown by
     * the callback itself lands in the same catch and is logged as a parse error.
     */
    public static void parseFromFile(String path, final ParseCallback<PetConfig> callback) {
        JsonReader reader = null;
        InputStreamReader isr = null;
        FileInputStream fis = null;
        PetConfig petConfig = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);

            // Decodes the file as UTF-8 whatever the platform default charset is.
            isr = new InputStreamReader(fis, "utf-8");
            reader = new JsonReader(isr);
            petConfig = parseConfig(reader);

            if (callback != null) {
                callback.onCompleted(petConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e("PetConfigParser", "parseFromFile parse config File error. file path: " + path);
        }finally {
            // Closing the JsonReader also closes the readers it wraps. The later calls matter when
            // construction failed part-way and reader is still null.
            try {
                if (null != reader){
                    reader.close();
                }
                if (null != isr){
                    isr.close();
                }
                if (null != fis) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 同步分析
    public static PetConfig parseFromFileSync(String path) {
        // Returns null when the file cannot be opened or parsed, because petConfig is assigned
        // only after parseConfig completes. The finally block still closes the streams before that
        // early return.
        PetConfig petConfig = null;
        JsonReader reader = null;
        InputStreamReader isr = null;
        FileInputStream fis = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "utf-8");
            reader = new JsonReader(isr);
            petConfig = parseConfig(reader);

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e("PetConfigParser", "parseFromFileSync parse config File error. file path: " + path);
            return petConfig;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
                if (null != isr) {
                    isr.close();
                }
                if (null != fis) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return petConfig;
    }

    private static PetConfig parseConfig(JsonReader reader) throws IOException {
        PetConfig petConfig = new PetConfig();
        // The root must be a JSON object, or beginObject throws and the whole parse fails.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys match ignoring case, but each group is stored under the lowercase type string,
            // so "Food" in the file ends up under "food". A repeated token key keeps its last
            // value.
            if ("token".equalsIgnoreCase(name)) {
                petConfig.setToken(reader.nextInt());
            }else if("traveling".equalsIgnoreCase(name)){
                parseActionFiles(reader,petConfig,"traveling");
            }else if("food".equalsIgnoreCase(name)){
                parseActionFiles(reader,petConfig,"food");
            }else if("level_up".equalsIgnoreCase(name)){
                parseActionFiles(reader,petConfig,"level_up");
            }else if("beckon".equalsIgnoreCase(name)){
                parseActionFiles(reader,petConfig,"beckon");
            }else if("beckon_disable".equalsIgnoreCase(name)){
                parseActionFiles(reader,petConfig,"beckon_disable");
            }else if ("actions".equalsIgnoreCase(name)) {
                parseActions(reader, petConfig);
            } else {
                // Skips unknown keys together with their whole nested value, which keeps the
                // reader aligned.
                reader.skipValue();
            }
        }
        reader.endObject();
        return petConfig;
    }

    private static void parseActionFiles(JsonReader reader, PetConfig petConfig,String actionType) throws IOException {
        int curVer = VersionManager.getMinVersionCode();
        reader.beginArray();
        while (reader.hasNext()){
            final PetActionFile actionFile = parseActionFile(reader);
            // The map is keyed by type, so a later matching entry replaces an earlier one. With a
            // current value of 5 and entries 1..3, 4..9 and 5..5, the first is dropped, the second
            // is stored, and then the third replaces it. An entry without max_ver keeps 0.
            if (curVer >= actionFile.getMinVer() && curVer <= actionFile.getMaxVer()) {
                petConfig.putActionFile(actionType,actionFile);
            }
        }
        reader.endArray();
    }

    private static PetActionFile parseActionFile(JsonReader reader) throws IOException {
        // Absent fields keep their defaults: both versions 0 and an empty file name.
        final PetActionFile file=new PetActionFile();
        reader.beginObject();
        while (reader.hasNext()){
            String name=reader.nextName();
            if ("min_ver".equalsIgnoreCase(name)){
                file.setMinVer(reader.nextInt());
            }else if ("max_ver".equalsIgnoreCase(name)){
                file.setMaxVer(reader.nextInt());
            }else if ("file".equalsIgnoreCase(name)){
                file.setFile(reader.nextString());
            }else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return file;
    }
    private static void parseActions(JsonReader reader, PetConfig petConfig) throws IOException {
        SparseArray<PetResAction> actions = new SparseArray<>();
        reader.beginArray();
        while (reader.hasNext()) {
            final PetResAction action = parseAction(reader);
            // Read again for every action, whereas parseActionFiles reads it once per array.
            int curVer = VersionManager.getMinVersionCode();
            if (curVer>=action.getMinVer()&&curVer<=action.getMaxVer()){
                // The key is the id derived from the name. Two in-range actions with the same name
                // overwrite each other, as do unrecognised names, which all map to -1; the last
                // one wins.
                petConfig.putAction(action.getId(), action);
            }
        }
        reader.endArray();
    }

    private static PetResAction parseAction(JsonReader reader) throws IOException {
        // Values are gathered into locals because keys may come in any order. A missing name stays
        // empty and becomes id -1.
        String actionName = "";
        int minVer=0;
        int maxVer=0;
        List<String> imgFile = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("name".equalsIgnoreCase(name)) {
                actionName = reader.nextString();
            }else if("min_ver".equalsIgnoreCase(name)){
                minVer = reader.nextInt();
            }else if("max_ver".equalsIgnoreCase(name)){
                maxVer = reader.nextInt();
            }else if("files".equalsIgnoreCase(name)){
                // files must be an array of strings, and their order is kept.
                reader.beginArray();
                while (reader.hasNext()) {
                    imgFile.add(reader.nextString());
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        PetResAction resConfig = new PetResAction();
        resConfig.setName(actionName);
        resConfig.setId(toActionType(actionName));
        resConfig.setMinVer(minVer);
        resConfig.setMaxVer(maxVer);
        resConfig.setFiles(imgFile);
        return resConfig;
    }

    /**
     * Matching ignores case. For example, "HIT" gives 2, while "jump" or null gives -1, since
     * equalsIgnoreCase returns false for null.
     */
    public static int toActionType(String type) {   // 把字符串转成对应的指令
        if ("rest".equalsIgnoreCase(type)) {
            return 0;
        } else if ("enter".equalsIgnoreCase(type)) {
            return 1;
        } else if ("hit".equalsIgnoreCase(type)) {
            return 2;
        } else if ("happy_white".equalsIgnoreCase(type)) {
            return 3;
        } else if ("happy_yellow".equalsIgnoreCase(type)) {
            return 4;
        } else if ("happy_pink".equalsIgnoreCase(type)) {
            return 5;
        } else if ("exit".equalsIgnoreCase(type)) {
            return 6;
        } else if ("hungry".equalsIgnoreCase(type)) {
            return 7;
        } else if ("not_unread_msg".equalsIgnoreCase(type)){
            return 8;
        } else if ("unread_msg_6_hours".equalsIgnoreCase(type)){
            return 9;
        } else if ("unread_msg_24_hours".equalsIgnoreCase(type)){
            return 10;
        } else if ("unread_msg_1_day".equalsIgnoreCase(type)){
            return 11;

        }
        return -1;
    }

}
