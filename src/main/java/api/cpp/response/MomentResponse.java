/*
 * Static handlers for moment events: a blog notification is parsed into a MomentNews, and
 * audio-record-end and music-end events are forwarded, all to one RecordEventHandler. None of them
 * passes result to the listener. Parse errors are printed, and for blog notifications also logged
 * through MomentManager.logDebug.
 */
package api.cpp.response;

import moment.data.MomentListener;
import moment.data.MomentManager;
import moment.data.RecordEventHandler;
import moment.model.MomentNews;

import org.json.JSONObject;

/**
 * moment response for cmd from jni
 * 
 */
public class MomentResponse {

	/**
	 * Private and never reassigned here, so every handler reports to this one handler instance.
	 */
	private static MomentListener sResponse = new RecordEventHandler();

	public static void onBlogNotify(int result, String data) {
		try {
			JSONObject object = new JSONObject(data);
			// A null result from jsonToMomentNews is still passed to onMomentNews.
			MomentNews news = jsonToMomentNews(object);
			sResponse.onMomentNews(news);
		} catch (Exception e) {
			e.printStackTrace();
			MomentManager.logDebug("parse onBlogNotify response data error.");
		}
	}

	/**
	 * Requires _type and _time; if either is absent the event is dropped.
	 */
	public static void onIndAudioRecordEnd(int result, String data) {
		try {
			JSONObject object = new JSONObject(data);
			int type = object.getInt("_type");
			int time = object.getInt("_time");
			sResponse.onAudioRecordEnd(type, time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes nothing from result or data.
	 */
	public static void onIndMusicEnd(int result, String data) {
		try {
			sResponse.onMusicEnd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every key is read with an opt* getter, so missing keys become 0 or "". Of the steps shown,
	 * only the _cmtDT conversion can fail, and then null is returned.
	 */
	private static MomentNews jsonToMomentNews(JSONObject object) {
		MomentNews news = null;
		try {
			news = new MomentNews();
			news.setUserId(object.optInt("_peerID"));
			news.setUserName(object.optString("_peerName"));
			news.setAuthorId(object.optInt("_rootUserID"));
			news.setType(object.optInt("_type"));
			news.setContent(object.optString("_content"));
			news.setContentId(object.optString("_cmtBlogID"));
			news.setMomentId(object.optString("_rootBlogID"));
			news.setUplinkContentId(object.optString("_srcBlogID"));
			// Appends six zeros to the text before parsing, so "12" becomes 12000000. A missing
			// _cmtDT parses "000000" to 0, while a non-numeric value, or one too long for a long,
			// throws and makes the result null.
			news.setCommitTime(Long.valueOf(object.optString("_cmtDT")+"000000"));
			news.setState(1);
		} catch (Exception e) {
			news = null;
			e.printStackTrace();
			MomentManager.logDebug("parse MomentNews response data error.");
		}
		return news;
	}
}
