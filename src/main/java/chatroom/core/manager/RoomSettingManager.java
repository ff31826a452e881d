/*
 * Reads and writes room-list filter settings held in UserSettings, and falls back to 0 whenever a
 * chosen filter has nothing to filter by. For the online-room order type, -1 is kept only while
 * pendingCategory is non-empty and -2 only while LocationHelper has a location. The ranking order
 * type applies the same two rules to values 1 and 2, using pendingRoomType. The reset methods
 * rewrite the setting, refresh tabs and broadcast, while the getters only rewrite the setting and
 * return 0. Topic type ids are stored as one semicolon-joined string.
 */
package chatroom.core.manager;

import android.graphics.Color;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import chatroom.roomlist.manage.RoomListManager;

import common.location.LocationHelper;
import common.model2.Label;
import common.prefs.UserSettings;

import home.rank.RankItem;

import java.util.ArrayList;
import java.util.List;

public class RoomSettingManager {

	private static String pendingCategory = "";
	private static String pendingRoomType = "";

	public static void resetEmptyCategory() {
		int orderType = UserSettings.getOnlineRoomOrderType();
		if (orderType == -1) {
			// Falling back to 0 also rebuilds the primary tabs and broadcasts, so list screens
			// reload with the default order.
			if (TextUtils.isEmpty(pendingCategory)) {
				UserSettings.setOnlineRoomOrderType(0);
				RoomListManager.refreshPrimaryTabs();
				MessageProxy.sendEmptyMessage(40120236);
			}
		} else if (orderType == -2) {
			if (TextUtils.isEmpty(LocationHelper.getInstance().getLocation())) {
				UserSettings.setOnlineRoomOrderType(0);
				RoomListManager.refreshPrimaryTabs();
				MessageProxy.sendEmptyMessage(40120236);
			}
		}
	}

	public static int getCategory() {
		int orderType = UserSettings.getOnlineRoomOrderType();
		// Stored values 3 and 4 are first rewritten to -1 and -2. For example, a stored 3 with an
		// empty pendingCategory becomes -1, is then reset to 0, and the method returns 0.
		if (orderType == 3) {
			UserSettings.setOnlineRoomOrderType(-1);
			orderType = -1;
		} else if (orderType == 4) {
			UserSettings.setOnlineRoomOrderType(-2);
			orderType = -2;
		}

		int result = orderType;
		if (orderType == -1) {
			if (TextUtils.isEmpty(pendingCategory)) {
				result = 0;
				UserSettings.setOnlineRoomOrderType(0);
			}
		} else if (orderType == -2) {
			if (TextUtils.isEmpty(LocationHelper.getInstance().getLocation())) {
				result = 0;
				UserSettings.setOnlineRoomOrderType(0);
			}
		}
		return result;
	}

	public static String getCategoryName() {
		return pendingCategory;
	}

	public static void resetEmptyRoomType() {
		int rankingType = UserSettings.getRankingRoomOrderType();
		if (rankingType == 1) {
			// Same fallback as resetEmptyCategory, but for the ranking order type, so it rebuilds
			// the secondary tabs instead.
			if (TextUtils.isEmpty(pendingRoomType)) {
				UserSettings.setRankingRoomOrderType(0);
				RoomListManager.refreshSecondaryTabs();
				MessageProxy.sendEmptyMessage(40120237);
			}
		} else if (rankingType == 2) {
			if (TextUtils.isEmpty(LocationHelper.getInstance().getLocation())) {
				UserSettings.setRankingRoomOrderType(0);
				RoomListManager.refreshSecondaryTabs();
				MessageProxy.sendEmptyMessage(40120237);
			}
		}
	}

	public static int getRoomType() {
		int rankingType = UserSettings.getRankingRoomOrderType();
		int result = rankingType;
		if (rankingType == 1) {
			if (TextUtils.isEmpty(pendingRoomType)) {
				result = 0;
				UserSettings.setRankingRoomOrderType(0);
			}
		} else if (rankingType == 2) {
			if (TextUtils.isEmpty(LocationHelper.getInstance().getLocation())) {
				result = 0;
				UserSettings.setRankingRoomOrderType(0);
			}
		}
		return result;
	}

	public static String getRoomTypeName() {
		return pendingRoomType;
	}

	public static boolean setRoomType(int roomId) {
		// The argument is stored as the ranking order type. The method returns true only when the
		// value changed and, unlike saveTypeIdsAndRefresh, does not refresh any tabs.
		if (roomId != UserSettings.getRankingRoomOrderType()) {
			UserSettings.setRankingRoomOrderType(roomId);
			return true;
		}
		return false;
	}

	public static boolean setRoomTypeName(String name) {
		if (!RoomSettingManager.pendingRoomType.equals(name)) {
			RoomSettingManager.pendingRoomType = name;
			return true;
		}
		return false;
	}

	public static List<Integer> getTypeIds() {
		// An empty setting splits into one empty piece, which fails to parse and gives an empty
		// list. Any unparsable piece is dropped, so "3;x;5" yields [3, 5].
		String[] parts = UserSettings.getRoomFilterTopicTypeList().split(";");
		int count = parts.length;
		List<Integer> ids = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			try {
				ids.add(Integer.valueOf(parts[i]));
			} catch (NumberFormatException ignored) {
			}
		}
		return ids;
	}

	/**
	 * Joins the ids as the inverse of getTypeIds, so [3, 5] becomes "3;5". It writes and returns
	 * true only when the stored string changes.
	 */
	public static boolean saveTypeIds(List<Integer> ids) {
		StringBuilder builder = new StringBuilder();
		int size = ids.size();
		for (int i = 0; i < size; i++) {
			builder.append(ids.get(i).intValue());
			if (i < size - 1) {
				builder.append(";");
			}
		}
		String value = builder.toString();
		if (!UserSettings.getRoomFilterTopicTypeList().equals(value)) {
			UserSettings.setRoomFilterTopicTypeList(value);
			return true;
		}
		return false;
	}

	public static List<Label> getAuthRooms() {
		return TopicTagUtils.getVisibleTopicTags();
	}

	public static List<RankItem> getRoomTypeItems() {
		List<RankItem> items = new ArrayList<>();
		// Every item shares one color, and a fixed label with id 10000 comes before the visible
		// topic tags.
		int color = Color.parseColor("#f8b74e");
		items.add(new RankItem(new Label(10000, "认证房"), color));
		for (Label label : getAuthRooms()) {
			items.add(new RankItem(label, color));
		}
		return items;
	}

	public static boolean saveTypeIdsAndRefresh(List<Integer> ids) {
		boolean isSaved = saveTypeIds(ids);
		// Tabs are rebuilt and the broadcast sent only when the stored list actually changed.
		if (isSaved) {
			RoomListManager.refreshPrimaryTabs();
			MessageProxy.sendEmptyMessage(40120236);
		}
		return isSaved;
	}
}
