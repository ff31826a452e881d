/*
 * Fetches configuration lists from the server and turns each reply into an ApiResult wrapping a
 * list. Every public method follows the same blocking sequence. It builds a JSON parameter object,
 * URL-encodes it into a GET URL, reads the body with Http.getString, records the op_type with
 * HttpCounter, and fills the list only when the reply's "code" is 0. Any exception sets success to
 * false, and entries appended before the exception stay in the list. parseEvent is the private
 * helper that turns one event entry into an IdNameEntry for getEventList.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;

import common.ApiUrls;
import common.model2.CoinsDiscount;
import common.model2.IdNameEntry;
import common.model2.ItemGroup;
import common.model2.OfficialChat;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigApi {

    /**
     * 获取事件列表
     */
    public static ApiResult<List<IdNameEntry>> getEventList() {
        // The result wraps this list from the start, and later entries are appended through
        // getData(), so callers get a list object even when the call fails.
        List<IdNameEntry> eventList = new ArrayList<>();
        ApiResult<List<IdNameEntry>> result = new ApiResult<>(eventList);
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1054);
            json.put("task_id", 1);
            json.put("key", 0);
            String url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(json.toString(), "utf-8");
            // getString returns the body directly, so this method blocks its calling thread for
            // the whole round trip.
            String res = Http.getString(url);
            // Here the count is recorded before the body is parsed, so a reply that is not valid
            // JSON is still counted.
            HttpCounter.increase(1054, res);
            JSONObject resJson = new JSONObject(res);
            if (resJson.getInt("code") == 0) {
                // Success is marked before the list is read. If getJSONArray then throws because
                // "list" is absent or not an array, the catch below flips success back to false.
                result.setSuccess(true);
                JSONArray array = resJson.getJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        IdNameEntry event = parseEvent(array.getJSONObject(i));
                        // Entries that parseEvent could not convert come back as null and are
                        // dropped rather than added.
                        if (event != null) {
                            result.getData().add(event);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
        }

        return result;
    }


    /**
     * 获取搜索热词
     */
    public static ApiResult<List<ItemGroup>> getSearchHotWords() {
        List<ItemGroup> groupList = new ArrayList<>();
        ApiResult<List<ItemGroup>> result = new ApiResult<>(groupList);
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1103);
            json.put("task_id", 1);
            String url = ApiUrls.getWsUrl() + "/config/get_search_hot_words?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            String res = Http.getString(url);
            JSONObject object = new JSONObject(res);
            // Unlike getEventList, the count is recorded only after the body has parsed as JSON.
            HttpCounter.increase(1103, res);
            if (object.getInt("code") == 0) {
                result.setSuccess(true);
                JSONArray hotWordArray = object.getJSONArray("hot_words");
                if (hotWordArray != null) {
                    for (int i = 0; i < hotWordArray.length(); i++) {
                        ItemGroup group = new ItemGroup();
                        // Each hot-word entry becomes one group. For example
                        // {"key_word":"A","word_list":[{"word":"x"},{"word":"y"}]} gives a group
                        // named A with items [x, y]. A missing "word_list" throws and fails the
                        // whole call.
                        group.setName(hotWordArray.getJSONObject(i).getString("key_word"));
                        JSONArray hotWordItemArray = hotWordArray.getJSONObject(i).getJSONArray("word_list");
                        List<String> itemList = new ArrayList<>();
                        for (int j = 0; j < hotWordItemArray.length(); j++) {
                            itemList.add(hotWordItemArray.getJSONObject(j).getString("word"));
                            group.setItems(itemList);
                        }
                        result.getData().add(group);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
        }

        return result;
    }

    /**
     * 获取官方聊天菜单配置列表
     */
    public static ApiResult<List<OfficialChat>> getOfficialChatMenus() {
        List<OfficialChat> menuList = new ArrayList<>();
        ApiResult<List<OfficialChat>> result = new ApiResult<>(menuList);
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1148);
            json.put("task_id", 1);
            // menu_type is sent as the string "0", while each returned entry's menu_type is read
            // as an int.
            json.put("menu_type", "0");
            String url = ApiUrls.getWsUrl() + "/config/get_torvedor_menu_cfg_list?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            AppLogger.d(" OfficialChatMenu url " + url);
            String res = Http.getString(url);
            AppLogger.d(" OfficialChatMenu result " + res);
            JSONObject itemJson = new JSONObject(res);
            HttpCounter.increase(1148, res);
            if (itemJson.getInt("code") == 0) {
                result.setSuccess(true);
                JSONArray array = itemJson.getJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object =array.getJSONObject(i);
                        int menuType = object.getInt("menu_type");
                        String menuName = object.getString("menu_name");
                        String menuJson = object.getString("menu_json");
                        // Every entry must carry menu_type, menu_name and menu_json. If one entry
                        // lacks any of them, the call fails and keeps the menus parsed before it.
                        OfficialChat chat = new OfficialChat(menuName, menuType, menuJson);
                        result.getData().add(chat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
        }

        return result;
    }

    /**
     * 获取限时折扣配置
     */
    public static ApiResult<List<CoinsDiscount>> getCoinsDiscountConfig() {
        List<CoinsDiscount> discountList = new ArrayList<>();
        ApiResult<List<CoinsDiscount>> result = new ApiResult<>(discountList);
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 1147);
            json.put("task_id", 1);
            String url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            String discountRes = Http.getString(url);
            AppLogger.d("getCoinsDiscountConfigTable res = " + discountRes);
            JSONObject discountJson = new JSONObject(discountRes);
            HttpCounter.increase(1147, discountRes);
            if (discountJson.getInt("code") == 0) {
                result.setSuccess(true);
                JSONArray array = discountJson.getJSONArray("list");
                // One formatter is created per call and parses in the device's default time zone.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // The numeric fields arrive as strings. A non-numeric value raises
                        // NumberFormatException, which the catch turns into a failed result.
                        int goldPrice = Integer.parseInt(array.getJSONObject(i).getString("gold_price"));
                        int goldValue = Integer.parseInt(array.getJSONObject(i).getString("gold_value"));
                        int isFirst = Integer.parseInt(array.getJSONObject(i).getString("is_first"));
                        // Times become epoch seconds. In a UTC default zone, "1970-01-01 00:01:40"
                        // parses to 100000 ms, which gives 100.
                        int beginDt = (int) (sdf.parse(array.getJSONObject(i).getString("begin_dt")).getTime() / 1000);
                        int endDt = (int) (sdf.parse(array.getJSONObject(i).getString("end_dt")).getTime() / 1000);
                        CoinsDiscount discount = new CoinsDiscount(goldPrice, goldValue, isFirst, beginDt, endDt);
                        result.getData().add(discount);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
        }

        return result;
    }

    /**
     * Builds an IdNameEntry from "reason" and "event_name". An absent key falls back to id 0 or an
     * empty name, and a null object yields null.
     */
    private static IdNameEntry parseEvent(JSONObject object) {
        if (object == null) {
            return null;
        }
        IdNameEntry event = null;
        try {
            int id = 0;
            if (object.has("reason")) {
                id = object.getInt("reason");
            }
            String eventName = "";
            if (object.has("event_name")) {
                eventName = object.getString("event_name");
            }
            event = new IdNameEntry(id, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return event;
    }

}
