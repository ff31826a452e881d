package common.location;

import android.content.Context;

/**
 * Common contract for location backends.
 */
public interface LocationSource {

    /**
     * 启动服务
     */
    void start(Context context);

    /**
     * 设置监听器
     */
    void setListener(LocationListener2 listener);

    /**
     * 尝试刷新，可能自动判断是否刷新
     */
    void refresh();

    /**
     * 获取位置信息
     *
     * @return 位置信息
     */
    LocationInfo getLocationInfo();

    /**
     * 获取城市名
     *
     * @return 城市名
     */
    String getCity();

    /**
     * Both BaiduLocationProvider and LocationHelper return the same value as getCity.
     */
    String getCityName();

    /**
     * 位置服务名称
     *
     * @return 服务名称
     */
    String getServerName();
}
