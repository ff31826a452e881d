/*
 * Holds an action piece of a message: an address, a tid, an sn and an optional highlight, stored
 * under keys of the same names, with type code 9. MessageFactory builds this class for type 9
 * unless tid is -1.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionData extends AbstractMessageData {
    private String addr;
    private int tid;
    private String sn;
    private String highlight;

    public ActionData() {
        super(9);
    }

    public String getAddr() {
        return DataUtils.ensureStrNonNull(addr);
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getSn() {
        return DataUtils.ensureStrNonNull(sn);
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            sn = jsonObject.optString("sn");
            addr = jsonObject.optString("addr");
            tid = jsonObject.optInt("tid");
            highlight = jsonObject.optString("highlight");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse ActionData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sn", getSn());
            jsonObject.put("addr", getAddr());
            jsonObject.put("tid", getTid());
            // A null highlight drops the key, because org.json's put with a null value removes the
            // mapping. Reading the result back then gives an empty highlight.
            jsonObject.put("highlight", getHighlight());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build ActionData Error", false);
            return "";
        }
    }
}
