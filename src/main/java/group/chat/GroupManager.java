/*
 * Keeps the current user's group state in memory, backed by FunctionDb tables: joined groups keyed
 * by session id, the ids of the user's groups, per-group member id sets and a cached list of
 * browsed groups. init loads joined rooms and the cached list from the database once, and reset
 * clears the joined map so the next init reloads it. Server results flow in through
 * updateGroupInfo, syncJoinedGroups, setGroupIds and the group-list callback, which merge them
 * into memory and storage. Listeners learn of changes through MessageProxy broadcasts. Locking
 * mixes the GroupManager class monitor with separate monitors on joinedGroups and pendingGroups.
 */
package group.chat;

import android.util.SparseArray;

import api.cpp.request.GroupRequest;
import api.request.ApiResult2;
import api.request.GroupApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import database.FunctionDb;
import database.group.GroupCacheTable;
import database.group.GroupListTable;
import database.group.GroupMessageTable;
import database.group.GroupSmsTable;
import database.group.MemberApplyTable;

import friend.manager.FriendManager2;

import group.model.GroupInfo;
import group.model.GroupRole;
import group.model.GroupSettings;

import message.data.TeamRankData;
import message.list.SessionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群聊管理类
 */

public class GroupManager {
	/**
	 * Evaluated once at class initialization, so it embeds whatever master id was current at that
	 * moment.
	 */
	public static final String groupInfoListKey = MasterManager.getMasterId() + "_getGroupInfoList";

	/**
	 * Writes happen under the GroupManager class monitor; init and reset also lock the map itself.
	 */
	private static final SparseArray<GroupSettings> joinedGroups = new SparseArray<>(0);

	/**
	 * Guarded by its own monitor; containsGroupId treats an empty list as not yet loaded.
	 */
	private static final List<GroupInfo> pendingGroups = new ArrayList<>();

	/**
	 * Cleared, together with the stamping of lastUpdateTime, by each updateGroupInfo call.
	 */
	public static boolean needRefresh = false;

	private static long lastUpdateTime = 0;

	private static long lastRequestTime = 0;

	/**
	 * Sets are created lazily by addMemberId.
	 */
	private static SparseArray<Set<Integer>> memberIdsByGroup = new SparseArray<>();

	private static boolean initialized = false;

