/*
 * Exposes methods that page JavaScript in a WebView can call by name, because each one is
 * annotated with @JavascriptInterface. Almost every method checks or converts its string
 * arguments, then passes them with a fixed message code to MessageProxy.sendMessage. The code
 * alone selects the action, and no result is returned to the page. invoke is the exception: it
 * writes a parameter and function name into a map that the caller supplies at construction, so the
 * caller and the bridge share that map. gotoRoom and petOneKeyThanks call managers directly
 * instead of sending a message.
 */
package common.ui.webjs;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pet.manager.PetManager;

/**
 * WebView 的js接口
 */
public class JsBridge {
    public static final String SUPPORT_FUNC_SHARE      = "shareTo";

    /**
     * Shared with whoever built the bridge, so entries written by invoke are visible to that
     * owner; a null map makes invoke do nothing.
     */
    private Map<String, String> mDelayExecFuncCache;
    private Context mContext;

    /**
     * Builds a bridge without a Context, so mContext stays null.
     */
    public JsBridge(Map<String, String> delayExecFuncCache) {
        mDelayExecFuncCache = delayExecFuncCache;
    }

    public JsBridge(Map<String, String> delayExecFuncCache, Context context) {
        mDelayExecFuncCache = delayExecFuncCache;
        this.mContext = context;
    }

    @JavascriptInterface
    public void invoke(String param, String func) {
        AppLogger.d("  func " + func);
        // Keyed by param, so a second call with the same param replaces the earlier func instead
        // of keeping both.
        if (mDelayExecFuncCache != null) {
            mDelayExecFuncCache.put(param, func);
        }
    }

