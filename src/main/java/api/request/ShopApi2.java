/*
 * Wraps recharge and payment requests: the product list, order creation, payment request ids,
 * prepay info, order and payment status queries, and coin and bean history. Each public method
 * puts an op_type code and its own fields on top of CommonWebApi.buildBaseParams, URL-encodes the
 * JSON after ?json= on the blog client or pay index URL, and sends it with Http.getAsync. Its
 * anonymous JsonCallback reads code, counts code 0 replies with HttpCounter.increase under the
 * same op id, converts the payload with parseProduct, parseTradeRecord or parsePrepay where
 * needed, and reports an ApiResult2 through the caller's CompletionCallback. Most callbacks are
 * posted to Dispatcher's main handler; queryOrderState and the history requests use JsonCallback's
 * default.
 */
package api.request;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import api.JsonUtils;

import common.ApiUrls;

import shop.order.OrderDraft;
import shop.order.OrderItem;
import shop.order.PayRecord;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值相关接口：充值历史，充值商品列表等
 * 统一使用ResultHolder模型
 */

public class ShopApi2 {

    /**
     * 获取充值商品列表
     *
     * @param tradeType 交易类型
     * @param callback  回调
     */
    public static void getProductList(int tradeType, int payType, int timestamp, final CompletionCallback<List<OrderItem>> callback) {
        // With no callback, nothing is requested at all.
        if (callback == null) {
            return;
        }
        String urlStr = null;
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", OPID_GET_PRODUCT);
            // task_id carries the caller's timestamp here, and token is always sent as 0.
            object.put("task_id", timestamp);
            object.put("token", 0);
            urlStr = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
            AppLogger.d(OPID_GET_PRODUCT + "  url=" + urlStr);
        } catch (Exception e) {//创建URL失败 直接返回失败
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(new ApiResult2<List<OrderItem>>(false));
            }

        }


        if (urlStr == null && callback != null) {//url为空，直接返回
            callback.onCompleted(new ApiResult2<List<OrderItem>>(false));
        }

        // The main handler from Dispatcher is given to JsonCallback, so onResponse and onFailure,
        // and with them the caller's callback, run through that handler.
        Http.getAsync(urlStr, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object result, Headers headers) {
                parseResponse((JSONObject) result, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<List<OrderItem>>(false));
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {
                List<OrderItem> list = new ArrayList<>();
                try {
                    int resultCode = resultJson.getInt("code");
                    if (resultCode == 0) {
                        // Only code 0 replies are counted, keyed by the op id and given the whole
                        // reply.
                        HttpCounter.increase(OPID_GET_PRODUCT, resultJson);
                        JSONArray array = resultJson.getJSONArray("products_info");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // parseProduct returns null for a product with a missing or
                                // mistyped required field; that entry is skipped, so one bad
                                // product does not fail the list.
                                OrderItem item = parseProduct(array.getJSONObject(i));
                                if (item != null) {
                                    list.add(item);
                                }
                            }
                        }

                        if (callback != null) {
                            // A success result is built only here, holding the products in server
                            // order; an empty products_info gives success with an empty list.
                            ApiResult2<List<OrderItem>> holder = new ApiResult2<>(true);
                            holder.setData(list);
                            callback.onCompleted(holder);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCompleted(new ApiResult2<List<OrderItem>>(false));
                        }
                    }
                } catch (JSONException e) {
                    // A missing code or products_info, or a non-object element, ends here as a
                    // failure with no list.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(new ApiResult2<List<OrderItem>>(false));
                    }
                }


            }
        });
    }

    /**
     * 创建充值订单
     *
     * @param sessionId    会话id
     * @param pid          产品id
     * @param productCount 产品数量
     * @param timestamp    生成订单的时间戳
     * @param callback     callback
     */
    public static void createTransactionRequest(int tradeType, int sessionId, String pid, int productCount, int timestamp, final CompletionCallback<String> callback) {
        // urlStr stays null when building fails, and the check after the catch uses that to stop
        // once failure has been reported.
        String urlStr = null;
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", OPID_CREATE_TRADE);
            object.put("task_id", timestamp);
            // The caller supplies sid here, unlike getPrepayInfo, which takes it from
            // MasterManager.
            object.put("sid", sessionId);
            object.put("pid", pid);
            object.put("pnum", productCount);
            urlStr = ApiUrls.getPayIndexUrl() + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {//创建URL失败 直接返回失败
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(new ApiResult2<String>(false));
            }
        }
        // Stops before sending when the URL could not be built; the catch has already told the
        // callback.
        if (urlStr == null) return;

        Http.getAsync(urlStr, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object result, Headers headers) {
                parseResponse((JSONObject) result, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<String>(false));
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {

                try {
                    int resultCode = resultJson.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(OPID_CREATE_TRADE, resultJson);
                        if (callback != null) {
                            ApiResult2<String> holder = new ApiResult2<>(true);
                            // getString throws when out_trade_no is missing, which moves a code 0
                            // reply into the catch, so success always carries an order number.
                            holder.setData(resultJson.getString("out_trade_no"));
                            callback.onCompleted(holder);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCompleted(new ApiResult2<String>(false));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(new ApiResult2<String>(false));
                    }
                }


            }
        });

    }


    /**
     * 查询充值结果
     *
     * @param orderId  订单id
     * @param callback callback
     */
    public static void queryAlipayResult(String orderId, final CompletionCallback<Integer> callback) {
        // A null callback throws NullPointerException at once, which is why the rest of this
        // method calls it without null checks.
        Objects.requireNonNull(callback);
        // result starts as a failure with null data and is shared with the callback below.
        final ApiResult2<Integer> result = new ApiResult2<>(false);

        String urlStr = ApiUrls.getPayIndexUrl() + "?json=";
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", OPID_QUERY_ALIPAY);
            // task_id is fixed at 1 and sid at 0 for this query; only the order number varies.
            object.put("task_id", 1);
            object.put("sid", 0);
            object.put("out_trade_no", orderId);
            urlStr += URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Data 2 marks a failed request here, in onFailure and on parse errors; a reply with a
            // nonzero code instead leaves data null, so callers can tell the two apart.
            result.setData(2);
            callback.onCompleted(result);
        }

        Http.getAsync(urlStr, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object response, Headers headers) {
                parseResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                result.setData(2);
                callback.onCompleted(result);
            }

            // finally makes each reply reach the callback exactly once. Code 0 with a state gives
            // success and that state; a nonzero code gives failure with null data; a missing code
            // or state gives failure with 2, since success is set only after state is read.
            public void parseResponse(JSONObject resultJson, Headers headers) {
                // The whole reply is logged at error level under its own tag.
                AppLogger.e("alu-alipay", "queryAlipayResult: " + resultJson);
                try {
                    int resultCode = resultJson.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(OPID_QUERY_ALIPAY, resultJson);
                        int state = resultJson.getInt("state");
                        // The state value is passed on as it is, without being mapped here.
                        result.setData(state);//返回状态值
                        result.setSuccess(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setData(2);
                } finally {
                    callback.onCompleted(result);
                }
            }
        });
    }


    /**
     * 获取产品的支付请求id
     *
     * @param productId 产品id
     * @param timestamp 请求的时间戳
     * @param callback  callback
     */
    public static void getPayRequestId(String productId, int timestamp, final CompletionCallback<String> callback) {
        String urlStr = null;
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", OPID_GET_REQUEST_ID);
            object.put("task_id", timestamp);
            // product_id is the only request-specific field apart from the caller's timestamp in
            // task_id.
            object.put("product_id", productId);
            urlStr = ApiUrls.getPayIndexUrl() + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {//创建URL失败 直接返回失败
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(new ApiResult2<String>(false));
            }
        }
        // Stops before sending when the URL could not be built; the catch has already reported
        // failure.
        if (urlStr == null) {
            return;
        }

        Http.getAsync(urlStr, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object result, Headers headers) {
                parseResponse((JSONObject) result, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<String>(false));
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {

                try {
                    int resultCode = resultJson.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(OPID_GET_REQUEST_ID, resultJson);
                        if (callback != null) {
                            ApiResult2<String> holder = new ApiResult2<>(true);
                            // A code 0 reply without request_id throws here and is reported as a
                            // failure through the catch.
                            holder.setData(resultJson.getString("request_id"));
                            callback.onCompleted(holder);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCompleted(new ApiResult2<String>(false));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(new ApiResult2<String>(false));
                    }
                }


            }
        });

    }


    /**
     * 获取支付的prepay信息
     *
     * @param tradeType    交易类型
     * @param productId    产品id
     * @param productCount 产品数量
     * @param callback     callback
     */
    public static void getPrepayInfo(int tradeType, String productId, int productCount, final CompletionCallback<OrderDraft> callback) {
        String urlStr = null;
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", OPID_UNIFY_PREPAY);
            object.put("task_id", 1);
            // The session id is taken from MasterManager at call time rather than passed in by the
            // caller.
            object.put("sid", MasterManager.getSessionId());
            object.put("pid", productId);
            object.put("pnum", productCount);
            urlStr = ApiUrls.getPayIndexUrl() + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {//创建URL失败 直接返回失败
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(new ApiResult2<OrderDraft>(false));
            }
        }
        // Stops after a build failure, which the catch has already reported.
        if (urlStr == null) {
            return;
        }

        Http.getAsync(urlStr, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object result, Headers headers) {
                parseResponse((JSONObject) result, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult2<OrderDraft>(false));
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {

                try {
                    int resultCode = resultJson.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(OPID_UNIFY_PREPAY, resultJson);
                        if (callback != null) {
                            ApiResult2<OrderDraft> holder = new ApiResult2<>(true);
                            // parsePrepay returns null when any of its fields is missing, so a
                            // code 0 reply can reach the caller as success with null data.
                            holder.setData(parsePrepay(resultJson));
                            callback.onCompleted(holder);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCompleted(new ApiResult2<OrderDraft>(false));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(new ApiResult2<OrderDraft>(false));
                    }
                }


            }
        });

    }


    /**
     * 查询订单状态
     *
     * @param tradeType 交易类型
     * @param orderId   订单id
     * @param callback  callback
     */
    public static void queryOrderState(int tradeType, String orderId, final CompletionCallback<Integer> callback) {
        // result starts as a failure with data 0, and it is shared by every path below, so callers
        // get 0 whenever the query does not succeed.
        final ApiResult2<Integer> result = new ApiResult2<>(false);
        result.setData(0);

        String urlStr = null;
        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", OPID_QUERY_ORDER_STATE);
            object.put("task_id", 1);
            object.put("out_trade_no", orderId);
            urlStr = ApiUrls.getPayIndexUrl() + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
        }

        if (urlStr == null && callback != null) {
            callback.onCompleted(result);
        }

        // In onResponse the parameter named result hides the outer ApiResult2; parseResponse has
        // no such parameter, so its code uses the outer one.
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object result, Headers headers) {
                parseResponse((JSONObject) result, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {

                try {
                    int resultCode = resultJson.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(OPID_QUERY_ORDER_STATE, resultJson);
                        if (callback != null) {
                            result.setSuccess(true);
                            result.setData(resultJson.getInt("state"));
                            // Besides the state, the order number echoed by the server is kept as
                            // the result's extra value.
                            result.setExtra(resultJson.getString("out_trade_no"));
                            callback.onCompleted(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCompleted(result);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }

            }
        });

    }

    /**
     * 获取金币历史
     *
     * @param selectType 查询历史类型
     * @param callback   回调
     */
    public static void getCoinHistory(int tag, int year, String time, int fromId, int timestamp, int selectType, final CompletionCallback<List<PayRecord>> callback) {
        // Coin history sends time as the insert_dt string and 0 as trade_id.
        getTradeHistory(OPID_GET_COIN_HISTORY, tag, year, time, 0, fromId, timestamp, selectType, callback);
    }

    /**
     * 获取钻石历史
     *
     * @param selectType 查询历史类型
     * @param callback   回调
     */
    public static void getBeanHistory(int tag, int year, long time, int fromId, int timestamp, int selectType, final CompletionCallback<List<PayRecord>> callback) {
        // Bean history sends an empty insert_dt and its long time as trade_id.
        getTradeHistory(OPID_GET_BEAN_HISTORY, tag, year, "", time, fromId, timestamp, selectType, callback);
    }

    /**
     * 获取交易历史
     *
     * @param selectType 查询历史类型
     * @param callback   回调
     */
    private static void getTradeHistory(int opType, int tag, int year, String time, long time1, int fromId, int timestamp, int selectType, final CompletionCallback<List<PayRecord>> callback) {
        // result starts as success holding an empty list that parseResponse fills in place;
        // failure paths flip success but keep the list, so callers always receive a non-null list.
        final List<PayRecord> list = new ArrayList<>();
        final ApiResult2<List<PayRecord>> result = new ApiResult2<>(true);
        result.setData(list);

        String urlStr = null;

        try {
            JSONObject object = CommonWebApi.buildBaseParams();
            object.put("op_type", opType);
            object.put("select_type", selectType);
            object.put("task_id", timestamp);
            // year goes out under author_id, time1 under trade_id and time under insert_dt.
            object.put("author_id", year);
            object.put("trade_id",time1);
            object.put("insert_dt", time);
            urlStr = ApiUrls.getBlogClientPackUrl() + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
            // The log shows the JSON before URL encoding, under the getHistory tag.
            AppLogger.d(TAG, "url=" + object.toString());
        } catch (Exception e) {//创建URL失败 直接返回失败
            e.printStackTrace();
            if (callback != null) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }
            return;
        }


        if (urlStr == null && callback != null) {
            result.setSuccess(false);
            callback.onCompleted(result);
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object result, Headers headers) {
                parseResponse((JSONObject) result, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void parseResponse(JSONObject resultJson, Headers headers) {
                AppLogger.d(TAG, "res:" + resultJson.toString(), false);
                try {
                    int resultCode = resultJson.getInt("code");
                    if (resultCode == 0) {
                        HttpCounter.increase(opType, resultJson);
                        // The array key follows opType: coin_info for coin history and bean_info
                        // otherwise, which among the shown callers means bean history.
                        JSONArray array = resultJson.getJSONArray(opType == OPID_GET_COIN_HISTORY ? "coin_info" : "bean_info");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // Records that fail parseTradeRecord are skipped rather than
                                // failing the page.
                                PayRecord record = parseTradeRecord(array.getJSONObject(i));
                                if (record != null) {
                                    list.add(record);
                                }
                            }
                        }
                        // finish 0 is stored as true through setComplete, meaning more records
                        // remain; for example finish 1 gives false. A reply without finish throws
                        // after the list is filled, so the caller gets failure along with the
                        // records already added.
                        boolean hasMore = resultJson.getInt("finish") == 0;
                        result.setComplete(hasMore);//是否还有更多
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    } else {
                        if (callback != null) {
                            result.setSuccess(false);
                            callback.onCompleted(result);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // On a JSONException, success is turned off but any records added before
                        // it stay in the list the caller receives.
                        result.setSuccess(false);
                        callback.onCompleted(result);
                    }
                }


            }
        });
    }

    /**
     * Builds an OrderItem from one product object. title, price, num, descript and product_id are
     * required, and any missing or mistyped one returns null through the catch. num is stored as
     * the pay channel, product_id as the order id, and the optional PAYCODE, trimmed, as the trade
     * number.
     */
    private static OrderItem parseProduct(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            OrderItem item = new OrderItem();
            item.setProductName(object.getString("title"));
            item.setPrice(object.getDouble("price"));
            item.setPayChannel(object.getInt("num"));
            item.setProductDesc(object.getString("descript"));
            item.setOrderId(object.getString("product_id"));

            if (object.has("PAYCODE")) {
                item.setTradeNo(object.getString("PAYCODE").trim());
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Builds a PayRecord from one history entry. trade_id is read twice, through
     * JsonUtils.getLongValue into the timestamp and through getLong into the expire time; peer_id
     * becomes the status and reason the pay channel. insert_dt is optional and gives an empty
     * message when absent, while a missing required field returns null.
     */
    private static PayRecord parseTradeRecord(JSONObject object) {
        if (object == null) {
            return null;
        }

        try {
            PayRecord record = new PayRecord();
            record.setTimestamp(JsonUtils.getLongValue(object,"trade_id"));
            record.setUserId(object.getInt("user_id"));
            record.setStatus(object.getInt("peer_id"));
            record.setAmount(object.getDouble("change_value"));
            record.setPayChannel(object.getInt("reason"));
            record.setMessage(object.optString("insert_dt"));
            record.setExpireTime(object.getLong("trade_id"));
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Builds an OrderDraft from a prepay reply: prepay_id goes into the goods name, sign into the
     * remark, and the trade status is always 1. If out_trade_no, pid, prepay_id or sign is
     * missing, the catch returns null.
     */
    private static OrderDraft parsePrepay(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            OrderDraft app = new OrderDraft();
            app.setOrderId(object.getString("out_trade_no"));
            app.setPayerId(object.getString("pid"));
            app.setTradeStatus(1);
            app.setGoodsName(object.getString("prepay_id"));
            app.setRemark(object.getString("sign"));
            return app;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //////////////////////////////////////////
    //////////////////Const///////////////////
    /////////////////////////////////////////

    private static final String TAG = "getHistory";
    /**
     * 获取充值商品
     */
    private static final int OPID_GET_PRODUCT = 1031;
    /**
     * 获取钻石历史
     */
    private static final int OPID_GET_BEAN_HISTORY = 1018;
    /**
     * 获取金币历史
     */
    private static final int OPID_GET_COIN_HISTORY = 1017;


    /**
     * 获取prepay信息
     */
    private static final int OPID_UNIFY_PREPAY = 1138;
    /**
     * 查询订单状态
     */
    private static final int OPID_QUERY_ORDER_STATE = 1139;

    /**
     * 创建充值订单
     */
    private static final int OPID_CREATE_TRADE = 1022;

    /**
     * Op id for queryAlipayResult, also the key under which its code 0 replies are counted.
     */
    private static final int OPID_QUERY_ALIPAY = 1023;

    /**
     * 获取支付请求id
     */
    private static final int OPID_GET_REQUEST_ID = 1200;

}
