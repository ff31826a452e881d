/*
 * Sends invitation-related requests and hands each outcome back through a CompletionCallback
 * wrapped in an ApiResult2. Every request starts from CommonWebApi.buildBaseParams(), adds
 * endpoint fields, and URL-encodes the JSON into a single json= query parameter for an
 * asynchronous GET through Http.getAsync. Parsing and the callback run inside the JsonCallback
 * handlers, after the calling method has already returned. getInviteCode and getShareText share
 * buildInviteInfoUrl, so they hit the same endpoint with the same fields. insertUserShareInfo
 * takes no callback and reports nothing back to its caller.
 */
package api.request;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.UnidUtils;

import common.ApiUrls;
import common.util.UserCardManager;

import invitation.model.item.InvitationGift;
import invitation.model.item.InvitationRank;
import invitation.model.item.ShareImage;
import invitation.model.item.ShareTemplate;
import invitation.model.item.ShareText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteApi {

    /**
     * Resolves the invit_code string from the invite info endpoint. A non-zero code or a JSON
     * error delivers the shared result without data, while a network failure delivers a fresh
     * result built with false.
     */
    public static void getInviteCode(int shareType, final CompletionCallback<String> callback) {
        // With no callback nothing is sent, since no one could receive the outcome.
        if (callback == null) {
            return;
        }

        String urlStr = buildInviteInfoUrl(shareType);
        // buildInviteInfoUrl returns an empty string when building or encoding throws, so an empty
        // value means no request can be made.
        if (TextUtils.isEmpty(urlStr)) {
            callback.onCompleted(new ApiResult2<String>(false));
            return;
        }

        // Built with the no-argument constructor, this result is marked successful only on the
        // code-0 branch below.
        final ApiResult2<String> result = new ApiResult2<>();
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // getInt throws JSONException when "code" is missing or not numeric, and the
                    // catch then delivers the result without data.
                    if (response.getInt("code") == 0) {
                        String inviteCode = response.getString("invit_code");
                        if (inviteCode != null) {
                            result.setData(inviteCode);
                            result.setSuccess(true);
                            callback.onCompleted(result);
                        }
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult2<String>(false));
            }
        });
    }

    /**
     * Calls the same endpoint with the same fields as getInviteCode but maps three response
     * fields: invit_code to title, head_url to subtitle and tail_url to link.
     */
    public static void getShareText(int shareType, final CompletionCallback<ShareText> callback) {
        if (callback == null) {
            return;
        }

        String urlStr = buildInviteInfoUrl(shareType);
        if (TextUtils.isEmpty(urlStr)) {
            callback.onCompleted(new ApiResult2<ShareText>(false));
            return;
        }

        final ApiResult2<ShareText> result = new ApiResult2<>();
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        ShareText shareText = new ShareText();
                        // All three keys are required: if any is missing, getString throws before
                        // setData, so a half-filled ShareText never reaches the callback.
                        shareText.title = response.getString("invit_code");
                        shareText.subtitle = response.getString("head_url");
                        shareText.link = response.getString("tail_url");
                        result.setData(shareText);
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult2<ShareText>(false));
            }
        });
    }

    /**
     * Adds op_type 1243, task_id 1, the combined device ID and the share type to the base params.
     * Any exception yields an empty string instead of propagating.
     */
    private static String buildInviteInfoUrl(int shareType) {
        String urlStr = "";
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("op_type", 1243);
            body.put("task_id", 1);
            body.put("device_token", UnidUtils.getCombinedDeviceID(AppUtils.getContext()));
            body.put("share_type", shareType);

            // The whole JSON body is percent-encoded into one query value; for example
            // {"task_id":1} becomes %7B%22task_id%22%3A1%7D.
            urlStr = ApiUrls.getWsUrl() + "/invite/info?json=" + URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlStr;
    }

    /**
     * Fetches one page of invite records from /invite/list, with symbol sent as the paging value,
     * and maps the response into a ShareTemplate.
     */
    public static void getInviteList(long symbol, final CompletionCallback<ShareTemplate> callback) {

        if (callback == null) {
            return;
        }

        // Starts as a failure, and every path below, including a build error, reports through this
        // same object.
        final ApiResult2<ShareTemplate> result = new ApiResult2<>(false);
        String urlStr;
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("task_id", 1);
            body.put("symbol", symbol);

            urlStr = ApiUrls.getWsUrl() + "/invite/list?json=" + URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // optInt with a -1 default turns a missing or non-numeric code into a failure
                    // instead of an exception.
                    result.setSuccess(response.optInt("code", -1) == 0);

                    if (result.isSuccess()) {
                        ShareTemplate shareTemplate = new ShareTemplate();
                        // Each top-level field is optional, and an absent key leaves the matching
                        // template field untouched.
                        if (response.has("sum")) {
                            shareTemplate.title = response.getString("sum");
                        }
                        if (response.has("money")) {
                            shareTemplate.content = response.getString("money");
                        }

                        if (response.has("finish")) {
                            // enabled is true only when finish equals 0; for example, finish 1
                            // gives enabled false.
                            shareTemplate.enabled = response.getInt("finish") == 0;
                        }

                        if (response.has("list")) {
                            JSONArray listArray = response.getJSONArray("list");
                            // Each list element becomes one ShareImage: user_id goes to url, date
                            // to path and symbol to size. If an element is not an object, the
                            // catch delivers the result as it stands, with no data set.
                            for (int i = 0; i < listArray.length(); ++i) {
                                JSONObject inviteObj = listArray.getJSONObject(i);
                                ShareImage image = new ShareImage();
                                if (inviteObj.has("user_id")) {
                                    image.url = inviteObj.getString("user_id");
                                }
                                if (inviteObj.has("date")) {
                                    image.path = inviteObj.getString("date");
                                }
                                if (inviteObj.has("symbol")) {
                                    image.size = inviteObj.getLong("symbol");
                                }
                                shareTemplate.images.add(image);
                            }
                        }
                        result.setData(shareTemplate);
                    }
                    // On a non-zero code this delivers the result with success false and no data.
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Reports a share event with no callback: sharePos is sent as share_entry, shareSource as
     * share_channel and userId as pos_id. If building the URL fails, the method just returns.
     */
    public static void insertUserShareInfo(int shareType, int sharePos, int shareSource, String picId, String userId) {
        String urlStr;
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("task_id", 1);
            body.put("share_type", shareType);
            body.put("share_entry", sharePos);
            body.put("share_channel", shareSource);
            body.put("pic_id", picId);
            body.put("pos_id", userId);

            // This path is joined straight onto the PPWS base URL with no slash added, unlike the
            // /-prefixed paths used with getWsUrl.
            urlStr = ApiUrls.getPpwsBaseUrl() + "service/second/insert_user_share_info.php?json="
                    + URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    response.optInt("code", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Sends the invite code to /invite/check with op_type 1244 and the master card's gender, and
     * returns the server's raw code as data.
     */
    public static void submitInviteCode(String inviteCode, final CompletionCallback<Integer> callback,
                                        boolean needTrim) {
        if (callback == null) {
            return;
        }

        final ApiResult2<Integer> result = new ApiResult2<>(false);
        String urlStr;
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("op_type", 1244);
            body.put("task_id", 1);
            body.put("user_gender", UserCardManager.getMasterCard().getGenderType());
            // A null code is sent as an empty string so that invit_code is always present, since
            // JSONObject.put with a null value removes the key.
            body.put("invit_code", inviteCode == null ? "" : inviteCode);

            urlStr = ApiUrls.getWsUrl() + "/invite/check?json=" + URLEncoder.encode(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // Every response stores its code as data; for example, code 3 gives data 3
                    // with success false, and a missing code gives -1.
                    int code = response.optInt("code", -1);
                    result.setData(code);
                    result.setSuccess(code == 0);
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Fetches one page of the income ranking for the master ID, with cursor sent as symbol. The
     * callback may be null, so each delivery is guarded instead of returning early.
     */
    public static void getIncomeRankList(final int rankType, String cursor, final CompletionCallback<List<InvitationRank>> callback) {
        final ApiResult2<List<InvitationRank>> result = new ApiResult2<>(false);
        String urlStr = ApiUrls.getWsUrl();
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("task_id", MasterManager.getMasterId());
            body.put("symbol", cursor);
            body.put("rank_type", rankType);

            urlStr = urlStr + "/master/income_rank_list?json=" + URLEncoder.encode(body.toString(), "UTF-8");
            AppLogger.e("getAcceptApprenticeRankList urlStr = " + urlStr);
        } catch (Exception e) {
            // When building fails, no request is sent, and the callback, if present, gets the
            // failure result.
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.e("getAcceptApprenticeRankList response: " + response.toString());
                try {
                    int code = response.getInt("code");
                    result.setSuccess(code == 0);
                    int finish = response.optInt("finish", 0);
                    // A missing finish defaults to 0 and marks the page complete, while finish 1
                    // gives complete false. This is set even when the code is non-zero.
                    result.setComplete(finish == 0);

                    if (result.isSuccess()) {
                        // This local takes the rank_type from the response, shadowing the
                        // parameter, and that value is applied to every rank. If it is missing,
                        // getInt throws and the catch reports failure.
                        int rankType = response.getInt("rank_type");
                        // The count key must be present and numeric, otherwise the catch turns the
                        // call into a failure.
                        response.getInt("count");

                        List<InvitationRank> rankList = new ArrayList<>();
                        JSONArray rankArr = response.optJSONArray("list");
                        if (rankArr != null) {
                            for (int i = 0; i < rankArr.length(); ++i) {
                                JSONObject rankObj = rankArr.getJSONObject(i);
                                InvitationRank rank = InvitationRank.fromJson(rankObj);
                                rank.setPoints(rankType);

                                rankList.add(rank);
                            }
                        }
                        // The returned symbol, or an empty string when it is absent, goes into
                        // extra for the caller to send as the next cursor.
                        String symbol = response.optString("symbol", "");

                        result.setExtra(symbol);
                        result.setData(rankList);
                    }

                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Success is reset because a parse error can occur after a code 0 has already
                    // marked the result successful.
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Fetches the recommended-user list for the master ID and maps each entry into an
     * InvitationGift, with user_id as the gift ID and reason as the rank.
     */
    public static void getInvitationHornList(final CompletionCallback<List<InvitationGift>> callback) {
        final ApiResult2<List<InvitationGift>> result = new ApiResult2<>(false);
        String urlStr = ApiUrls.getWsUrl();
        try {
            JSONObject body = CommonWebApi.buildBaseParams();
            body.put("task_id", MasterManager.getMasterId());

            urlStr = urlStr + "/master/recom_user_list?json=" + URLEncoder.encode(body.toString(), "UTF-8");
            AppLogger.e("getInvitationHornList urlStr = " + urlStr);
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.e("getInvitationHornList response: " + response.toString());
                try {
                    int code = response.getInt("code");
                    result.setSuccess(code == 0);

                    if (result.isSuccess()) {
                        // The count key must be present and numeric, otherwise the catch turns the
                        // call into a failure.
                        response.getInt("count");

                        List<InvitationGift> giftList = new ArrayList<>();
                        JSONArray rankArr = response.optJSONArray("list");
                        if (rankArr != null) {
                            for (int i = 0; i < rankArr.length(); ++i) {
                                JSONObject rankObj = rankArr.getJSONObject(i);

                                // optInt returns 0 for a missing or non-numeric value, so
                                // individual entries never throw here.
                                int giftId = rankObj.optInt("user_id");
                                int rank = rankObj.optInt("reason");

                                InvitationGift gift = new InvitationGift();
                                gift.setGiftId(giftId);
                                gift.setRank(rank);
                                giftList.add(gift);
                            }
                        }

                        result.setData(giftList);
                    }

                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }
}
