/*
 * Fetches ornament, bubble, banner and VIP gold data over asynchronous HTTP GET requests and hands
 * the parsed models to a CompletionCallback wrapped in an ApiResult2 that is created unsuccessful.
 * The JSON request methods start from CommonWebApi.buildBaseParams, add their own fields, and
 * URL-encode the whole object as a single "json" query parameter. When the reply code is 0, the
 * private parsers collapse repeated rows that share an id into one object holding a sorted list of
 * OrnamentPriority tiers, and the last tier becomes that object's default. The build*Url methods
 * format CDN paths from six integer segments, and downloadOrnamentFly uses one of them to fetch an
 * image file.
 */
package api.request;

import android.util.Log;
import android.util.SparseArray;

import api.JsonUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.DateUtil;

import common.ApiUrls;

import ornament.manager.OrnamentListResponse;
import ornament.model.Banner2;
import ornament.model.FlagHolder;
import ornament.model.VipGoldInfo;
import ornament.model2.NormalOrnament;
import ornament.model2.OrnamentInfo;
import ornament.model2.OrnamentPriority;
import privilege.bubble.PrivilegeItem;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装品请求
 */

public class OrnamentApi {

	/**
	 * A null callback makes this a no-op. Otherwise the callback fires once: with the failed
	 * result if the URL cannot be built or the request fails, or from the finally block after the
	 * reply has been handled.
	 */
	public static void loadOrnamentConfig(final CompletionCallback<OrnamentListResponse> callback) {
		if (callback == null) {
			return;
		}
		// Shared by every path below, so any outcome that never reaches setSuccess(true) reports
		// failure with no data.
		final ApiResult2<OrnamentListResponse> result = new ApiResult2<>(false);
		String url = ApiUrls.getWsUrl() + "/ornament/config_list?json=";
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("op_type", 1241);
			object.put("task_id", 1);
			url = url + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(result);
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onFailure(Exception e) {
				callback.onCompleted(result);
			}

			@Override
			public void onResponse(JSONObject object, Headers headers) {
				List<OrnamentInfo> ornamentTypes = new ArrayList<>();
				try {
					if (object.getInt("code") == 0) {
						JSONObject ornamentObject = object.getJSONObject("ornament");
						// getJSONObject throws a JSONException when "ornament" is absent, which the
						// handler below catches. getJSONArray throws rather than returning null, so the
						// null checks below never skip anything.
						JSONArray typeArray = ornamentObject.getJSONArray("type_list");
						if (typeArray != null) {
							ornamentTypes = parseTypeList(typeArray);
						}
						JSONArray ornamentArray = ornamentObject.getJSONArray("ornament_list");
						SparseArray<List<NormalOrnament>> ownedOrnaments = null;
						if (ornamentArray != null) {
							ownedOrnaments = parseOrnamentList(ornamentArray);
						}
						JSONObject objectBubble = object.getJSONObject("bubble");
						// When "bubble" is absent, getJSONObject likewise throws a JSONException.
						List<PrivilegeItem> privileges = parseBubbleList(objectBubble.optJSONArray("list"));
						// Success is set only after all three parsers have returned without
						// throwing, so a reply that fails partway through parsing still reaches
						// the callback as a failure.
						result.setSuccess(true);
						OrnamentListResponse response = new OrnamentListResponse();
						response.ownedOrnaments = ownedOrnaments;
						response.ornamentTypes = ornamentTypes;
						response.privilegeOrnaments = privileges;
						result.setData(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					callback.onCompleted(result);
				}
			}
		});
	}

