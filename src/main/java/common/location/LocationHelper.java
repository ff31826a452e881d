/*
 * Eagerly created singleton that fronts a BaiduLocationProvider: it registers itself as the
 * provider's listener and forwards each fix to its own weakly held listeners. setListener, and any
 * lookup that finds no city, triggers a refresh. Each refresh also asks the web API for the
 * device's IP until one is stored. getLocation builds a display location from the master user's
 * profile, the user card's area and the provider's city.
 */
package common.location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import api.cpp.request.UserSettings;
import api.request.ApiResult2;
import api.request.CommonWebApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.IpUtil;

import common.util.UserCardManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationHelper implements LocationSource, LocationListener2 {

    private static final LocationHelper instance = new LocationHelper();
    private final LocationSource provider;
    /**
     * Static and shared by the single instance. Weak references drop listeners that have no other
     * strong reference, without an explicit remove.
     */
    private static CopyOnWriteArrayList<WeakReference<LocationListener2>> listeners = new CopyOnWriteArrayList<>();

    private static boolean ready = false;
    private static boolean active = false;
    private static String masterIp = null;

    public static LocationHelper getInstance() {
        return instance;
    }

    private LocationHelper() {
        provider = new BaiduLocationProvider();
        provider.setListener(this);
    }

    @Override
    public void start(Context context) {
        provider.start(context);
    }

    @Override
    public String getServerName() {
        return provider.getServerName();
    }

    @Override
    public String getCity() {
        return provider.getCity();
    }

    @Override
    public LocationInfo getLocationInfo() {
        LocationInfo info = provider.getLocationInfo();
        // A missing city triggers a refresh only when LBS is enabled and location is on and
        // permitted. The possibly null info is returned either way, without waiting for a fix.
        if ((info == null || !info.hasCity()) && LocationPermissions.isLocationAvailable()) {
            refresh();
        }
        return info;
    }

    @Override
    public String getCityName() {
        return provider.getCityName();
    }

    @Override
    public void setListener(LocationListener2 listener) {
        addListener(listener);
        // Each registration also refreshes, which requests an IP if none is stored and starts the
        // provider if it is not running.
        refresh();
    }

    @Override
    public void refresh() {
        if (masterIp == null) {
            requestMasterIp();
        }
        provider.refresh();
    }

    public void addListener(LocationListener2 listener) {
        if (listeners != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(LocationListener2 listener) {
        if (listener != null) {
            WeakReference<LocationListener2> reference = null;
            for (WeakReference<LocationListener2> weakReference : listeners) {
                // Matches by identity and removes only the first reference whose referent is this
                // listener.
                if (weakReference.get() == listener) {
                    reference = weakReference;
                    break;
                }
            }
            if (reference != null) {
                listeners.remove(reference);
            }
        }
    }

    @Override
    public void onLocationChanged(LocationInfo info) {
        if (listeners != null && listeners.size() > 0) {
            for (WeakReference<LocationListener2> reference : listeners) {
                LocationListener2 listener = reference.get();
                if (listener != null) {
                    listener.onLocationChanged(info);
                }
            }
        }
    }

    public static void setReady(boolean ready) {
        LocationHelper.ready = ready;
    }

    public String getLocation() {
        String location = "";
        // Example: with location unavailable, the profile and card are skipped and the provider's
        // city is used. If that is empty or the text "null", "" is returned.
        if (LocationPermissions.isLocationAvailable()) {
            location = MasterManager.getMaster().getLocation();
            if (TextUtils.isEmpty(location)) {
                location = UserCardManager.getMasterCard().getArea();
            }
        }
        if (TextUtils.isEmpty(location)) {
            location = LocationHelper.getInstance().getCity();
        }
        if (TextUtils.isEmpty(location) || "null".equals(location)) {
            location = "";
        }
        return location;
    }

    /**
     * Sends a request only while no IP is stored, and the result arrives later through
     * onMasterLoginResult.
     */
    public synchronized void requestMasterIp() {
        if (TextUtils.isEmpty(masterIp)) {
            CommonWebApi.getWebLocation(this::onMasterLoginResult);
        }
    }

    private void onMasterLoginResult(ApiResult2 result) {
        // On success the IP is also pushed to the server as a long.
        if (result.isSuccess()) {
            // The result's extra is cast to a Bundle and read under the key "ip". A failed result
            // clears the stored IP, so the next refresh asks again.
            Bundle bundle = (Bundle) result.getExtra();
            this.masterIp = bundle.getString("ip");
            if (!TextUtils.isEmpty(masterIp)) {
                UserSettings.setLoginIp(IpUtil.ipToLong(getMasterIp()));
            }
        } else {
            this.masterIp = null;
            AppLogger.e("mMasterLoginIP reset to null");
        }
    }

    public String getMasterIp() {
        return masterIp;
    }
}
