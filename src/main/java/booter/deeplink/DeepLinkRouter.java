/*
 * Maps a deep-link URL to a screen by testing substrings in a fixed order and opening the first
 * match, either through an Intent or through the target screen's own start method. It returns true
 * only from the room, task, topic, VIP order, invitation and user-page branches. The room-list,
 * werewolf, match and draw-guess branches open their screen but still return false. Ids and titles
 * are taken from the URL with a regex or by splitting on "title=" or "userID=" and then on "&".
 */
package booter.deeplink;

import android.content.Context;
import android.content.Intent;

import booter.Router;

import call.matchgame.MatchGameThemeUI;
import call.singlematch.ui.SingleMatchNewUI;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;

import cn.velmeria.common.torvedor.utils.AppUtils;

import common.util.LogTraceHelper;

import valbevo.ValbeVoEntryUI;

import friend.FriendHomeUI;

import home.FrameworkUI;

import invitation.ui.InvitationUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moment.MomentTopicNewUI;

import task.TaskUI;

import vip.VipOrderUI;

import werewolf.WerewolfEntryUI;

public class DeepLinkRouter {

    /**
     * The url is dereferenced at once, so it must not be null.
     */
    public static boolean handleDeepLink(String url, Context context) {
        if (url.contains("goto_room?roomid=")) {
            // Group 2 holds the digits after "roomid" and an optional "=". Example:
            // "goto_room?roomid=123&a=1" yields 123; a number too large for int throws
            // NumberFormatException, which is caught and ends in false.
            Pattern pattern = Pattern.compile("(roomid=?(\\d+))");
            //匹配pattern
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                try {
                    openChatRoom(Integer.parseInt(matcher.group(2)));
                    return true;
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.contains("goto_music_room_list")) {
            openRoomList(context, 10);
        } else if (url.contains("goto_accompany_room_list")) {
            openRoomList(context, 15);
        } else if (url.contains("goto_video_room_list")) {
            openRoomList(context, 17);
        } else if (url.contains("goto_werewolf")) {
            openWerewolf(context);
        } else if (url.contains("goto_random_match")) {
            openSingleMatch(context);
        } else if (url.contains("goto_multi_random_match")) {
            openMatchGame(context);
        } else if (url.contains("goto_draw_guess")) {
            openValbeVo(context);
        } else if (url.contains("goto_task")) {
            openTask(context);
            return true;
        } else if (url.contains("goto_topic")) {
            // Example: "goto_topic?title=abc&x=1" splits into two parts, and the title is "abc".
            // If "title=" is absent or appears twice, the length is not 2 and false is returned.
            String[] arr = url.split("title=");
            if (arr.length == 2) {
                openTopic(context, arr[1].split("&")[0]);
                return true;
            }
        } else if (url.contains("goto_vip_order")) {//vip充值
            LogTraceHelper.logTraceTemp(13);
            openVipOrder(context);
            return true;
        } else if (url.contains("goto_tutor")) {//邀请
            openInvitation(context);
            return true;
        } else if (url.contains("goto_userData")) {//个人中心
            String[] arr = url.split("userID=");
            if (arr.length == 2) {
                // A non-numeric userID throws NumberFormatException, which is caught and leads to
                // false.
                int userId;
                try {
                    userId = Integer.parseInt(arr[1].split("&")[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
                // A userID of 0 opens nothing and returns false.
                if (userId != 0) {
                    openFriendHome(context, userId);
                    return true;
                }
            }
        }
        return false;
    }

    private static void openFriendHome(Context context, int userId) {
        Intent intent = new Intent(context, FriendHomeUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("extra_call_moudle", 19);
        context.startActivity(intent);
    }

    private static void openInvitation(Context context) {
        context.startActivity(new Intent(context, InvitationUI.class));
    }

    private static void openVipOrder(Context context) {
        VipOrderUI.start(context);
    }

    private static void openTopic(Context context, String title) {
        MomentTopicNewUI.startWithTitle(context, title);
    }

    private static void openTask(Context context) {
        Intent taskIntent = new Intent(context, TaskUI.class);
        Intent openIntent = Router.wrapIntent(context, taskIntent, true);
        context.startActivity(openIntent);
    }


    /**
     * Joins through the current activity rather than the context passed to handleDeepLink.
     */
    private static void openChatRoom(int roomId) {
        JoinRoom joinRoom = new JoinRoom(roomId, 7);
        RoomJoinManager.requestJoinRoom(AppUtils.getCurrentActivity(), joinRoom);
    }

    private static void openValbeVo(Context context) {
        ValbeVoEntryUI.launch(context);
    }

    private static void openMatchGame(Context context) {
        MatchGameThemeUI.start(context);
    }

    private static void openSingleMatch(Context context) {
        SingleMatchNewUI.start(context, 1);
    }

    private static void openWerewolf(Context context) {
        WerewolfEntryUI.start(context, 0);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing FrameworkUI in the task and finishes the
     * activities above it; room_loader carries the value chosen by the matched branch (10, 15 or
     * 17).
     */
    private static void openRoomList(Context context, int roomLoader) {
        Intent intent = new Intent(context, FrameworkUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("first_screen", 3);
        intent.putExtra("room_loader", roomLoader);
        context.startActivity(intent);
    }
}
