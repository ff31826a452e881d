/*
 * Sends group requests: an avatar upload, paged group and member lists, and a group message
 * report, plus a CDN address helper. The list calls URL-encode CommonWebApi.buildBaseParams plus
 * their own fields into a json query parameter, issue an asynchronous GET and map rows through the
 * private parse helpers, which return null for unreadable rows. Each list call reports through one
 * result instance and delivers success false on a request-building error, a network failure, a
 * non-zero code or a parse error. Paging state is sent in and returned as login_dt or symbol,
 * beside a finish flag.
 */
package api.request;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;
import common.util.UserCardManager;
import common.util.VersionManager;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;
import group.model.GroupMember;
import message.data.LongTextAttachmentData;
import message.data.PictureAttachmentData;
import message.data.TeamRankData;
import message.data.TextData;
import message.data.VoiceAttachmentData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApi {
    /**
     * Prefixes for the log lines of getGroupsByLabel and getGroupMembers.
     */
    private static final String KEY_GO_GET_GROUP_BY_LABEL = "GroupByLabel";
    private static final String KEY_GET_GROUP_MEMBER_LIST = "GroupByFilter";

    /**
     * Group list result that also carries the login_dt string from the reply, which
     * getGroupsByLabel accepts back as a parameter.
     */
    public static class GroupListResult extends ApiResult2<List<GroupInfo>> {
        private String loginDt;

        public String getLoginDt() {
            return loginDt;
        }

        public void setLoginDt(String loginDt) {
            this.loginDt = loginDt;
        }
    }

    /**
     * Receives only whether an upload succeeded.
     */
    public interface UploadCallback {
        void onResult(boolean success);
    }

    /**
     * Uploads the image file at path as image/jpeg, sending its length and groupTemp as group_name
     * in the query JSON. Without a callback nothing happens at all; a missing file or a failure to
     * build the URL reports false at once and sends nothing.
     */
    public static void uploadAvatar(int role, String path, String groupTemp, UploadCallback callback) {
        if (callback == null) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            AppLogger.d("avatar file is not exists");
            callback.onResult(false);
            return;
        }

        String url = null;
        try {
            JSONObject reqJson = CommonWebApi.buildBaseParams();
            reqJson.put("op_type", 3010);
            reqJson.put("task_id", 1);
            reqJson.put("client_version", VersionManager.getMinVersionCode());
            reqJson.put("file_length", file.length());
            reqJson.put("group_name", groupTemp);
            url = ApiUrls.getAvatarFilePackUrl() + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false);
            return;
        }

        // This callback is given Dispatcher.getMainHandler(), while the other requests in this
        // class use JsonCallback's no-argument constructor.
        Http.postFileAsync(url, "image/jpeg", file, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object json, Headers headers) {
                handleResponse((JSONObject) json, headers);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onResult(false);
            }

            void handleResponse(JSONObject json, Headers headers) {
                // Starts false, so a reply without a numeric code reports failure.
                boolean ret = false;
                try {
                    ret = json.getInt("code") == 0;
                    // Counted only after code was read, so a reply that throws on code is not
                    // counted.
                    HttpCounter.increase(3010, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.onResult(ret);
            }
        });
    }

    /**
     * Builds a CDN path of op type, type and group id under ApiUrls.getCdnBaseUrl(); isUrl picks
     * op 7034, otherwise 7033. For isUrl true, type 2 and groupId 15 the result is the base
     * followed by 7034/2/15. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static String buildOpUrl(int type, boolean isUrl, int groupId) {
        int opType = isUrl ? 7034 : 7033;
        return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d", opType, type, groupId);
    }

    /**
     * Requests one page of groups for a tag within area, or for the whole province when labelId is
     * -1. loginDt is sent as login_dt, and the reply's login_dt is stored on the returned
     * GroupListResult.
     */
    public static void getGroupsByLabel(int labelId, String area, String loginDt, CompletionCallback<List<GroupInfo>> callback) {
        final GroupListResult groupListResult = new GroupListResult();
        try {
            JSONObject reqJson = CommonWebApi.buildBaseParams();
            reqJson.put("op_type", 1154);
            reqJson.put("area", area);

            // -1 requests the whole province instead of a single tag
            if (labelId == -1) {
                reqJson.put("is_province", 1);
                AppLogger.d(KEY_GO_GET_GROUP_BY_LABEL + " reqJson:" + reqJson.toString());
                // In province mode tag_id is sent as 0: labelId -1 yields is_province 1 and tag_id
                // 0, while labelId 12 yields is_province 0 and tag_id 12.
                labelId = 0;
            } else {
                reqJson.put("is_province", 0);
            }
            reqJson.put("tag_id", labelId);
            reqJson.put("login_dt", loginDt);

            String REQ_URL = ApiUrls.getWsUrl() + "/search/group_city_tag_list?json=" + URLEncoder
                    .encode(reqJson.toString(),
                            "UTF-8");

            AppLogger.d(KEY_GO_GET_GROUP_BY_LABEL + " list req:" + REQ_URL);
            AppLogger.d(KEY_GO_GET_GROUP_BY_LABEL + " req:" + reqJson.toString());
            Http.getAsync(REQ_URL, new JsonCallback() {
                @Override
                public void onResponse(Object json, Headers headers) {
                    handleResponse((JSONObject) json, headers);
                }

                @Override
                public void onFailure(Exception e) {
                    // A network failure delivers the fresh result with success false.
                    groupListResult.setSuccess(false);
                    callback.onCompleted(groupListResult);
                }

                void handleResponse(JSONObject json, Headers headers) {
                    HttpCounter.increase(1154, json.toString());
                    GroupManager.logDebug("resJson.toString():" + json.toString());
                    try {
                        // success mirrors code == 0 and chooses the branch below.
                        groupListResult.setSuccess(json.getInt("code") == 0);
                        if (groupListResult.isSuccess()) {
                            List<GroupInfo> groups = new ArrayList<>();
                            JSONArray groupArray = json.getJSONArray("group_info");
                            // login_dt is read before the rows, so a reply without it fails as a
                            // whole even when its groups are valid.
                            groupListResult.setLoginDt(json.getString("login_dt"));
                            if (groupArray != null) {
                                for (int i = 0; i < groupArray.length(); ++i) {
                                    // Rows that parseGroup cannot read come back null and are
                                    // skipped, so the list can be shorter than group_info.
                                    GroupInfo group = parseGroup(groupArray.getJSONObject(i));
                                    if (group == null) {
                                        continue;
                                    }

                                    groups.add(group);
                                }
                            }
                            groupListResult.setData(groups);
                            // finish 0 sets complete true. Because data is set first, a missing
                            // finish still leaves the parsed groups on the result while the catch
                            // below reports it as a failure.
                            groupListResult.setComplete(json.getInt("finish") == 0);
                            callback.onCompleted(groupListResult);
                        } else {
                            groupListResult.setSuccess(false);
                            callback.onCompleted(groupListResult);
                        }
                    } catch (JSONException e) {
                        // A JSONException anywhere in the reply turns the page into a failure on
                        // the same result object.
                        e.printStackTrace();
                        groupListResult.setSuccess(false);
                        callback.onCompleted(groupListResult);
                    }
                }
            });
        } catch (Exception e) {
            // Covers errors while building the request, such as encoding, and reports them
            // synchronously before any network call.
            e.printStackTrace();
            groupListResult.setSuccess(false);
            callback.onCompleted(groupListResult);
        }
    }


    /**
     * Requests one page of members of groupId ordered by filterType, with symbol sent as given;
     * the reply's symbol is returned in extra and finish sets complete.
     */
    public static void getGroupMembers(int groupId, int filterType, String symbol, CompletionCallback<List<GroupMember>> callback) {
        final ApiResult2<List<GroupMember>> groupListResult = new ApiResult2<>(false);

        String wsUrl = ApiUrls.getWsUrl();
        try {
            JSONObject reqJson = CommonWebApi.buildBaseParams();
            reqJson.put("op_type", 1195);
            reqJson.put("group_id", groupId);
            reqJson.put("order_type", filterType);
            reqJson.put("symbol", symbol);

            String REQ_URL = wsUrl + "/group/get_member_list?json=" + URLEncoder.encode(reqJson.toString(),
                    "UTF-8");

            AppLogger.d(KEY_GET_GROUP_MEMBER_LIST + " list req:" + REQ_URL);
            AppLogger.d(KEY_GET_GROUP_MEMBER_LIST + " req:" + reqJson.toString());
            Http.getAsync(REQ_URL, new JsonCallback() {
                @Override
                public void onResponse(Object json, Headers headers) {
                    handleResponse((JSONObject) json, headers);
                }

                @Override
                public void onFailure(Exception e) {
                    groupListResult.setSuccess(false);
                    callback.onCompleted(groupListResult);
                }

                void handleResponse(JSONObject json, Headers headers) {
                    HttpCounter.increase(1195, json.toString());
                    GroupManager.logDebug("resJson.toString():" + json.toString());
                    try {
                        groupListResult.setSuccess(json.getInt("code") == 0);
                        if (groupListResult.isSuccess()) {
                            List<GroupMember> members = new ArrayList<>();
                            JSONArray memberArray = json.getJSONArray("list");
                            if (memberArray != null) {
                                for (int i = 0; i < memberArray.length(); ++i) {
                                    // Unreadable member rows come back null and are skipped.
                                    GroupMember member = parseMember(memberArray.getJSONObject(i));
                                    if (member == null) {
                                        continue;
                                    }
                                    members.add(member);
                                }
                            }
                            // count, symbol and finish are all required; a reply missing any of
                            // them is reported as a failure, and its parsed members are not
                            // delivered.
                            int count = json.getInt("count");
                            String symbol = json.getString("symbol");
                            groupListResult.setComplete(json.getInt("finish") == 0);
                            groupListResult.setExtra(symbol);
                            groupListResult.setData(members);
                            callback.onCompleted(groupListResult);
                        } else {
                            groupListResult.setSuccess(false);
                            callback.onCompleted(groupListResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        groupListResult.setSuccess(false);
                        callback.onCompleted(groupListResult);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            groupListResult.setSuccess(false);
            callback.onCompleted(groupListResult);
        }
    }

    /**
     * Maps one member row, returning null if any required key is missing or mistyped. The object
     * is built in a local and assigned only after every setter ran, so a half-filled member is
     * never returned.
     */
    private static GroupMember parseMember(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        GroupMember member = null;
        try {
            GroupMember parsed = new GroupMember();
            parsed.setRole(obj.getInt("group_id"));
            parsed.setUserId(obj.getInt("member_id"));
            parsed.setNickName(obj.getString("member_name"));
            parsed.setScore(obj.getInt("birthday"));
            parsed.setMessageCount(obj.getInt("gender"));
            parsed.setLastActive(obj.getInt("member_set"));
            parsed.setContribution(obj.getInt("sms_id"));
            parsed.setAvatar(obj.getString("active_dt"));
            parsed.setLevel(obj.getInt("join_dt"));
            member = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return member;
    }

    /**
     * Reads only group_id and is_open from a group row; an is_open of 1 marks the group open,
     * anything else closed. Like parseMember, it returns either a fully set object or null.
     */
    private static GroupInfo parseGroup(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        GroupInfo groupInfo = null;
        try {
            GroupInfo parsed = new GroupInfo();
            parsed.setGroupId(obj.getInt("group_id"));
            parsed.setOpen(obj.getInt("is_open") == 1);
            groupInfo = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    /**
     * Reports a group message to the service and shows a success toast when the reply's code is 0;
     * nothing is returned to the caller. rankData.getScore() supplies the group id and the master
     * id, and is the key for both the group info lookup and the master's card lookup.
     */
    public static void reportGroupMessage(TeamRankData rankData) {
        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(rankData.getScore());

        try {
            JSONObject reqJson = CommonWebApi.buildBaseParams();
            reqJson.put("task_id", 1);
            reqJson.put("group_id", rankData.getScore());
            reqJson.put("group_name", groupInfo.getName());
            reqJson.put("reported_id", rankData.getUserId());
            reqJson.put("reported_name", rankData.getUserName());
            reqJson.put("master_id", rankData.getScore());
            reqJson.put("master_name", UserCardManager.getCard(rankData.getScore()).getUserName());
            reqJson.put("report_id", MasterManager.getMasterId());
            reqJson.put("report_name", MasterManager.getMasterName());
            // Media type selects report_type and report_content: 0 sends the text with type 1; 3
            // sends the long text's webPath/fileName with type 1; 2 or 27 a picture path with type
            // 3; 1 or 31 a voice path with type 4. Any other type, or a missing attachment of the
            // expected class, leaves both keys out, and the request is still sent.
            if (rankData.getMediaType() == 0) {
                TextData textData = rankData.getDataOf(TextData.class);
                if (textData != null) {
                    reqJson.put("report_type", 1);
                    reqJson.put("report_content", textData.getText());
                }
            } else if (rankData.getMediaType() == 3) {
                LongTextAttachmentData textData = rankData.getDataOf(LongTextAttachmentData.class);
                if (textData != null) {
                    reqJson.put("report_type", 1);
                    reqJson.put("report_content", textData.getWebPath() + "/" + textData.getFileName());
                }
            } else if (rankData.getMediaType() == 2 || rankData.getMediaType() == 27) {
                PictureAttachmentData pictureData = rankData.getDataOf(PictureAttachmentData.class);
                if (pictureData != null) {
                    reqJson.put("report_type", 3);
                    reqJson.put("report_content", pictureData.getWebPath() + "/" + pictureData.getFileName());
                }
            } else if (rankData.getMediaType() == 1 || rankData.getMediaType() == 31) {
                VoiceAttachmentData voiceData = rankData.getDataOf(VoiceAttachmentData.class);
                if (voiceData != null) {
                    reqJson.put("report_type", 4);
                    reqJson.put("report_content", voiceData.getWebPath() + "/" + voiceData.getFileName());
                }
            }

            String url = ApiUrls.getWsUrl() + "/report/report_group";

            String reqUrl = url + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");

            Http.getAsync(reqUrl, new JsonCallback() {
                @Override
                public void onResponse(Object json, Headers headers) {
                    handleResponse((JSONObject) json, headers);
                }

                void handleResponse(JSONObject jsonObject, Headers headers) {
                    AppLogger.i("groupMessageReport onResponse ", jsonObject.toString());
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // Only a zero code gives feedback; other codes are logged above and
                            // otherwise ignored.
                            AppUtils.showToast(R.string.accuse_success);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network failures produce no feedback.
                @Override
                public void onFailure(Exception e) {

                }
            });
        } catch (JSONException e) {
            // Only these two checked exceptions are caught; each is printed and the report is
            // abandoned.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
