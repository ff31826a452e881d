/*
 * Runs the shake-to-find-a-room flow. A shake shows a reusable dialog and starts its animation;
 * unless a lookup is already running, it also vibrates and fetches one room over HTTP. The result
 * goes back to the dialog on the UI thread, and gotoRoom joins the last room found. All state is
 * static and shared until endShake clears it.
 */
package cn.velmeria.shake.manager;

import android.content.Context;
import android.os.Vibrator;

import api.JsonUtils;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.shake.ui.ShakeUI;

import common.ApiUrls;
import common.util.VersionManager;
import common.ui.BaseActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeManager {

    private static ShakeUI sShakeDialog;
    private static BaseActivity sActivity;
    private static RoomInfo2 sRoom;
    /**
     * Blocks overlapping lookups. It is set in loadRoom and cleared in the delayed UI callback.
     */
    private static boolean  sIsLoadingRoom;

    public static void shake(BaseActivity activity) {
        // The first activity is kept until endShake, so later shakes from other activities reuse
        // the dialog built for it.
        if (sActivity == null) {
            sActivity = activity;
        }
        if (sShakeDialog == null) {
            sShakeDialog = new ShakeUI(sActivity);
        }
        if (!sShakeDialog.isShowing()) {
            sShakeDialog.show();
        }
        sShakeDialog.startShake();

        loadRoom();
    }
    
    private static void loadRoom(){
        // A shake during a lookup only restarts the animation; it sends no new request and gives
        // no vibration.
        if (sIsLoadingRoom) {
            return;
        }
        sIsLoadingRoom = true;
        Vibrator vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400L);
        Dispatcher.runOnHttpThread(new Runnable() {

            @Override
            public void run() {
                RoomInfo2 room = getRoom();
                // A failed lookup keeps the previous room, so the dialog may show an earlier
                // result or null.
                if (room != null) {
                    sRoom = room;
                }
                // The result appears 500 ms after the fetch returns. The flag clears only then, so
                // new lookups stay blocked until the dialog has been updated.
                Dispatcher.delayRunOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (sShakeDialog != null) {
                            sShakeDialog.popupResult(sRoom);
                        }
                        sIsLoadingRoom = false;
                    }
                }, 500);
            }
        });
    }

    public static void gotoRoom() {
        if (sRoom != null && sActivity != null) {
            RoomJoinManager.requestJoinRoom(sActivity, new JoinRoom(sRoom, 13));
        }
    }

    /**
     * Clears all shared state so the next shake builds a new dialog for the activity it receives.
     */
    public static void endShake() {
        sShakeDialog = null;
        sActivity = null;
        sRoom = null;
        sIsLoadingRoom = false;
    }

    public static long getRoomId() {
        if (sRoom != null) {
            return sRoom.getRoomId();
        }
        // 0 means no room has been found yet.
        return 0;
    }

    /**
     * Performs a blocking HTTP GET, which is why loadRoom calls it on the HTTP thread. It returns
     * the first list entry that parses, or null on a nonzero code, an empty list or any exception.
     */
    public static RoomInfo2 getRoom() {
        try {
            JSONObject object = new JSONObject();
            object.put("op_type", 1156);
            object.put("user_id", MasterManager.getMasterId());
            object.put("session_id", MasterManager.getSessionId());
            object.put("authen_key", MasterManager.getMaster().getAuthKey());
            object.put("c_type", 1);
            object.put("ver", VersionManager.getMinVersionCode());
            object.put("task_id", 1);
            // The whole request object is URL-encoded as UTF-8 and sent as the single json query
            // parameter.
            String json = URLEncoder.encode(object.toString(), "UTF-8");
            String url = ApiUrls.getBlogClientPackUrl()
                    + "?json=" + json;
            String result = Http.getString(url);
            JSONObject resultJson = new JSONObject(result);
            // The request is counted only after the reply parses as JSON.
            HttpCounter.increase(1156, result);
            if (resultJson.getInt("code") == 0) {
                JSONArray jsonArray = resultJson.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RoomInfo2 room = jsonToOnlineRoom(jsonArray.getJSONObject(i));
                    if (room != null) {
                        return room;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Required fields use getInt and getString, so a missing or mistyped field throws. The
     * exception is caught and yields null, which makes getRoom skip that entry. is_lock,
     * master_client_version and area use opt getters and fall back to defaults.
     */
    public static RoomInfo2 jsonToOnlineRoom(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        RoomInfo2 room = null;
        try {
            room = new RoomInfo2();
            room.setRoomId((long) jsonObject.getInt("room_id"));
            room.setOwnerId(jsonObject.getInt("master_id"));
            room.setName(jsonObject.getString("room_name"));
            room.setState(jsonObject.getInt("room_state"));
            room.setMaxUserNum(jsonObject.getInt("max_users"));
            room.setMaxSpeakerNum(jsonObject.getInt("max_speakers"));
            room.setOnlineNum(jsonObject.getInt("curr_users"));
            room.setCurrentSpeakerNum(jsonObject.getInt("curr_speakers"));
            room.setCreateTime(JsonUtils.getLong(jsonObject, "create_dt"));
            room.setPcmsAddress(JsonUtils.getLong(jsonObject,"pcms_address"));
            room.setPcmsPort(jsonObject.getInt("pcms_port"));
            room.setLimitType(jsonObject.optInt("is_lock"));
            room.setMasterClientVersion(jsonObject.optInt("master_client_version"));
            room.setCategory(jsonObject.getInt("tag_value"));
            room.setCharge(jsonObject.getInt("charge_value"));
            room.setCurrentOrder(jsonObject.getInt("curr_order"));
            room.setPopularityNum(jsonObject.getInt("popular"));
            room.setArea(jsonObject.optString("area"));
            return room;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
