/*
 * Shared paging loader behind the user list caches. onLoad resets the paging state on reload,
 * builds a query from defaults and the last cached item, and lets the subclass fill in its own
 * fields. It then sends one user-list request whose callback passes the page to the subclass's
 * saveResult before calling finishLoad. The cursor and ratio fields carry paging state between
 * pages, while each subclass owns its list and decides what a successful page does to it.
 */
package renlalia.list;

import android.text.TextUtils;

import api.request.UserListApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.UserSettings;
import common.util.DataLoader;

import renlalia.manager.RenlaliaStatus;
import renlalia.model.Renlalia;

import java.util.ArrayList;
import java.util.List;

public abstract class RenlaliaListCache extends DataLoader {

    /**
     * Paging state from the last successful page; both return to zero on every reload.
     */
    public long    cursor;
    public double  ratio;

    @Override
    protected void onLoad(boolean reload) {
        // Reset before buildQuery so that a reload sends cursor 0 and ratio 0.0 instead of the
        // values left by the previous page.
        if (reload) {
            setCursor(0);
            setRatio(0.0);
        }

        Query query = buildQuery(reload);
        // Subclass values are applied after the defaults, so anything fillQuery sets replaces what
        // buildQuery put there.
        fillQuery(reload, query);

        // Loader 6 cannot be requested without a city, so it finishes with an empty list
        if (getLoaderId() == 6 && TextUtils.isEmpty(query.city)) {
            // Reporting success with an empty list means a reload clears the subclass's cached
            // list, while a non-reload load leaves it unchanged.
            saveResult(reload, true, new ArrayList<Renlalia>(), 0, 0);
            finishLoad(true, false);
            return;
        }

        UserListApi.requestTaskUsers(query.listType, query.sourceType, query.pageStart, query.cursor, query.city, query.filterMask, query.gender,
                query.lastUserId, query.lastDistance, query.lastOnlineMinutes, query.lastWealth, query.threshold, query.regionId, query.latitude, query.longitude,
                query.ratio, request -> onUserListResult(reload, request));
    }

    private void onUserListResult(boolean reload, UserListApi.UserListRequest request) {
        saveResult(reload, request.isSuccess(), request.getData(), request.getInsertDt(), request.getLastDistance());
        finishLoad(request.isSuccess(), request.isComplete());
    }

    private Query buildQuery(boolean reload) {
        Query query = new Query();

        int queryType = getQueryType();
        // On reload last is null, so the four last-item fields below take their starting values 0,
        // 0.0, -1 and -1.
        Renlalia last = !reload ? getLast() : null;

        query.listType = queryType;
        query.sourceType = queryType;
        query.pageStart = 0;
        query.city = "";
        query.latitude = 0;
        query.longitude = 0;
        query.gender = 0;
        query.filterMask = 255;
        query.threshold = 0;
        query.cursor = getCursor();
        query.ratio = getRatio();
        query.lastUserId = last != null ? last.getWealth() : 0;
        query.lastDistance = last != null ? last.getCallAnswerRatio() : 0.0;
        query.lastOnlineMinutes = last != null ? last.getDistance() : -1;
        query.lastWealth = last != null ? last.getCallCount() : -1;
        query.regionId = UserSettings.getRenlaliaDisplayType();

        return query;
    }

    protected abstract void fillQuery(boolean reload, Query query);

    // Maps the current mode (5 or 6) to the list type sent with the request
    protected int getQueryType() {
        // Any other mode, for example 0 or 7, gives type 0.
        int mode = RenlaliaStatus.resolveModeSilently();
        if (mode == 5) {
            return 1;
        }
        if (mode == 6) {
            return 2;
        }

        return 0;
    }

    @Override
    protected void doLoad(boolean reload, boolean success) {
        // Sends message 40160008 with the loader id (4 for rookie, 5 for recommend, 6 for nearby)
        // and the reload flag, so a receiver can tell which list changed.
        MessageProxy.sendMessage(40160008, getLoaderId(), reload);
    }

    @Override
    public int getLoaderType() {
        return 0;
    }

    public abstract List<Renlalia> getWanyous();

    public abstract Renlalia getLast();

    public abstract void saveResult(boolean reload, boolean success, List<Renlalia> list, long insertDt, double lastDistance);

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }
    
    public long getCursor() {
        return cursor;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * Plain holder for one request's parameters, built fresh on each load and passed field by
     * field to requestTaskUsers.
     */
    protected static class Query {
        int listType;
        int sourceType;
        int pageStart;
        String city = "";
        double latitude;
        double longitude;
        int gender;
        int filterMask;
        long threshold;
        long cursor;
        double ratio;
        int lastUserId;
        double lastDistance;
        int lastOnlineMinutes;
        int lastWealth;
        int regionId;
    }
}
