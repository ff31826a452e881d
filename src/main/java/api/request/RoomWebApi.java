/*
 * Wraps the chat-room HTTP endpoints in static methods that report their results asynchronously.
 * Most request methods start from CommonWebApi.buildBaseParams and add fields such as op_type and
 * task_id. They URL-encode that JSON into a json= query parameter, send it through Http, and on
 * reply check code == 0, map the body onto model objects and hand an ApiResult2 to the caller's
 * CompletionCallback. Paged list calls turn finish == 0 into setComplete and return a cursor
 * (symbol, or symbol plus subscriber id) as extra for the next request. Other methods only format
 * CDN URLs, upload files, download and unzip background packages, or send log requests whose
 * replies are just logged; LOCK is the only shared state.
 */
package api.request;

import android.text.TextUtils;

import api.JsonUtils;

import chatroom.core.model.MagicInfo;
import chatroom.core.model.RoomBgInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomTagModel;
import chatroom.core.model.VisitorInfo;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.model2.ExpressionModel;
import chatroom.movie.model.MovieItem;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.roomlist.loader.BaseRoomListLoader;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.roomrank.model.RoomContributionInfo;
import chatroom.roomrank.model.RoomRankInfo;
import chatroom.stickers.model.Sticker;

import common.ApiUrls;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.FileuploadProgressListener;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomWebApi {

	/**
	 * Monitor held around the unzip in downloadBackground. It is the only use of LOCK here, so at
	 * most one background package is extracted at a time across all calls, even when several
	 * downloads finish together.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Result of uploadScreenCapture: success is true only when the server returned code 0, and
	 * filePath is the server's "path" value, or "" when the file is missing, the request cannot be
	 * built, the request fails or the reply lacks the field.
	 */
	public interface StringCallback {
		void onCompleted(boolean success, String filePath);
	}

	/**
	 * Uploads a JPEG screen capture as op_type 4041 for the given room. The file must exist before
	 * anything is sent; otherwise the callback gets (false, "") at once. The type argument is not
	 * put into the request. The callback is dereferenced without a null check, so it must not be
	 * null.
	 */
	public static void uploadScreenCapture(String filePath, int type, int roomId, final StringCallback callback) {
		File file = new File(filePath);
		if (!file.exists()) {
			AppLogger.d("ScreenCapture file is not exists");
			callback.onCompleted(false, "");
			return;
		}
		String url;
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 4041);
			jsonObject.put("task_id", 1);
			jsonObject.put("client_version", VersionManager.getMinVersionCode());
			jsonObject.put("room_id", roomId);
			// The query is appended as "json=" directly after getBlogFilePackUrl, with no "?" of
			// its own, unlike the avatar upload below; any change to that base URL must keep this
			// concatenation working. URLEncoder with UTF-8 escapes the braces and quotes of the
			// JSON.
			url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.d("uploadRoomScreenCapture", url);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(false, "");
			return;
		}

		// This callback is built with the Dispatcher main handler, as in the other upload and
		// report methods, while the plain query methods use the no-argument JsonCallback
		// constructor. Which thread runs onResponse depends on that handler.
		Http.postFileAsync(url, "image/jpeg", file, new JsonCallback(Dispatcher.getMainHandler()) {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				boolean success = false;
				String filePath = "";
				try {
					// code and path are read independently. With code 0 and no "path" key,
					// getString throws after success was already set, so the caller gets (true,
					// ""). With a nonzero code the path is still read and passed on with success
					// false.
					int code = response.getInt("code");
					if (code == 0) {
						success = true;
					}
					filePath = response.getString("path");
				} catch (Exception e) {
					e.printStackTrace();
				}

				callback.onCompleted(success, filePath);
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(false,"");
			}
		});
	}


	/**
	 * Single-flag result used by uploadAvatar; it carries no data from the reply.
	 */
	public interface BoolCallback {
		void onResult(boolean success);
	}

	/**
	 * Uploads a room avatar as op_type 3006 together with the room name and file size. A null
	 * callback makes the method return without sending anything. A missing file reports false
	 * without a request.
	 */
	public static void uploadAvatar(int roomId, String filePath, String roomName, final BoolCallback callback) {
		if (callback == null) return;
		File file = new File(filePath);
		if (!file.exists()) {
			AppLogger.d("avatar file is not exists");
			callback.onResult(false);
			return;
		}
		String url;
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 3006);
			jsonObject.put("task_id", 1);
			jsonObject.put("client_version", VersionManager.getMinVersionCode());
			// file_length is the byte count from File.length, taken before the upload starts. It
			// is 0 if the file vanished between the exists check and here.
			jsonObject.put("file_length", file.length());
			jsonObject.put("room_name", roomName);
			// This upload URL adds its own "?json=", unlike the screen-capture and record uploads,
			// which append "json=" to getBlogFilePackUrl.
			url = ApiUrls.getAvatarFilePackUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResult(false);
			return;
		}
		Http.postFileAsync(url, "image/jpeg", file, new JsonCallback(Dispatcher.getMainHandler()) {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				boolean success = false;
				try {
					int code = response.getInt("code");
					if (code == 0) {
						success = true;
					}
					// The counter runs inside the try after success is computed, so a reply
					// without "code" skips both the counter and success, and the caller gets
					// false.
					HttpCounter.increase(3006, response);
				} catch (Exception e) {
					e.printStackTrace();
				}

				callback.onResult(success);
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onResult(false);
			}
		});
	}

	/**
	 * 获取房间详情
	 */
	public static String buildRoomStatusUrl(int roomName, boolean isSearch, int roomId) {
		// Picks the path prefix by search mode and fills three integer segments: prefix, roomName,
		// roomId. For example, isSearch true, roomName 12 and roomId 34 give the CDN base followed
		// by "7017/12/34".
		int id = isSearch ? 7017 : 7016;
		// The CDN base URL is concatenated into the format string itself, so only the three %d
		// placeholders after it are filled.
		return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d", id,
				roomName, roomId);
	}

	public static String buildRankUrl(int type, int orderId){
		// Fixed prefix 7047 followed by type and orderId. For example, type 2 and orderId 5 give
		// the CDN base followed by "7047/2/5".
		return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d", 7047,
				type, orderId);
	}

	/**
	 * 获取房间上次在线点赞数
	 */
	public static void getRoomPraiseInfo(int roomId, final CompletionCallback<RoomInfo> callback) {
		// Requests op_type 1187 for one room and returns a RoomInfo with roomId, likeCount and
		// likeRank filled. A null callback makes the method return before any request is sent.
		if (callback == null) return;
		String url = "";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1187);
			jsonObject.put("task_id", 1);
			jsonObject.put("room_id", roomId);
			RoomListManager.logDebug("getRoomPraiseInfo req:"+ApiUrls.getBlogClientPackUrl()+"?json"+jsonObject.toString());
			// The request goes to the resource server's /rank/praise_info path, not to the
			// client-pack URL.
			url = ApiUrls.getResourceUrl() + "/rank/praise_info?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(new ApiResult2(false));
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				// The counter runs before the try, on every response, whether or not code is 0.
				HttpCounter.increase(1187, response.toString());
				try {
					RoomListManager.logDebug("getRoomPraiseInfo res:" + response.toString());
					if (response.getInt("code") == 0) {
						// info is read with getJSONObject, so a success response without it
						// reaches the catch and reports failure.
						JSONObject mJsonObject=response.getJSONObject("info");
						String orderId = mJsonObject.optString("order_id");
						// This roomId shadows the method argument and holds the server's room_id;
						// optInt gives 0 when the key is absent.
						int roomId = mJsonObject.optInt("room_id");
						int praiseNum = mJsonObject.optInt("praise_num");
						// order_id arrives as a string and becomes likeRank. "15" gives 15, while
						// an empty string, a missing key or a non-numeric value such as "abc"
						// leaves 0, because the NumberFormatException is caught here and does not
						// fail the whole result.
						int tmpOrderId = 0;
						if (!TextUtils.isEmpty(orderId)) {
							try {
								tmpOrderId = Integer.valueOf(orderId);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						RoomInfo roomInfo = new RoomInfo();
						roomInfo.roomId(roomId);
						roomInfo.likeCount(praiseNum);
						roomInfo.likeRank(tmpOrderId);
						ApiResult2 result = new ApiResult2(true);
						result.setData(roomInfo);
						callback.onCompleted(result);
					} else {
						ApiResult2 result = new ApiResult2(false);
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ApiResult2 result = new ApiResult2(false);
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(new ApiResult2(false));
			}
		});
	}

	/**
	 * 获取普通房间列表
	 */
	public static void getRoomList(BaseRoomListLoader.RoomFilter roomFilter, final CompletionCallback<BaseRoomListLoader.RoomListResult> callback) {
		// Nearby rooms use op_type 1234, which also sends coordinates and uses a different
		// endpoint. Every other filter uses 1183. roomFilter must not be null, because its field
		// is read before any check.
		if (roomFilter.isNearbyRoom){
			getRoomListByType(roomFilter, 1234, callback);
		}else{
			getRoomListByType(roomFilter, 1183, callback);
		}
	}

	/**
	 * Sends every RoomFilter field as a request parameter and splits the reply into top rooms and
	 * other rooms. A null callback makes the method return before any request is sent. Any failure
	 * while building or parsing reports a plain ApiResult2(false).
	 */
	public static void getRoomListByType(BaseRoomListLoader.RoomFilter roomFilter, int opType, final CompletionCallback<BaseRoomListLoader.RoomListResult> callback) {
		if (callback == null) return;

		String url = "";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", opType);
			jsonObject.put("task_id", 1);
			// is_province and tag_value are fixed here; the filter cannot change them. tag_value
			// is sent as the string "255", not as a number.
			jsonObject.put("is_province", 1);
			jsonObject.put("create_dt", roomFilter.createTime);
			jsonObject.put("tag_value", "255");
			jsonObject.put("is_lock", roomFilter.lockStatus);
			jsonObject.put("curr_order", roomFilter.curOrder);
			jsonObject.put("order_type", roomFilter.orderType);
			jsonObject.put("area", roomFilter.area);
			jsonObject.put("grade", roomFilter.grade);
			jsonObject.put("topic_type", roomFilter.topicType);
			// The caller's own gender comes from the master user card, while cond_gender is the
			// filter's gender condition.
			jsonObject.put("gender", UserCardManager.getMasterCard().getGenderType());
			jsonObject.put("cond_gender", roomFilter.condGender);
			jsonObject.put("heat", roomFilter.lastHotNum);
			jsonObject.put("room_id", roomFilter.roomId);
			jsonObject.put("room_type", roomFilter.roomType);
			jsonObject.put("charm_level", roomFilter.charmLevel);
			jsonObject.put("online_level", roomFilter.onlineLevel);
			jsonObject.put("wealth_level", roomFilter.wealthLevel);
			// Coordinates are added only for the nearby op_type; the 1183 request never carries
			// longitude or latitude.
			if (opType == 1234){
				jsonObject.put("longitude", roomFilter.longitude);
				jsonObject.put("latitude", roomFilter.latitude);
			}
			jsonObject.put("provide_function", roomFilter.provideFunction);

			RoomListManager.logDebug("room list req:"+ApiUrls.getBlogClientPackUrl()+"?json="+jsonObject.toString());
			String apiUrl = ApiUrls.getBlogClientPackUrl() + "?json=";
			// The nearby request goes to /room/near_list on the resource server, overriding the
			// client-pack URL chosen just above.
			if (opType == 1234){
				apiUrl = ApiUrls.getResourceUrl() + "/room/near_list?json=";
			}
			url = apiUrl + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(new ApiResult2(false));
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("room list res:"+response.toString());
				// The counter is always tagged 1183, even for the nearby op_type 1234.
				HttpCounter.increase(1183, response.toString());
				try {
					int code = response.getInt("code");
					if (code == 0) {
						// Rooms from "list" that parseRoom cannot build are dropped. So are rooms
						// with like count 0 or below, unless the room is the random-room
						// placeholder.
						List<RoomInfo2> topList = new ArrayList<>();
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								RoomInfo2 room = parseRoom(object);
								if (room != null) {
									// For example, an entry with praise_num 0 and room_id
									// 2147000001 is marked random by parseRoom and kept here,
									// while an entry with praise_num 0 and any other id is
									// skipped.
									if (room.getLikeNum() <= 0 && !room.isRandomRoom()) {
										continue;
									}
									topList.add(room);
								}
							}
						}
						List<RoomInfo2> commonList = new ArrayList<>();
						// roll_list is optional; when it is absent, otherRooms is an empty list
						// rather than null.
						if (response.has("roll_list")) {
							JSONArray rollArray = response.getJSONArray("roll_list");
							if (rollArray != null) {
								for (int i = 0; i < rollArray.length(); i++) {
									JSONObject object = rollArray.getJSONObject(i);
									RoomInfo2 roomInfo = parseRoom(object);
									if (roomInfo != null) {
										// Unlike the top list, the roll list has no random-room
										// exemption: any entry whose like count is 0 or below is
										// skipped.
										if (roomInfo.getLikeNum() <= 0){
											continue;
										}
										commonList.add(roomInfo);
									}
								}
							}
						}

						BaseRoomListLoader.RoomListResult roomListResult = new BaseRoomListLoader.RoomListResult();
						roomListResult.topRooms = topList;
						roomListResult.otherRooms = commonList;
						// The paging cursor comes from two counters in the reply: room_num becomes
						// nextSeqId and player_num becomes nextRoomId. Both are 0 when absent.
						roomListResult.nextSeqId = response.optInt("room_num");
						roomListResult.nextRoomId = response.optInt("player_num");
						ApiResult2 result = new ApiResult2(true);
						result.setData(roomListResult);
						// finish 0, or a missing finish key, marks the result complete; any other
						// value means more pages remain.
						result.setComplete(response.optInt("finish") == 0);
						callback.onCompleted(result);
					} else {
						ApiResult2 result = new ApiResult2(false);
						callback.onCompleted(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ApiResult2 result = new ApiResult2(false);
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(new ApiResult2(false));
			}
		});
	}

	/**
	 * 获取排行榜房间列表
	 */
	public static void getRankingList(int type, int orderId, String area, final CompletionCallback<List<RoomInfo2>> callback) {

		// Fetches one page of the op_type 1112 room ranking for a type, order id and area, parsing
		// entries with parseSimpleRoom. The callback is called without a null check.
		String url;
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1112);
			jsonObject.put("type", type);
			jsonObject.put("order_id", orderId);
			jsonObject.put("area", area);
			jsonObject.put("is_province", 1);

			String apiUrl = ApiUrls.getBlogClientPackUrl() + "?json=";
			url = apiUrl + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			RoomListManager.logDebug("ranking list req:"+url);
			RoomListManager.logDebug("ranking list req:"+jsonObject.toString());
		} catch (Exception e) {
			callback.onCompleted(new ApiResult2(false));
			RoomListManager.logDebug("room ranking list data parse error" + e.toString());
			e.printStackTrace();
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				HttpCounter.increase(1112, response.toString());
				RoomListManager.logDebug("ranking list res:" + response.toString());
				try {
					int code = response.getInt("code");
					if (code == 0) {
						List<RoomInfo2> roomList = new ArrayList<>();
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								// Entries missing any field that parseSimpleRoom reads with
								// getString or getInt come back null and are left out; the rest of
								// the page is still returned.
								RoomInfo2 room = parseSimpleRoom(object);
								if (room != null) {
									roomList.add(room);
								}
							}
						}

						ApiResult2 result = new ApiResult2(true);
						result.setData(roomList);
						// Here finish is read with getInt, so unlike getRoomList a reply without
						// finish throws and the whole page is reported as failed.
						result.setComplete(response.getInt("finish") == 0);
						callback.onCompleted(result);
					} else {
						ApiResult2 result = new ApiResult2(false);
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ApiResult2 result = new ApiResult2(false);
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(new ApiResult2(false));
			}
		});
	}

	/**
	 * 摇一摇随机推荐房间
	 */
	public static RoomInfo2 getShakeRecommendRoom(final CompletionCallback<RoomInfo2> callback) {
		// Asks /room/rand_list (op_type 1228) for random rooms and delivers the first one through
		// the callback.
		final ApiResult2 result = new ApiResult2(false);
		String url;
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1228);
			jsonObject.put("task_id", 1);
			String apiUrl = ApiUrls.getResourceUrl() + "/room/rand_list?json=";
			url = apiUrl + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			RoomListManager.logDebug("getShakeRecommendRoom : url = " + url);
		} catch (Exception e) {
			e.printStackTrace();
			// When the request cannot be built, the method returns null here before any request is
			// made.
			return null;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				try {
					int code = response.getInt("code");
					if (code == 0) {
						HttpCounter.increase(1156, response);
						JSONArray jsonArray = response.getJSONArray("list");
						// Entries are parsed in order and the first one parseRoom accepts is
						// delivered; later entries are ignored.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							RoomInfo2 room = parseRoom(object);
							if (room != null) {
								result.setSuccess(true);
								result.setData(room);
								callback.onCompleted(result);
								return;
							}
						}
						// Reached when the list is empty or no entry parses, so the caller gets
						// success false with no data.
						result.setSuccess(false);
						callback.onCompleted(result);
					} else {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					RoomListManager.logDebug("getShakeRecommendRoom parse data error");
					e.printStackTrace();
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				RoomListManager.logDebug("getShakeRecommendRoom error");
				callback.onCompleted(new ApiResult2(false));
			}
		});
		// The method returns null even after a request is sent; the room reaches the caller only
		// through the callback.
		return null;
	}

	/**
	 * 构建获取用户小头像URL
	 */
	public static String buildSmallAvatarUrl(long userId, String token) {
		// An empty or null token gives "" instead of a URL. Otherwise the path is 7024, the user
		// id and the token plus "_s". For example, user 1001 with token "ab" gives the CDN base
		// followed by "7024/1001/ab_s".
		if (TextUtils.isEmpty(token)) {
			return "";
		}
		return String.format(Locale.US, "%s%d/%d/%s", ApiUrls.getCdnBaseUrl(), 7024,
				userId, token + "_s");
	}



	/**
	 * 构建获取用户大头像URL
	 */
	public static String buildAvatarUrl(long userId, String token) {
		if (TextUtils.isEmpty(token)) {
			return "";
		}
		// Same path as the small avatar but without the "_s" suffix, so user 1001 with token "ab"
		// gives the CDN base followed by "7024/1001/ab".
		return String.format(Locale.US, "%s%d/%d/%s", ApiUrls.getCdnBaseUrl(), 7024,
				userId, token);
	}

	/**
	 * 房间举报
	 *
	 * @param reportType 举报类型
	 */
	public static void reportRoom(int reportType, int reportedRoomId, String reportedRoomName,
								  int reportedRoomFlag, int reportedUserId, String reportedUserName,
								  int adminUserId, String adminUserName,
								  String desc, final CompletionCallback<Boolean> callback) {
		// Sends op_type 1090 to the ws server's /report/report_room_img_text. The reporter's name
		// comes from MasterManager, and the reported room and user are supplied by the caller. The
		// callback may be null; every branch checks it before use.
		JSONObject jsonObject;
		try {
			jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1090);
			jsonObject.put("client_version", VersionManager.getMinVersionCode());
			// This request sends task_id 0, while the other requests in this class send 1 or the
			// master id.
			jsonObject.put("task_id", 0);
			jsonObject.put("report_type", reportType);
			jsonObject.put("user_name", MasterManager.getMasterName());
			// The admin arguments go into report_id and report_name, while the reported user goes
			// into master_id and master_name.
			jsonObject.put("report_id", adminUserId);
			jsonObject.put("report_name", adminUserName);
			jsonObject.put("room_id", reportedRoomId);
			jsonObject.put("room_name", reportedRoomName);
			jsonObject.put("is_lock", reportedRoomFlag);
			jsonObject.put("master_id", reportedUserId);
			jsonObject.put("master_name", reportedUserName);
			jsonObject.put("report_content", desc);
			final String url = ApiUrls.getWsUrl() + "/report/report_room_img_text?json="
					+ URLEncoder.encode(jsonObject.toString(), "utf-8");
			// The request is sent from inside the try, so an exception while building the JSON or
			// encoding the URL means no request is made.
			Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
				@Override
				public void onResponse(JSONObject response, Headers headers) {
					try {
						HttpCounter.increase(1090, response);

						// Only code 0 counts as success; a reply without code throws and is
						// reported as failure.
						boolean success = response.getInt("code") == 0;
						ApiResult2 result = new ApiResult2(success);
						if (callback != null) {
							callback.onCompleted(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onCompleted(new ApiResult2(false));
						}
					}
				}

				@Override
				public void onFailure(Exception exception) {
					if (callback != null) {
						callback.onCompleted(new ApiResult2(false));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取房间订阅者列表
	 */
	public static void getRoomSubscriberList(int roomId, String symbol, int subscriberId,
											 final CompletionCallback<List<VisitorInfo>> callback) {
		// Fetches one page of a room's subscribers as op_type 1194, with visit times. symbol and
		// subscriberId are the cursor returned in the previous result's extra. The callback may be
		// null.
		final ApiResult2 result = new ApiResult2(false);
		String url = ApiUrls.getBlogClientPackUrl();

		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1194);
			jsonObject.put("room_id", roomId);
			jsonObject.put("symbol", symbol);
			jsonObject.put("subscriber_id", subscriberId);
			// task_id carries the master user id here rather than the constant 1.
			jsonObject.put("task_id", MasterManager.getMasterId());
			RoomListManager.logDebug("getRoomSubscriberList url : " + url + "?json=" + jsonObject.toString());
			url = url + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			RoomListManager.logDebug(e.getLocalizedMessage());
			if (callback != null) {
				callback.onCompleted(result);
			}
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("getRoomSubscriberList resJson=" + response.toString());
				try {
					result.setSuccess(response.getInt("code") == 0);
					if (result.isSuccess()) {
						List<VisitorInfo> userList = new ArrayList<>();
						JSONArray jsonArray = response.getJSONArray("list");
						// A new formatter is made per response, parsing in the device's default
						// time zone, and upd_dt must match exactly. For example, "2020-01-02
						// 03:04:05" becomes epoch milliseconds in local time.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each entry needs both subscriber_id and upd_dt; one bad entry
								// fails the whole page through the JSONException or ParseException
								// handlers below.
								int userId = jsonArray.getJSONObject(i).getInt("subscriber_id");
								String upd_dt = jsonArray.getJSONObject(i).getString("upd_dt");
								userList.add(new VisitorInfo(userId, df.parse(upd_dt).getTime()));
							}
						}
						// finish, symbol and subscriber_id are required, because a missing key
						// throws and fails the page. They form the next cursor.
						int isRemain = response.getInt("finish");
						String symbol = response.getString("symbol");
						int subscriberId = response.getInt("subscriber_id");

						result.setComplete(isRemain == 0);
						// The next cursor is returned as a pair (symbol, subscriberId), matching
						// the two cursor arguments of this method.
						result.setExtra(new Combo2<>(symbol, subscriberId));
						result.setData(userList);
						if (callback != null) {
							callback.onCompleted(result);
						}
					} else if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}

			@Override
			public void onFailure(Exception exception) {
				if (callback != null) {
					result.setSuccess(false);
					callback.onCompleted(result);
				}
			}
		});
	}

	/**
	 * 获取房间订阅者数目
	 */
	public static void getRoomSubscriberNum(int roomId, final CompletionCallback<Integer> callback) {
		// Reads a room's subscriber count from /follow/count as op_type 1200. The count becomes
		// the result data. The callback may be null.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getResourceUrl() + "/follow/count";

		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1200);
			jsonObject.put("room_id", roomId);
			jsonObject.put("task_id", MasterManager.getMasterId());
			RoomListManager.logDebug("getRoomSubscriberNum url : " + url + "?json=" + jsonObject.toString());
			url = url + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			RoomListManager.logDebug(e.getLocalizedMessage());
			if (callback != null) {
				callback.onCompleted(result);
			}
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("getRoomSubscriberNum resJson=" + response.toString());
				try {
					result.setSuccess(response.getInt("code") == 0);
					if (result.isSuccess()) {
						// count is required once code is 0; without it the JSONException path
						// reports failure.
						int count = response.getInt("count");
						result.setData(count);
						if (callback != null) {
							callback.onCompleted(result);
						}
					} else if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}

			@Override
			public void onFailure(Exception exception) {
				if (callback != null) {
					result.setSuccess(false);
					callback.onCompleted(result);
				}
			}
		});
	}

	/**
	 * 获取房间排名
	 */
	public static void getRoomRank(int rankType, String symbol, final CompletionCallback<List<RoomRankInfo>> callback) {
		// Fetches one page of room rankings (op_type 1182) from /rank, with symbol as the paging
		// cursor. The callback may be null.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getResourceUrl();
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1182);
			jsonObject.put("task_id", MasterManager.getMasterId());
			jsonObject.put("symbol", symbol);
			jsonObject.put("type", rankType);
			RoomListManager.logDebug("request url : " + url + "?json=" + jsonObject.toString());
			url = url + "/rank?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");

		} catch (Exception e) {
			RoomListManager.logDebug(e.getLocalizedMessage());
			if (callback != null) {
				callback.onCompleted(result);
			}
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("resJson=" + response.toString());
				try {
					result.setSuccess(response.getInt("code") == 0);
					if (result.isSuccess()) {
						List<RoomRankInfo> roomRankList = new ArrayList<>();
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each entry must have all four integer fields; a missing one
								// throws and fails the whole page.
								int orderId = jsonArray.getJSONObject(i).getInt("order_id");
								int roomId = jsonArray.getJSONObject(i).getInt("room_id");
								int type = jsonArray.getJSONObject(i).getInt("type");
								int rankValue = jsonArray.getJSONObject(i).getInt("rank_value");

								roomRankList.add(new RoomRankInfo(orderId, roomId, type, rankValue));
							}
						}
						int isRemain = response.getInt("finish");
						int count = response.getInt("count");
						int type = response.getInt("type");
						String symbol = response.getString("symbol");
						// Only the returned symbol is kept, as extra for the next page. count and
						// type are read, so they must be present, but they are not placed in the
						// result.
						result.setComplete(isRemain == 0);
						result.setExtra(symbol);
						result.setData(roomRankList);
						if (callback != null) {
							callback.onCompleted(result);
						}
					} else if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}

			@Override
			public void onFailure(Exception exception) {
				if (callback != null) {
					result.setSuccess(false);
					callback.onCompleted(result);
				}
			}
		});
	}

	/**
	 * 获取房间消费排行
	 */
	public static void getRoomConsumeRank(int type, String symbol, CompletionCallback<List<RoomRankInfo>> callback) {
		// Fetches the consumption ranking from /rank/consume. Unlike the other ranking calls, no
		// op_type or task_id is added to the base parameters.
		String url = ApiUrls.getResourceUrl() + "/rank/consume?json=";
		final ApiResult2 result = new ApiResult2(false);
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("type", type);
			jsonObject.put("symbol", symbol);
			RoomListManager.logDebug("request url : " + url + "?json=" + jsonObject.toString());
			url = url + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			callback.onCompleted(result);
			RoomListManager.logDebug("room ranking list data parse error" + e.toString());
			e.printStackTrace();
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("resJson=" + response.toString());
				try {
					result.setSuccess(response.getInt("code") == 0);
					if (result.isSuccess()) {
						List<RoomRankInfo> roomRankList = new ArrayList<>();
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								int orderId = jsonArray.getJSONObject(i).getInt("order_id");
								int roomId = jsonArray.getJSONObject(i).getInt("room_id");
								int type = jsonArray.getJSONObject(i).getInt("type");
								int rankValue = jsonArray.getJSONObject(i).getInt("rank_value");

								roomRankList.add(new RoomRankInfo(orderId, roomId, type, rankValue));
							}
						}
						int isRemain = response.getInt("finish");
						// symbol is required in the reply and becomes extra, the cursor for the
						// next page.
						String symbol = response.getString("symbol");

						result.setComplete(isRemain == 0);
						result.setExtra(symbol);
						result.setData(roomRankList);
						if (callback != null) {
							callback.onCompleted(result);
						}
					} else if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(result);
			}
		});
	}


	/**
	 * Fetches one page of user contributions within a room (op_type 1184) from /rank/contribute.
	 * Here symbol is an int offset rather than a string cursor.
	 */
	public static void getRoomContributeRank(int roomId, int symbol, final CompletionCallback<List<RoomContributionInfo>> callback) {
		final ApiResult2 result = new ApiResult2(false);
		String url = ApiUrls.getResourceUrl();
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1184);
			jsonObject.put("task_id", MasterManager.getMasterId());
			jsonObject.put("room_id", roomId);
			jsonObject.put("symbol", symbol);
			RoomListManager.logDebug("request url : " + url + "?json=" + jsonObject.toString());

			url = url + "/rank/contribute?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");

		} catch (Exception e) {
			RoomListManager.logDebug(e.getLocalizedMessage());
			if (callback != null) {
				callback.onCompleted(result);
			}
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("resJson=" + response.toString());
				try {
					result.setSuccess(response.getInt("code") == 0);
					if (result.isSuccess()) {
						// complete is set before the list is parsed; if parsing then throws,
						// success is switched to false while complete keeps the value set here.
						result.setComplete(response.optInt("finish") == 0);
						List<RoomContributionInfo> roomContributionList = new ArrayList<>();
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								int userId = jsonArray.getJSONObject(i).getInt("user_id");
								int tmpRoomId = jsonArray.getJSONObject(i).getInt("room_id");
								int rankValue = jsonArray.getJSONObject(i).getInt("rank_value");

								// symbol + i + 1 is integer addition and gives each entry's
								// overall position. For example, symbol 20 gives positions 21, 22
								// and so on, and symbol 0 gives 1, 2, 3.
								RoomContributionInfo info = new RoomContributionInfo(symbol + i + 1,
										userId, tmpRoomId, rankValue);
								// Sort index 1 marks entries from this contribution list;
								// getRoomPraiseRank uses 2 for its entries.
								info.setSortIndex(1);
								roomContributionList.add(info);
							}
						}
						// The reply's symbol becomes extra, defaulting to 0 when absent; callers
						// can pass it back as the next offset.
						result.setExtra(response.optInt("symbol"));
						result.setData(roomContributionList);
						if (callback != null) {
							callback.onCompleted(result);
						}
					} else if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}

			@Override
			public void onFailure(Exception exception) {
				if (callback != null) {
					result.setSuccess(false);
					callback.onCompleted(result);
				}
			}
		});
	}

	/**
	 * Fetches one page of praise givers for a room from /rank/praise with an int offset symbol. It
	 * builds entries like getRoomContributeRank, plus each entry's update time.
	 */
	public static void getRoomPraiseRank(int roomId, int symbol, final CompletionCallback<List<RoomContributionInfo>> callback) {
		final ApiResult2 result = new ApiResult2(false);
		List<RoomContributionInfo> userList = new ArrayList<>();
		// If building the JSON or encoding fails, the exception is printed and the request still
		// goes to this base URL with nothing after "json=".
		String url = ApiUrls.getResourceUrl() + "/rank/praise?json=";
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("task_id", 1);
			object.put("room_id", roomId);
			object.put("symbol", symbol);

			url = url + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("resJson=" + response.toString());
				try {
					result.setSuccess(response.getInt("code") == 0);
					if (result.isSuccess()) {
						result.setComplete(response.optInt("finish") == 0);
						List<RoomContributionInfo> roomContributionList = new ArrayList<>();
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								int userId = jsonArray.getJSONObject(i).getInt("user_id");
								int tmpRoomId = jsonArray.getJSONObject(i).getInt("room_id");
								int rankValue = jsonArray.getJSONObject(i).getInt("rank_value");
								// upd_dt is optional, read with optString, so a missing value
								// becomes "" and does not fail the entry.
								String updDt = jsonArray.getJSONObject(i).optString("upd_dt");

								JSONObject object = jsonArray.getJSONObject(i);
								RoomContributionInfo info = new RoomContributionInfo(symbol + i + 1,
										userId, tmpRoomId, rankValue, updDt);
								// Sort index 2 separates praise entries from contribution entries,
								// which use 1.
								info.setSortIndex(2);
								roomContributionList.add(info);
							}
						}
						result.setData(roomContributionList);
						result.setExtra(response.optInt("symbol"));
						if (callback != null) {
							callback.onCompleted(result);
						}
					} else if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}

			@Override
			public void onFailure(Exception exception) {
				if (callback != null) {
					result.setSuccess(false);
					callback.onCompleted(result);
				}
			}
		});
	}

	/**
	 * Maps one room JSON object onto RoomInfo2. Most fields use optInt or optString and fall back
	 * to 0 or "" when absent. A null object or an exception returns null, and callers skip null
	 * rooms.
	 */
	private static RoomInfo2 parseRoom(JSONObject object) {
		if (object == null) {
			return null;
		}
		RoomInfo2 room = null;
		try {
			room = new RoomInfo2();
			room.setRoomId(object.optInt("room_id"));
			// This one fixed room id marks the entry as the random-room placeholder, which
			// getRoomList keeps even when its like count is 0.
			if (room.getRoomId() == 2147000001) {
				room.setRandomRoom(true);
			}
			// Here the token is an int taken from room_avatar_state.
			room.setToken(object.optInt("room_avatar_state"));
			room.setOwnerId(object.optInt("master_id"));
			room.setName(object.optString("room_name"));
			room.setState(object.optInt("room_state"));
			room.setMaxUserNum(object.optInt("max_users"));
			room.setMaxSpeakerNum(object.optInt("max_speakers"));
			room.setOnlineNum(object.optInt("curr_users"));
			room.setCurrentSpeakerNum(object.optInt("curr_speakers"));
			room.setRoomType(object.optInt("room_type"));
			// create_dt and pcms_address go through JsonUtils.getLong rather than optInt, so their
			// values can exceed the int range.
			room.setCreateTime(JsonUtils.getLong(object, "create_dt"));
			room.setPcmsAddress(JsonUtils.getLong(object, "pcms_address"));
			room.setPcmsPort(object.optInt("pcms_port"));
			room.setLimitType(object.optInt("is_lock"));
			room.setMasterClientVersion(object.optInt("master_client_version"));
			room.setCategory(object.optInt("tag_value"));
			room.setCharge(object.optInt("charge_value"));
			room.setCurrentOrder(object.optInt("curr_order"));
			room.setPopularityNum(object.optInt("popular"));
			room.setCreateSeconds(object.optInt("create_sec"));
			room.setArea(object.optString("area"));
			room.setRoomIcon(object.optInt("room_icon"));
			room.setVideoType(object.optInt("video_type"));

			room.setGraffiti(object.optInt("graffiti") == 1);
			// Every room built here is marked open, whatever the reply says.
			room.setOpen(true);

			room.setNumMale(object.optInt("male_users"));
			room.setNumFemale(object.optInt("female_users"));
			room.setMusicName(object.optString("music_name"));
			room.setMusicUserId(object.optInt("music_user_id"));

			room.setPraiseGiftCount(object.optInt("praise_gift_cnt"));
			room.setPraiseOnceGiftCount(object.optInt("once_gift_cnt"));

			room.setSeatCount(object.optInt("power_level"));
			// praise_rank and wealth_rank fill seat mode and owner level, the same mapping
			// getPraiseConsume applies to its reply.
			room.setSeatMode(object.optInt("praise_rank"));
			room.setOwnerLevel(object.optInt("wealth_rank"));
			int rawTagType = object.optInt("tag_type");
			String tagColour = object.optString("tag_colour");
			String tagName = object.optString("tag_name");
			String discussTopic = object.optString("discuss_topic");

			// The four tag fields are read with optX, so a room without tag data still gets a
			// RoomTagModel with 0 and empty strings.
			RoomTagModel tag = new RoomTagModel(discussTopic,rawTagType, tagColour,  tagName);
			room.setRoomTagInfo(tag);

			// praise_gift_id is read as a string and parsed. "12" makes a flower room with gift
			// 12, and a missing key gives "0" and a non-flower room. A non-numeric value throws,
			// so parseRoom returns null and the room is dropped.
			int giftId = Integer.parseInt(object.optString("praise_gift_id", "0"));
			if (giftId > 0){
				room.setFlowerRoom(true);
				room.setGiftId(giftId);
			}else{
				room.setFlowerRoom(false);
			}
			// praise_num is set only when present, via getInt; a present but non-numeric value
			// throws and drops the room, while absence leaves RoomInfo2's own default.
			if (object.has("praise_num")) {
				room.setLikeNum(object.getInt("praise_num"));
			}
			room.setHeatNum(object.optInt("heat"));

			// grade is applied only when the key exists, so an absent grade leaves the RoomInfo2
			// default rather than forcing 0.
			if (object.has("grade")) {
				room.setOwnerOnlineMinutes(object.optInt("grade"));
			}
			// Background fields default to 0 and "" when absent.
			room.setBackgroundId(object.optInt("background_id", 0));
			room.setBackgroundUrl(object.optString("background_url", ""));

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the partly filled room, so callers never see a half-parsed
			// object.
			room = null;
		}

		return room;
	}

	/**
	 * Lighter parser used for ranking entries. room_name, room_intro, praise_num and order_id are
	 * required; any of them missing returns null. subscribe_num, popular and area are optional.
	 */
	private static RoomInfo2 parseSimpleRoom(JSONObject object) {
		if (object == null) {
			return null;
		}
		RoomInfo2 room = null;
		try {
			room = new RoomInfo2();
			// The room id is read as a long here, while parseRoom reads it as an int.
			room.setRoomId(JsonUtils.getLong(object, "room_id"));
			room.setName(object.getString("room_name"));
			room.setIntro(object.getString("room_intro"));
			room.setLikeNum(object.getInt("praise_num"));
			if (object.has("subscribe_num")) {
				room.setFavoriteNum(object.getInt("subscribe_num"));
			}

			if (object.has("popular")) {
				room.setPopularityNum(object.getInt("popular"));
			}

			room.setOrderId(object.getInt("order_id"));

			room.setArea(object.optString("area"));


		} catch (Exception e) {
			e.printStackTrace();
			room = null;
		}

		return room;
	}


	/**
	 * 获取房间背景列表
	 */
	public static void getRoomBackgroundList(final CompletionCallback<List<RoomBgInfo>> callback) {
		// Fetches the room background catalogue (op_type 1217) from /bg/list, each background with
		// its list of magic items. The callback is called without a null check.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getResourceUrl() + "/bg/list";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1217);
			jsonObject.put("task_id", 1);
			url = url + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			callback.onCompleted(result);
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				AppLogger.i("RoomBgManager", response.toString());
				try {
					int code = response.getInt("code");
					if (code == 0) {
						JSONArray jsonArray = response.getJSONArray("list");
						// When list is empty or missing the callback reports failure.
						if (jsonArray != null && jsonArray.length() > 0) {
							List<RoomBgInfo> roomBgList = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								RoomBgInfo roomBgInfo = new RoomBgInfo();
								// Each background needs cfg_id, background_name,
								// background_type_id, background_type_name and upd_dt; any missing
								// one fails the whole list.
								roomBgInfo.setRoomBgId(object.getInt("cfg_id"));
								roomBgInfo.setBackgroundName(object.getString("background_name"));
								roomBgInfo.setBgTypeId(object.getInt("background_type_id"));
								roomBgInfo.setBgTypeName(object.getString("background_type_name"));
								roomBgInfo.setUpdateTime(object.getString("upd_dt"));

								// magic_info is required on every background entry; if one lacks
								// it the whole list fails to parse and failure is reported.
								JSONArray dataArray = object.getJSONArray("magic_info");
								if (dataArray != null) {
									List<MagicInfo> magicInfoList = new ArrayList<>();
									for (int j = 0; j < dataArray.length(); j++) {
										JSONObject magicObject = dataArray.getJSONObject(j);
										MagicInfo magicInfo = new MagicInfo();
										magicInfo.setMagicId(magicObject.getInt("magic_id"));
										magicInfo.setMagicCost(magicObject.getInt("magic_cost"));
										magicInfo.setMagicDescription(magicObject.getString("magic_duration"));
										magicInfo.setMagicDescription(magicObject.getString("magic_description"));
										magicInfo.setUpdateTime(magicObject.getString("upd_dt"));
										// Every magic entry also needs magic_id, magic_cost,
										// magic_duration, magic_description, upd_dt and type; a
										// missing one fails the entire catalogue, not just that
										// item.
										int type = magicObject.getInt("type");
										magicInfo.setMagicType(type);
										magicInfoList.add(magicInfo);
									}
									roomBgInfo.setMagicInfoList(magicInfoList);
								}
								roomBgList.add(roomBgInfo);
							}
							result.setSuccess(true);
							result.setData(roomBgList);
							callback.onCompleted(result);
						} else {
							callback.onCompleted(result);
						}

					} else {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 获取聊天房间背景图的url
	 */
	public static String buildBackgroundUrl(int userId, int backgroundId) {
		// Format: 7038, user id, 1, background id, 0. For example, user 8 and background 3 give
		// the CDN base followed by "7038/8/1/3/0".
		return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d", 7038,
										userId, 1, backgroundId, 0);
	}

	/**
	 * 获取聊天房间背景图的预览背景图的url
	 */
	public static String buildBackgroundPreviewUrl(int userId, int backgroundId) {
		// Same segments as buildBackgroundUrl except the first is 7039. For example, user 8 and
		// background 3 give the CDN base followed by "7039/8/1/3/0".
		return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d", 7039,
				userId, 1, backgroundId, 0);
	}

	/**
	 * 获取魔法道具列表
	 */
	public static void getMagicList(int backgroundId, final CompletionCallback<List<MagicInfo>> callback) {
		// Fetches magic items for one background (op_type 1219) from /bg/magic_list. Each item is
		// parsed like the magic entries inside getRoomBackgroundList, plus an optional weight.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getResourceUrl() + "/bg/magic_list";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1219);
			jsonObject.put("task_id", 1);
			jsonObject.put("backgroud_id", backgroundId);
			url = url + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			callback.onCompleted(result);
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				try {
					int code = response.getInt("code");
					if (code == 0) {
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							List<MagicInfo> magicInfoList = new ArrayList<>();
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject magicObject = jsonArray.getJSONObject(j);
								MagicInfo magicInfo = new MagicInfo();
								magicInfo.setMagicId(magicObject.getInt("magic_id"));
								magicInfo.setMagicCost(magicObject.getInt("magic_cost"));
								magicInfo.setMagicDescription(magicObject.getString("magic_duration"));
								magicInfo.setMagicDescription(magicObject.getString("magic_description"));
								magicInfo.setUpdateTime(magicObject.getString("upd_dt"));
								int type = magicObject.getInt("type");
								magicInfo.setMagicType(type);
								// weight is the only optional field of a magic item and defaults
								// to 0.
								int weight = magicObject.optInt("weight");
								magicInfo.setWeight(weight);
								magicInfoList.add(magicInfo);
							}
							result.setSuccess(true);
							result.setData(magicInfoList);
							callback.onCompleted(result);
						}

					} else {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					callback.onCompleted(result);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 获取魔法道具背景图片下载路径
	 */
	public static String buildBgDownloadUrl(int bgId, int userId) {
		// Download path for a background package: 7039, then bgId, 1, userId and 0. For example,
		// bgId 3 and user 8 give the CDN base followed by "7039/3/1/8/0".
		return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d", 7039,
				bgId, 1, userId, 0);
	}

	/**
	 * 获取魔法道具下载路径
	 */
	public static String buildMagicUrl(int magicId, int userId) {
		// Format: 7041, magic id, user id, 1, 0, 1. For example, magic 5 and user 8 give the CDN
		// base followed by "7041/5/8/1/0/1".
		return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d", 7041,
				magicId, userId, 1, 0, 1);
	}

	/**
	 * 下载背景图
	 */
	public static void downloadBackground(final int bgId, final CompletionCallback<Object> callback) {
		// The user id comes from JsonUtils.Config.userId rather than from an argument.
		String url = buildBgDownloadUrl(bgId, JsonUtils.Config.userId);
		// The zip is saved inside the background's own folder and named after its id. For example,
		// bgId 5 gives the magic-item path for 5, then "/5.zip".
		String saveFile = String.format("%s%s%d%s", StoragePaths.getMagicItemPath(bgId), "/", bgId, ".zip");
		final ApiResult2 result = new ApiResult2();
		Http.getAsync(url, new FileCallback(saveFile) {
			@Override
			public void onProgressChanged(long cur, long total) {

			}

			@Override
			public void onResponse(File file, Headers headers) {
				// Counts the downloaded byte size under 7027; the cast to int is taken from
				// File.length.
				HttpCounter.increaseFile(7027, (int) file.length());
				try {
					// Extraction runs under LOCK so that two finished downloads never unzip at the
					// same time. Files go into the same folder that holds the zip.
					synchronized (LOCK) {
						StorageUtil.unZip(file.getAbsolutePath(), StoragePaths.getMagicItemPath(bgId) + "/");
					}
					// The zip is removed only after a successful extraction. If unZip throws, the
					// zip stays on disk and failure is reported.
					StorageUtil.deleteDir(file.getAbsolutePath());
					result.setSuccess(true);
					callback.onCompleted(result);
				} catch (Exception e) {
					e.printStackTrace();
					result.setSuccess(false);
					callback.onCompleted(result);
				}

			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * Fetches the expression list (op_type 1232) from the client-pack URL. Entries are read from
	 * "list_info", and each becomes an ExpressionModel.
	 */
	public static void getExpressionList(final CompletionCallback<List<ExpressionItem>> callback) {

		String url = ApiUrls.getBlogClientPackUrl();
		final ApiResult2 result = new ApiResult2(false);
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1232);
			jsonObject.put("task_id", 1);
			url = url + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.d("ChatRoomWebAPI:  url", url.toString());
		} catch (Exception e) {
			e.printStackTrace();

		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				try {
					AppLogger.d("ChatRoomWebAPI:  response", response.toString());
					int nRet = response.getInt("code");
					if (nRet == 0) {
						// This endpoint returns its entries under "list_info", while
						// getExclusiveExpressionList reads "list".
						JSONArray jsonArray = response.getJSONArray("list_info");
						if (jsonArray != null) {
							List<ExpressionItem> list = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject expressionObject = jsonArray.getJSONObject(i);
								ExpressionModel item = new ExpressionModel();
								// All five fields use optX, so a sparse entry is kept with 0 or ""
								// rather than failing the list.
								item.setExpressionId(expressionObject.optInt("expression_id"));
								item.setExpressionName(expressionObject.optString("expression_name"));
								item.setExpressionType(expressionObject.optInt("expression_type"));
								item.setTime(expressionObject.optInt("valid_time"));
								item.setWeight(expressionObject.optInt("weight"));
								list.add(item);
							}
							result.setSuccess(true);
							result.setData(list);
							callback.onCompleted(result);
						}
					} else {
						result.setSuccess(false);
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					callback.onCompleted(result);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * Same op_type and parsing as getExpressionList, but sent to /emoji/exclusive_list on the
	 * resource server, with entries under "list".
	 */
	public static void getExclusiveExpressionList(final CompletionCallback<List<ExpressionItem>> callback) {

		String url = ApiUrls.getResourceUrl() + "/emoji/exclusive_list";
		final ApiResult2 result = new ApiResult2(false);
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1232);
			jsonObject.put("task_id", 1);
			url = url + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.d("ChatRoomWebAPI:  url", url.toString());
		} catch (Exception e) {
			e.printStackTrace();

		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				try {
					AppLogger.d("ChatRoomWebAPI:  response", response.toString());
					if (response.getInt("code") == 0) {
						JSONArray jsonArray = response.getJSONArray("list");
						if (jsonArray != null) {
							List<ExpressionItem> list = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject expressionObject = jsonArray.getJSONObject(i);
								ExpressionModel item = new ExpressionModel();
								item.setExpressionId(expressionObject.optInt("expression_id"));
								item.setExpressionName(expressionObject.optString("expression_name"));
								item.setExpressionType(expressionObject.optInt("expression_type"));
								item.setTime(expressionObject.optInt("valid_time"));
								item.setWeight(expressionObject.optInt("weight"));
								list.add(item);
							}
							result.setSuccess(true);
							result.setData(list);
							callback.onCompleted(result);
						}
					} else {
						result.setSuccess(false);
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					result.setSuccess(false);
					callback.onCompleted(result);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 获取房间信息
	 */
	public static void getRoomInfo(int roomId, int inputType, final CompletionCallback<RoomInfo2> callback) {

		// Fetches one room's details (op_type 1252, with an input type) from /room/info and parses
		// them with parseRoom.
		String url = ApiUrls.getResourceUrl();
		final ApiResult2 result = new ApiResult2(false);
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1252);
			jsonObject.put("task_id", 1);
			jsonObject.put("room_id", roomId);
			jsonObject.put("type", inputType);
			AppLogger.d("ChatRoomWebAPI:  getRoomPropertyInfo : ", jsonObject.toString());

			url = url + "/room/info?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.d("ChatRoomWebAPI:  getRoomPropertyInfo==== : ", url.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("getRoomPropertyInfo res:" + response.toString());
				try {

					if (response.getInt("code") == 0) {

						// The room object is under "list". When it is absent or parseRoom rejects
						// it, roomInfo is null, but success is still set to true, so callers must
						// handle null data.
						RoomInfo2 roomInfo = parseRoom(response.optJSONObject("list"));

						result.setData(roomInfo);
						result.setSuccess(true);

					} else {
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					callback.onCompleted(result);

				}
				callback.onCompleted(result);
			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 获取贴图列表
	 */
	public static void getStickerConfigList(final CompletionCallback<List<Sticker>> callback) {
		// Fetches sticker packages from /bg/sticker_list with the master id as task_id. A code of
		// 0 gives success, even when the list is empty.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getResourceUrl();
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("task_id", MasterManager.getMasterId());
			AppLogger.d("ChatRoomWebAPI", "getStickersConfigList : " + jsonObject.toString());
			url = url + "/bg/sticker_list?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.d("ChatRoomWebAPI", "getStickersConfigList==== : " + url.toString());
		} catch (Exception e) {
			callback.onCompleted(result);
			e.printStackTrace();
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				try {
					AppLogger.d("ChatRoomWebAPI", "getStickersConfigList response: " + response.toString());
					if (response.getInt("code") == 0) {
						// list is taken as a string and re-parsed into a JSONArray. A missing or
						// empty list yields an empty sticker list with success true; malformed
						// text throws JSONException.
						String stickerDataStr = response.optString("list");
						List<Sticker> list = new ArrayList();
						if (!TextUtils.isEmpty(stickerDataStr)) {
							JSONArray jsonArray = new JSONArray(stickerDataStr);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject stickerObject = jsonArray.getJSONObject(i);
								Sticker sticker = new Sticker();
								sticker.setId(stickerObject.optInt("pkg_id"));
								sticker.setName(stickerObject.optString("pkg_name"));
								sticker.setIconUrl(stickerObject.optString("start_dt"));
								sticker.setZipUrl(stickerObject.optString("end_dt"));
								sticker.setSortOrder(stickerObject.optInt("order_id"));
								int isNew = stickerObject.optInt("is_new");
								// Only is_new == 1 marks the package as needing download; 0, a
								// missing key and any other value do not.
								sticker.setNeedDownload(1 == isNew);
								list.add(sticker);
							}
						}
						result.setData(list);
						result.setSuccess(true);
					} else {
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					callback.onCompleted(result);
				}
				callback.onCompleted(result);
			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 上报贴图使用统计数据
	 */
	public static void insertStickerUseStatistics(int op, int roomId, int roomType, int pkgId, final CompletionCallback callback) {
		// Reports a sticker use for a room to insert_paster_pkg_statistics.php. The op argument is
		// not added to the request.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getBlogFilePackUrlAlt();
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("room_id", roomId);
			jsonObject.put("room_type", roomType);
			jsonObject.put("sticker_id", pkgId);
			jsonObject.put("task_id", MasterManager.getMasterId());
			// getBlogFilePackUrlAlt is followed directly by "service/...", so that base must end
			// with a path separator.
			url = url + "service/insert_paster_pkg_statistics.php?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.d("ChatRoomWebAPI", "stickersUseStatistics==== : " + url.toString());
		} catch (Exception e) {
			callback.onCompleted(result);
			e.printStackTrace();
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				try {
					AppLogger.d("ChatRoomWebAPI", "stickersUseStatistics response: " + response.toString());
					if (response.getInt("code") == 0) {
						result.setSuccess(true);
					} else {
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					callback.onCompleted(result);
				}
				callback.onCompleted(result);
			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 文件下载
	 */
	public static void downloadFile(String url, String saveFile, final CompletionCallback<Object> callback) {
		// Downloads url into saveFile through FileCallback. Success only means that FileCallback
		// called onResponse; the file is not inspected.
		final ApiResult2 result = new ApiResult2(false);
		Http.getAsync(url, new FileCallback(saveFile) {
			@Override
			public void onProgressChanged(long cur, long total) {

			}

			@Override
			public void onResponse(File file, Headers headers) {
				try {
					result.setSuccess(true);
					callback.onCompleted(result);
				} catch (Exception e) {
					e.printStackTrace();
					result.setSuccess(false);
					callback.onCompleted(result);
				}

			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 获取贴图下载路径
	 */
	public static String buildStickerUrl(int pkgId) {
		// Format: 7041, 7, package id, 1, 1, 1. For example, package 9 gives the CDN base followed
		// by "7041/7/9/1/1/1".
		return String.format(Locale.US,
				ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
				7041,
				7,
				pkgId,
				1,
				1,
				1
		);
	}

	/**
	 * 获取贴图预览路径
	 */
	public static String buildStickerPreviewUrl(int pkgId) {
		// Differs from buildStickerUrl only in the fifth segment (0 instead of 1). For example,
		// package 9 gives the CDN base followed by "7041/7/9/1/0/1".
		return String.format(Locale.US,
				ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
				7041,
				7,
				pkgId,
				1,
				0,
				1
		);
	}


	/**
	 * Sends a share-log record to insert_music_room_share_log.php. The result is success when code
	 * is 0, and the callback may be null.
	 */
	public static void insertRoomShareLog(int userId, int roomType, int shareType, final CompletionCallback callback) {
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getBlogFilePackUrlAlt();
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("room_id", userId);
			jsonObject.put("room_type", roomType);
			jsonObject.put("share_type", shareType);
			jsonObject.put("task_id", MasterManager.getMasterId());
			url = url + "service/insert_music_room_share_log.php?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (JSONException | UnsupportedEncodingException e) {
			if (callback != null) {
				callback.onCompleted(result);
			}
			e.printStackTrace();
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("insertRoomShareLog resJson=" + response.toString());
				try {
					result.setSuccess(response.getInt("code") == 0);
					if (callback != null) {
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuccess(false);
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}

			@Override
			public void onFailure(Exception exception) {
				if (callback != null) {
					result.setSuccess(false);
					callback.onCompleted(result);
				}
			}
		});
	}

	/**
	 * Fire-and-forget log of a sound use. The reply is only written to the debug log and failures
	 * are ignored, so callers get no result.
	 */
	public static void insertRoomSoundLog(int soundId, int userId) {
		String url = ApiUrls.getBlogFilePackUrlAlt() + "service/insert_room_sound_use_log.php?json=";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("task_id", 1);
			jsonObject.put("room_id", userId);
			jsonObject.put("user_id", userId);
			jsonObject.put("sound_id", soundId);
			url += URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();

		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				RoomListManager.logDebug("insertRoomShareLog resJson=" + response.toString());

			}
			@Override
			public void onFailure(Exception exception) {

			}
		});
	}

	/**
	 * 上传声音、图片及视频
	 */
	public static void uploadRoomRecord(int roomId, String filePath, final int type, final CompletionCallback<String>
			callback, FileuploadProgressListener listener) {

		// Uploads a room recording (op_type 4070) with progress reporting and returns the server's
		// file_name as data. A null callback or path returns without any request; a missing file
		// reports failure.
		if (callback == null || filePath == null) {
			return;
		}

		final ApiResult2<String> finalResult = new ApiResult2<>(false);
		File file = new File(filePath);
		if (!file.exists()) {
			callback.onCompleted(finalResult);
			return;
		}
		String url;

		int attachType = 0;
		String contentType = "application/octet-stream";
		// type selects both the content type and attach_type. 1 gives image/jpeg with 3, 2 gives
		// audio/mp3 with 4, 3 gives video/mpeg4 with 6, and any other value gives
		// application/octet-stream with attach_type 0.
		if (type == 2) {
			contentType = "audio/mp3";
			attachType = 4;
		} else if (type == 1) {
			contentType = "image/jpeg";
			attachType = 3;
		} else if (type == 3) {
			contentType = "video/mpeg4";
			attachType = 6;
		}

		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 4070);
			jsonObject.put("task_id", 1);
			jsonObject.put("client_version", VersionManager.getMinVersionCode());
			jsonObject.put("file_length", file.length());
			jsonObject.put("attach_type", attachType);

			jsonObject.put("room_id", roomId);
			// As in uploadScreenCapture, "json=" is appended straight to getBlogFilePackUrl
			// without a "?".
			url = ApiUrls.getBlogFilePackUrl() + "json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.i("room_record_share", "uploadRoomRecordFile reqJson: " + jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(finalResult);
			return;
		}

		// listener receives upload progress; this callback only interprets the final JSON reply.
		Http.postFileAsyncWithProgress(url, contentType, file, new JsonCallback(Dispatcher.getMainHandler()) {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				AppLogger.i("room_record_share", "uploadRoomRecordFile: " + response.toString());
				try {
					boolean success = response.getInt("code") == 0;
					String key = response.optString("file_name");
					finalResult.setSuccess(success);
					finalResult.setData(key);
					HttpCounter.increase(3006, response);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block makes sure the callback runs exactly once per response,
					// even if reading the reply throws.
					callback.onCompleted(finalResult);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(finalResult);
			}
		}, listener);
	}

	/**
	 * 获取分享录音的Id
	 */
	public static void getRoomShareAudit(int roomId, String attach, int voiceTime, final CompletionCallback<String> callback) {
		// Submits a shared recording (attachment key, room and voice length) as op_type 1231 to
		// the ws server's /report/insert_chatroom_share_audit and returns the server's share_id.
		if (callback == null) {
			return;
		}

		final ApiResult2<String> result = new ApiResult2<>(false);
		String url = "";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 1231);
			jsonObject.put("task_id", 1);
			jsonObject.put("attach", attach);
			jsonObject.put("room_id", roomId);
			jsonObject.put("voice_time", voiceTime);
			url = ApiUrls.getWsUrl() + "/report/insert_chatroom_share_audit?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(result);
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				AppLogger.i("room_record_share", "getRoomShareAudit: " + response.toString());
				try {
					String shareId = response.optString("share_id");
					// code is read with optInt, so a reply without code counts as 0 and is treated
					// as success, with share_id defaulting to "".
					int code = response.optInt("code");
					result.setSuccess(code == 0);
					result.setData(shareId);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * Fire-and-forget log of a recording action by type; the reply is only logged and failures are
	 * ignored.
	 */
	public static void insertRoomRecordLog( int type) {
		String url = ApiUrls.getBlogFilePackUrlAlt() + "service/log/insert_log_client_recording.php?json=";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("task_id", 1);
			jsonObject.put("record_type", type);
			url += URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();

		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				AppLogger.i("insertRoomRecordLog",response.toString());

			}
			@Override
			public void onFailure(Exception exception) {

			}
		});
	}
	/**
	 * Fire-and-forget log of a recording share (share type, record type, room); only the reply is
	 * logged.
	 */
	public static void insertRoomRecordShareLog( int shareType,int recordType , int roomId) {
		String url = ApiUrls.getBlogFilePackUrlAlt() + "service/log/insert_log_client_recording_share.php?json=";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("task_id", 1);
			jsonObject.put("share_type", shareType);
			jsonObject.put("record_type", recordType);
			jsonObject.put("room_id", roomId);
			url += URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();

		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				AppLogger.i("insertRoomRecordShareLog",response.toString());

			}
			@Override
			public void onFailure(Exception exception) {

			}
		});
	}

	/**
	 * 上传闲聊室录制视频
	 */
	public static void uploadMovie(int roomId, String filePath, JsonCallback callback, FileuploadProgressListener listener) {

		// Uploads a video file (op_type 4069) straight through the caller's JsonCallback and
		// progress listener. Errors before sending, such as a missing file or a failure to build
		// the request, go to callback.onFailure.
		if (callback == null || filePath == null) {
			return;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			// A missing file is reported as FileNotFoundException carrying the path, through the
			// same onFailure the network layer uses.
			callback.onFailure(new FileNotFoundException(filePath));
			return;
		}
		String url;

		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("op_type", 4069);
			jsonObject.put("task_id", 1);
			jsonObject.put("file_length", file.length());
			jsonObject.put("room_id", roomId);
			// attach_type 6 matches the video case of uploadRoomRecord.
			jsonObject.put("attach_type", 6);
			// This upload goes to getUploadServerUrl plus "/blog_file_pack.php?json=", not to
			// getBlogFilePackUrl.
			url = ApiUrls.getUploadServerUrl() + "/blog_file_pack.php?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			AppLogger.i("room_movie", "nginxUploadMovie reqJson: " + jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(e);
			return;
		}

		Http.postFileAsyncWithProgress(url, "video/mpeg4", file, callback, listener);
	}

	/**
	 * 检查视频是否已经上传过
	 */
	public static void checkMovieUpload(String fileName, final CompletionCallback<String> callback) {
		// Asks, with op_type 4065, whether a file with this name was already uploaded. On code 0
		// the stored file_name comes back as data.
		if (callback == null) {
			return;
		}

		final ApiResult2<String> result = new ApiResult2<>(false);
		String url = ApiUrls.getBlogFilePackUrl() + "json=";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("task_id", 1);
			jsonObject.put("op_type", 4065);
			jsonObject.put("file_name", fileName);
			url += URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(result);
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				MoviePlaylistManager.logMessage("checkMovieUpload response: " + response);
				// optInt makes a reply without code count as 0, so it is success with file_name
				// defaulting to "".
				if (response.optInt("code") == 0) {
					result.setSuccess(true);
					result.setData(response.optString("file_name", ""));
				}
				callback.onCompleted(result);
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 记录短视频的播放
	 */
	public static void insertShortVideoLog(int id, int type, int action) {
		// Fire-and-forget log of a short-video action in a room; the reply is only logged.
		String url = ApiUrls.getBlogFilePackUrlAlt() + "service/log/insert_log_chatrm_short_video.php?json=";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("task_id", 1);
			jsonObject.put("action", action);
			jsonObject.put("room_id", id);
			jsonObject.put("room_type", type);
			url += URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();

		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {

				AppLogger.i("insertRoomShortVideoLog",response.toString());

			}
			@Override
			public void onFailure(Exception exception) {

			}
		});
	}


	/**
	 * 记录用户行为日志
	 */
	public static void insertRoomActionLog(int roomId, int roomType, int roomLock, int action) {
		// Fire-and-forget log of a chat-room click. The action argument is sent as click_type, and
		// the four arguments are also written to the local log before sending.
		AppLogger.i("insertRoomActionLog", roomId + " " + roomType + " " + roomLock + " " + action);
		String url = ApiUrls.getBlogFilePackUrlAlt() + "service/log/insert_log_chatroom_action.php?json=";
		try {
			JSONObject jsonObject = CommonWebApi.buildBaseParams();
			jsonObject.put("task_id", 1);
			jsonObject.put("room_id", roomId);
			jsonObject.put("room_type", roomType);
			jsonObject.put("is_lock", roomLock);
			jsonObject.put("click_type", action);
			url += URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				AppLogger.i("insertRoomActionLog", response.toString());
			}

			@Override
			public void onFailure(Exception exception) {

			}
		});
	}


	/**
	 * 获取房间点赞消费设置
	 */
	public static void getPraiseConsume(int roomId, final CompletionCallback<RoomInfo2> callback) {
		// Reads a room's praise consumption settings from /rank/praise_consume. The reply is
		// returned as a RoomInfo2 with only seatMode and ownerLevel filled.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getResourceUrl() + "/rank/praise_consume?json=";
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("task_id", 1);
			object.put("room_id", roomId);

			url = url + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				// The reply is read only with optX, so there is no exception path. A missing code
				// counts as 0, and missing ranks give 0.
				int code = response.optInt("code");
				if (code == 0) {
					result.setSuccess(true);
					RoomInfo2 roomInfo = new RoomInfo2();
					roomInfo.setSeatMode(response.optInt("praise_rank"));
					roomInfo.setOwnerLevel(response.optInt("wealth_rank"));
					result.setData(roomInfo);
					callback.onCompleted(result);
				} else {
					result.setSuccess(false);
					callback.onCompleted(result);
				}

			}

			@Override
			public void onFailure(Exception exception) {
				result.setSuccess(false);
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 获取推荐视频列表
	 */
	public static void getRecommendVideoList(int startId,final CompletionCallback<List<MovieItem>> callback){
		// Fetches one page of recommended videos from get_chatroom_recommend_video_list.php,
		// starting after startId.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getBlogFilePackUrlAlt() + "service/get_chatroom_recommend_video_list.php?json=";
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("task_id", 1);
			object.put("start_id", startId);

			url = url + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(result);
			return;
		}

		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				AppLogger.i("room_movie", response.toString());
				int code = response.optInt("code");
				if (code == 0) {
					// end_id is returned as extra (0 when absent), so the caller can pass it as
					// the next startId.
					int endId = response.optInt("end_id", 0);
					result.setExtra(endId);
					JSONArray array = response.optJSONArray("list");
					// Without a list array the result is still successful but carries no data, so
					// callers must allow null data on success.
					if (array != null) {
						List<MovieItem> list = new ArrayList<>(array.length());
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							MovieItem item = new MovieItem(1);
							item.setPlayCount(object.optInt("duration"));
							item.setTitle(object.optString("video_url"));
							item.setLocalUrl(object.optString("thumbnail_url"));
							item.setKey(object.optString("video_md5"));
							list.add(item);
						}
						result.setData(list);
					}
					result.setSuccess(true);
					callback.onCompleted(result);
				} else {
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * 删除房间排行信息
	 */
	public static void deleteRoomRank(int roomId, List<Integer> ids, int type, final CompletionCallback<Integer> callback){
		// Asks /rank/delete_room_rank (op_type 5015) to remove ranking entries. The JSON goes in
		// the URL and the ids go in a POST form body.
		final ApiResult2 result = new ApiResult2(false);

		String url = ApiUrls.getResourceUrl() + "/rank/delete_room_rank?json=";
		FormBody.Builder builder=new FormBody.Builder();
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("op_type", 5015);
			object.put("room_id", roomId);
			object.put("type", type);
			object.put("task_id", 1);

			// The ids become a JSON array string in the form field delete_ids. For example, [3, 7]
			// is sent as "[3,7]". A null or empty list sends an empty form.
			if(ids!=null && !ids.isEmpty()){
				JSONArray jsonArray=new JSONArray();
				for (int i=0;i<ids.size();i++){
					jsonArray.put(ids.get(i).intValue());
				}
				builder.add("delete_ids",jsonArray.toString());
			}
			url = url + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			if(callback!=null){
				callback.onCompleted(result);
			}
		}

		// The request is posted even when building the parameters threw above.
		Http.postAsync(url, builder.build(), new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, Headers headers) {
				int code = response.optInt("code");
				// Success here only means a reply arrived; the server's code, 0 when absent, is
				// the result data and must be checked by the caller.
				result.setSuccess(true);
				result.setData(code);
				if(callback!=null){
					callback.onCompleted(result);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				if(callback!=null){
					callback.onCompleted(result);
				}
			}
		});
	}

}
