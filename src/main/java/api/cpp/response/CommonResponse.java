/*
 * Turns reply and notification strings for power queries, privacy, message and interaction
 * settings, gender change, label tokens and similar events into typed arguments, then hands them
 * to a single ResultListener kept in a static field. Each public static method takes a numeric
 * result plus a JSON string, reads named keys and calls the matching listener method; that
 * listener is the only state the methods share, and they need no particular call order. Keys read
 * with getInt, getBoolean or getString are required, while optInt keys fall back to 0. Methods
 * that parse catch the exception and print it, so a payload missing a required key produces no
 * callback for that event.
 */
package api.cpp.response;

import cn.velmeria.lmkit.debug.AppLogger;

import common.debug.bubble.NamedId;
import common.util.ResultListener;
import common.util.ServerEventHandler;
import common.model.KeyValueModel;
import common.model.SessionOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponse {
    /**
     * Shared sink for every parsed event in this class; it is built once as a ServerEventHandler
     * when the class loads and is not reassigned anywhere in this class.
     */
    private static ResultListener sICommonResponse = new ServerEventHandler();

    /**
     * The error code and appid are accepted and dropped, so audio record errors never reach the
     * listener.
     */
    public static void onAudioRecordError(int error, String appid) {

    }

    public static void onQueryUserPurePower(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Both keys are required: a payload without "_powerType" or "_hasPower" throws here,
            // is caught below, and the listener is not called at all.
            int powerType = jsonObject.getInt("_powerType");
            boolean hasPower = jsonObject.getBoolean("_hasPower");
            if (sICommonResponse != null) {
                sICommonResponse.onQueryUserPurePower(result, powerType, hasPower);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onQueryUserPowerEx(int result, String data) {
        try {
            int id = 0;
            int powerType = 0;
            int costType = 0;
            int costValue = 0;
            boolean hasPower = false;
            // On a non-zero result the JSON is not parsed and the listener receives zeros and
            // false; for example result=3 is forwarded as (3, 0, false, 0, 0, 0).
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(data);
                // "_resultInfo" holds a JSON document encoded as a string, so it is read as a
                // string and parsed a second time.
                JSONObject resultJson = new JSONObject(jsonObject.getString("_resultInfo"));
                powerType = resultJson.getInt("power_type");
                // Any non-zero "has_power" counts as having power, so 2 maps to true; "id", "cost"
                // and "costValue" are optional and default to 0.
                hasPower = resultJson.getInt("has_power") != 0;
                id = resultJson.optInt("id");
                costType = resultJson.optInt("cost");
                costValue = resultJson.optInt("costValue");
            }
            if (sICommonResponse != null) {
                sICommonResponse.onQueryUserPowerEx(result, powerType, hasPower, id, costType, costValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onQueryUserAllPower(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int power = jsonObject.getInt("_power");
            if (sICommonResponse != null) {
                sICommonResponse.onQueryUserAllPower(result, power);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onFreeCallNumChg(int result, String data) {
        try {
            JSONObject root = new JSONObject(data);
            // The counts sit in a nested JSON string under "_freeCallNumInfo"; both inner keys are
            // required, and the result code is not passed on to the listener.
            JSONObject jsonObject = new JSONObject(root.getString("_freeCallNumInfo"));
            int freeNum = jsonObject.getInt("free_num");
            int maxFreeNum = jsonObject.getInt("max_free_num");

            if(sICommonResponse != null)
                sICommonResponse.onFreeCallNumChg(freeNum, maxFreeNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCheckSensitiveWord(int result, String data) {
        try {
            JSONObject root = new JSONObject(data);
            // A missing "_taskID" yields 0 rather than an error, so the listener is still called
            // with the result.
            int taskId = root.optInt("_taskID");

            if (sICommonResponse != null) {
                sICommonResponse.onCheckSensitiveWord(result, taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSetPrivacy(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int mPrivacyVale = jsonObject.getInt("_privacy");
            // The parsed value is logged before forwarding; because "_privacy" is required, a
            // reply without it reaches neither the log nor the listener.
            AppLogger.d("privacy_test onSetPrivacy mPrivacyVale=" + mPrivacyVale);
            if (sICommonResponse != null) {
                sICommonResponse.onSetPrivacy(result, mPrivacyVale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onQueryPrivacy(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int mPrivacyVale = jsonObject.getInt("_privacy");
            // "_peerID" is optional and becomes 0 when absent, while "_privacy" above stays
            // required.
            int mUserId = jsonObject.optInt("_peerID");
            AppLogger.d("privacy_test onQueryPrivacy mPrivacyVale=" + mPrivacyVale);
            if (sICommonResponse != null) {
                sICommonResponse.onQueryPrivacy(result, mPrivacyVale, mUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a SessionOptions from "btn_text", "action_type", "is_visible" and "is_click". A null
     * object or any missing or mistyped key yields null. Only the exact value 1 turns a flag on,
     * so is_visible=2 gives false.
     */
    private static SessionOptions jsonToButtonDescriptor(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        SessionOptions button = null;
        try {
            boolean isVisible = jsonObject.getInt("is_visible") == 1;
            boolean isClick = jsonObject.getInt("is_click") == 1;

            button = new SessionOptions(jsonObject.getString("btn_text"), jsonObject.getInt("action_type"),
                    isVisible,isClick);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return button;
    }

  public static void onSendPackOverspeed(int result, String json) {
      int totalSize;
      try {
          JSONObject root = new JSONObject(json);
          // Each "_list" element becomes a NamedId whose name is the "_func" string and whose id
          // is the "_size" value, kept in array order; one bad element throws out of the loop and
          // cancels the whole report.
          List<NamedId> list=new ArrayList<>();
          JSONArray arrayPack =root.getJSONArray("_list");
          for(int i=0;i<arrayPack.length();i++)
          {
              JSONObject obj =arrayPack.getJSONObject(i);
              NamedId namedId = new NamedId();
              namedId.name=obj.getString("_func");//包名
              namedId.id=obj.getInt("_size");//包大小
              list.add(namedId);
          }
          // The total is read after the list is built, so a missing "_totalSize" also discards
          // that list; the result code is not forwarded.
          totalSize=root.getInt("_totalSize");
          sICommonResponse.onSendPackOverspeed(totalSize,list);
      } catch (JSONException e) {
          e.printStackTrace();
      }



  }
  public static void onClearTrack(int result,String json) {

      AppLogger.d("onClearTrack invoke");
      try {

          JSONObject root = new JSONObject(json);
          // The keys are read with optInt, so an absent "_peerID" is forwarded as 0 instead of
          // aborting the call.
          int peerID=root.optInt("_peerID");
          int costType =root.optInt("_costType");
          int costValue=root.optInt("_costValue");
          sICommonResponse.onClearTrack(result,peerID);
      } catch (JSONException e) {
          e.printStackTrace();
      }
  }
  public static void onSetMsgSetting(int result,String json) {

      try {
          // The raw result and JSON are logged before parsing, so even an unparsable reply leaves
          // a trace in the log.
          AppLogger.d("onSetMsgSetting  ==   reslut="+result+"== json = "+json);

          JSONObject root = new JSONObject(json);
          int remindSetting = root.optInt("_remindSetting");
          sICommonResponse.onSetMsgSetting(result, remindSetting);
      } catch (JSONException e) {
          e.printStackTrace();
      }
  }
  public static void onGetMsgSetting(int result,String json) {

      try {
          AppLogger.d("onSetMsgSetting  ==   reslut="+result+"== json = "+json);
          JSONObject root = new JSONObject(json);
          // Reads the same "_remindSetting" key as onSetMsgSetting, defaulting to 0, and forwards
          // it to the get callback.
          int mMsgSetting = root.optInt("_remindSetting");
          sICommonResponse.onGetMsgSetting(result, mMsgSetting);
      } catch (JSONException e) {
          e.printStackTrace();
      }
  }

    public static void onQueryInteractNotifySetting(int result,String json) {

        try {
            AppLogger.d("onQueryInteractNotifySetting  ==   reslut="+result+"== json = "+json);
            JSONObject root = new JSONObject(json);
            // A missing "_setting" is forwarded as 0.
            int mMsgSetting = root.optInt("_setting");
            sICommonResponse.onQueryInteractNotifySetting(result, mMsgSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onUpdInteractNotifySetting(int result,String json) {

            // Only logs the result and raw JSON; no listener method is called for this reply.
            AppLogger.d("onUpdInteractNotifySetting  ==   reslut="+result+"== json = "+json);

    }

    public static void onSetLoginIP(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // "_clientIP" is required, so a reply without it skips the callback.
            String IP = jsonObject.getString("_clientIP");
            if (sICommonResponse != null) {
                sICommonResponse.onSetLoginIP(result, IP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void onNotifyNewLabelToken(int result, String data) {
        try {
            List<KeyValueModel> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(data);
            // Each entry becomes a KeyValueModel of its "_id" and "_token", both defaulting to 0,
            // in array order. An empty array forwards an empty list, but a missing "_list" key
            // throws and skips the callback.
            JSONArray jsonArray = jsonObject.getJSONArray("_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj =jsonArray.getJSONObject(i);


                int _id =obj.optInt("_id");
                int _token = obj.optInt("_token");
                KeyValueModel model = new KeyValueModel(_id,_token);
                list.add(model);
            }
            sICommonResponse.onNotifyNewLabelToken(result,list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void onQueryChangeGender(int result, String data) {


        // The JSON payload is not read; only the result code is forwarded.
        if (sICommonResponse!=null){
            sICommonResponse.onQueryChangeGender(result);
        }


    }
    public static void onChangeGender(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int _gender = jsonObject.optInt("_gender");
            if (sICommonResponse!=null){
                sICommonResponse.onChangeGender(result,_gender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void onNotifyFollowerUpd(int result, String data) {

        // Neither argument is read; the call itself is the whole notification.
        if (sICommonResponse!=null){
            sICommonResponse.onNotifyFollowerUpd();
        }


    }
    public static void onNotifyFocusUpd(int result, String data) {

        // As with onNotifyFollowerUpd, result and data are ignored and only the signal is passed
        // on.
        if (sICommonResponse!=null){
            sICommonResponse.onNotifyFocusUpd();
        }




    }

    public static void onSetApproachSetting(int result, String data) {

        try {
            // Parsing happens inside the null check, so without a listener the payload is never
            // parsed; "_setting" defaults to 0.
            if (sICommonResponse!=null){
                JSONObject jsonObject = new JSONObject(data);
                int setting = jsonObject.optInt("_setting");
                sICommonResponse.onSetApproachSetting(result,setting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    public static void onGetApproachSetting(int result, String data) {

        try {
            if (sICommonResponse!=null){
                JSONObject jsonObject = new JSONObject(data);
                int setting = jsonObject.optInt("_setting");
                sICommonResponse.onGetApproachSetting(result,setting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    public static void onGetGiftWeekRankShow(int result, String data) {

        try {
            // This query reply and the update reply in onSetGiftWeekRankShow both call
            // onGiftWeekRankShow, so the listener receives them in the same form; "_isShow"
            // defaults to 0.
            if (sICommonResponse!=null){
                JSONObject jsonObject = new JSONObject(data);
                int isShow = jsonObject.optInt("_isShow");
                sICommonResponse.onGiftWeekRankShow(result,isShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    public static void onSetGiftWeekRankShow(int result, String data) {

        try {
            if (sICommonResponse!=null){
                JSONObject jsonObject = new JSONObject(data);
                int isShow = jsonObject.optInt("_isShow");
                sICommonResponse.onGiftWeekRankShow(result,isShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
