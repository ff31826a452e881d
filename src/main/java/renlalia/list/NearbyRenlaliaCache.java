/*
 * Keeps the list of nearby users for loader 6 as a lazily created single instance. The constructor
 * seeds the in-memory list from the local table for the current city when location is available.
 * Later loads go through the base class, where fillQuery supplies the city and coordinates and
 * saveResult appends each successful page to memory and to the table. An empty city makes the base
 * class finish the load with an empty page and send no request.
 */
package renlalia.list;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationPermissions;

import database.FunctionDb;
import database.group.RenlaliaTable;

import renlalia.model.Renlalia;

import java.util.ArrayList;
import java.util.List;

public class NearbyRenlaliaCache extends RenlaliaListCache {

    /**
     * Built once when the class initializes, so it carries the master id that is current at that
     * moment for as long as the class stays loaded.
     */
    private static final String cacheKey = MasterManager.getMasterId() + "_getNearbyRenlaliaList";
    private static NearbyRenlaliaCache instance = null;

    /**
     * Creates the instance on the first call; the second null check under the class lock stops a
     * thread that was waiting for the lock from building another one.
     */
    public static NearbyRenlaliaCache getInstance() {
        if (instance == null) {
            synchronized (NearbyRenlaliaCache.class) {
                if (instance == null) {
                    instance = new NearbyRenlaliaCache();
                }
            }
        }
        return instance;
    }

    private List<Renlalia> wanyous = new ArrayList<>();

    private NearbyRenlaliaCache() {
        String currentCity = LocationHelper.getInstance().getCityName();
        // Without location or a known city nothing is read, so the list starts empty until the
        // first load.
        if (LocationPermissions.isLocationAvailable() && !TextUtils.isEmpty(currentCity)) {
            wanyous.addAll(DatabaseManager.getDataTable(FunctionDb.class, RenlaliaTable.class).queryByGenderArea(getQueryType(), currentCity, 0));
        }
    }

    @Override
    protected void fillQuery(boolean reload, Query query) {
        if (LocationPermissions.isLocationAvailable()) {
            LocationInfo location = LocationHelper.getInstance().getLocationInfo();
            if (location != null) {
                query.city = location.getCity();
                query.longitude = location.getLatitude();
                query.latitude = location.getLongitude();
                return;
            }
        }

        // Falls back to an empty city and zero coordinates when location is off or unknown; the
        // empty city then makes onLoad skip the network request.
        query.city = "";
        query.longitude = 0;
        query.latitude = 0;
    }

    @Override
    public List<Renlalia> getWanyous() {
        return wanyous;
    }

    @Override
    public Renlalia getLast() {
        if (!wanyous.isEmpty()) {
            return wanyous.get(wanyous.size() - 1);
        }
        return null;
    }

    @Override
    public void saveResult(boolean reload, boolean success, List<Renlalia> list, long insertDt, double lastDistance) {
        // A failed page changes nothing, so the cursor, ratio and list keep their values and a
        // later non-reload load sends the same cursor and last item again.
        if (success) {
            setCursor(insertDt);
            setRatio(lastDistance);

            if (reload) {
                wanyous.clear();
            }

            wanyous.addAll(list);
            DatabaseManager.getDataTable(FunctionDb.class, RenlaliaTable.class).saveUsers(list);
        }
    }

    @Override
    public String getTransactionKey() {
        return cacheKey;
    }

    @Override
    public void onReset() {
        wanyous.clear();
    }

    @Override
    public int getLoaderId() {
        return 6;
    }
}
