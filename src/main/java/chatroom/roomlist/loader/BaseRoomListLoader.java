/*
 * Shared base for room-list loaders that query the server with a RoomFilter. onLoad creates a
 * fresh filter on each call, lets the subclass fill it through fillRequest and sends it with
 * RoomWebApi.getRoomList. In the callback it clears the video type of limited rooms and records
 * the next page ids, then passes the result to handleResponse. buildFilter is a helper subclasses
 * may call to fill category, gender and location fields. RoomListResult and RoomFilter are the
 * response and request shapes.
 */
package chatroom.roomlist.loader;

import chatroom.core.manager.RoomSettingManager;
import chatroom.core.model.RoomInfo2;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import common.location.LocationHelper;
import common.location.LocationInfo;
import common.prefs.UserSettings;
import common.util.UserCardManager;

import java.util.Comparator;
import java.util.List;

public abstract class BaseRoomListLoader extends BaseRoomListLoader2 {

    /**
     * Static, so setRoomSource affects every loader of this kind at once.
     */
    private static int roomSource;
    private int pageSeqId;

    /**
     * Rooms with more people online come first; equal counts keep their order.
     */
    protected static final Comparator<RoomInfo2> roomComparator = (lhs, rhs) -> Integer.compare(rhs.getOnlineNum(), lhs.getOnlineNum());
    private int pageRoomId;

    public static void setRoomSource(int type) {
        roomSource = type;
    }

    @Override
    public int getLoaderType() {
        // Type 1 marks the filter-based loaders; PagedRoomListLoader reports 2.
        return 1;
    }

    /**
     * Does nothing here; FavoriteRoomsLoader overrides it to reload its local caches.
     */
    @Override
    public void refreshRoomList() {

    }

    @Override
    protected void onLoad(final boolean isRefresh) {
        // A new filter on every load, so fields set by one request do not carry into the next.
        // Unset fields keep Java defaults (0, false, null), except area, which starts empty.
        RoomFilter info = new RoomFilter();
        fillRequest(isRefresh, info);
        RoomWebApi.getRoomList(info, new CompletionCallback<RoomListResult>() {
            @Override
            public void onCompleted(ApiResult2<RoomListResult> result) {
                // Only a successful result is touched. Both topRooms and otherRooms are read here,
                // so a successful result must carry data holding both lists.
                if (result.isSuccess()) {
                    for (RoomInfo2 room : result.getData().topRooms) {
                        // Any room with a non-zero limit type has its video type forced to 0
                        // before a subclass sees it.
                        if (room.getLimitType() != 0) {
                            room.setVideoType(0);
                        }
                    }
                    for (RoomInfo2 room : result.getData().otherRooms) {
                        if (room.getLimitType() != 0) {
                            room.setVideoType(0);
                        }
                    }
                    pageSeqId = result.getData().nextSeqId;
                    pageRoomId = result.getData().nextRoomId;
                }
                // Runs for failures as well, so each subclass's handleResponse decides what to
                // keep and ends the load itself.
                handleResponse(isRefresh, result);
            }
        });
    }

    protected RoomFilter buildFilter(RoomFilter filter) {
        int order = RoomSettingManager.getCategory();
        // Category -2 takes the area from the current location, and -1 takes it from the category
        // name; both then send order type 0. Any other category, say 5, is sent unchanged as
        // orderType 5.
        if (order == -2) {
            filter.area = LocationHelper.getInstance().getLocation();
            order = 0;
        } else if (order == -1) {
            filter.area = RoomSettingManager.getCategoryName();
            order = 0;
        }
        filter.orderType = order;
        filter.lockStatus = 255;
        filter.gender = UserCardManager.getMasterCard().getGenderType();
        filter.condGender = 0;
        filter.topicType = UserSettings.getZero(); // 该字段必填

        // Coordinates stay 0.0 when no location info is available.
        LocationInfo locationInfo = LocationHelper.getInstance().getLocationInfo();
        if (locationInfo != null) {
            filter.longitude = locationInfo.getLongitude();
            filter.latitude = locationInfo.getLatitude();
        }

        // Returns the same object it was given, so a caller may use either reference.
        return filter;
    }

    protected abstract void handleResponse(boolean isRefresh, ApiResult2<RoomListResult> result);

    protected abstract void fillRequest(boolean isRefresh, RoomFilter info);

    /**
     * Response of getRoomList. On success, nextSeqId and nextRoomId are copied into the loader.
     */
    public static class RoomListResult {
        public List<RoomInfo2> topRooms;
        public List<RoomInfo2> otherRooms;
        public int nextSeqId;
        public int nextRoomId;
    }

    /**
     * Request filter sent by RoomWebApi.getRoomList; each subclass sets only the fields it needs.
     */
    public static class RoomFilter {
        public int lockStatus;
        public int gender;
        public String area = "";
        public long grade;
        public long createTime;
        public int lastHotNum;
        public int curOrder;
        public int orderType;
        public String topicType;
        public int condGender;
        public long roomId;
        public int roomType;
        public double longitude;
        public double latitude;
        public int provideFunction;
        public boolean isNearbyRoom = false;
        public int charmLevel;
        public int onlineLevel;
        public int wealthLevel;
        public long lastSeqId;
        public int lastRoomId;

        @Override
        public String toString() {
            // The log labels createDT and the m-prefixed levels differ from the names of the
            // fields they print.
            return "RoomFilter{" +
                    "lockStatus=" + lockStatus +
                    ", gender=" + gender +
                    ", area='" + area + '\'' +
                    ", grade=" + grade +
                    ", createDT=" + createTime +
                    ", lastHotNum=" + lastHotNum +
                    ", curOrder=" + curOrder +
                    ", orderType=" + orderType +
                    ", topicType='" + topicType + '\'' +
                    ", condGender=" + condGender +
                    ", roomId=" + roomId +
                    ", roomType=" + roomType +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", provideFunction=" + provideFunction +
                    ", isNearbyRoom=" + isNearbyRoom +
                    ", mCharmLevel=" + charmLevel +
                    ", mOnlineLevel=" + onlineLevel +
                    ", mWealthLevel=" + wealthLevel +
                    ", lastSeqId=" + lastSeqId +
                    ", lastRoomId=" + lastRoomId +
                    '}';
        }
    }
}
