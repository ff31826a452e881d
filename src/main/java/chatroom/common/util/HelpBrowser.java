/*
 * Opens two server-hosted help pages in the in-app browser. Each method appends a fixed path to
 * the client base URL. It passes the result to BrowserUI.startBrowser with the current activity,
 * two fixed flags, the minimum version code, the current user's id and whether that id is a group
 * user.
 */
package chatroom.common.util;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ApiUrls;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BrowserUI;

import java.util.Locale;

/**
 * 帮助浏览器工具类
 */
public class HelpBrowser {

    /**
     * 打开热门房间帮助页面
     */
    public static void openHotRoomHelp() {
        String url = String.format(Locale.getDefault(), ApiUrls.getClientUrl() + "/help/HotRoomHelp");

        // The page opens over whichever activity is current at call time.
        BrowserUI.startBrowser(
                AppUtils.getCurrentActivity(),
                url,
                false,
                true,
                VersionManager.getMinVersionCode(),
                MasterManager.getMasterId(),
                UserCardManager.isGroupUserId(MasterManager.getMasterId())
        );
    }

    /**
     * 打开房间推荐帮助页面
     */
    public static void openRoomCommendHelp() {
        String url = String.format(Locale.getDefault(), ApiUrls.getClientUrl() + "/help/RoomCommend");

        BrowserUI.startBrowser(
                AppUtils.getCurrentActivity(),
                url,
                false,
                true,
                VersionManager.getMinVersionCode(),
                MasterManager.getMasterId(),
                UserCardManager.isGroupUserId(MasterManager.getMasterId())
        );
    }
}
