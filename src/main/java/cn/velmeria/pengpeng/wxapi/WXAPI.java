package cn.velmeria.pengpeng.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.velmeria.common.torvedor.utils.AppUtils;

/**
 * 应用共用的微信接口.
 */
public class WXAPI {

    /**
     * 与 WeixinPayment 使用的 appId 相同.
     */
    private static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    private static IWXAPI sApi;

    public static synchronized IWXAPI getInstance() {
        if (sApi == null) {
            sApi = WXAPIFactory.createWXAPI(AppUtils.getContext(), APP_ID, true);
            sApi.registerApp(APP_ID);
        }
        return sApi;
    }

    /**
     * @return 微信已安装, 可以分享或登录
     */
    public static boolean isUsable() {
        return getInstance().isWXAppInstalled();
    }
}
