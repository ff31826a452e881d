/*
 * Caches group members, the extra string returned by each member query, and group stats whose
 * callbacks are pooled per key. Member lists are created on demand and changed under the class
 * monitor. requestMembers fills them from GroupApi and broadcasts each result. requestGroupInfo
 * answers from a fresh cache entry or queues the callback until cacheGroupInfo delivers a stat.
 */
package group.chat;

import android.util.SparseArray;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.GroupApi;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.CallbackCache;

import api.cpp.request.Friends;

import group.model.GroupMember;
import group.model.GroupMemberList;
import group.model.GroupStat;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberCache {
	private static SparseArray<List<GroupMember>> membersByGroup = new SparseArray<>();

	private static SparseArray<String> noticeByGroup = new SparseArray<>();

	private static SparseArray<GroupStat> groupInfoCache = new SparseArray<>();
	/**
	 * Pending callbacks per key, so several requests for one group share a single query.
	 */
	private static CallbackCache<Integer, GroupStat> infoCallbacks = new CallbackCache<>(15 * 1000);

	public static synchronized void ensureMemberList(int groupId) {
		if (membersByGroup.get(groupId) == null) {
			membersByGroup.put(groupId, new ArrayList<GroupMember>());
		}
	}

	public static synchronized void removeMemberList(int groupId) {
		membersByGroup.remove(groupId);
	}

	/**
	 * Never returns null: a missing list is created and stored first.
	 */
	public static synchronized List<GroupMember> getMemberList(int groupId) {
		if (membersByGroup.get(groupId) == null) {
			membersByGroup.put(groupId, new ArrayList<GroupMember>());
		}
		return membersByGroup.get(groupId);
	}

	public static synchronized String getNotice(int groupId) {
		return noticeByGroup.get(groupId);
	}

	public static void removeMember(int groupId, int targetId) {
		synchronized (GroupMemberCache.class) {
			GroupMember target = null;
			List<GroupMember> members = getMemberList(groupId);
			// Skips null entries and removes at most the first member with the id.
			for (GroupMember member : members) {
				if (member != null) {
					if (member.getUserId() == targetId) {
						target = member;
						break;
					}
				}
			}
			if (target != null) {
				members.remove(target);
			}
		}
	}

	public static void addMember(int groupId, GroupMember member) {
		synchronized (GroupMemberCache.class) {
			List<GroupMember> members = getMemberList(groupId);
			if (member != null) {
				// Ignores a null member and any member whose user id is already listed.
				for (GroupMember groupMember : members) {
					if (groupMember.getUserId() == member.getUserId()) {
						return;
					}
				}
				members.add(member);
			}
		}
	}

	/**
	 * Appends as given, without the duplicate check that addMember does.
	 */
	public static synchronized void addMembers(int groupId, List<GroupMember> members) {
		getMemberList(groupId).addAll(members);
	}

	public static List<Integer> getMemberIds(int groupId) {
		List<GroupMember> members = membersByGroup.get(groupId);
		List<Integer> ids = new ArrayList<>();
		if (members != null) {
			for (GroupMember member : members) {
				ids.add(member.getUserId());
			}
		}
		return ids;
	}

	public static void requestMembers(final int groupId, int role, boolean refreshes) {
		if (!NetworkHelper.isConnected(AppUtils.getContext())) {
			return;
		}
		// A refresh clears the list and sends an empty token; otherwise the extra stored from the
		// previous query is sent, which is null before any success.
		String noticeToken = "";
		if (refreshes) {
			getMemberList(groupId).clear();
		} else {
			noticeToken = getNotice(groupId);
		}
		GroupApi.getGroupMembers(groupId, role, noticeToken, new CompletionCallback<List<GroupMember>>() {
			@Override
			public void onCompleted(ApiResult2<List<GroupMember>> result) {
				if (result.isSuccess() && result.getData() != null) {
					addMembers(groupId, result.getData());
					// Keeps the result's extra string for the next non-refresh query.
					noticeByGroup.put(groupId, (String) result.getExtra());
				}
				GroupMemberList data = new GroupMemberList();
				// total carries 0 on success and -1 on failure; members falls back to an empty
				// list, so receivers never get null.
				data.total = result.isSuccess() ? 0 : -1;
				data.hasMore = result.isComplete();
				data.members = result.getData() != null ? result.getData() : new ArrayList<GroupMember>();
				MessageProxy.sendMessage(40130005, data.total, groupId, data);
			}
		});
	}

	public static void requestGroupInfo(final int groupId, boolean refreshes, CallbackCache.Callback<GroupStat> callback) {
		GroupStat info = groupInfoCache != null ? groupInfoCache.get(groupId) : null;
		if (!refreshes && info != null) {
			// Whole seconds since caching: an entry cached 90 s ago gives 90 < 120 and answers at
			// once, while one cached 130 s ago falls through to a new request.
			long interval = (System.currentTimeMillis() - info.getTimestamp()) / 1000;
			if (interval < 60 * 2) {
				if (callback != null) {
					callback.onCallback(true, info);
				}
				return;
			}
		}
		boolean first = true;
		if (infoCallbacks != null) {
			// Only the first waiter for a group triggers the request; later ones join the queue.
			first = !infoCallbacks.contains(groupId);
			infoCallbacks.add(groupId, callback);
		}
		if (first) {
			Friends.getFriendOnlineState(groupId);
		}
	}

	public static void cacheGroupInfo(GroupStat groupInfo) {
		groupInfo.setTimestamp(System.currentTimeMillis());
		if (groupInfoCache != null) {
			// Keyed by getCount(), and the same value selects the waiting callbacks to drain.
			groupInfoCache.put(groupInfo.getCount(), groupInfo);
		}
		List<CallbackCache.Callback<GroupStat>> callbacks = infoCallbacks.remove(groupInfo.getCount());
		if (callbacks != null) {
			for (CallbackCache.Callback<GroupStat> callback : callbacks) {
				// Each waiter gets success true; the queue was removed first, so a new request
				// starts a fresh one.
				callback.onCallback(true, groupInfo);
			}
		}
	}
}
