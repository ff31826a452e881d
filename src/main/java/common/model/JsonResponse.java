/*
 * Base for responses holding a result code, where 0 means success, and a JSON body that parseJson
 * turns into a JSONObject for the subclass's parseFields.
 */
package common.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse implements Serializable {

    private int resultCode;

    public JsonResponse() {
    }

    public JsonResponse(int resultCode, String data) {
        parseJson(data);
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void parseJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            parseFields(json);
        } catch (JSONException e) {
            // Malformed text is only printed; no field is filled.
            e.printStackTrace();
        }
    }

    protected abstract void parseFields(JSONObject json);
}
