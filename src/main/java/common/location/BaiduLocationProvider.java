/*
 * Wraps the Baidu location SDK. startClient builds a LocationClient that returns address, POI and
 * description data, requests a fix every 2000 ms in high-accuracy mode, and registers this object
 * for results. Each result is logged, but only successful fix types are copied into the single
 * LocationInfo this object owns and then passed to the listener. getLocationInfo hands out that
 * same instance once it has a city, so later fixes change what callers already hold.
 */
package common.location;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationProvider extends BDAbstractLocationListener implements LocationSource {
    private LocationListener2 listener;
    /**
     * One instance for the life of the provider; each successful fix overwrites its fields instead
     * of creating a new object.
     */
    private final LocationInfo info = new LocationInfo();

    private LocationClient client = null;

    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public String getCity() {
        return info.getCity();
    }

    @Override
    public LocationInfo getLocationInfo() {
        // Returns null until a fix with a non-empty city arrives, even if coordinates were stored
        // alongside an empty city.
        if (info.hasCity()) {
            return info;
        }
        return null;
    }

    @Override
    public String getCityName() {
        return info.getCity();
    }

    @Override
    public void setListener(LocationListener2 listener) {
        // The listener is wrapped in WeakCallbackForwarder rather than stored directly. Until
        // setListener is called, fixes only update info.
        this.listener = new WeakCallbackForwarder(listener);
    }

    @Override
    public void refresh() {
        // Posting keeps client creation and start on the UI thread, whichever thread calls
        // refresh.
        Dispatcher.runOnUiThread(this::restartIfNeeded);
    }

    /**
     * A client that is already running is left alone, so repeated refresh calls do not restart
     * location requests.
     */
    private void restartIfNeeded() {
        // 定位已经启动
        if (client != null && client.isStarted()) {
            return;
        }

        startClient(AppUtils.getContext());
    }

    /**
     * Any existing client is unregistered and stopped first, so calling start twice leaves one
     * active client with this listener registered once.
     */
    private void startClient(Context context) {
        if (client != null) {
            client.unRegisterLocationListener(this);
            client.stop();
            client = null;
        }

        client = new LocationClient(context);

        LocationClientOption option = new LocationClientOption();
        option.setEnableSimulateGps(false);
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 打开GPS
        option.setOpenGps(true);
        option.setLocationNotify(true);
        // 定位请求的间隔，单位ms
        option.setScanSpan(2000);
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedLocationDescribe(true);
        // 百度经纬度坐标系
        option.setCoorType("bd09ll");
        // 需要周边POI信息
        option.setIsNeedLocationPoiList(true);
        client.setLocOption(option);
        client.registerLocationListener(this);
        client.start();
    }

    @Override
    public void start(Context context) {
        startClient(context);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }

        // Every result, failed or not, is logged at error level, with its type text, address,
        // longitude, latitude, city and country each on its own line.
        StringBuilder str = new StringBuilder();
        str.append(bdLocation.getLocTypeDescription()).append("\n");
        str.append(bdLocation.getAddrStr()).append("\n");
        str.append(bdLocation.getLongitude()).append("\n");
        str.append(bdLocation.getLatitude()).append("\n");
        str.append(bdLocation.getCity()).append("\n");
        str.append(bdLocation.getCountry()).append("\n");
        // These numeric location type codes only choose the log text; whether the fix is copied
        // into info is decided below.
        if (bdLocation.getLocType() == 167) {
            str.append("\n").append("describe : ");
            str.append("服务端网络定位失败");

        } else if (bdLocation.getLocType() == 162) {
            str.append("\n").append("describe : ");
            str.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");

        } else if (bdLocation.getLocType() == 505) {
            str.append("\n").append("钥匙检测错误");

        } else if (bdLocation.getLocType() == 63) {
            str.append("\n").append("describe : ");
            str.append("网络不同导致定位失败，请检查网络是否通畅");

        } else if (bdLocation.getLocType() == 62) {
            str.append("\n").append("describe : ");
            str.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

        }

        AppLogger.e("baidu-lbs", str.toString());

        // Only GPS (61), cached (65), offline (66, 68) and network (161) fixes carry a location; a
        // failed fix keeps the last one and tells no listener.
        int locType = bdLocation.getLocType();
        if (locType != 61 && locType != 65 && locType != 66 && locType != 68 && locType != 161) {
            return;
        }

        String city = bdLocation.getCity();
        // 百度地图返回的城市名称带有“市”和“县”字样
        if (!TextUtils.isEmpty(city) && (city.endsWith("市") || city.endsWith("县"))) {
            city = city.substring(0, city.length() - 1);
        }

        info.setLatitude(bdLocation.getLatitude());
        info.setLongitude(bdLocation.getLongitude());
        info.setCity(city);
        info.setAdCode(bdLocation.getAdCode());
        info.setCityCode(bdLocation.getCityCode());
        info.setDistrict(bdLocation.getDistrict());
        info.setCountry(bdLocation.getCountry());
        info.setProvince(bdLocation.getProvince());
        info.setAddress(bdLocation.getAddrStr());

        // The listener receives the shared info object itself, on whatever thread the SDK delivers
        // the result.
        if (listener != null) {
            listener.onLocationChanged(info);
        }
    }

    @Override
    public String getServerName() {
        return "lbsyun.baidu.com";
    }
}
