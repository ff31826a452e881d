/*
 * Wraps the pet endpoints: three JSON queries against the ws host, one against the resource host,
 * a package download, and builders for CDN image urls. Each query method creates an ApiResult2
 * holder and adds its fields to the base parameters from CommonWebApi. It then url-encodes that
 * JSON into the query string and issues an asynchronous GET. The anonymous JsonCallback parses the
 * reply in handleResponse, fills the holder's data only when code is 0, and hands that same holder
 * to the CompletionCallback; JSON errors and transport failures deliver it with success false. The
 * url builders share one seven-segment CDN layout that differs only in the fifth and sixth
 * segments.
 */
package api.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ApiUrls;
import common.util.VersionManager;
import pet.config.PetConfigInfo;
import pet.manager.PetResManager;
import pet.model.GiftQuery;
import pet.model.PetNoticeInfo;
import pet.model.PetRankInfo;

/**
 * Pet endpoints. Every call is asynchronous and reports through CompletionCallback with a ApiResult2 that
 * starts out unsuccessful, so any early exit hands back success false and no data.
 */
public class PetApi {

    /**
     * Fetches a list of integer user ids from the get_send_gift_user endpoint for the pet id,
     * times value and begin and end dates carried by query. On success the holder carries the ids
     * in the server's order, and an empty list when the array is empty.
     */
    public static void getSendGiftUsers(GiftQuery query, CompletionCallback<List<Integer>> callback) {
        final ApiResult2<List<Integer>> holder = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl();
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("task_id", MasterManager.getMasterId());
            object.put("ver", VersionManager.getMinVersionCode());
            object.put("c_type", 1);
            object.put("pet_id", query.getPetId());
            object.put("times", query.getTimes());
            object.put("begin_dt", query.getBeginDt());
            object.put("end_dt", query.getEndDt());

            url += "/pet/get_send_gift_user?json=" + URLEncoder.encode(object.toString(), "UTF-8");
            AppLogger.d("petOneKeyThanks urlStr = " + url);
        } catch (Exception e) {
            // Encoding or JSON errors while building the url, including a null query, deliver the
            // holder still unsuccessful and skip the request.
            if (callback != null) {
                callback.onCompleted(holder);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject)response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // With no callback a transport failure is dropped silently.
                if (callback != null) {
                    holder.setSuccess(false);
                    callback.onCompleted(holder);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("petOneKeyThanks response: " + response.toString());
                try {
                    // Success depends only on code == 0. Any other code still calls back, with the
                    // holder's data left unset.
                    holder.setSuccess(response.getInt("code") == 0);
                    if (holder.isSuccess()) {
                        List<Integer> userIds = new ArrayList<>();
                        // getJSONArray throws when "list" is absent, so a zero code without a list
                        // ends in the catch and is reported as a failure.
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                               userIds.add(jsonArray.getInt(i));
                            }
                        }
                        holder.setData(userIds);
                    }

                    if (callback != null) {
                        callback.onCompleted(holder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(holder);
                    }
                }
            }
        });
    }

    /**
     * Loads the pet level config packages. Each list entry becomes a PetConfigInfo built from
     * pkg_id, pkg_name, pet_level, pet_price, token and md5_android.
     */
    public static void getPetConfigList(CompletionCallback<List<PetConfigInfo>> callback) {
        final ApiResult2<List<PetConfigInfo>> holder = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl();
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("task_id", MasterManager.getMasterId());

            url += "/pet/get_pet_level_cfg_list?json=" + URLEncoder.encode(object.toString(), "UTF-8");
            AppLogger.d("getPetConfigList urlStr = " + url);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(holder);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    holder.setSuccess(false);
                    callback.onCompleted(holder);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("getPetConfigList response: " + response.toString());
                try {
                    holder.setSuccess(response.getInt("code") == 0);
                    // fails the parse when "count" is missing
                    response.getInt("count");
                    if (holder.isSuccess()) {
                        List<PetConfigInfo> infoList = new ArrayList<>();
                        // Every field is read with a required getter, so one entry missing a key
                        // fails the whole list instead of being skipped.
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tObject = jsonArray.getJSONObject(i);
                                PetConfigInfo info = new PetConfigInfo();
                                info.setId(tObject.getInt("pkg_id"));
                                info.setName(tObject.getString("pkg_name"));
                                info.setGradeLevel(tObject.getInt("pet_level"));
                                info.setPrice(tObject.getInt("pet_price"));
                                info.setToken(tObject.getInt("token"));
                                info.setMd5(tObject.getString("md5_android"));
                                infoList.add(info);
                            }
                        }
                        holder.setData(infoList);
                    }
                    if (callback != null) {
                        callback.onCompleted(holder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(holder);
                    }
                }
            }
        });
    }

    /**
     * Downloads the resource package at getPetImageUrl into a fresh path from
     * PetResManager.newZipPath and delivers the resulting File. Unlike the JSON calls, any
     * completed response counts as success without its content being inspected. The callback is
     * used without a null check, so a caller must pass one.
     */
    public static void downloadPetImage(int petId, int petImageId, CompletionCallback<File> callback) {
        final ApiResult2<File> holder = new ApiResult2<>(false);
        String url = getPetImageUrl(petId, petImageId);
        String filePath = PetResManager.newZipPath();
        Http.getAsync(url, new FileCallback(filePath) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleFile((File)response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                holder.setSuccess(false);
                callback.onCompleted(holder);
            }

            public void handleFile(File file, Headers headers) {
                holder.setSuccess(true);
                holder.setData(file);
                callback.onCompleted(holder);
            }

            // Progress updates are ignored; only completion or failure reaches the callback.
            @Override
            public void onProgressChanged(long progress, long total) {

            }

        });
    }

    /**
     * Loads the pet catalogue as PetRankInfo entries, each carrying a type-2 image url, and sorts
     * them before delivery.
     */
    public static void queryPetCommodityList(CompletionCallback<List<PetRankInfo>> callback) {
        final ApiResult2<List<PetRankInfo>> holder = new ApiResult2<>(false);
        String url = ApiUrls.getWsUrl();
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("task_id", MasterManager.getMasterId());

            url += "/pet/get_pet_cfg_list?json=" + URLEncoder.encode(object.toString(), "UTF-8");
            AppLogger.d("queryPetCommodityList urlStr = " + url);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(holder);
            }
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    holder.setSuccess(false);
                    callback.onCompleted(holder);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("queryPetCommodityList response: " + response.toString());
                try {
                    holder.setSuccess(response.getInt("code") == 0);
                    // fails the parse when "count" is missing
                    response.getInt("count");
                    if (holder.isSuccess()) {
                        List<PetRankInfo> infoList = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tObject = jsonArray.getJSONObject(i);
                                PetRankInfo info = new PetRankInfo();
                                // pet_type fills the rank, and that rank is then reused as the pet
                                // id for the type-2 image url with image id 0. For example,
                                // pet_type 3 gives the CDN base followed by 7041/9/3/1/1/2/0.
                                info.setRank(tObject.getInt("pet_type"));
                                info.setName(tObject.getString("pet_name"));
                                info.setScore(tObject.getInt("pet_price"));
                                info.setOrder(tObject.getInt("order_id"));
                                info.setTitle(getPetImageUrlType2(info.getRank(), 0));
                                // token and md5_android are read only so that an entry lacking
                                // either one throws and fails the whole parse; their values are
                                // discarded.
                                tObject.getInt("token");
                                tObject.getString("md5_android");
                                infoList.add(info);
                            }
                        }
                        // The sort uses PetRankInfo's natural ordering, so the delivered order
                        // comes from its compareTo rather than from the server's list order.
                        Collections.sort(infoList);
                        holder.setData(infoList);
                    }
                    if (callback != null) {
                        callback.onCompleted(holder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(holder);
                    }
                }
            }
        });
    }

    /**
     * CDN url of a pet resource package; the last path segment is the image id.
     */
    public static String getPetImageUrl(int petId, int petImageId) {
        // For example, petId 12 and petImageId 3 give the base followed by 7041/9/12/1/0/1/3; the
        // fifth segment is 0 here and 1 in buildPetImageUrl.
        String base = ApiUrls.getCdnBaseUrl() +
                "%d/%d/%d/%d/%d/%d/%d";
        // A fixed locale is used, so the path always contains ASCII digits whatever the device
        // locale is.
        return String.format(Locale.US, base,
                7041,
                9,
                petId,
                1,
                0,
                1,
                petImageId);
    }

    /**
     * Each TypeN helper only fixes the sixth segment to N and keeps the (petId, petImageId)
     * argument order.
     */
    public static String getPetImageUrlType1(int petId, int petImageId) {
        return buildPetImageUrl(petId, petImageId, 1);
    }

    public static String getPetImageUrlType2(int petId, int petImageId) {
        return buildPetImageUrl(petId, petImageId, 2);
    }

    public static String getPetImageUrlType4(int petId, int petImageId) {
        return buildPetImageUrl(petId, petImageId, 4);
    }

    public static String getPetImageUrlType3(int petId, int petImageId) {
        return buildPetImageUrl(petId, petImageId, 3);
    }

    public static String getPetImageUrlType5(int petId, int petImageId) {
        return buildPetImageUrl(petId, petImageId, 5);
    }

    /**
     * CDN url of a pet image of the given type; the last path segment is the image id.
     */
    public static String buildPetImageUrl(int petId, int petImageId, int type) {
        // Same layout as getPetImageUrl except that the fifth segment is 1 and the sixth is the
        // type. For example, (12, 0, 2) gives 7041/9/12/1/1/2/0.
        String base = ApiUrls.getCdnBaseUrl() +
                "%d/%d/%d/%d/%d/%d/%d";
        return String.format(Locale.US, base,
                7041,
                9,
                petId,
                1,
                1,
                type,
                petImageId);
    }


    /**
     * Queries the room divination endpoint on the resource host, sending area, pet id, gender and
     * the is_owner flag taken from all. It returns the "user" entries as PetNoticeInfo in the
     * reverse of the server's order.
     */
    public static void queryDivinationUsers(String area, int petId, int sex, int all, CompletionCallback<List<PetNoticeInfo>> callback) {
        final ApiResult2<List<PetNoticeInfo>> holder = new ApiResult2<>(false);
        String url = ApiUrls.getResourceUrl();
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("pet_id", petId);
            json.put("area", area);
            json.put("gender", sex);
            json.put("is_owner", all);
            url = url + "/room/divination?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            callback.onCompleted(new ApiResult2<List<PetNoticeInfo>>(false));
            e.printStackTrace();
        }


        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    holder.setSuccess(false);
                    callback.onCompleted(holder);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    // The holder's success and the branch below both test code == 0, so data is
                    // set only on the successful path.
                    holder.setSuccess(response.getInt("code") == 0);
                    if (response.getInt("code") == 0) {
                        List<PetNoticeInfo> infoList = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("user");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tObject = jsonArray.getJSONObject(i);
                                PetNoticeInfo info = new PetNoticeInfo();
                                // Keys map across names: id to type, gender to count, name to
                                // label and birthday to value. All four are required in each
                                // entry.
                                info.setType(tObject.getInt("id"));
                                info.setCount(tObject.getInt("gender"));
                                info.setLabel(tObject.getString("name"));
                                info.setValue(tObject.getInt("birthday"));
                                infoList.add(info);
                            }
                        }
                        // Reversal runs after the whole array has been parsed, so a reply listing
                        // a, b, c arrives as c, b, a.
                        Collections.reverse(infoList);
                        holder.setData(infoList);
                        callback.onCompleted(holder);
                    } else {
                        holder.setSuccess(false);
                        if (callback != null) {
                            callback.onCompleted(holder);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(holder);
                    }
                }
            }
        });
    }
}
