/*
 * Holds one process-wide blacklist in static fields; parsed replies fill it through
 * setWithuBlackList, and getWithuBlackList returns the live list itself, not a copy.
 */
package cn.velmeria.withu.manager;

import cn.velmeria.withu.model.WithuInfo;

import java.util.ArrayList;
import java.util.List;

public class BlackListManager {
	/**黑名单列表**/
	private static List<WithuInfo> sWithuBlackList = new ArrayList<>();

	/**是否加载更多**/
	private static boolean isLoadMore;

	/**
	 * Removes only the first entry whose user id matches; an id that is not in the list leaves the
	 * list unchanged.
	 */
	public static void addToBlackList(int userId){
		for (int i = 0; i < sWithuBlackList.size(); i++) {
			if (sWithuBlackList.get(i).getUserId() == userId){
				sWithuBlackList.remove(i);
				break;
			}
		}
	}

	public static List<WithuInfo> getWithuBlackList() {
		return sWithuBlackList;
	}

	/**
	 * With the load-more flag set, the new page is appended; otherwise the list is emptied first.
	 * The flag must therefore be set before this runs.
	 */
	public static void setWithuBlackList(List<WithuInfo> withuBlackList) {
		if (isLoadMore()){
			sWithuBlackList.addAll(withuBlackList);
		} else {
			sWithuBlackList.clear();
			sWithuBlackList.addAll(withuBlackList);
		}
	}

	public static boolean isLoadMore() {
		return isLoadMore;
	}

	public static void setIsLoadMore(boolean isLoadMore) {
		BlackListManager.isLoadMore = isLoadMore;
	}
}
