/*
 * Chooses the integer profile type that is written into an Intent extra. The choice depends on the
 * room kind reported by ChatRoomManager, the simple name of the calling screen's class, or a tab
 * id. 10000 is both the fallback and the marker that tells putProfileTypeExtra to derive a value
 * itself. The numbers are passed along as plain codes and nothing here reads meaning into them.
 */
package home.support;

import android.content.Intent;
import android.text.TextUtils;

import zalvira.ZalviRaUI;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.withu.ui.BlackListUI;

import common.ui.BrowserUI;

import friend.FavoriteUI;
import friend.MyTrackUI;
import friend.NewFriendUI;

import gift.GiftNotifyUI;
import gift.GiftRankDetailUI;
import gift.GiftRankListUI;
import gift.RenlaliaGiftUI;

import group.GroupProfileUI;

import home.CircleUI;

import message.ChatUI;
import message.InteractionNotifyUI;
import message.OfficialChatUI;

import profile.ProfileAccompanyUI;
import profile.ProfilePraiseUI;

import search.SearchUI;

import task.LimitTimeTaskUI;

import renlalia.RenlaliaRankItemFragment;
import renlalia.RenlaliaSearchLabelUI;
import renlalia.RenlaliaSearchUI;
import renlalia.RenlaliaUI;

/**
 * <p>简介类型映射</p>
 *
 */

public class ProfileTypeMapper {

    /**
     * Starts at 10000, then takes 402 for a normal room and 403 for a private room. The private
     * check runs second, so if both report true the result is 403.
     */
    public static int getDefaultProfileType() {
        int profileType = 10000;
        if (ChatRoomManager.isNormalRoom()) {
            profileType = 402;

        }
        if (ChatRoomManager.isPrivateRoomType()) {
            profileType = 403;
        }
        return profileType;
    }

    /**
     * Only a profileType of 10000 is replaced. Index 2 maps clsName through
     * getProfileTypeByClassName, index 4 uses getAlternateProfileType, and any other index keeps
     * 10000. For example, index 2 with SearchUI stores 424, while a passed-in 5 is stored
     * unchanged whatever the index.
     */
    public static void putProfileTypeExtra(int index, String clsName, int profileType, Intent intent) {
        if (profileType == 10000) {
            if (index == 2) {
                profileType = getProfileTypeByClassName(clsName);
            } else if (index == 4) {
                profileType = getAlternateProfileType();
            } else {
                profileType = 10000;
            }
        }
        // The value always goes under the key extra_profile_type, whether it was passed in or
        // derived.
        intent.putExtra("extra_profile_type", profileType);
    }

    /**
     * Uses the same room checks as getDefaultProfileType in the opposite order, plus a public-room
     * check, and the last true check wins. So public (404) beats normal (402), which beats private
     * (403).
     */
    public static int getAlternateProfileType() {
        int profileType = 10000;
        if (ChatRoomManager.isPrivateRoomType()) {
            profileType = 403;
        }
        if (ChatRoomManager.isNormalRoom()) {
            profileType = 402;
        }
        if (ChatRoomManager.isPublicRoom()) {
            profileType = 404;
        }
        return profileType;
    }

    /**
     * Compares against class simple names, so callers must pass names such as SearchUI, not fully
     * qualified ones. Null, empty or unmatched names give 10000. The first match in the chain
     * decides the result. NewFriendUI and CircleUI share 418, and OfficialChatUI and ChatUI share
     * 5.
     */
    public static int getProfileTypeByClassName(String clsName) {
        int profileType = 10000;
        if (TextUtils.isEmpty(clsName)) {
            return profileType;
        }
        if (clsName.equals(ZalviRaUI.class.getSimpleName())) {
            profileType = 14;

        } else if (clsName.equals(BlackListUI.class.getSimpleName())) {
            profileType = 414;

        } else if (clsName.equals(FavoriteUI.class.getSimpleName())) {
            profileType = 417;

        } else if (clsName.equals(BrowserUI.class.getSimpleName())) {
            profileType = 416;

        } else if (clsName.equals(MyTrackUI.class.getSimpleName())) {
            profileType = 430;

        } else if (clsName.equals(NewFriendUI.class.getSimpleName())) {
            profileType = 418;

        } else if (clsName.equals(CircleUI.class.getSimpleName())) {
            profileType = 418;

        } else if (clsName.equals(GiftRankListUI.class.getSimpleName())
                || clsName.equals(GiftNotifyUI.class.getSimpleName())
                || clsName.equals(GiftRankDetailUI.class.getSimpleName())
                || clsName.equals(RenlaliaGiftUI.class.getSimpleName())) {
            // Any of the four gift screen names yields 420.
            profileType = 420;

        } else if (clsName.equals(GroupProfileUI.class.getSimpleName())) {
            profileType = 421;

        } else if (clsName.equals(InteractionNotifyUI.class.getSimpleName())) {
            profileType = 422;

        } else if (clsName.equals(OfficialChatUI.class.getSimpleName())) {
            profileType = 5;

        } else if (clsName.equals(ProfilePraiseUI.class.getSimpleName())) {
            profileType = 423;

        } else if (clsName.equals(SearchUI.class.getSimpleName())) {
            profileType = 424;

        } else if (clsName.equals(ChatUI.class.getSimpleName())) {
            profileType = 5;

        } else if (clsName.equals(ZalviRaUI.class.getSimpleName())) {
            profileType = 14;

        } else if (clsName.equals(LimitTimeTaskUI.class.getSimpleName())) {
            profileType = 7;

        } else if (clsName.equals(RenlaliaUI.class.getSimpleName())) {
            profileType = 405;

        } else if (clsName.equals(RenlaliaSearchLabelUI.class.getSimpleName())) {
            profileType = 426;

        } else if (clsName.equals(RenlaliaSearchUI.class.getSimpleName())) {
            profileType = 427;

        } else if (clsName.equals(RenlaliaRankItemFragment.class.getSimpleName())) {
            profileType = 406;
        } else if (clsName.equals(ProfileAccompanyUI.class.getSimpleName())) {
            profileType = 431;
        }
        return profileType;
    }

    /**
     * Tab 0 gives 402, tab 2 gives 8 and tab 3 gives 10. Tab 1 and any other id fall through to
     * -1, unlike the 10000 fallback used by the other methods.
     */
    public static int getProfileTypeByTabId(int tabId) {
        int profileType = -1;
        switch (tabId) {
            case 0:
                profileType = 402;
                break;
            case 2:
                profileType = 8;
                break;
            case 3:
                profileType = 10;
                break;
        }
        return profileType;
    }
}
