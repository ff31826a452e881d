/*
 * Parses JSON reply and notification strings for group operations into model objects, and passes
 * each result to the single static GroupEventListener held in sIGroupResponse. Each public handler
 * takes a result code and a content string, reads the keys it needs, and calls the matching
 * listener method. The result can be plain values or lists of GroupInfo, GroupRole, GroupSettings
 * or TeamRankData. Handlers that carry messages share jsonToMessage, which picks a payload type
 * from the mt field, while addAltType stamps a mention type onto parsed mention items and
 * jsonToGroupInfo fills full group details. In most handlers a parsing exception is caught and
 * printed before the listener call is reached, so a malformed payload produces no callback.
 */
package api.cpp.response;

import api.JsonUtils;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import group.chat.GroupEventHandler;
import group.chat.GroupEventListener;
import group.model.GroupRole;
import group.model.GroupInfo;
import group.model.GroupSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import message.data.AltData;
import message.data.BubbleData;
import message.data.EmojiData;
import message.data.GiftGrabData2;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.ShareLinkData;
import message.data.ShareMomentData;
import message.data.TagData;
import message.data.TeamRankData;
import message.data.TextData;
import message.data.TextData2;
import message.data.TipsBoardData;
import message.data.VoiceAttachmentData;
import message.manager.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static handlers; its only shared state is the sIGroupResponse listener declared at
 * the end of the class.
 */
public class GroupResponse {

