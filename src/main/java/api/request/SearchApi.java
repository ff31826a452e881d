/*
 * Runs searches against the search endpoint. Each public method builds a parameter object with
 * buildSearchParams, URL-encodes it after the json= query key of the base URL, sends an
 * asynchronous GET, and turns its response section into models through the private parse helpers.
 * Four methods page through a single category and hand back the server's order_id as the cursor
 * for the next call. searchAll asks for a three-item preview of each category and assembles them
 * into a SearchResult through the fill helpers. Each method keeps one ApiResult2, and every path,
 * including a failure to build the URL, passes that object to the callback.
 */
package api.request;

import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;

import group.model.GroupInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.model.PagedList;
import search.model.SearchResult;

import renlalia.model.Renlalia;

/**
 * Holds only static methods and keeps no fields, so nothing is shared between calls except the
 * base URL lookup.
 */
public class SearchApi {

    /**
     * Pages through user results with tab_type 1 and 24 per page. orderId is the cursor returned
     * as order_id by the previous response, and cursor goes out as label. The callback may be
     * null, in which case the result is dropped.
     */
    public static void searchUsers(int searchType, String searchTerm, String cursor, String orderId, CompletionCallback<List<Renlalia>> callback) {
        // Created before the request so that the encoding-failure path and the response callback
        // both complete the same object.
        ApiResult2<List<Renlalia>> result = new ApiResult2<>(false);
        String url = getSearchBaseUrl();
        try {
            JSONObject params = buildSearchParams(searchType, searchTerm, cursor, orderId, 24, 0, 1);
            // The whole JSON object is URL-encoded as one query value, so the server receives all
            // parameters under the single json key.
            url += URLEncoder.encode(params.toString(), "UTF-8");
            // The URL is decoded only for the log line. The log shows readable JSON, while the
            // encoded url is what gets sent.
            AppLogger.d("search user url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // Encoding failed before any request went out, so the caller still hears back, with
            // the result as it was constructed.
            if (callback != null) callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                // Transport failures and parse failures both end with success false, so the result
                // does not tell the two apart.
                result.setSuccess(false);
                if (callback != null) callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("search user response: " + response.toString());
                try {
                    // Only code 0 counts as success. Any other code skips parsing, sets success to
                    // false and completes without data.
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        // getJSONObject and the getX calls below throw JSONException when a key is
                        // missing. The exception lands in the catch, so the whole page fails
                        // instead of returning a partial list.
                        JSONObject userInfoObject = response.getJSONObject("user_info");
                        List<Renlalia> list = new ArrayList<>();
                        JSONArray users = userInfoObject.getJSONArray("list");
                        if (users != null) {
                            for (int i = 0; i < users.length(); i++) {
                                Renlalia user = parseUser(users.getJSONObject(i));
                                // parseUser returns null only for a null entry, and such entries
                                // are skipped.
                                if (user != null) list.add(user);
                            }
                        }
                        int finish = userInfoObject.getInt("finish");
                        String newOrderId = userInfoObject.getString("order_id");
                        // A finish of 0 sets complete to true and any other value sets it to
                        // false. For example, finish 1 gives complete false.
                        result.setComplete(finish == 0);
                        // The new order_id travels in extra, and the caller passes it back as
                        // orderId for the next page.
                        result.setExtra(newOrderId);
                        result.setData(list);
                    }
                    if (callback != null) callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Same flow as searchUsers, but for groups: tab_type 3, 24 per page, reading the group_info
     * section.
     */
    public static void searchGroups(int searchType, String searchTerm, String cursor, String orderId, CompletionCallback<List<GroupInfo>> callback) {
        ApiResult2<List<GroupInfo>> result = new ApiResult2<>(false);
        String url = getSearchBaseUrl();
        try {
            JSONObject params = buildSearchParams(searchType, searchTerm, cursor, orderId, 24, 0, 3);
            url += URLEncoder.encode(params.toString(), "UTF-8");
            AppLogger.d("search group url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                if (callback != null) callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("search group response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        // A response without group_info, or without its list, finish or order_id
                        // keys, throws here or below and completes with success false.
                        JSONObject groupInfoObject = response.getJSONObject("group_info");
                        List<GroupInfo> list = new ArrayList<>();
                        JSONArray groups = groupInfoObject.getJSONArray("list");
                        if (groups != null) {
                            for (int i = 0; i < groups.length(); i++) {
                                GroupInfo group = parseGroup(groups.getJSONObject(i));
                                if (group != null) list.add(group);
                            }
                        }
                        int finish = groupInfoObject.getInt("finish");
                        String newOrderId = groupInfoObject.getString("order_id");
                        result.setComplete(finish == 0);
                        result.setExtra(newOrderId);
                        result.setData(list);
                    }
                    if (callback != null) callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Room variant with tab_type 2. filter is passed to the server unchanged, and the data is a
     * PagedList rather than a plain list.
     */
    public static void searchRooms(int searchType, String searchTerm, String cursor, String orderId, int filter, CompletionCallback<PagedList<RoomInfo2>> callback) {
        ApiResult2<PagedList<RoomInfo2>> result = new ApiResult2<>(false);
        String url = getSearchBaseUrl();
        try {
            JSONObject params = buildSearchParams(searchType, searchTerm, cursor, orderId, 24, filter, 2);
            url += URLEncoder.encode(params.toString(), "UTF-8");
            AppLogger.d("search room url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                if (callback != null) callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("search room response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        PagedList<RoomInfo2> list = new PagedList<>();
                        JSONObject roomInfoObject = response.getJSONObject("room_info");
                        // is_id is optional and defaults to 0 when absent. It becomes the state of
                        // the returned PagedList.
                        list.setState(roomInfoObject.optInt("is_id", 0));
                        List<RoomInfo2> rooms = new ArrayList<>();
                        JSONArray roomArray = roomInfoObject.getJSONArray("list");
                        if (roomArray != null) {
                            for (int i = 0; i < roomArray.length(); i++) {
                                RoomInfo2 room = parseRoom(roomArray.getJSONObject(i));
                                if (room != null) rooms.add(room);
                            }
                        }
                        // Rooms are first collected into a temporary list and then appended to the
                        // PagedList's own item list.
                        list.getItems().addAll(rooms);
                        int finish = roomInfoObject.getInt("finish");
                        String newOrderId = roomInfoObject.getString("order_id");
                        // The same finish rule as the other searches applies: finish 0 gives
                        // complete true.
                        result.setComplete(finish == 0);
                        result.setExtra(newOrderId);
                        result.setData(list);
                    }
                    if (callback != null) callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Sends an empty label, 20 per page and tab_type 4, and leaves the parsing of each item to
     * MomentApi.parseMoment.
     */
    public static void searchMoments(int searchType, String searchTerm, String orderId, CompletionCallback<List<MomentInfo>> callback) {
        ApiResult2<List<MomentInfo>> result = new ApiResult2<>(false);
        String url = getSearchBaseUrl();
        try {
            JSONObject params = buildSearchParams(searchType, searchTerm, "", orderId, 20, 0, 4);
            url += URLEncoder.encode(params.toString(), "UTF-8");
            AppLogger.d("search moment url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                if (callback != null) callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("search moment response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        JSONObject momentInfoObject = response.getJSONObject("moment_info");
                        List<MomentInfo> list = new ArrayList<>();
                        JSONArray moments = momentInfoObject.getJSONArray("list");
                        if (moments != null) {
                            for (int i = 0; i < moments.length(); i++) {
                                // Moment entries are parsed by MomentApi; a null return is skipped
                                // here.
                                MomentInfo moment = MomentApi.parseMoment(moments.getJSONObject(i));
                                if (moment != null) list.add(moment);
                            }
                        }
                        int finish = momentInfoObject.getInt("finish");
                        String newOrderId = momentInfoObject.getString("order_id");
                        result.setComplete(finish == 0);
                        result.setExtra(newOrderId);
                        result.setData(list);
                    }
                    if (callback != null) callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Requests a preview across categories: orderId "0", an empty label and size 3. searchLimit
     * goes out as tab_type, so the caller chooses which tab value the server sees.
     */
    public static void searchAll(int searchType, String searchTerm, int searchLimit, CompletionCallback<SearchResult> callback) {
        ApiResult2<SearchResult> result = new ApiResult2<>(false);
        String url = getSearchBaseUrl();
        try {
            JSONObject params = buildSearchParams(searchType, searchTerm, "", "0", 3, 0, searchLimit);
            url += URLEncoder.encode(params.toString(), "UTF-8");
            AppLogger.d("search all url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                if (callback != null) callback.onCompleted(result);
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.d("search all response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        SearchResult searchResult = new SearchResult();
                        // The keyword is stored first because each fill helper copies it into its
                        // PagedList as the token.
                        searchResult.setKeyword(searchTerm);
                        // user_info is required through getJSONObject, so a response without it
                        // ends in the catch and fails the whole call.
                        fillUserResults(searchResult, response.getJSONObject("user_info"));
                        fillRoomResults(searchResult, response.optJSONObject("room_info"));
                        fillGroupResults(searchResult, response.optJSONObject("group_info"));
                        // The moment section may be absent: fillMomentResults returns early on
                        // null and leaves the moment results unset.
                        fillMomentResults(searchResult, response.optJSONObject("moment_info"));
                        // The preview itself is always marked complete. Paging for each category
                        // is carried by the cursor and hasMore of its PagedList.
                        result.setComplete(true);
                        result.setData(searchResult);
                    }
                    if (callback != null) callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Maps the arguments to wire keys: op to search_type, key to query, label to label, orderId to
     * order_id, count to size, filter to filter and searchLimit to tab_type. These are added on
     * top of the common fields from CommonWebApi.buildBaseParams. A JSONException from the put
     * calls propagates to the caller's catch.
     */
    private static JSONObject buildSearchParams(int op, String key, String label, String orderId, int count, int filter, int searchLimit) throws JSONException {
        JSONObject params = CommonWebApi.buildBaseParams();
        params.put("search_type", op);
        params.put("query", key);
        params.put("label", label);
        params.put("order_id", orderId);
        params.put("size", count);
        params.put("filter", filter);
        params.put("tab_type", searchLimit);
        return params;
    }

    /**
     * Builds the user preview page. The PagedList is created with 1, the same value the user
     * search sends as tab_type.
     */
    private static void fillUserResults(SearchResult searchResult, JSONObject userSearch) throws JSONException {
        userSearch.getInt("finish");
        String orderId = userSearch.getString("order_id");
        int isId = userSearch.optInt("is_id", 0);
        PagedList<Renlalia> list = new PagedList<>(1);
        JSONArray users = userSearch.getJSONArray("list");
        if (users != null) {
            for (int i = 0; i < users.length(); i++) {
                Renlalia user = parseUser(users.getJSONObject(i));
                if (user != null) list.getItems().add(user);
            }
        }
        // The page keeps the keyword as token, the server's order_id as cursor, and is_id as state
        // (0 when absent).
        list.setToken(searchResult.getKeyword());
        list.setState(isId);
        list.setCursor(orderId);
        // hasMore is inferred from the item count because the preview asks for size 3. For
        // example, 3 users gives true and 2 gives false.
        list.setHasMore(list.getItems().size() >= 3);
        searchResult.setUserResults(list);
    }

    /**
     * Room preview page, created with 2 like the room tab. It sets the same token, cursor, state
     * and count-based hasMore as the user preview.
     */
    private static void fillRoomResults(SearchResult searchResult, JSONObject roomSearch) throws JSONException {
        roomSearch.getInt("finish");
        String orderId = roomSearch.getString("order_id");
        int isId = roomSearch.optInt("is_id", 0);
        PagedList<RoomInfo2> list = new PagedList<>(2);
        JSONArray rooms = roomSearch.getJSONArray("list");
        if (rooms != null) {
            for (int i = 0; i < rooms.length(); i++) {
                RoomInfo2 room = parseRoom(rooms.getJSONObject(i));
                if (room != null) list.getItems().add(room);
            }
        }
        list.setToken(searchResult.getKeyword());
        list.setCursor(orderId);
        list.setState(isId);
        list.setHasMore(list.getItems().size() >= 3);
        searchResult.setRoomResults(list);
    }

    /**
     * Group preview page, created with 3 like the group tab, with the same fields and hasMore
     * rule.
     */
    private static void fillGroupResults(SearchResult searchResult, JSONObject groupSearch) throws JSONException {
        groupSearch.getInt("finish");
        String orderId = groupSearch.getString("order_id");
        int isId = groupSearch.optInt("is_id", 0);
        PagedList<GroupInfo> list = new PagedList<>(3);
        JSONArray groups = groupSearch.getJSONArray("list");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                GroupInfo group = parseGroup(groups.getJSONObject(i));
                if (group != null) list.getItems().add(group);
            }
        }
        list.setToken(searchResult.getKeyword());
        list.setCursor(orderId);
        list.setState(isId);
        list.setHasMore(list.getItems().size() >= 3);
        searchResult.setGroupResults(list);
    }

    /**
     * Moment preview page, created with 4. Unlike the other previews it sets no state, and a null
     * section leaves the SearchResult without moment results.
     */
    private static void fillMomentResults(SearchResult searchResult, JSONObject momentSearch) throws JSONException {
        if (momentSearch == null) return;
        momentSearch.getInt("finish");
        String orderId = momentSearch.getString("order_id");
        PagedList<MomentInfo> list = new PagedList<>(4);
        JSONArray moments = momentSearch.getJSONArray("list");
        if (moments != null) {
            for (int i = 0; i < moments.length(); i++) {
                MomentInfo moment = MomentApi.parseMoment(moments.getJSONObject(i));
                if (moment != null) list.getItems().add(moment);
            }
        }
        list.setToken(searchResult.getKeyword());
        list.setCursor(orderId);
        list.setHasMore(list.getItems().size() >= 3);
        searchResult.setMomentResults(list);
    }

    /**
     * Maps one user entry. user_id, user_name, avatar_state, signature, voice_intro, gender,
     * birthday and area are required; a missing one throws JSONException, which fails the whole
     * response in the caller.
     */
    private static Renlalia parseUser(JSONObject o) throws JSONException {
        if (o != null) {
            Renlalia user = new Renlalia();
            user.setUserId(o.getInt("user_id"));
            user.setUserName(o.getString("user_name"));
            user.setAvatarState(o.getInt("avatar_state"));
            user.setSignature(o.getString("signature"));
            user.setVoiceIntroState(o.getInt("voice_intro"));
            user.setGender(o.getInt("gender"));
            user.setBirthday(o.getString("birthday"));
            user.setArea(o.getString("area"));
            user.setLevel(o.optInt("room_id"));
            return user;
        }
        return null;
    }

    /**
     * Reads only group_id and is_open. An is_open of 1 maps to open true, and any other number
     * maps to false.
     */
    private static GroupInfo parseGroup(JSONObject o) throws JSONException {
        if (o != null) {
            GroupInfo group = new GroupInfo();
            group.setGroupId(o.getInt("group_id"));
            group.setOpen(o.getInt("is_open") == 1);
            return group;
        }
        return null;
    }

    /**
     * room_id, room_name, master_id and room_avatar_state are required. The remaining fields use
     * opt getters, which give 0 or an empty string when the key is absent.
     */
    private static RoomInfo2 parseRoom(JSONObject o) throws JSONException {
        if (o != null) {
            RoomInfo2 room = new RoomInfo2();
            // room_id is read as an int and widened to the long that the model stores.
            room.setRoomId((long) o.getInt("room_id"));
            room.setName(o.getString("room_name"));
            room.setOwnerId(o.getInt("master_id"));
            room.setToken(o.getInt("room_avatar_state"));
            room.setIntro(o.optString("room_intro"));
            room.setArea(o.optString("area"));
            room.setLimitType(o.optInt("is_lock"));
            room.setOnlineNum(o.optInt("curr_users"));
            int tagType = o.optInt("tag_type");
            String tagColour = o.optString("tag_colour");
            String tagName = o.optString("tag_name");
            String discussTopic = o.optString("discuss_topic");
            // The four tag fields are combined into one RoomTagModel. The constructor takes
            // discussTopic first, then tagType, tagColour and tagName.
            room.setRoomTagInfo(new RoomTagModel(discussTopic, tagType, tagColour, tagName));
            return room;
        }
        return null;
    }

    /**
     * Recomputed on every call from ApiUrls.getWsUrl(). The trailing json= expects the encoded
     * parameters to be appended directly.
     */
    private static String getSearchBaseUrl() {
        return ApiUrls.getWsUrl() + "/search?json=";
    }
}
