/*
 * Holds one emoticon's id, name, price and picture name, built from a JSON object. fromJson
 * returns null when "emoticon_id" is absent. Otherwise it starts with an empty name and fills each
 * optional field that is present. A JSONException is caught and logged. If the id parsed before
 * the error, the partly filled object is returned; otherwise the result is null.
 */
package message.emoji;

import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonInfo {
    private int id;
    private String name;
    private String price;
    private String pictureName;

    public EmoticonInfo(int id, String name){
        this.id = id;
        this.name = name;
    }

    public static EmoticonInfo fromJson(JSONObject object){
        EmoticonInfo info = null;
        try{
            if (object.has("emoticon_id")){
                // The empty name is kept when "emoticon_name" is missing.
                info = new EmoticonInfo(object.getInt("emoticon_id"), "");
                if (object.has("emoticon_price")){
                    info.setPrice(object.getString("emoticon_price"));
                }
                if (object.has("emoticon_name")){
                    info.setName(object.getString("emoticon_name"));
                }
                if (object.has("picture_name")){
                    info.setPictureName(object.getString("picture_name"));
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return info;
    }

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setPrice(String price){
        this.price = price;
    }

    public void setPictureName(String pictureName){
        this.pictureName = pictureName;
    }
}