	/*************************************************************************
	 * 群管理操作返回数据解析
	 *************************************************************************/
	/**
	 * 解析创建群操作的返回结果
	 */
	public static void onCreateGroup(int resultCode, String content) {
		// A missing _groupID or unparsable content throws here, so in that case the listener hears
		// nothing about the creation, whatever resultCode says.
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			if (sIGroupResponse != null) {
				sIGroupResponse.onCreateGroup(resultCode, groupId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析设置群信息操作的返回结果
	 */
	public static void onSetGroupInfo(int resultCode, String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// _groupSetting holds a JSON object serialized as a string, so it is read as a string
			// and parsed a second time.
			String setGroupInfos = jsonObject.getString("_groupSetting");

			JSONObject json = new JSONObject(setGroupInfos);
			int ga = json.getInt("ga");
			int gt = json.getInt("gt");
			String gn = json.getString("gn");
			String gi = json.getString("gi");
			// gid, gic and gsms use optInt and become 0 when absent, while ga, gt, gn, gi and gpm
			// are required and a missing one aborts the callback.
			int gid = json.optInt("gid");
			int gic = json.optInt("gic");
			int gsms = json.optInt("gsms");
			String gpm = json.getString("gpm");

			if (sIGroupResponse != null) {
				// The listener takes gic before gn and gid last, which is not the order in which
				// the fields are parsed.
				sIGroupResponse.onSetGroupInfo(resultCode, ga, gt, gic, gn, gi, gsms, gpm, gid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析发送群短信状态变化的通知消息
	 */
	public static void onNotifyGroupSendMsgStateChg(int result, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.optInt("_groupID");
			// Both keys are optional and default to 0; only a state of exactly 1 is reported as
			// true, so a missing state arrives as false.
			int sendMessageState = json.optInt("_sendMessageState");
			if(sIGroupResponse != null) {
				sIGroupResponse.onSendMsgStateChanged(result, groupId, sendMessageState == 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析查询用户所在群列表操作的返回结果
	 */
	public static void onQueryUserGroupList(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int beQueryId = json.getInt("_beQueryID");
			JSONArray array = json.getJSONArray("_list");
			List<GroupInfo> list = new ArrayList<GroupInfo>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					GroupInfo info = new GroupInfo();
					int groupId = array.getJSONObject(i).getInt("group_id");
					info.setGroupId(groupId);
					// Each entry supplies only group_id, so every GroupInfo is flagged dirty, the
					// same flag jsonToGroupInfo leaves set until all fields have parsed.
					info.setDirty(true);
					list.add(info);
				}
			}
			// The listener receives the entries in reverse server order; for example, ids [5, 9,
			// 12] arrive as [12, 9, 5].
			Collections.reverse(list);
			if(sIGroupResponse != null) {
				sIGroupResponse.onQueryUserGroupList(resultCode, beQueryId, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析邀请加入群操作的返回结果
	 */
	public static void onInviteJoinGroup(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			int userId = json.getInt("_userID");
			sIGroupResponse.onInviteJoinGroup(resultCode, groupId, userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同意邀请加入群组操作的返回结果
	 */
	public static void onDealInviteJoinGroup(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			if (sIGroupResponse != null) {
				sIGroupResponse.onDealInviteJoinGroup(resultCode, groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析解散群操作的返回结果
	 */
	public static void onDismissGroup(int resultCode, String content) {
		// Content is not read at all; only the result code is forwarded.
		if(sIGroupResponse != null) {
			sIGroupResponse.onDismissGroup(resultCode);
		}
	}

	/**
	 * 群解散通知消息
	 */
	public static void onGroupDismissNotify(int result, String content) {
		// The result argument is ignored; the notification is forwarded as group id and name only.
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			String groupName = json.getString("_groupName");
			if(sIGroupResponse != null) {
				sIGroupResponse.onGroupDismissed(groupId, groupName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析获取群信息操作的返回结果
	 */
	public static void onGetGroupInfo(int resultCode, String content) {
		try {
			// For any non-zero result, content is not parsed and the listener receives a blank
			// GroupInfo rather than null.
			GroupInfo info = new GroupInfo();
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				// jsonToGroupInfo catches its own field errors, so once content parses as an
				// object the callback is reached even if some group fields are missing.
				info = jsonToGroupInfo(json);
			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onGetGroupInfo(resultCode, info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析加入群操作的返回结果
	 */
	public static void onJoinGroup(int resultCode, String content) {
		try {
			// groupId stays 0 for every non-zero result, because content is parsed only on
			// success.
			int groupId = 0;
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				groupId = json.getInt("_groupID");
			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onJoinGroup(resultCode, groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析处理入群申请操作的返回结果
	 */
	public static void onDealGroupApply(int resultCode, String content) {
		try {
			int applyUser = 0;
			int dealResult = 0;
			String applyUserName = null;
			// Content is parsed for result 0 and for the specific code 1051004; for any other code
			// the listener gets 0, 0 and a null name.
			if (resultCode == 0 || resultCode == 1051004) {
				JSONObject json = new JSONObject(content);
				applyUser = json.getInt("_applyUserID");
				dealResult = json.getInt("_dealResult");
				applyUserName = json.getString("_applyUserName");
			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onDealGroupApply(resultCode, applyUser, dealResult, applyUserName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析获取群加入申请列表操作的返回结果
	 */
	public static void onGetGroupApplyCacheList(int resultCode, String content) {
		try {
			// Starts empty, so a failed result still reaches the listener, with an empty list.
			List<GroupRole> list = new ArrayList<>(0);
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				JSONArray array = json.getJSONArray("_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					int userId = obj.getInt("user_id");
					long applyTime = JsonUtils.getLong(obj, "apply_dt");
					String userName = obj.getString("user_name");
					// remark is itself a JSON string: its p key becomes the GroupRole content and
					// its f key the extra; a missing key in any entry aborts the whole list.
					JSONObject temp = new JSONObject(obj.getString("remark"));
					String applyReason = temp.getString("p");
					String from = temp.getString("f");

					GroupRole info = new GroupRole();
					info.setUserId(userId);
					info.setNickname(userName);
					info.setTimestamp(applyTime);
					info.setExtra(from);
					info.setContent(applyReason);
					list.add(info);
				}

			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onGetGroupApplyCacheList(resultCode, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过群申请列表操作的回调
	 */
	public static void onGroupApplyID(int resultCode, String content) {
		try {
			// Uses the same entry layout and remark parsing as onGetGroupApplyCacheList, but
			// forwards to onGroupApplyID.
			List<GroupRole> list = new ArrayList<>(0);
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				JSONArray array = json.getJSONArray("_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					int userId = obj.getInt("user_id");
					long applyTime = JsonUtils.getLong(obj, "apply_dt");
					String userName = obj.getString("user_name");
					JSONObject temp = new JSONObject(obj.getString("remark"));
					String applyReason = temp.getString("p");
					String from = temp.getString("f");

					GroupRole info = new GroupRole();
					info.setUserId(userId);
					info.setNickname(userName);
					info.setTimestamp(applyTime);
					info.setExtra(from);
					info.setContent(applyReason);
					list.add(info);
				}

			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onGroupApplyID(resultCode, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群成员变化消息
	 */
	public static void onGroupMemberChg(int resultCode, String content) {
		try {
			int groupId = 0;
			int memberId = 0;
			String memberName = "";
			// When the result is non-zero, the listener gets opType 2 together with zero group and
			// member ids and an empty name.
			int opType = 2;
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				groupId = json.getInt("_groupID");
				memberId = json.getInt("_memberID");
				opType = json.getInt("_opType");
				memberName = json.getString("_memberName");
			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onGroupMemberChanged(resultCode, groupId, memberId, memberName, opType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析获取群列表操作的返回结果
	 */
	public static void onGetGroupList(int resultCode, String content) {
		try {
			List<GroupSettings> list = new ArrayList<GroupSettings>(0);
			int newSmsCount = 0;
			int applyCount = 0;
			long maxSmsId = 0;
			int maxGroupCount = 0;
			int groupCount = 0;
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				newSmsCount = json.getInt("_newSmsCnt");
				applyCount = json.getInt("_applyCnt");
				maxSmsId = JsonUtils.getLong(json, "_maxSmsID");
				maxGroupCount = json.getInt("_maxGroupCnt");
				JSONArray array = json.getJSONArray("_list");
				// groupCount is the length of _list, not a server field; for example, three
				// entries give 3.
				groupCount = array.length();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					GroupSettings group = new GroupSettings();
					int groupId = obj.getInt("group_id");
					int newSmsCnt = obj.getInt("new_sms_cnt");
					// The per-group max_sms_id is read as an int, while the top-level _maxSmsID
					// goes through JsonUtils.getLong.
					int maxSmsId2 = obj.getInt("max_sms_id");
					// Each GroupSettings stores the group id as its session id, the unread count
					// as its count and the per-group max sms id as its version.
					group.setSessionId(groupId);
					group.setCount(newSmsCnt);
					group.setVersion(maxSmsId2);
					list.add(group);
				}

			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onGetGroupList(resultCode, newSmsCount, applyCount, maxSmsId, maxGroupCount, groupCount, list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出群操作的回调
	 */
	public static void onExitGroup(int resultCode, String content) {
		try {
			// As in onJoinGroup, groupId is left at 0 whenever the result is non-zero.
			int groupId = 0;
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				groupId = json.getInt("_groupID");
			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onExitGroup(resultCode, groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将群成员踢出群操作的回调
	 */
	public static void onKickOutGroupMember(int resultCode, String content) {
		try {
			int memberId = 0;
			int groupId = 0;
			if (resultCode == 0) {
				JSONObject json = new JSONObject(content);
				groupId = json.getInt("_groupID");
				memberId = json.getInt("_memberID");
			}
			if (sIGroupResponse != null) {
				// The listener takes memberId before groupId, the reverse of the order in which
				// they are parsed.
				sIGroupResponse.onKickOutGroupMember(resultCode, memberId, groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送群短信操作的返回结果
	 */
	public static void onSendGroupSms(int resultCode, String data) {
		// Parsed whatever resultCode is, so a failure reply must still carry all four keys for the
		// listener to be called.
		try {
			JSONObject json = new JSONObject(data);
			int groupId = json.getInt("_groupID");
			int seqId = json.getInt("_seqID");
			long smsId = JsonUtils.getLong(json, "_smsID");
			int sendTime = json.getInt("_sendDT");

			if (sIGroupResponse != null) {
				sIGroupResponse.onSendGroupSms(resultCode, groupId, seqId, smsId, sendTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收到群消息的回调
	 */
	public static void onRecvGroupSms(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			List<TeamRankData> messages = new ArrayList<TeamRankData>();
			JSONArray array = json.getJSONArray("_list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// jsonToMessage returns null only for a null entry; a JSONException from any
					// entry drops the whole batch, not just that message.
					TeamRankData message = jsonToMessage(array.getJSONObject(i));
					if (message != null) {
						// jsonToMessage does not set a group id, so the envelope's _groupID is
						// stamped onto each message.
						message.setGroupId(groupId);
						messages.add(message);
					}
				}
			}
			if(sIGroupResponse != null) {
				sIGroupResponse.onRecvGroupSms(groupId, messages);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求获取群历史消息操作的返回结果
	 */
	public static void onGetGroupHistorySms(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			// isFinish is true only when _isFinish equals 1.
			boolean isFinish = json.getInt("_isFinish") == 1;
			List<TeamRankData> list = new ArrayList<TeamRankData>();
			JSONArray array = json.getJSONArray("_list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					TeamRankData message = jsonToMessage(array.getJSONObject(i));
					if (message != null) {
						message.setGroupId(groupId);
						// History messages get state 4 after parsing, which replaces the state 2
						// that jsonToMessage sets on the master's own messages.
						message.setState(4);
						list.add(message);
					}
				}
			}
			if(sIGroupResponse != null) {
				sIGroupResponse.onGetGroupHistorySms(resultCode, groupId, isFinish, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 预加载群消息的返回结果
	 */
	public static void onGroupPreloadSms(int result, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			List<TeamRankData> list = new ArrayList<TeamRankData>();
			JSONArray array = json.getJSONArray("_list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Unlike the history handler, this one leaves each message's state as
					// jsonToMessage set it, and the result code is not forwarded.
					TeamRankData message = jsonToMessage(array.getJSONObject(i));
					if (message != null) {
						message.setGroupId(groupId);
						list.add(message);
					}
				}
			}
			if (sIGroupResponse != null) {
				sIGroupResponse.onGroupPreloadSms(groupId, list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取群组消息缓存的返回结果
	 */
	public static void onGetGroupSmsCache(int result, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			List<TeamRankData> list = new ArrayList<TeamRankData>();
			JSONArray array = json.getJSONArray("_list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Parsed the same way as preloaded messages, but here the result code is
					// passed to the listener.
					TeamRankData message = jsonToMessage(array.getJSONObject(i));
					if (message != null) {
						message.setGroupId(groupId);
						list.add(message);
					}
				}
			}
			sIGroupResponse.onGetGroupSmsCache(result, groupId, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置群昵称的回调
	 */
	public static void onSetGroupMemberName(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			int memberId = json.getInt("_memberID");
			String memberName = json.getString("_memberName");
			if (sIGroupResponse != null) {
				sIGroupResponse.onSetGroupMemberName(resultCode, groupId, memberId, memberName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置群免打扰的回调
	 */
	public static void onGroupIndisturbSet(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			// The do-not-disturb value is read from the _opType key.
			int indisturbSet = json.getInt("_opType");
			if (sIGroupResponse != null) {
				sIGroupResponse.onGroupIndisturbSet(resultCode, groupId, indisturbSet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求获取群昵称的回调
	 */
	public static void onGetGroupMemberName(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			String memberName = json.getString("_memberName");
			if (sIGroupResponse != null) {
				sIGroupResponse.onGetGroupMemberName(resultCode, groupId, memberName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one TeamRankData from a message entry. Sender fields come from the outer object,
	 * while sms_content is a JSON string parsed into a second object whose mt field selects the
	 * payload type. Returns null only for a null entry; missing required keys throw JSONException
	 * to the caller.
	 */
	private static TeamRankData jsonToMessage(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		int senderId = json.getInt("sender_id");
		String nickName = json.getString("sender_name");
		long smsId = JsonUtils.getLong(json, "sms_id");
		int sendTime = json.getInt("send_dt");
		// Every payload key below is read from this parsed sms_content object, not from the outer
		// entry.
		JSONObject id = new JSONObject(json.getString("sms_content"));
		int mt = id.getInt("mt");
		// un is read up front but used only by media type 22, as the inviter name.
		String inviterName = id.optString("un");
		// A non-zero tag adds a TagData before any payload data is added.
		int tag = id.optInt("tag");
		TeamRankData message = new TeamRankData();
		message.setUserId(senderId);
		message.setUserName(nickName);
		message.setSmsId(smsId);
		message.setLeaveTime(sendTime);
		message.setMediaType(mt);
		// A new local sequence id is generated for each parsed message rather than being taken
		// from the payload.
		message.setSeqId(MessageUtils.generateSeqId());
		if (tag != 0) {
			message.addData(new TagData(tag));
		}
		switch (mt) {
			case 0:
				// Type 0 becomes a link share when both u and t exist, and plain text when only c
				// exists; with neither, no text data is added, but mentions are still collected.
				if (id.has("u") && id.has("t")) {
					ShareLinkData shareItem = new ShareLinkData();
					shareItem.setLinkTitle(id.optString("t"));
					shareItem.setLinkDescription(id.optString("c"));
					shareItem.setLinkUrl(id.optString("u"));
					message.addData(shareItem);
				} else if (id.has("c")) {
					String content = id.getString("c");
					message.addData(new TextData(content));
				}
				// Mentions come from a single at/atn pair and from the ats array, skipping
				// attachId 0. For example, at=0 with ats [{at:7},{at:0}] yields one item with id
				// 7, and AltData is attached only if at least one item remains.
				AltData altData = new AltData();
				if (id.has("at")) {
					AltData.AltItem altItem = new AltData.AltItem();
					altItem.attachId = id.getInt("at");
					altItem.name = id.optString("atn");
					if (altItem.attachId != 0) {
						altData.addItem(altItem);
					}
				}
				if (id.has("ats")) {
					JSONArray ats = id.getJSONArray("ats");
					for (int i = 0; i < ats.length(); i++) {
						AltData.AltItem altItem = new AltData.AltItem();
						altItem.attachId = ats.getJSONObject(i).getInt("at");
						altItem.name = ats.getJSONObject(i).optString("atn");
						if (altItem.attachId != 0) {
							altData.addItem(altItem);
						}
					}
				}
				// Must run after all items are added, because addAltType only stamps items already
				// in the list.
				addAltType(id, altData);
				if (!altData.getItems().isEmpty()) {
					message.addData(altData);
				}
				break;
			case 2:
				// Types 2 and 27 read the same f, p and ar keys; they differ only in the value
				// passed to the PictureAttachmentData constructor, 2 here and 8 for type 27.
				PictureAttachmentData data = new PictureAttachmentData(2);
				data.setFileName(id.getString("f"));
				data.setWebPath(id.getString("p"));
				data.setPictureType(id.optInt("ar"));
				message.addData(data);
				break;
			case 3:
				// Long text needs f, p and c, then repeats the mention parsing used for type 0.
				LongTextAttachmentData longTextAttachmentData = new LongTextAttachmentData();
				longTextAttachmentData.setFileName(id.getString("f"));
				longTextAttachmentData.setWebPath(id.getString("p"));
				longTextAttachmentData.setText(id.getString("c"));
				message.addData(longTextAttachmentData);
				AltData altData2 = new AltData();
				if (id.has("at")) {
					AltData.AltItem altItem = new AltData.AltItem();
					altItem.attachId = id.getInt("at");
					altItem.name = id.optString("atn");
					if (altItem.attachId != 0) {
						altData2.addItem(altItem);
					}
				}
				if (id.has("ats")) {
					JSONArray ats = id.getJSONArray("ats");
					for (int i = 0; i < ats.length(); i++) {
						AltData.AltItem altItem = new AltData.AltItem();
						altItem.attachId = ats.getJSONObject(i).getInt("at");
						altItem.name = ats.getJSONObject(i).optString("atn");
						if (altItem.attachId != 0) {
							altData2.addItem(altItem);
						}
					}
				}
				addAltType(id, altData2);
				if (!altData2.getItems().isEmpty()) {
					message.addData(altData2);
				}
				break;
			case 4:
				EmojiData emotionData = new EmojiData();
				int faceIndex = 0;
				// p arrives as a string; a non-numeric value is printed and leaves the emoji id at
				// 0 rather than failing the message, but a missing p still throws.
				try {
					String p = id.getString("p");
					faceIndex = Integer.parseInt(p);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				emotionData.setEmojiId(faceIndex);
				emotionData.setEmojiCount(id.optInt("f"));
				message.addData(emotionData);
				break;
			case 8:
				// Type 8 keeps its media type and shows c as the tips title, with tips type 1.
				TipsBoardData sBoardData = new TipsBoardData();
				String content = id.getString("c");
				sBoardData.setTipsTitle(content);
				sBoardData.setTipsType(1);
				message.addData(sBoardData);
				break;
			case 13:
				GiftSpreadData gsd = new GiftSpreadData();
				gsd.setCount(id.getInt("gcnt"));
				gsd.setProductId(id.getInt("gid"));
				gsd.setGiverId(id.getInt("ggid"));
				gsd.setSpreadId(JsonUtils.getLong(id, "sgid"));
				gsd.setGiverName(id.getString("ggn"));
				// In this payload c holds the receiver name, not message text.
				gsd.setReceiverName(id.getString("c"));
				message.addData(gsd);
				break;

			case 14:
				GiftGrabData2 gsb = new GiftGrabData2();
				gsb.setGiftGrabId(id.getInt("ggid"));
				gsb.setGiverName(id.getString("ggn"));
				gsb.setReceiverId(id.getInt("grid"));
				gsb.setReceiverName(id.getString("grn"));
				// A get value of 1 stores product id 3; any other value, including a missing one,
				// which throws earlier, stores 1.
				gsb.setProductId(id.getInt("get") == 1 ? 3 : 1);
				message.addData(gsb);
				break;
			case 22:
				TipsBoardData sBoardData2 = new TipsBoardData();

				// Type 22 is rewritten into a tips message: the formatted invite text becomes the
				// title, and the media type is changed to 8, the same as case 8.
				String inviteFormat = AppUtils.getContext().getString(R.string.group_invite_text);
				String nick = inviterName;
				// When the sender id equals MasterManager.getMasterId(), the inviter name is
				// replaced by the group_invite_you string.
				if (MasterManager.getMasterId() == senderId) {
					nick = AppUtils.getContext().getString(R.string.group_invite_you);
				}
				JSONArray jlist = id.getJSONArray("list");
				String name = "";
				// Invitees with uid 0 are skipped, and a separator is added after each name that
				// is not the last array element; for example, [{uid:5,unm:"A"},{uid:6,unm:"B"}]
				// gives "A、B".
				for (int i = 0; i < jlist.length(); i++) {
					int uid = jlist.getJSONObject(i).optInt("uid");
					String nm = jlist.getJSONObject(i).optString("unm");
					if (uid != 0) {
						if (MasterManager.getMasterId() == uid) {
							nm = AppUtils.getContext().getString(R.string.group_invite_you);
						}
						nm = i < jlist.length() - 1 ? nm + "、" : nm;
						name = name + nm;
					}

				}

				// group_invite_text is filled with the inviter name first and the joined invitee
				// names second.
				sBoardData2.setTipsTitle(String.format(inviteFormat, nick, name));
				sBoardData2.setTipsType(1);
				message.addData(sBoardData2);
				message.setMediaType(8);
				break;
			case 25:
				ShareLinkData shareItem = new ShareLinkData();
				// Type 25 reads the same t, c and u keys as the link form of type 0 but does not
				// require them; absent keys come back as empty strings from optString.
				shareItem.setLinkTitle(id.optString("t"));
				shareItem.setLinkDescription(id.optString("c"));
				shareItem.setLinkUrl(id.optString("u"));
				message.setMediaType(25);
				message.addData(shareItem);
				break;
			case 27:
				PictureAttachmentData hData = new PictureAttachmentData(8);
				hData.setFileName(id.getString("f"));
				hData.setWebPath(id.getString("p"));
				hData.setPictureType(id.optInt("ar"));
				message.addData(hData);
				break;
			case 29:
				// All three keys are optional, so missing ones give an empty string or 0.
				TextData2 textData2 = new TextData2(id.optString("id"), id.optInt("at"), id.optInt("ar"));
				message.addData(textData2);
				break;
			// 类型 1 与 31 均按语音附件解析
			case 1:
			case 31:
				VoiceAttachmentData voiceItem = new VoiceAttachmentData();
				voiceItem.setFileName(id.getString("f"));
				voiceItem.setWebPath(id.getString("p"));
				// t here is a required int duration, not a title as in the type 0 link form.
				voiceItem.setDuration(id.getInt("t"));
				message.addData(voiceItem);
				break;
			case 16:
				ShareMomentData smData = new ShareMomentData();
				// All five keys are required; t is the moment count and c the title in this
				// payload.
				smData.setUserId(id.getInt("uid"));
				smData.setMomentLink(id.getString("tid"));
				smData.setMomentCover(id.getString("i"));
				smData.setMomentCount(id.getInt("t"));
				smData.setMomentTitle(id.getString("c"));
				message.addData(smData);
				break;
			default:
				// Any other media type becomes a tips entry with tips type 7, no title and media
				// type 8, so an unknown type still yields a message instead of null.
				TipsBoardData sBoardDataOther = new TipsBoardData();
				sBoardDataOther.setTipsType(7);
				message.addData(sBoardDataOther);
				message.setMediaType(8);
				break;
		}

		// For any media type, a bubble id from s_msg_bb is attached after the payload data.
		if (id.has("s_msg_bb")) {
			int bubbleId = id.getInt("s_msg_bb");
			message.addData(new BubbleData(bubbleId));
		}

		// Messages whose sender equals the master id get io type 0 and state 2; all others get io
		// type 1 and keep their default state.
		if (senderId == MasterManager.getMasterId()) {
			message.setIoType(0);
			message.setState(2);
		} else {
			message.setIoType(1);
		}
		return message;
	}

	/**
	 * Copies the alttype value onto every item already in altData; without alttype the items keep
	 * their default. Null arguments return without doing anything.
	 */
	private static void addAltType(JSONObject id, AltData altData) {
		if (id == null || altData == null)
			return;
		if (id.has("alttype")) {
			int altType = id.optInt("alttype");
			for (AltData.AltItem item : altData.getItems()) {
				item.altType = altType;
			}
		}
	}

	private static GroupInfo jsonToGroupInfo(JSONObject json) {
		GroupInfo info = new GroupInfo();
		// dirty is set first and cleared only after every field parses, so a missing required key
		// leaves the fields read so far in place and dirty still true.
		info.setDirty(true);
		try {
			int userId = json.getInt("_userID");
			info.setUserId(userId);
			int groupId = json.getInt("_groupID");
			info.setGroupId(groupId);
			int maxMemberCount = json.getInt("_maxMemberCnt");
			info.setMaxMemberCount(maxMemberCount);
			int curMemberCount = json.getInt("_curMemberCnt");
			info.setCurrentMemberCount(curMemberCount);
			long createTime = JsonUtils.getLong(json, "_createTime");
			info.setCreateTime(createTime);
			info.setCreate(json.getInt("_isCreate") == 1);
			info.setMember(json.getInt("_isMember") == 1);
			int indisturbSet = json.getInt("_indisturbSet");
			info.setDisturbSet(indisturbSet);
			String memberName = json.getString("_memberName");
			info.setNickName(memberName);
			int avatar = json.getInt("_groupAvatar");
			info.setAvatarToken(avatar);
			int tag = json.getInt("_groupTag");
			info.setCategoryId(tag);
			String groupName = json.getString("_groupName");
			info.setName(groupName);
			String area = json.getString("_area");
			info.setArea(area);
			String introduction = json.getString("_groupIntro");
			info.setIntroduce(introduction);
			int maleCount = json.getInt("_maleCnt");
			info.setMaleCount(maleCount);
			int fmaleCount = json.getInt("_femaleCnt");
			info.setFemaleCount(fmaleCount);

			// Invite confirmation and send-message state are optional keys and become true only
			// for the value 1.
			info.setPending(json.optInt("_groupInviteConfirm") == 1);
			info.setLocked(json.optInt("_groupSendMsgState") == 1);
			info.setRemark(json.getString("_publicMsg"));

			List<Integer> manList = new ArrayList<Integer>();
			// _managerList is a JSON array serialized as a string; each element contributes its
			// user_id, or 0 when that key is absent.
			JSONArray arr = new JSONArray(json.getString("_managerList"));
			for (int i = 0; i < arr.length(); i++) {
				manList.add(arr.getJSONObject(i).optInt("user_id"));
			}
			info.setManagerList(manList);

			info.setDirty(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 请求获取群成员分布的回调
	 */
	public static void onGetGroupMemberDistribute(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			GroupInfo info = new GroupInfo();
			info.setGroupId(json.getInt("_groupID"));
			// The _type value is discarded, but reading it means a payload without _type throws
			// and skips the callback.
			json.getInt("_type");
			String infoStr = json.getString("_info");
			// _info is another JSON string whose yp and op fields become the minimum and maximum
			// level.
			JSONObject sRoot = new JSONObject(infoStr);
			info.setMinLevel(sRoot.getInt("yp"));
			info.setMaxLevel(sRoot.getInt("op"));
			sIGroupResponse.onGetGroupMemberDistribute(resultCode, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知消息收到拉自己进群的消息
	 */
	public static void onNotifyGroupInvite(int result, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			String groupName = json.getString("_groupName");
			int userId = json.getInt("_userID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置群管理员操作的回调
	 */
	public static void onSetGroupManager(int result, String content) {
		try {
			JSONObject json = new JSONObject(content);
			// The reply carries no group id here; only the manager id and op type are forwarded
			// with the result.
			int managerId = json.getInt("_managerID");
			int opType = json.getInt("_opType");
			sIGroupResponse.onSetGroupManager(result, managerId, opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群管理员变化消息
	 */
	public static void onNotifyGroupManagerChg(int resultCode, String content) {
		try {
			JSONObject json = new JSONObject(content);
			int groupId = json.getInt("_groupID");
			int managerId = json.getInt("_managerID");
			int opType = json.getInt("_opType");
			sIGroupResponse.onGroupManagerChanged(resultCode, groupId,managerId,opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The one listener every handler forwards to, created as a GroupEventHandler when the class
	 * loads; handlers that check it for null skip their callback instead of failing.
	 */
	private static GroupEventListener sIGroupResponse = new GroupEventHandler();

}
