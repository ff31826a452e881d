/*
 * Static caches for shop products and trade history loaded from ShopApi, plus purchase
 * verification calls, thousands formatting and product image loading. loadGoods sorts one reply
 * into three lists by each item's count value. loadHistory pages trade records by cursor and
 * records whether more pages exist. The lists are shared by all callers, returned without copying,
 * and emptied together by clearAll. Images are cached on disk, decoded off the UI thread, and
 * posted back through the caller's Handler.
 */
package shop.wallet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;
import api.request.ShopApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shop.order.GoodInfo;
import shop.order.ProductItem;
import shop.order.ResultCallback;
import shop.order.VoidCallback;

public class ShopGoodsManager {

    private static List<ProductItem> coinGoodsList = new ArrayList<>();  // 充值列表
    private static List<ProductItem> bonusGoodsList = new ArrayList<>();  // 分红列表
    private static List<ProductItem> vipGoodsList = new ArrayList<>();  // 金卡vip列表
    private static List<GoodInfo> historyList = new ArrayList<>(); // 历史列表

    /**
     * Set only by a non-empty history page; a failed or empty page keeps the previous value.
     */
    private static boolean hasMore = false;  // 是否加载更多
    /**
     * Created on the first image load with RGB_565, which uses two bytes per pixel, and shared by
     * later decodes.
     */
    private static BitmapFactory.Options decodeOptions;
    /**
     * Taken from the extra of a non-empty products reply; it stays null until the first such
     * reply.
     */
    private static String imageBaseUrl; // 商品图片的 Base Url

    /**
     * 是否加载更多
     */
    public static boolean hasMore() {
        return hasMore;
    }

    /**
     * 获取所有充值商品
     */
    public static List<ProductItem> getCoinGoods() {
        // Returns the live list, which classifyGoods empties and refills.
        return coinGoodsList;
    }

    /**
     * 获取所有vip商品
     */
    public static List<ProductItem> getBonusGoods() {
        return vipGoodsList;
    }

    /**
     * 获取历史列表
     */
    public static List<GoodInfo> getVipGoods() {
        return historyList;
    }

    /**
     * 清空商品列表
     */
    public static void clearAll() {
        // Also empties the history list, so a goods refresh through classifyGoods drops any loaded
        // history too.
        coinGoodsList.clear();
        bonusGoodsList.clear();
        vipGoodsList.clear();
        historyList.clear();
    }

    /**
     * 从服务器获取历史列表
     */
    public static void loadHistory(final long cursor, int limitCount, final VoidCallback callback) {
        // Without a callback nothing is requested.
        if (callback == null) return;
        ShopApi.getTradeRecords(cursor, limitCount, new CompletionCallback<List<GoodInfo>>() {
            @Override
            public void onCompleted(ApiResult2<List<GoodInfo>> result) {

                if (result.isSuccess() && result.getData() != null && !result.getData().isEmpty()) {
                    // Cursor 0 is a first page and replaces the list; any other cursor appends to
                    // it.
                    if (cursor == 0) {
                        historyList.clear();
                    }
                    // The reply's extra is cast to boolean and taken as whether more pages exist.
                    historyList.addAll(result.getData());
                    // 是否有更多内容
                    hasMore = (boolean) result.getExtra();
                }

                callback.onDone();
            }
        });
    }

    /**
     * 从服务器获取所有商品列表
     */
    public static void loadGoods(final VoidCallback callback) {
        if (callback == null)  return;
        // Cached goods answer at once, but the request below is still sent, and the callback runs
        // a second time when it completes.
        if (!coinGoodsList.isEmpty() || !bonusGoodsList.isEmpty() || !vipGoodsList.isEmpty()) {
            callback.onDone();
        }

        ShopApi.getShopProducts(20, 20, 20, new CompletionCallback<List<ProductItem>>() {
            @Override
            public void onCompleted(ApiResult2<List<ProductItem>> result) {
                // A failed, null or empty reply keeps the current lists and image base url.
                if (result.isSuccess() && result.getData() != null && !result.getData().isEmpty()) {
                    // 商品图片的 Base Url
                    imageBaseUrl = (String) result.getExtra();
                    classifyGoods(result.getData());
                }

                callback.onDone();
            }
        });
    }

    /**
     * 支付密码校验
     */
    public static void verifyPayPassword(final ProductItem product, final String password, final ResultCallback callback) {
        // A missing product or an empty password returns without calling back, so the caller gets
        // no result.
        if (product == null || TextUtils.isEmpty(password)) return;

        ShopApi.exchangeProduct(product, password, result -> dispatchPhoneResult(callback, result));
    }

    /**
     * 调用回调接口
     */
    private static void dispatchPhoneResult(ResultCallback callback, ApiResult2<Boolean> result) {
        // Null data counts as false, so the callback gets true only when the call succeeded and
        // the data is true.
        boolean flag = result.getData() == null ? false : result.getData();
        callback.onResult(result.isSuccess() && flag);
    }

    /**
     * 验证手机号码
     *
     * @param product 购买的商品
     * @param phone   当前绑定的手机号码
     */
    public static void verifyPhoneCode(final ProductItem product, final String phone, final ResultCallback callback) {
        // A phone that fails TextHelper.isPhoneNumber returns without calling back.
        if (product == null || !TextHelper.isPhoneNumber(phone)) return;

        ShopApi.refundProduct(product, phone, new CompletionCallback<Boolean>() {
            @Override
            public void onCompleted(ApiResult2<Boolean> result) {
                dispatchPayResult(callback, result);
            }
        });
    }

