/*
 * Message data of type 40 holding four int fields that round-trip through JSON under the keys pid,
 * pt, pl and sid.
 */
package chatroom.daodao.message;

import cn.velmeria.lmkit.debug.AppLogger;

import message.data.AbstractMessageData;

import org.json.JSONObject;

public class PetDivinationMessage extends AbstractMessageData {

    private int pid;
    private int pt;
    private int sid;
    private int pl;

    public PetDivinationMessage() {
        super(40);
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getPt() {
        return pt;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public int getPl() {
        return pl;
    }

    public void setPl(int pl) {
        this.pl = pl;
    }

    /**
     * Fields are read in the order pid, pt, pl, sid with getInt, so a missing or non-numeric key
     * throws and stops the parse there; earlier fields keep the new values, later ones keep their
     * old values, and the error is only logged.
     */
    @Override
    public void fromJson(String rawData) {
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            pid = jsonObject.getInt("pid");
            pt = jsonObject.getInt("pt");
            pl = jsonObject.getInt("pl");
            sid = jsonObject.getInt("sid");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse PetDivinationData Error",false);
        }
    }

    /**
     * Builds an object with the four keys, e.g. {"pid":1,"pt":2,"pl":3,"sid":4}; on failure it
     * logs and returns an empty string instead of throwing.
     */
    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", getPid());
            jsonObject.put("pt", getPt());
            jsonObject.put("pl", getPl());
            jsonObject.put("sid", getSid());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build PetDivinationData Error",false);
        }

        return "";
    }
}
