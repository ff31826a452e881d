/*
 * Talks to the shop through the blog client pack URL, and the op_type field selects the operation:
 * 1021 lists products, 1065 pages trade records, and 1016 submits an exchange or refund. Each call
 * adds its own fields to the common base parameters, URL-encodes the JSON into the json query
 * value, and sends an asynchronous GET with a JsonCallback built from Dispatcher.getMainHandler().
 * Each response with code 0 is passed to HttpCounter.increase with the same op number before it is
 * parsed. Products returned by getShopProducts feed exchangeProduct and refundProduct, which send
 * several product fields back under the keys they were read from.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ApiUrls;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import shop.order.GoodInfo;
import shop.order.ProductItem;

public class ShopApi {

    /**
     * Requests products with three separate page sizes, sent as gbpage_size, cpage_size and
     * qbpage_size. The callback must be non-null, because every path calls it without a check.
     */
    public static void getShopProducts(int gbPageSize, int cPageSize, int qbPageSize, CompletionCallback<List<ProductItem>> callback) {
        String url;
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            // The value 1021 is repeated as a literal in the HttpCounter call below, so the two
            // must change together.
            final int opType = 1021;
            json.put("op_type", opType);
            json.put("task_id", 1);
            json.put("cpage_size", cPageSize);
            json.put("qbpage_size", qbPageSize);
            json.put("gbpage_size", gbPageSize);
            url = ApiUrls.getBlogClientPackUrl() + "?json="
                    + URLEncoder.encode(json.toString(), "UTF-8");
            // Logs the unencoded JSON, so the logged URL differs from the one actually requested.
            AppLogger.d("ShopWebAPI", "url = " + ApiUrls.getBlogClientPackUrl() + "?json="
                    + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult2<>(false));
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult2<>(false));
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject json, Headers headers) {
                try {
                    if (json.getInt("code") == 0) {
                        HttpCounter.increase(1021, json);
                        List<ProductItem> items = new ArrayList<>();
                        JSONArray array = json.getJSONArray("products_info");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // parseProductItem catches its own errors, so a bad entry does not
                                // abort the list; a null return is skipped.
                                ProductItem item = parseProductItem(array.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }
                        ApiResult2<List<ProductItem>> ret = new ApiResult2<>(true);
                        // exchg_url is optional. When present, it travels in extra alongside the
                        // product list.
                        if (json.has("exchg_url")) {
                            ret.setExtra(json.getString("exchg_url"));
                        }
                        ret.setData(items);
                        callback.onCompleted(ret);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when code is nonzero or any parse step throws; both cases give a failed
                // result with no data.
                callback.onCompleted(new ApiResult2<>(false));
            }
        });
    }

    /**
     * Fetches trade records with op 1065. cursor goes out as insert_dt and acts as the paging
     * position.
     */
    public static void getTradeRecords(long cursor, int pageSize, CompletionCallback<List<GoodInfo>> callback) {
        String url;
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            final int opType = 1065;
            json.put("op_type", opType);
            json.put("task_id", 1);
            json.put("page_size", pageSize);
            json.put("insert_dt", cursor);
            url = ApiUrls.getBlogClientPackUrl() + "?json="
                    + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult2<>(false));
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult2<>(false));
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject json, Headers headers) {
                try {
                    if (json.getInt("code") == 0) {
                        HttpCounter.increase(1065, json);
                        List<GoodInfo> goodInfos = new ArrayList<>();
                        // A finish of 0 means more records remain. The boolean goes back in extra,
                        // so the next cursor is not supplied by this call. For example, finish 0
                        // gives extra true.
                        boolean hasMore = json.getInt("finish") == 0;
                        JSONArray array = json.getJSONArray("list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                GoodInfo info = parseGoodInfo(array.getJSONObject(i));
                                if (info != null) {
                                    goodInfos.add(info);
                                }
                            }
                        }
                        ApiResult2<List<GoodInfo>> ret = new ApiResult2<>(true);
                        ret.setData(goodInfos);
                        ret.setExtra(hasMore);
                        callback.onCompleted(ret);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for a nonzero code or a parse error; both complete with success false.
                callback.onCompleted(new ApiResult2<>(false));
            }
        });
    }

    /**
     * Exchange uses change_type 2. retNo is sent as both prepaid_account and account_name.
     */
    public static void exchangeProduct(ProductItem item, String retNo, CompletionCallback<Boolean> callback) {
        // Maps product fields back to wire keys: description to goods_desc, iconUrl to
        // limit_duration, sortOrder to limit_wealth, price to beans, index to goods_id and title
        // to goods_name. These are the same keys parseProductItem read them from.
        submitExchange(item.getDescription(), item.getIconUrl(), item.getSortOrder(),
                item.getPrice(), 2, item.getIndex(), item.getTitle(), retNo, retNo, callback);
    }

    /**
     * Identical to exchangeProduct except that change_type is 1.
     */
    public static void refundProduct(ProductItem item, String retNo, CompletionCallback<Boolean> callback) {
        submitExchange(item.getDescription(), item.getIconUrl(), item.getSortOrder(),
                item.getPrice(), 1, item.getIndex(), item.getTitle(), retNo, retNo, callback);
    }

    /**
     * Sends op 1016. Success true means only that the response was parsed. The data is true only
     * when both the outer code and trade_info.code are 0.
     */
    private static void submitExchange(String goodsDesc, String limitDuration, int limitWealth,
                                       double beans, int changeType, int goodId, String goodName, String prepaidAccount,
                                       String accountName, CompletionCallback<Boolean> callback) {
        String url;
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            final int opType = 1016;
            json.put("op_type", opType);
            json.put("task_id", 1);
            json.put("beans", beans);
            json.put("change_type", changeType);
            json.put("goods_id", goodId);
            json.put("goods_name", goodName);
            json.put("prepaid_account", prepaidAccount);
            json.put("account_name", accountName);
            json.put("limit_duration", limitDuration);
            json.put("limit_wealth", limitWealth);
            json.put("goods_desc", goodsDesc);
            url = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult2<>(false));
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult2<>(false));
            }

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject json, Headers headers) {
                try {
                    AppLogger.d("1016 exchange onSuccess");
                    // Success is set before the code is checked, so a nonzero outer code still
                    // completes with success true and no data set. Callers must read the data to
                    // learn the trade outcome.
                    ApiResult2<Boolean> ret = new ApiResult2<>(true);
                    if (json.getInt("code") == 0) {
                        HttpCounter.increase(1016, json);
                        // json is reassigned to the nested trade_info object, whose own code
                        // decides the data flag. For example, an outer code 0 with an inner code 3
                        // gives data false.
                        json = json.getJSONObject("trade_info");
                        ret.setData(json.getInt("code") == 0);
                    }
                    callback.onCompleted(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult2<>(false));
                }
            }
        });
    }

    /**
     * Catches a missing or mistyped key here. Because info is created before the reads, the partly
     * filled object is still returned, holding every field set before the failing key.
     */
    private static GoodInfo parseGoodInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        GoodInfo info = null;
        try {
            info = new GoodInfo();
            info.setTradeId(json.getString("trade_id"));
            info.setUserId(json.getInt("user_id"));
            info.setGoodId(json.getInt("goods_id"));
            info.setGoodName(json.getString("goods_name"));
            info.setGoodType(json.getInt("goods_type"));
            info.setGoodPrice(Double.valueOf(json.getDouble("goods_price")));
            // insert_dt is read through api.JsonUtils.getLong rather than the JSONObject getters.
            info.setInsertDt(api.JsonUtils.getLong(json, "insert_dt"));
            info.setRemark(json.getString("attach_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Has the same catch-and-return-partial behaviour as parseGoodInfo. Several wire keys map to
     * differently named fields, for example limit_duration to iconUrl and limit_wealth to
     * sortOrder, and exchangeProduct sends these back.
     */
    private static ProductItem parseProductItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        ProductItem item = null;
        try {
            item = new ProductItem();
            item.setIndex(json.getInt("goods_id"));
            item.setTitle(json.getString("goods_name"));
            item.setCount(json.getInt("goods_type"));
            item.setDiscount(json.getDouble("goods_size"));
            item.setPrice(json.getDouble("goods_price"));
            item.setDescription(json.getString("goods_desc"));
            item.setMinBuy(json.getInt("life_days"));
            item.setMaxBuy(json.getInt("attach_num"));
            item.setSales(json.getInt("goods_state"));
            item.setWeight(json.getInt("limit_uid"));
            item.setLevel(json.getInt("order_id"));
            item.setState(json.getInt("open_dt"));
            item.setIconUrl(json.getString("limit_duration"));
            item.setSortOrder(json.getInt("limit_wealth"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
