/*
 * Base attachment payload of message type 2, holding an attachment kind, a network path, a local
 * path and a file name. It is serialized as a flat JSON object under the keys "at", "fn", "wp" and
 * "lp". Subclasses pass their own kind through the one-argument constructor and extend fromJson
 * and toJson by reusing this class's JSON.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentData extends AbstractMessageData {

    /**
     * Attachment kind, separate from the message type 2 passed to super; serialized as "at".
     */
    private int type;
    private String webPath;   // 网络路径
    private String localPath; // 本地路径
    private String fileName;  // 文件名

    public AttachmentData() {
        super(2);
    }

    public AttachmentData(int type) {
        super(2);
        this.type = type;
    }

    public int getAttachmentType() {
        return type;
    }

    public String getWebPath() {
        return DataUtils.ensureStrNonNull(webPath);
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    public String getLocalPath() {
        return DataUtils.ensureStrNonNull(localPath);
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return DataUtils.ensureStrNonNull(fileName);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Fields are assigned in this order, so a missing key leaves that field and every
            // later one with its previous value.
            type = jsonObject.getInt("at");
            fileName = jsonObject.getString("fn");
            webPath = jsonObject.getString("wp");
            localPath = jsonObject.getString("lp");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse AttachmentData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("at", type);
            jsonObject.put("fn", getFileName());
            jsonObject.put("wp", getWebPath());
            jsonObject.put("lp", getLocalPath());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build AttachmentData Error", false);
        }
        // Subclasses re-parse this result, so an empty string here makes their builds fail as
        // well.
        return "";
    }
}
