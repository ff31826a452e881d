/*
 * Fetches gift data from the web service: in/out records, shop groups and products, generator
 * recipes and the gift menu. Each fetch creates an ApiResult2 with success false before the
 * request, adds op_type and task_id to CommonWebApi.buildBaseParams, URL-encodes that as the json
 * query parameter of an ApiUrls.getWsUrl() path and issues an asynchronous GET. Its anonymous
 * JsonCallback counts and logs the reply; code 0 fills data, sets success and calls back, while a
 * network failure or any other code calls back with the untouched result. Each path reports
 * through the one result instance the callback captured.
 */
package api.request;

import android.util.SparseArray;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.DataUtils;

import api.JsonUtils;
import common.ApiUrls;
import gift.model.GiftGroup;
import gift.model.GiftInfo;
import gift.model.GiftProfile;
import gift.model.GiftRecord;
import gift.model.GiftTarget;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftApi {
    /**
     * Operation codes sent as op_type and passed to HttpCounter with each reply.
     */
    private static final int OP_GET_GIFT_IN_OUT_RECORD = 1171;

    private static final int OP_GET_GIFT_SHOP = 1178;
    private static final int OP_GET_GIFT_GENERATOR = 1185;
    private static final int OP_GET_GIFT_MENU = 1186;

    /**
     * Labels that only prefix the log lines of the matching request.
     */
    private static final String KEY_GET_GIFT_SHOP = "getGiftShopProducts";
    private static final String KEY_GET_GIFT_GENERATOR = "getGiftGenerator";
    private static final String KEY_GET_GIFT_MENU_LIST = "getGiftBean";

    /**
     * Requests one page of gift in/out records selected by type, sending symbol as given; the
     * reply's own symbol comes back in extra, beside the finish flag. Extra starts as
     * Integer.MAX_VALUE and keeps that value on failure, while success replaces it with the
     * reply's symbol string, so the two outcomes differ even in the type of extra.
     */
    public static void getGiftInOutRecords(String symbol, int type, CompletionCallback<List<GiftRecord>> callback) {
        ApiResult2<List<GiftRecord>> result = new ApiResult2<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", OP_GET_GIFT_IN_OUT_RECORD);
            jsonObject.put("symbol", symbol);
            jsonObject.put("type", type);
            jsonObject.put("task_id", MasterManager.getMasterId());
            url = ApiUrls.getWsUrl() + "/gift/list?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            // If building or encoding fails, the exception is only printed and url stays null;
            // that null is still logged and handed to Http.getAsync as is.
            e.printStackTrace();
        }

        AppLogger.d("getGiftInOutRecord url:" + url, false);
        // The callback is created per call and captures result and callback, so each request fills
        // its own result object.
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object json, Headers headers) {
                handleResponse((JSONObject) json, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure delivers the result as first created: success false, no data,
                // extra Integer.MAX_VALUE; a null callback is skipped here.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            void handleResponse(JSONObject json, Headers headers) {
                // Every parsed reply is counted and logged before its code is checked.
                HttpCounter.increase(OP_GET_GIFT_IN_OUT_RECORD, json.toString());
                AppLogger.d("getGiftInOutRecord result:" + json.toString(), false);
                try {
                    // Keys read with getInt, getString or getJSONArray must be present; a missing
                    // or mistyped key throws JSONException, which the catch below only prints,
                    // without any callback being made.
                    int code = json.getInt("code");
                    if (code == 0) {
                        String symbol = json.getString("symbol");
                        int finish = json.getInt("finish");
                        List<GiftRecord> records = new ArrayList<>();
                        JSONArray array = json.getJSONArray("list");
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = array.getJSONObject(i);
                            GiftRecord record = new GiftRecord();
                            // trade_id is read through JsonUtils.getOptLong; every other field is
                            // required and copied into the setter beside it.
                            record.setId(JsonUtils.getOptLong(obj, "trade_id"));
                            record.setTier(obj.getInt("user_id"));
                            record.setCount(obj.getInt("peer_id"));
                            record.setCharm(obj.getInt("gift_id"));
                            record.setWeight(obj.getInt("gift_type"));
                            record.setLevel(obj.getInt("change_value"));
                            record.setCost(obj.getInt("give_module"));
                            record.setBonus(obj.getInt("reason"));
                            record.setScore(obj.getInt("coin_change_value"));
                            record.setHeat(obj.getInt("point_change_value"));
                            record.setPower(obj.getInt("charm_change_value"));
                            record.setName(obj.getString("insert_dt"));
                            records.add(record);
                        }

                        // finish 0 sets complete true; any other value, for example 1, sets it
                        // false.
                        result.setComplete(finish == 0);
                        result.setExtra(symbol);
                        result.setData(records);
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        // A non-zero code reports the initial result without reading the list.
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delegates to CommonWebApi.buildCallUrl with the same arguments.
     */
    public static String buildRequestUrl(String method, String json, boolean uploadSession) {
        return CommonWebApi.buildCallUrl(method, json, uploadSession);
    }

    /**
     * Requests the shop catalogue and returns both lists at once: groups as GiftTarget and
     * products as GiftProfile, paired in a Combo2 with targets first. The reply's list object must
     * hold both group_info and product_info arrays, or the whole reply fails to parse and no
     * callback is made.
     */
    public static void getGiftShopProducts(CompletionCallback<Combo2<List<GiftTarget>, List<GiftProfile>>> callback) {
        ApiResult2<Combo2<List<GiftTarget>, List<GiftProfile>>> result = new ApiResult2<>(false);
        String url = null;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", OP_GET_GIFT_SHOP);
            jsonObject.put("task_id", MasterManager.getMasterId());

            url = ApiUrls.getWsUrl() + "/gift/shop_list?json=" + URLEncoder.encode(jsonObject.toString(),
                    "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d(KEY_GET_GIFT_SHOP + " url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object json, Headers headers) {
                handleResponse((JSONObject) json, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // Failure delivers success false and null data.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            void handleResponse(JSONObject json, Headers headers) {
                HttpCounter.increase(OP_GET_GIFT_SHOP, json.toString());
                AppLogger.d(KEY_GET_GIFT_SHOP + " result:" + json.toString(), false);
                try {
                    int code = json.getInt("code");
                    if (code == 0) {
                        // Here list is an object, not an array, and it holds the two arrays read
                        // below.
                        JSONObject object = json.getJSONObject("list");
                        JSONArray targetArray = object.getJSONArray("group_info");
                        JSONArray profileArray = object.getJSONArray("product_info");

                        List<GiftTarget> targets = new ArrayList<>();
                        for (int i = 0; i < targetArray.length(); ++i) {
                            JSONObject obj = targetArray.getJSONObject(i);
                            // An is_valid of 1 marks the target selected; 0 or any other number
                            // leaves it unselected.
                            GiftTarget target = new GiftTarget(obj.getInt("group_id"));
                            target.setName(obj.getString("group_name"));
                            target.setSelected(obj.getInt("is_valid") == 1);
                            targets.add(target);
                        }

                        List<GiftProfile> profiles = new ArrayList<>();
                        for (int i = 0; i < profileArray.length(); ++i) {
                            JSONObject obj = profileArray.getJSONObject(i);
                            // Each profile requires its product fields; is_new, product_is_valid
                            // and is_svga become booleans only when equal to 1.
                            GiftProfile profile = new GiftProfile(obj.getInt("product_id"));
                            profile.setName(obj.getString("product_name"));
                            profile.setPriority(obj.getInt("product_weight"));
                            profile.setPrice(obj.getInt("product_price"));
                            profile.setStock(obj.getInt("shop_group_id"));
                            // begin_dt and end_dt are optional longs read through
                            // JsonUtils.getOptLong and passed to setExpireTime and setStartTime
                            // respectively.
                            profile.setExpireTime(JsonUtils.getOptLong(obj, "begin_dt"));
                            profile.setStartTime(JsonUtils.getOptLong(obj, "end_dt"));
                            profile.setLimited(obj.getInt("is_new") == 1);
                            profile.setCharm(obj.getInt("animation_type"));
                            profile.setPoint(obj.getInt("personal_animation_type"));
                            profile.setVip(obj.getInt("product_is_valid") == 1);
                            // is_svga, gift_id and gift_count use optInt, so a missing or
                            // non-numeric key yields 0 instead of aborting the parse.
                            profile.setAvailable(obj.optInt("is_svga") == 1);
                            profile.setMaxCount(obj.optInt("gift_id"));
                            profile.setMinCount(obj.optInt("gift_count"));
                            profiles.add(profile);
                        }

                        // Both lists are built fully before the result is touched, so a parse
                        // error partway leaves the result unchanged.
                        result.setData(new Combo2<>(targets, profiles));
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests generator recipes and groups them by produced gift: each row names a gift_id, an
     * ingredient need_gift_id and a need_count, and rows that share a gift_id merge into one
     * GiftGroup.
     */
    public static void getGiftGenerators(CompletionCallback<List<GiftGroup>> callback) {
        ApiResult2<List<GiftGroup>> result = new ApiResult2<>(false);
        String url = null;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", OP_GET_GIFT_GENERATOR);
            jsonObject.put("task_id", MasterManager.getMasterId());
            url = ApiUrls.getWsUrl() + "/gift/generator_list?json=" + URLEncoder.encode(jsonObject.toString(),
                    "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d(KEY_GET_GIFT_GENERATOR + " url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object json, Headers headers) {
                handleResponse((JSONObject) json, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            void handleResponse(JSONObject json, Headers headers) {
                HttpCounter.increase(OP_GET_GIFT_GENERATOR, json.toString());
                AppLogger.d(KEY_GET_GIFT_GENERATOR + " result:" + json.toString(), false);
                try {
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONArray array = json.getJSONArray("list");
                        // Keyed by gift_id, so a repeated id finds the GiftGroup created by an
                        // earlier row.
                        SparseArray<GiftGroup> generatorSparseArray = new SparseArray<>();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = array.getJSONObject(i);
                            int giftId = obj.getInt("gift_id");
                            int needGiftId = obj.getInt("need_gift_id");
                            int needCount = obj.getInt("need_count");
                            // Rows with a zero ingredient id or a zero count are dropped, and a
                            // gift whose rows are all dropped gets no group. For rows (5,7,2),
                            // (5,8,1) and (6,0,3) the result holds one GiftGroup for gift 5, built
                            // by addCount(7,2) and addCount(8,1), and nothing for gift 6.
                            if (needGiftId != 0 && needCount != 0) {
                                GiftGroup gift = generatorSparseArray.get(giftId);
                                if (gift == null) {
                                    gift = new GiftGroup(giftId);
                                    generatorSparseArray.put(giftId, gift);
                                }
                                gift.addCount(needGiftId, needCount);
                            }
                        }

                        // The sparse array's values become the list delivered as data.
                        result.setData(DataUtils.valueListAtSparseArray(generatorSparseArray));
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the gift menu and maps each row to a GiftInfo; all eight keys per row are required,
     * so one incomplete row abandons the whole list with no callback.
     */
    public static void getGiftMenu(CompletionCallback<List<GiftInfo>> callback) {
        ApiResult2<List<GiftInfo>> result = new ApiResult2<>(false);
        String url = null;
        try {
            JSONObject jsonObject = CommonWebApi.buildBaseParams();
            jsonObject.put("op_type", OP_GET_GIFT_MENU);
            jsonObject.put("task_id", MasterManager.getMasterId());
            url = ApiUrls.getWsUrl() + "/gift/menu_list?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.d(KEY_GET_GIFT_MENU_LIST + " url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object json, Headers headers) {
                handleResponse((JSONObject) json, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            void handleResponse(JSONObject json, Headers headers) {
                HttpCounter.increase(OP_GET_GIFT_GENERATOR, json.toString());
                AppLogger.d(KEY_GET_GIFT_MENU_LIST + " result:" + json.toString(), false);
                try {
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONArray array = json.getJSONArray("list");
                        List<GiftInfo> infoList = new ArrayList<>();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = array.getJSONObject(i);
                            // Values are read into locals first, so a missing key throws before
                            // any GiftInfo is created for that row.
                            int giftId = obj.getInt("gift_id");
                            String giftName = obj.getString("gift_name");
                            int giftPrice = obj.getInt("gift_price");
                            int rewardCharm = obj.getInt("reward_charm");
                            int rewardPoint = obj.getInt("reward_point");
                            int giftType = obj.getInt("gift_type");
                            String unit = obj.getString("unit");
                            String giftTypeName = obj.getString("gift_type_name");

                            GiftInfo gift = new GiftInfo(giftId);
                            gift.setName(giftName);
                            gift.setPrice(giftPrice);
                            gift.setCharm(rewardCharm);
                            gift.setPoint(rewardPoint);
                            gift.setUnit(unit);
                            gift.setType(giftType);
                            gift.setTypeName(giftTypeName);
                            infoList.add(gift);
                        }

                        // An empty list array still succeeds and delivers an empty list.
                        result.setData(infoList);
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