	public static void init() {
		synchronized (GroupManager.class) {
			// Later calls return here until reset clears the flag.
			if (initialized) {
				return;
			}
			AppLogger.d("========= GroupManager, init: =========");
			List<GroupSettings> roomList = DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).loadGroupRooms();
			synchronized (joinedGroups) {
				GroupSettings groupInfo;
				for (int i = 0; i < roomList.size(); i++) {
					groupInfo = roomList.get(i);
					// Keeps the first row for a session id; a later duplicate row, or one for an
					// id already in memory, is ignored.
					if (joinedGroups.get(groupInfo.getSessionId()) == null) {
						joinedGroups.put(groupInfo.getSessionId(), roomList.get(i));
					}
				}
			}
			List<GroupInfo> cached = DatabaseManager.getDataTable(FunctionDb.class, GroupCacheTable.class).loadGroups();
			// Refills the existing list object, so references handed out by getCachedGroupList see
			// the stored groups.
			cachedGroupList.clear();
			cachedGroupList.addAll(cached);
			initialized = true;
		}
	}

	/**
	 * Clears only joined groups and the init flag; pending ids and member sets stay, and the
	 * cached list is refilled on the next init.
	 */
	public static synchronized void reset() {
		synchronized (joinedGroups) {
			joinedGroups.clear();
			initialized = false;
		}
	}

	/**
	 * Removes the stored room first, then the in-memory entry and the session.
	 */
	public static synchronized void deleteGroup(int groupId) {
		DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).deleteGroupRoom(groupId);
		removeJoinedGroup(groupId);
		SessionManager.removeSession(groupId);
	}

	public static void addGroupId(int groupId) {
		synchronized (pendingGroups) {
			// Linear duplicate check keeps at most one entry per group id.
			for (GroupInfo group : pendingGroups) {
				if (group.getGroupId() == groupId) {
					return;
				}
			}
			pendingGroups.add(new GroupInfo(groupId));
		}
	}

	public static List<GroupInfo> getPendingGroups() {
		// Returns the live list; addGroupId and setGroupIds mutate it under its monitor, so
		// iterate it under that monitor too.
		return pendingGroups;
	}

	public static void setGroupIds(List<GroupInfo> ids) {
		synchronized (pendingGroups) {
			pendingGroups.clear();
			pendingGroups.addAll(ids);
		}
		// Expires stored pending applies whose level equals one of the new group ids; the inner
		// break limits each apply to one expiry call.
		List<GroupRole> pendingList = DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).getPendingApplies();
		for (GroupRole role : pendingList) {
			for (GroupInfo group : ids) {
				if (group.getGroupId() == role.getLevel()) {
					DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).expireByGroupId(group.getGroupId());
					break;
				}
			}
		}
	}

	public static boolean containsGroupId(int groupId) {
		// An empty list is taken as not yet loaded: it asks the server for the user's groups and
		// answers false in the meantime.
		if (pendingGroups.isEmpty()) {
			GroupRequest.queryUserGroupList(MasterManager.getMasterId());
			return false;
		}
		synchronized (pendingGroups) {
			for (GroupInfo group : pendingGroups) {
				if (group.getGroupId() == groupId) {
					return true;
				}
			}
			return false;
		}
	}

	public static List<GroupRole> loadGroupMembers() {
		return DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).getAllApplies();
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public static SparseArray<GroupSettings> getJoinedGroups() {
		return joinedGroups;
	}
	
	/**
	 * 获取固定的非好友群聊。
	 */
	public static List<GroupSettings> getNonFriendGroups() {
		List<GroupSettings> groups = new ArrayList<>();
		for (int i = 0; i < GroupManager.joinedGroups.size(); i++) {
			GroupSettings group = GroupManager.joinedGroups.get(GroupManager.joinedGroups.keyAt(i));
			// Keeps pinned groups whose session id is not a normal friend.
			if (group.isPinned() && !FriendManager2.isNormalFriend(group.getSessionId())) {
				groups.add(group);
			}
		}
		return groups;
	}
	
	/**
	 * onlyCount is unboxed, so it must be non-null. Known ids get either just the count or a full
	 * copyFrom; unknown ids are inserted as given. In full mode an entry for the master's own id
	 * is removed and never inserted; in count mode an existing one only has its count updated.
	 */
	public static void updateGroupInfo(List<GroupSettings> groupListInfos, Boolean onlyCount) {
		synchronized (GroupManager.class) {
			GroupSettings cache;
			needRefresh = false;
			lastUpdateTime = System.currentTimeMillis();
			for (int i = 0; i < groupListInfos.size(); i++) {
				cache = joinedGroups.get(groupListInfos.get(i).getSessionId());
				if (cache != null) {
					if (onlyCount) {
						cache.setCount(groupListInfos.get(i).getCount());
						joinedGroups.put(groupListInfos.get(i).getSessionId(), cache);
					} else {
						if (groupListInfos.get(i).getSessionId() != MasterManager.getMasterId()) {
							cache.copyFrom(groupListInfos.get(i));
							joinedGroups.put(groupListInfos.get(i).getSessionId(), cache);
						} else {
							joinedGroups.remove(MasterManager.getMasterId());
						}
					}
				} else {
					if (groupListInfos.get(i).getSessionId() != MasterManager.getMasterId()) {
						joinedGroups.put(groupListInfos.get(i).getSessionId(), groupListInfos.get(i));
					}
				}
			}
		}
	}

	/**
	 * Absent ids are a no-op.
	 */
	public static synchronized void removeJoinedGroup(int sessionId) {
		GroupSettings info = joinedGroups.get(sessionId);
		if (info != null) {
			joinedGroups.remove(sessionId);
		}
	}

	public static void clearGroupCache(int groupId) {
		// Only sends the exit request; no local table or map is touched here.
		GroupRequest.exitGroup(groupId);
	}

	/**
	 * Adds memberCount to the cached version and to the stored new-message count, then broadcasts
	 * the change.
	 */
	public static synchronized void addMemberCount(int groupId, int memberCount) {
		GroupSettings info = joinedGroups.get(groupId);
		if (info != null) {
			info.setVersion(info.getVersion() + memberCount);
		}
		DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).addNewSmsCount(groupId, memberCount);
		MessageProxy.sendEmptyMessage(40130020);
	}

	/**
	 * The lock covers only queuing; the runnable later zeroes the cached version, resets the
	 * stored count, deletes the group's rows from the SMS table and broadcasts, all on the common
	 * thread.
	 */
	public static synchronized void dismissGroup(final int groupId) {
		Dispatcher.runOnCommonThread(new Runnable() {
			@Override
			public void run() {
				GroupSettings info = joinedGroups.get(groupId);
				if (info != null) {
					info.setVersion(0);
				}
				DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).resetNewSmsCount(groupId);
				DatabaseManager.getDataTable(FunctionDb.class, GroupSmsTable.class).deleteGroup(groupId);
				MessageProxy.sendEmptyMessage(40130020);
			}
		});
	}

	/**
	 * Scans keys linearly, logging each one.
	 */
	public static Boolean isJoined(int groupId) {
		synchronized (GroupManager.class) {
			for (int i = 0; i < joinedGroups.size(); i++) {
				AppLogger.d("GroupManager: isJoined", "sJoinedGroupList.keyAt(i)=" + joinedGroups.keyAt(i));
				if (joinedGroups.keyAt(i) == groupId) {
					return true;
				}
			}
		}
		return false;
	}

	public static void syncJoinedGroups(List<GroupSettings> infoList) {
		synchronized (GroupManager.class) {
			// An empty server list clears memory only; stored rooms and sessions are left in
			// place.
			if (infoList.size() == 0) {
				joinedGroups.clear();
				return;
			}
			// iterate backwards so removing an entry does not skip the next one
			for (int i = joinedGroups.size() - 1; i >= 0; i--) {
				boolean toDelete = false;
				for (int j = 0; j < infoList.size(); j++) {
					// toDelete ends true only when no entry in infoList has this key; a match
					// resets it and breaks. Example: keys {5, 9} against list {9} keep 9, while 5
					// is purged from rooms, messages, sessions and memory.
					if (joinedGroups.keyAt(i) == infoList.get(j).getSessionId()) {
						toDelete = false;
						break;
					}
					toDelete = true;
				}
				if (toDelete) {
					DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).deleteGroupRoom(joinedGroups.keyAt(i));
					DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).deleteGroupMessages(joinedGroups.keyAt(i));
					SessionManager.removeSession(joinedGroups.keyAt(i));
					removeJoinedGroup(joinedGroups.keyAt(i));
				}
			}
		}
	}

	/**
	 * Wipes stored applies and broadcasts so listeners reload; clearMemberTable does the same
	 * without the broadcast.
	 */
	public static void refreshMemberTable() {
		DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).clearAll();
		MessageProxy.sendMessage(40130010, 0);
	}

	public static void clearMemberTable() {
		DatabaseManager.getDataTable(FunctionDb.class, MemberApplyTable.class).clearAll();
	}

	/**
	 * Returns null for a group never passed to addMemberId.
	 */
	public static Set<Integer> getMemberIds(int groupId) {
		return memberIdsByGroup.get(groupId);
	}

	/**
	 * The same list object throughout; init and onGroupListLoaded clear and refill it rather than
	 * replacing it.
	 */
	private static List<GroupInfo> cachedGroupList = new ArrayList<>();

	public static List<GroupInfo> getCachedGroupList() {
		return cachedGroupList;
	}

	/**
	 * Creates the set on first use and reports whether the id was new: adding 7 twice gives true,
	 * then false.
	 */
	public static boolean addMemberId(int groupId, int memberId) {
		Set<Integer> idList = memberIdsByGroup.get(groupId);
		if (idList == null) {
			idList = new HashSet<>();
			memberIdsByGroup.put(groupId, idList);
		}
		if (idList.contains(memberId)) {
			return false;
		}
		idList.add(memberId);
		return true;
	}

	public static void removeMemberId(int groupId, int memberId) {
		Set<Integer> idList = memberIdsByGroup.get(groupId);
		if(idList != null) {
			idList.remove(memberId);
		}
	}

	/**
	 * Empties the set but keeps it mapped.
	 */
	public static void clearMemberIds(int groupId) {
		Set<Integer> idList = memberIdsByGroup.get(groupId);
		if (idList != null) {
			idList.clear();
		}
	}

	public static void cancelMessage(final int groupId, final long smsId) {
		GroupMessageManager group = GroupChatManager.getGroup(groupId);
		TeamRankData data = group == null ? null : group.findMessageById(smsId);
		// Returns for a found message in any state other than 1; only state 1, or a message that
		// cannot be found (including an unknown group), goes on.
		if (data != null && data.getState() != 1 || data != null && data.getState() == 4) {
			return;
		}
		if (data != null) {
			// Marks the in-memory message with state 4 before the database update is queued.
			data.setState(4);
		}
		Dispatcher.runOnCommonThread(new Runnable() {
			@Override
			public void run() {
				DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).updateMessageState(groupId, smsId);
			}
		});
	}

	public static void logDebug(String message) {
		AppLogger.d(GroupManager.class.getSimpleName(), message, false);
	}

	public static void requestGroupList(final boolean isRefresh, final int typeID, final String lng, final String lat) {
		// The result reaches onGroupListLoaded together with the request's refresh flag and type.
		GroupApi.getGroupsByLabel(typeID, lng, lat, result -> onGroupListLoaded(isRefresh, typeID, result));
	}

	private static void onGroupListLoaded(boolean refresh, int typeID, ApiResult2<List<GroupInfo>> result) {
		// Caches change only for successful refreshes; the broadcast below goes out for every
		// result, including failures and non-refresh loads.
		if (result.isSuccess() && refresh) {
			// For type -1 the stored cache is replaced, and each server group with a non-dirty
			// local record first takes that record's data through copyFrom.
			if (typeID == -1) {
				DatabaseManager.getDataTable(FunctionDb.class, GroupCacheTable.class).clearGroups();
				for (GroupInfo group : result.getData()) {
					GroupInfo info = GroupInfoManager.getGroupInfoOrDefault(group.getGroupId());
					if (!info.isDirty()) {
						group.copyFrom(info);
					}
				}
				DatabaseManager.getDataTable(FunctionDb.class, GroupCacheTable.class).saveGroups(result.getData());
			}
			cachedGroupList.clear();
			cachedGroupList.addAll(result.getData());
		}
		MessageProxy.sendMessage(40130052, result);
	}
}