	/**
	 * 获取装品信息（是否为SVGA）
	 */
	public static void getOrnamentInfo(int ornament, final CompletionCallback<FlagHolder> callback) {
		// The flag reaches the caller only through getData. It stays unset when the code is
		// nonzero or "info" is missing.
		if (callback == null) {
			return;
		}
		final ApiResult2<FlagHolder> result = new ApiResult2<>(false);
		String url;
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("task_id", 1);
			object.put("ornament_id", ornament);
			url = ApiUrls.getPpwsBaseUrl() + "service/second/get_ornament_info.php?json=" + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(result);
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onFailure(Exception e) {
				callback.onCompleted(result);
			}

			@Override
			public void onResponse(JSONObject object, Headers headers) {
				try {
					if (object.getInt("code") == 0) {
						JSONObject json = object.optJSONObject("info");
						if (json != null) {
							// optInt yields 0 for a missing or non-numeric "is_svga", so only an
							// explicit 1 gives true.
							FlagHolder values = new FlagHolder(json.optInt("is_svga") == 1);
							result.setData(values);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCompleted(result);
			}
		});
	}

	/**
	 * Groups rows by ornament id and then buckets the merged ornaments by ornament type. The first
	 * row for an id is kept as the representative, and every row for that id, including the first,
	 * appends one tier to that ornament's privileges. For two rows with id 5, the first row's
	 * object ends up with two tiers and the second row is discarded apart from its tier.
	 */
	private static SparseArray<List<NormalOrnament>> parseOrnamentList(JSONArray array) throws JSONException {
		SparseArray<List<NormalOrnament>> ornaments = new SparseArray<>();
		// SparseArray iterates in ascending key order, so each type's list below holds ornaments
		// in ascending ornament id.
		SparseArray<NormalOrnament> temp = new SparseArray<>();
		for (int i = 0; i < array.length(); i++) {
			NormalOrnament ornament = parseOrnament(array.getJSONObject(i));
			NormalOrnament mi = temp.get(ornament.getOrnamentId());
			if (mi == null) {
				temp.put(ornament.getOrnamentId(), ornament);
				mi = ornament;
			}
			mi.getPrivileges().add(new OrnamentPriority(ornament.getDuration(), (int) ornament.getPrice(), (int) ornament.getExpireTime()));
		}
		// 每个装品取排序后的最后一档作为默认价格
		for (int i = 0; i < temp.size(); i++) {
			NormalOrnament ornament = temp.valueAt(i);
			Collections.sort(ornament.getPrivileges());
			List<OrnamentPriority> privileges = ornament.getPrivileges();
			// The list cannot be empty, because every stored ornament received at least one tier
			// in the loop above. The last element after sorting by OrnamentPriority's natural
			// order is the tier whose sortKey, tieBreaker and rank are written back.
			OrnamentPriority priority = privileges.get(privileges.size() - 1);
			ornament.setDuration(priority.sortKey);
			ornament.setPrice(priority.tieBreaker);
			ornament.setPayGiftValue(priority.rank);
			List<NormalOrnament> normalOrnaments = ornaments.get(ornament.getOrnamentType());
			if (normalOrnaments == null) {
				normalOrnaments = new ArrayList<>();
				ornaments.put(ornament.getOrnamentType(), normalOrnaments);
			}
			normalOrnaments.add(ornament);
		}
		return ornaments;
	}

	/**
	 * Uses only opt* getters, so missing keys give defaults instead of throwing. Parsing errors
	 * can therefore come only from the caller's getJSONObject.
	 */
	private static NormalOrnament parseOrnament(JSONObject object) {
		NormalOrnament mi = new NormalOrnament();
		mi.setOrnamentType(object.optInt("get_type"));
		mi.setDuration(object.optInt("duration"));
		mi.setDisplayType(object.optInt("get_value"));
		mi.setPayGiftId(object.optInt("pay_gift_id"));
		mi.setDesc2(object.optString("get_text"));
		mi.setOrnamentId(object.optInt("ornament_id"));
		mi.setPayGiftValue(object.optInt("pay_gift_value"));
		mi.setPrice(object.optInt("pay_gold_value"));
		mi.setTypeId(object.optInt("ornament_type"));
		mi.setName(object.optString("ornament_name"));
		mi.setWeight(object.optInt("ornament_weight"));
		mi.setNew(object.optInt("is_new") == 1);
		mi.setEquipped(object.optInt("is_svga") == 1);
		return mi;
	}

	/**
	 * A null array yields an empty list. Rows are merged by bubble_id in the same way as
	 * parseOrnamentList: each row adds a tier built from available, category and group, and after
	 * sorting, the last tier's values overwrite those three fields.
	 */
	private static List<PrivilegeItem> parseBubbleList(JSONArray array) throws JSONException {
		List<PrivilegeItem> privileges = new ArrayList<>();
		SparseArray<PrivilegeItem> temp = new SparseArray<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PrivilegeItem mi = new PrivilegeItem();
				mi.setId(object.optInt("bubble_id"));
				mi.setName(object.optString("bubble_name"));
				mi.setSort(object.optInt("pay_gift_id"));
				mi.setGroup(object.optInt("pay_gift_cnt"));
				mi.setCategory(object.optInt("gold_cnt"));
				mi.setAvailable(object.optInt("bubble_available"));
				mi.setPicture(object.optString("bubble_picture"));
				mi.setColor(object.optString("bubble_color"));
				mi.setType(object.optInt("bubble_type"));
				mi.setIsHave(JsonUtils.readValue(object, "bubble_limit"));
				// Each timestamp string is parsed with the same pattern and stored as epoch
				// milliseconds.
				mi.setBeginTime(DateUtil.parseDate(object.optString("begin_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
				mi.setEndTime(DateUtil.parseDate(object.optString("end_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
				mi.setInsertTime(DateUtil.parseDate(object.optString("insert_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
				mi.setIconUrl(object.optString("border_color"));
				mi.setImageUrl(object.optString("at_color"));
				mi.setIsEnabled(object.optInt("is_new") == 1);
				PrivilegeItem p = temp.get(mi.getId());
				if (p == null) {
					temp.put(mi.getId(), mi);
					p = mi;
				}
				p.getOrnaments().add(new OrnamentPriority(mi.getAvailable(), mi.getCategory(), mi.getGroup()));
			}
			for (int i = 0; i < temp.size(); i++) {
				PrivilegeItem mi = temp.valueAt(i);
				Collections.sort(mi.getOrnaments());
				List<OrnamentPriority> ornaments = mi.getOrnaments();
				OrnamentPriority priority = ornaments.get(ornaments.size() - 1);
				mi.setAvailable(priority.sortKey);
				mi.setCategory(priority.tieBreaker);
				mi.setGroup(priority.rank);
				privileges.add(mi);
			}
		}
		return privileges;
	}

	/**
	 * Produces one OrnamentInfo per element, in server order, with no merging.
	 */
	private static List<OrnamentInfo> parseTypeList(JSONArray array) throws JSONException {
		List<OrnamentInfo> ornamentInfos = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			OrnamentInfo info = new OrnamentInfo();
			info.setId(object.optInt("ornament_type"));
			info.setName(object.optString("ornament_type_name"));
			info.setCount(object.optInt("ornament_type_weight"));
			ornamentInfos.add(info);
		}
		return ornamentInfos;
	}

	/**
	 * The file is saved as rootPath + "/" + type + "_" + id + ".png". For example, rootPath
	 * "/cache", type 3 and id 12 give "/cache/3_12.png". The tag is placed in extra on both
	 * outcomes, so a caller running several downloads can tell which one finished.
	 */
	public static void downloadOrnamentFly(final int ornamentType, final int ornamentId, String rootPath, final CompletionCallback<Object> callback) {
		// ornamentId fills the fifth path segment of buildOrnamentCountUrl.
		String url = buildOrnamentCountUrl(ornamentType, ornamentId);
		String dst = String.format(Locale.US, "%s%s%d_%d%s", rootPath, "/", ornamentType, ornamentId, ".png");
		final ApiResult2<Object> result = new ApiResult2<>(false);
		final String tag = "downloadOrnamentFly:" + ornamentType + "_" + ornamentId;
		Http.getAsync(url, new FileCallback(dst) {
			@Override
			public void onFailure(Exception e) {
				result.setSuccess(false);
				result.setExtra(tag);
				callback.onCompleted(result);
			}

			@Override
			public void onResponse(File file, Headers headers) {
				try {
					result.setSuccess(true);
					result.setExtra(tag);
					callback.onCompleted(result);
				} catch (Exception e) {
					e.printStackTrace();
					result.setSuccess(false);
					result.setExtra(tag);
					callback.onCompleted(result);
				}
			}

			@Override
			public void onProgressChanged(long currentSize, long totalSize) {

			}
		});
	}
	//获取Vip金币信息

	public  static  void getVipGoldInfo(final CompletionCallback<List<VipGoldInfo>> callback) {
		String url = ApiUrls.getPayIndexUrl();
		final ApiResult2<List<VipGoldInfo>> result = new ApiResult2<>(false);
		final List<VipGoldInfo> vipList = new ArrayList<>();
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("op_type", 2211);
			// The empty buy_id distinguishes this listing request from buyVip, which sends the
			// same endpoint a real id under another op_type.
			object.put("buy_id", "");
			url = url + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("cccc", "getVipGoldInfo: "+url);
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onFailure(Exception e) {
				callback.onCompleted(result);
			}

			@Override
			public void onResponse(JSONObject object, Headers headers) {
				AppLogger.i("getVipGoldInfo",object.toString());
				try {
					if (object.getInt("code") == 0) {
						JSONArray jsonArray = object.getJSONArray("data");
						// Each element of "data" becomes one VipGoldInfo in server order, and
						// missing fields fall back to opt* defaults.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String buyId = jsonObject.optString("buy_id");
							int coin = jsonObject.optInt("coin");
							String title = jsonObject.optString("title");
							String desc = jsonObject.optString("description");
							int isRecom = jsonObject.optInt("is_recom");
							VipGoldInfo vipGoldInfo = new VipGoldInfo();
							vipGoldInfo.setTitle(title);
							vipGoldInfo.setBuyId(buyId);
							vipGoldInfo.setCoin(coin);
							vipGoldInfo.setDescription(desc);
							vipGoldInfo.setIsRecom(isRecom);
							vipList.add(vipGoldInfo);
						}
						result.setData(vipList);
						result.setSuccess(true);
					}
					callback.onCompleted(result);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onCompleted(result);
				}
			}
		});
	}

	//购买Vip
	public  static  void buyVip(String buyId, final CompletionCallback<Integer> callback) {
		String url = ApiUrls.getPayIndexUrl();
		final ApiResult2<Integer> result = new ApiResult2<>(false);
		try {
			JSONObject object = CommonWebApi.buildBaseParams();
			object.put("op_type", 2212);
			object.put("buy_id",buyId );
			url = url + "?json=" + URLEncoder.encode(object.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("cccc", "buyVip: "+url);
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onFailure(Exception e) {
				callback.onCompleted(result);
			}

			@Override
			public void onResponse(JSONObject object, Headers headers) {
				AppLogger.i("buyVip",object.toString());
				try {
					int code = object.getInt("code");
					result.setData(code);
					if (object.getInt("code") == 0) {
						result.setSuccess(true);
					}
					callback.onCompleted(result);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onCompleted(result);
				}
			}
		});
	}


	/**
	 * Formats the CDN base plus six slash-separated integers. Locale.US keeps the digits ASCII on
	 * any device locale. This method differs from buildFlaggedUrl only in the fifth segment, 0
	 * here against 1 there.
	 */
	public static String buildUnflaggedUrl(int ornamentId) {
		return String.format(Locale.US,
				ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
				7041,
				4,
				ornamentId,
				1,
				0,
				1);
	}

	/**
	 * For example, ornamentId 12 gives the CDN base followed by "7041/4/12/1/1/1".
	 */
	public static String buildFlaggedUrl(int ornamentId) {
		return String.format(Locale.US,
				ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
				7041,
				4,
				ornamentId,
				1,
				1,
				1);
	}

	/**
	 * Produces the same path as buildOrnamentCountUrl for equal arguments, since both place their
	 * two arguments in the third and fifth segments.
	 */
	public static String buildOrnamentUrl(int typeId, int subtypeId) {
		return String.format(Locale.US,
				ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
				7041,
				4,
				typeId,
				1,
				subtypeId,
				1);
	}

	public static String buildOrnamentCountUrl(int typeId, int count) {
		return String.format(Locale.US,
				ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
				7041,
				4,
				typeId,
				1,
				count,
				1);
	}

	/**
	 * Matches buildFlaggedUrl except that the last segment is 0.
	 */
	public static String buildStatusUrl(int ornamentId) {
		return String.format(Locale.US,
				ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d",
				7041,
				4,
				ornamentId,
				1,
				1,
				0);
	}


	/**
	 * All segments come from the caller except the fourth, which is fixed at 1.
	 */
	public static String buildOrnamentUrlFull(int ornamentId, int typeId, int subTypeId, int reserveType,int fileType) {
		return String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d/%d/%d/%d", ornamentId, typeId, subTypeId, 1, reserveType, fileType);
	}


	/**
	 * The callback is called once on every path after the null check. Failure paths before a reply
	 * arrives pass a fresh unsuccessful ApiResult2 instead of the shared one.
	 */
	public static void getDressBannerList(final CompletionCallback<List<Banner2>> callback){
		final ApiResult2<List<Banner2>> result = new ApiResult2<>(false);
		if (callback == null) {
			return;
		}
		String url = "";
		JSONObject param = null;
		try {
			 param = CommonWebApi.buildBaseParams();

			url = ApiUrls.getPpwsBaseUrl() + "service/second/get_dress_banner_list.php?json=" + URLEncoder.encode(param.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCompleted(new ApiResult2<List<Banner2>>(false));
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onFailure(Exception e) {
				callback.onCompleted(new ApiResult2<List<Banner2>>(false));
			}

			@Override
			public void onResponse(JSONObject object, Headers headers) {
				try {
					// A nonzero code, or a JSONException while reading "list", delivers the shared
					// result still unsuccessful and without data.
					if (object.getInt("code") == 0) {
						JSONArray jsonArray = object.getJSONArray("list");
						List<Banner2> list = new ArrayList<>();
						// Each field re-reads the same element i, and each banner is appended in
						// server order.
						for(int i = 0;i<jsonArray.length();i++){
							Banner2 banner = new Banner2();
							banner.setActivityName(jsonArray.getJSONObject(i).optString("per_content"));
							banner.setId(jsonArray.getJSONObject(i).optInt("per_id"));
							banner.setBeginDt(jsonArray.getJSONObject(i).optString("begin_dt"));
							banner.setBannerUrl(jsonArray.getJSONObject(i).optString("per_url"));
							banner.setEndDt(jsonArray.getJSONObject(i).optString("end_dt"));
							banner.setBannerWeight(jsonArray.getJSONObject(i).optInt("weights"));
							list.add(banner);
						}
						result.setData(list);
						result.setSuccess(true);
						callback.onCompleted(result);
					}else{
						callback.onCompleted(result);
					}
				} catch (JSONException e) {
					callback.onCompleted(result);
					e.printStackTrace();
				}
			}
		});
	}

}