    @JavascriptInterface
    public void showUserDialog(String userId) {
        AppLogger.d("  func ：showUserDialog   ===" + userId);
        // parseInt throws NumberFormatException for null, empty, non-numeric or out-of-int-range
        // text such as "3000000000". It is caught and logged, so the page gets no signal. Unlike
        // showUserProfile, "0" is forwarded as user 0.
        try {
            MessageProxy.sendMessage(40600001, Integer.parseInt(userId));
        } catch (ClassCastException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sharePackWechat(String info) {
        try {
            MessageProxy.sendMessage(40600002, info);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gotoMoment(int zcid, String name) {
        try {
            MessageProxy.sendMessage(40600009, zcid, name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gotoTopic(String name) {
        try {
            MessageProxy.sendMessage(40600010, name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void newMoment() {
        try {
            MessageProxy.sendMessage(40600011);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }



    /**
     * Holder sent as the message payload for web page sharing; iconUrl is optional and is filled
     * in after construction.
     */
    public class ShareInfo {
        public int[] types;
        public String title;
        public String url;
        public String content;
        public String  iconUrl;

        public ShareInfo(int[] types, String title, String url, String content) {
            this.types = types;
            this.title = title;
            this.url = url;
            this.content = content;
        }
    }

    /**
     * Expects JSON such as {"types":[1,2],"title":"..","url":"..","content":"..","iconurl":".."}.
     * "types" is required, while missing text fields become empty strings through optString.
     */
    @JavascriptInterface
    public void shareWebpage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray throws when "types" is missing or is not an array, and getInt throws on
            // a non-numeric element. Both land in the empty catch, so no message is sent and
            // nothing is logged.
            JSONArray jsonArray = jsonObject.getJSONArray("types");
            int[] arr = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++){
                arr[i] = jsonArray.getInt(i);
            }
            ShareInfo shareInfo = new ShareInfo(arr, jsonObject.optString("title"), jsonObject.optString("url"), jsonObject.optString("content"));
            // Set separately because the constructor has no icon parameter; the JSON key is the
            // lowercase "iconurl".
            shareInfo.iconUrl =  jsonObject.optString("iconurl");

            MessageProxy.sendMessage(40600004, shareInfo);
        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void viewCash() {
        try {
            MessageProxy.sendMessage(40600003);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showUserProfile(String userId) {
        AppLogger.d("  func ：showUserProfile   ===" + userId);
        // Null or empty ids stop here, so parseInt never sees them.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            int tempUid = Integer.parseInt(userId);
            // Zero is treated as no user, so "0" sends nothing; any parse failure is caught by the
            // broad catch below.
            if (tempUid == 0) {
                return;
            }
            MessageProxy.sendMessage(40600005, tempUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showChatUI(String userId) {
        AppLogger.d("  func ：showChatUI   ===" + userId);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            // Same guards as showUserProfile: empty text, zero and unparseable ids all send
            // nothing.
            int tempUid = Integer.parseInt(userId);
            if (tempUid == 0) {
                return;
            }
            MessageProxy.sendMessage(40600008, tempUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void petOneKeyThanks(String petUsers) {
        AppLogger.d("  func ：petOneKeyThanks   ===" + petUsers);
        // The raw JSON string goes straight to PetManager without any check here.
        PetManager.sendPetTripFromJson(petUsers);
    }


    @JavascriptInterface
    public void showUserRoomInfo(String roomId) {
        AppLogger.d("  func ：showUserRoomInfo   ===" + roomId);
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        try {
            // Empty text is dropped above, but unlike the user id methods a room id of 0 is still
            // sent.
            MessageProxy.sendMessage(40600006, Integer.parseInt(roomId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showUnregisterAccount() {
        AppLogger.d("  func ：showUnregisterAccount   ===");
        MessageProxy.sendMessage(40600007);
    }


    @JavascriptInterface
    public void showFriendSelector(int callbackId) {
        AppLogger.d("  func ：showUnregisterAccount   ===");
        // callbackId is forwarded unchanged as the message argument; this method itself returns
        // nothing to the page.
        MessageProxy.sendMessage(40600012,callbackId);
    }
    @JavascriptInterface
    public void gotoRoom(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            int roomID = Integer.parseInt(info);
            // Builds the join request from the parsed id, the constant 43, and the current master
            // id and name from MasterManager. The check and join then run against the activity
            // that AppUtils reports as current.
            JoinRoom model = new JoinRoom(roomID, 43, MasterManager.getMasterId(), MasterManager.getMasterName());
            RoomJoinManager.checkAndJoinRoom(AppUtils.getCurrentActivity(), model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void getUserID(int callbackId) {
        AppLogger.d("  func ：getUserID()   ===");
        // Like showFriendSelector, this forwards only the callback id; any reply depends on
        // whatever handles the message.
        MessageProxy.sendMessage(40600014,callbackId);
    }

    @JavascriptInterface
    public void getSessionID(int callbackId) {
        AppLogger.d("  func ：getSessionID()   ===" + callbackId);
        MessageProxy.sendMessage(40600015,callbackId);
    }

    @JavascriptInterface
    public void enableShare(String enable) {
        AppLogger.d("  func ：enableShare()   ===" + enable);
        // Passed on as raw text; nothing here parses it into a boolean.
        MessageProxy.sendMessage(40600016,enable);
    }

    @JavascriptInterface
    public void share(String info) {
        AppLogger.d("  func ：share()   ===" + info);
        MessageProxy.sendMessage(40600017,info);
    }

    @JavascriptInterface
    public void setTitle(String info) {
        AppLogger.d("  func ：setTitle()   ===" + info);
        MessageProxy.sendMessage(40600018, info);
    }

    @JavascriptInterface
    public void setTitleRightVisibility(String visibility) {
        AppLogger.d("  func ：setTitleRightVisibility()   ===" + visibility);
        // The visibility value is also forwarded as raw text, without validation.
        MessageProxy.sendMessage(40600019, visibility);
    }



    @JavascriptInterface
    public void  webPageBack(){
        AppLogger.d("  func ：webPageBack");
        MessageProxy.sendMessage(40600020);
    }
}
