/*
 * Extends AttachmentData with a picture type and an identifier. fromJson lets the superclass read
 * its own fields from the same string before reading pictureType. toJson takes the superclass
 * JSON, parses it back and adds pictureType, so the superclass fields and this one end up in one
 * object.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - picture.
 */
public class PictureAttachmentData extends AttachmentData {
    private int pictureType;
    private String identifier;

    public PictureAttachmentData() {
        super(2);
    }

    /**
     * Lets callers choose the value passed to AttachmentData instead of the 2 used by the
     * no-argument constructor.
     */
    public PictureAttachmentData(int type) {
        super(type);
    }

    public int getPictureType() {
        return pictureType;
    }

    public void setPictureType(int pictureType) {
        this.pictureType = pictureType;
    }

    @Override
    public void fromJson(String json) {
        super.fromJson(json);

        // The string is parsed a second time here, so a malformed input is also caught and logged
        // in this class.
        try {
            JSONObject jo = new JSONObject(json);
            pictureType = jo.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse PictureAttachmentData Error", false);
        }
    }

    @Override
    public String toJson() {
        String attachJson = super.toJson();
        try {
            // If the superclass returns text that is not a JSON object, this parse throws and the
            // method returns an empty string.
            JSONObject jo = new JSONObject(attachJson);
            jo.put("", pictureType);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build PictureAttachmentData Error", false);
        }
        return "";
    }

    /**
     * The aspect ratio (times 100) is what pictureType holds: the senders put it under "ar".
     */
    public void setAspectRatio(int aspectRatio) {
        this.pictureType = aspectRatio;
    }

    /**
     * Reads the same field as getPictureType, so setAspectRatio and setPictureType overwrite each
     * other.
     */
    public int getAspectRatio() {
        return pictureType;
    }

    /**
     * A room picture is fetched and cached by its file name, which is its id.
     */
    public String getPictureId() {
        return getFileName();
    }

    /**
     * identifier is only stored: toJson does not write it and fromJson does not read it.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
