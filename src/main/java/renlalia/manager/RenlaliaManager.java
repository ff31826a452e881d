/*
 * Routes list operations by loader id to one of three list caches (recommend, nearby and rookie).
 * Any unknown id falls back to the recommend cache. initManagers fills the routing list and
 * initialises the rank manager; until it runs, every lookup gets the recommend cache. The class
 * also has two helpers for the list screens: one colours the query characters inside a name, and
 * one opens the matching web page for a peer.
 */
package renlalia.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ApiUrls;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renlalia.list.NearbyRenlaliaCache;
import renlalia.list.RecommendRenlaliaCache;
import renlalia.list.RookieRenlaliaCache;
import renlalia.list.RenlaliaListCache;
import renlalia.model.Renlalia;

public class RenlaliaManager {
	/**
	 * Copy-on-write, so a loop over the caches never sees a refill from initManagers half done.
	 */
	private static List<RenlaliaListCache> managers = new CopyOnWriteArrayList<RenlaliaListCache>();
	
	public static void log(String log){
		AppLogger.d("RenlaliaManager", log, false);
	}
	
	public static void initManagers(){
		List<RenlaliaListCache> temp = new ArrayList<RenlaliaListCache>();
		temp.add(RecommendRenlaliaCache.getInstance());
		temp.add(NearbyRenlaliaCache.getInstance());
		temp.add(RookieRenlaliaCache.getInstance());
		// The new list is built first and then swapped in, so calling init again does not
		// duplicate caches. A lookup in the gap between clear and addAll gets the recommend
		// fallback.
		managers.clear();
		managers.addAll(temp);
		RenlaliaRankManager.init();
	}
	
	/**
	 * The first cache whose loader id matches is returned.
	 */
	public static RenlaliaListCache findManager(int loaderId){
		for(RenlaliaListCache manager : managers){
			if(manager.getLoaderId() == loaderId){
				return manager;
			}
		}
		return RecommendRenlaliaCache.getInstance();
	}
	
	public static List<Renlalia> getUsers(int loaderId){
		return findManager(loaderId).getWanyous();
	}
	
	public static boolean requestPage(int loaderId, boolean order, boolean type){
		return findManager(loaderId).loadData(order, type);
	}
	
	public static boolean isLoading(int loaderId){
		return findManager(loaderId).getLoading();
	}
	
	public static boolean isEmpty(int loaderId){
		return findManager(loaderId).getLoaded();
	}
	
	public static boolean isFull(int loaderId){
		return findManager(loaderId).getReload();
	}
	
	/**
	 * Clears the load time of every registered cache. RenlaliaStatus calls this when a stored
	 * order has to fall back.
	 */
	public static void resetAll(){
		for(RenlaliaListCache manager : managers){
			manager.clearLoadTime();
		}
	}
	
	// Colours every character of the target that occurs in the query, letters compared case-insensitively
	@SuppressLint("DefaultLocale") 
	public static SpannableStringBuilder highlightMatch(CharSequence text, CharSequence query) {
		log("parseStringSub target=" + text+",subString=" +query);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// An empty query returns the text with no spans.
		if(text == null ||query == null ||query.length()==0 ){
			return builder;
		}
		// Every query character is checked against every text character. For example, query "Ab"
		// over text "abA" colours index 0 and index 2 (for 'A') and index 1 (for 'b').
		for (int i = 0; i < query.length(); i++) {
			char sub = query.charAt(i);
			for (int j = 0; j < text.length(); j++) {
				char target = text.charAt(j);
				int subLength = 1;
				if (Character.isLetter(sub) && Character.isLetter(target)) {
					String temp1 = "" + query.charAt(i);
					String temp2 = "" + text.charAt(j);
					temp1 = temp1.toString().toLowerCase();
					temp2 = temp2.toString().toLowerCase();
					if (temp1.equals(temp2)) {
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFF23A4B);
						builder.setSpan(foregroundColorSpan, j, j + subLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// When both characters are letters, the case-insensitive test decides alone
					// and the exact comparison below is skipped.
					continue;
				}
				// Digits, symbols and letter-versus-non-letter pairs must match exactly.
				if(("" + query.charAt(i)).toString().equals(("" + text.charAt(j)).toString())){
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFF23A4B);
					builder.setSpan(foregroundColorSpan, j, j + subLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return builder;
	}
	
	public static void openMatching(Context context, int peerId){
		// When offline, context is cast to BaseActivity to show the toast, so callers must pass
		// such an activity.
		if(!NetworkHelper.isConnected(context)){
			((BaseActivity)context).showToast(R.string.common_network_unavailable);
			return;
		}
		// Builds clientUrl + "/matching/?ywuid=<master id>&peer_id=<peerId>" and opens it in the
		// in-app browser.
		StringBuilder builder = new StringBuilder();
		builder.append(ApiUrls.getClientUrl());
		builder.append("/matching/?");
		builder.append("ywuid=");
		builder.append(MasterManager.getMasterId());
		builder.append("&");
		builder.append("peer_id=");
		builder.append(peerId);
		BrowserUI.startBrowser(context, builder.toString(), false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
	}
}