    /**
     * 调用回调接口
     */
    private static void dispatchPayResult(ResultCallback callback, ApiResult2<Boolean> result) {
        // Same rule as dispatchPhoneResult: true only when the call succeeded and the data is
        // true.
        boolean flag = result.getData() == null ? false : result.getData();
        callback.onResult(result.isSuccess() && flag);
    }

    /**
     * 将所有的商品按类型分类，并存入不同的列表中
     */
    private static void classifyGoods(List<ProductItem> goods) {
        if (goods == null) return;
        // clearAll runs first, so the lists are replaced rather than merged, and the history list
        // is emptied too.
        clearAll();
        for (ProductItem item : goods) {
            // The count field picks the list: 1 for coin goods, 3 for bonus goods, 2 for vip
            // goods; any other value is dropped.
            if (item.getCount() == 1) {
                coinGoodsList.add(item);
            } else if (item.getCount() == 3) {
                bonusGoodsList.add(item);
            } else if (item.getCount() == 2)
               vipGoodsList.add(item);
        }

        // Each list is sorted by ProductItem's own compareTo order.
        Collections.sort(coinGoodsList);
        Collections.sort(bonusGoodsList);
        Collections.sort(vipGoodsList);
    }

    /**
     * 给大于1000的数字加千分位符
     */
    public static String addThousandsSeparators(String s) {
        // Strings shorter than four characters are returned as they are; s must not be null.
        if (s.length() < 4) {
            return s;
        }
        String ss = String.valueOf(s);
        // Reversing lets groups of three be cut from the right end. Example: "1234567" reverses to
        // "7654321", groups into "765,432,1", and reverses back to "1,234,567".
        ss = (new StringBuilder(ss)).reverse().toString();
        String grouped = "";
        for (int i = 0; i < ss.length(); i++) {
            if (i * 3 + 3 > ss.length()) {
                grouped += ss.substring(i * 3, ss.length());
                break;
            }
            grouped += ss.substring(i * 3, i * 3 + 3) + ",";
        }
        // When the length is a multiple of three, the loop leaves a trailing comma; "123456" gives
        // "654,321," before this cut.
        if (grouped.endsWith(",")) {
            grouped = grouped.substring(0, grouped.length() - 1);
        }
        // 最后再将顺序反转过来
        String temp = (new StringBuilder(grouped)).reverse().toString();

        return temp;
    }

    /**
     * 给大于1000的数字加千分位符
     */
    public static String formatThousands(int number) {
        // Numbers below 1000, all negatives included, come back without separators.
        if (number < 1000) {
            return String.valueOf(number);
        }

        // Uses the same reverse, group and reverse steps as addThousandsSeparators; 1000 becomes
        // "1,000".
        String ss = String.valueOf(number);
        ss = new StringBuilder(ss).reverse().toString();
        String grouped = "";
        for (int i = 0; i < ss.length(); i++) {
            if (i * 3 + 3 > ss.length()) {
                grouped += ss.substring(i * 3, ss.length());
                break;
            }
            grouped += ss.substring(i * 3, i * 3 + 3) + ",";
        }
        if (grouped.endsWith(",")) {
            grouped = grouped.substring(0, grouped.length() - 1);
        }
        return new StringBuilder(grouped).reverse().toString();
    }

    /**
     * 加载网络图片
     *
     * @param imageView 显示图片的控件
     * @param item      商品信息
     * @param handler   UI handler
     */
    @Deprecated
    public static void loadGoodsImage(final ImageView imageView, final GoodInfo item, final Handler handler) {

        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        // The remark names the cached file and is also passed to the download.
        final String filePath = StoragePaths.getShopEntityPath() + "/" + item.getRemark();
        // A file that exists but has zero length counts as missing and is downloaded again.
        if (StorageUtil.isExists(filePath) && new File(filePath).length() != 0) {
            showBitmap(imageView, handler, filePath);
        } else {
            CommonWebApi.downloadResource(item.getGoodType(), item.getGoodId(),
                    item.getRemark(), filePath, new CommonWebApi.DownloadCallback() {
                        @Override
                        public void onDownloadResult(boolean result) {
                            // A failed download, or a file that is missing afterwards, leaves the
                            // view unchanged.
                            if (result && new File(filePath).exists()) {
                                showBitmap(imageView, handler, filePath);
                            }
                        }
                    });
        }
    }

    /**
     * 将下载的图片显示到 ImageView 上面
     * @param imageView 显示图片的控件
     * @param handler UI handler
     * @param filePath 图片路径
     */
    private static void showBitmap(final ImageView imageView, final Handler handler, final String filePath) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Decoding runs on a new thread; only the view update is posted to the handler,
                // which is meant to be the UI handler.
                final Bitmap bitmap = BitmapGenerator.decodeFile(filePath, decodeOptions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap shows the default exchange image instead.
                        if (bitmap != null) imageView.setImageBitmap(bitmap);
                        else imageView.setImageResource(R.drawable.shop_goods_exchange_image);
                    }
                });
            }
        };
        Dispatcher.runOnNewThread(runnable);

    }

}
