/*
 * Builds the ordered item lists for the chat room's toolbars, member popups, input-bar view ids
 * and magic-finger panel. Each builder starts a fresh ArrayList and reads live state from
 * ChatRoomManager, ChatRoomManagers.getMusicRoomManager(), ConfigKey flags, StatusCache and
 * FriendManager2 to choose each item's action id, icon and label. An item keeps the same
 * first-argument id across its alternative states (3 for start or stop dice, 20 for start or stop
 * recording), so click handling can key on the id while the label shows the state. No state is
 * kept between calls, so a list reflects room state only at call time and must be rebuilt after
 * that state changes.
 */
package chatroom.core.manager;

import android.content.Context;

import chatroom.accompanyroom.model.MagicFingerItem;
import chatroom.cache.StatusCache;
import chatroom.cache.model.ItemSelection;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomMenuItem;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import common.config2.ConfigKey;
import common.prefs.UserSettings;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室工具管理类
 */

public class RoomToolMenus {

    //-----------------------------------------------------------------------------
    //---------------------------------聊天室主界面工具条---------------------------------
    //-----------------------------------------------------------------------------

    public static List<RoomMenuItem> buildMainTools() {

        // Items appear in the order added: room limit, optional video, optional share screen,
        // dice, optional speak order, notice, speak limit, scrawl, record, background, delivery.
        List<RoomMenuItem> menuItems = new ArrayList<>();
        //房间限制
        menuItems.add(new RoomMenuItem(1, R.drawable.icon_chat_room_tools_limit_selector, R.string.chat_room_tools_limit));
        //直播视频
        if (ConfigKey.getBoolean(ConfigKey.DYNAMIC_BG_OPEN, true)) {
            // The video entry is skipped only when DYNAMIC_BG_OPEN is explicitly false, since the
            // lookup defaults to true. Its checked flag mirrors the owner member's full-screen
            // video, and setChecked is not called when there is no owner member.
            RoomMenuItem video_tool = new RoomMenuItem(13, R.drawable.icon_chat_room_tools_live_video_selector, R.string.chat_room_live_video);
            if (ChatRoomManager.getOwnerMember() != null) {
                video_tool.setChecked(ChatRoomManager.getOwnerMember().isVideoFullscreen());
            }
            menuItems.add(video_tool);
        }
        //分享屏幕
        if (ChatRoomManager.isNormalRoom()) {
            // The share-screen entry is tied to the member whose id is
            // MasterManager.getMasterId(). If that member is not in the room, no share item is
            // added at all.
            MemberInfo ownerMember = ChatRoomManager.getMember(MasterManager.getMasterId());
            if (ownerMember != null) {
                // A speak-forbidden member gets id 164 (close sharing) and any other member gets
                // id 163 (share), so exactly one of the two appears.
                if (ownerMember.isSpeakForbidden()) {
                    RoomMenuItem owner_tool = new RoomMenuItem(164, R.drawable.icon_chat_room_user_close_share_screen_white, R.string.chat_room_share_close_owner_screen);
                    menuItems.add(owner_tool);
                } else {
                    RoomMenuItem owner_tool = new RoomMenuItem(163, R.drawable.icon_chat_room_user_share_screen_white, R.string.chat_room_share_owner_screen);
                    // Only the share variant carries the red-dot badge, taken from UserSettings.
                    owner_tool.setNewBadge(UserSettings.isShowRedDotShareScreenInTools());
                    menuItems.add(owner_tool);
                }
            }
        }

        //骰子
        if (ChatRoomManager.isDice()) {
            // While dice is active the item uses the six-argument constructor with three extra
            // flags; the inactive variant uses the three-argument form with the start label.
            RoomMenuItem owner_tool_closeDice = new RoomMenuItem(3, R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_stop_dice, true, true, false);
            menuItems.add(owner_tool_closeDice);
        } else {
            menuItems.add(new RoomMenuItem(3, R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_start_dice));
        }

        //排序
        if (ChatRoomManagers.getMusicRoomManager().getSeats().size() + ChatRoomManagers.getMusicRoomManager().getWaitingMembers().size() >= 9) {
            // The speak-order entry needs seats plus waiting members to total at least 9: for
            // example, 6 seats and 3 waiting shows it, while 6 and 2 does not.
            menuItems.add(new RoomMenuItem(6, R.drawable.icon_chat_room_tools_speak_order_selector, R.string.chat_room_speak_order_manage_name));
            SeatOrderManager.leaveRoomNative();
        }

        //公告
        menuItems.add(new RoomMenuItem(7, R.drawable.icon_chat_room_tools_notice_selector, R.string.chat_room_tools_notice));
        //禁言
        RoomMenuItem speak_tool = new RoomMenuItem(9, R.drawable.icon_chat_room_tools_limit_speak_off_normal, R.string.chat_room_time_limit_speak);
        // Only a speak state of exactly 1 selects the item, checks it and switches to the pressed
        // icon. Every other value leaves it unselected with the normal icon, and setChecked is not
        // called.
        if (ChatRoomManager.getSpeakState() == 1) {
            speak_tool.setSelected(true);
            speak_tool.setChecked(true);
            speak_tool.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_pressed);
        } else {
            speak_tool.setSelected(false);
            speak_tool.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_normal);
        }
        menuItems.add(speak_tool);
        //涂鸦
        if (!RoomUIManager.isLiveFlag()) {
            // Scrawl keeps id 17 in both states; RoomUIManager.isLiveFlag() decides only which
            // selector and label (start or close) are used.
            menuItems.add(new RoomMenuItem(17, R.drawable.chat_room_tool_scrawl_selecter, R.string.chat_room_tools_scrawl));
        } else {
            menuItems.add(new RoomMenuItem(17, R.drawable.chat_room_tool_scrawl_cancel_selecter, R.string.chat_room_tools_scrawl_close));
        }
        //录屏
        if (ChatRoomManager.isRecordingOrPlaying()) {
            // Recording keeps id 20 in both states: the stop variant while recording or playing,
            // the start variant otherwise.
            menuItems.add(new RoomMenuItem(20, R.drawable.icon_chat_room_tools_stop_record_screen, R.string.chat_room_tools_stop_record_screen));
        } else {
            menuItems.add(new RoomMenuItem(20, R.drawable.icon_chat_room_tools_record_screen, R.string.chat_room_tools_record_screen));
        }
        //聊天室背景
        menuItems.add(new RoomMenuItem(16, R.drawable.icon_chat_room_tools_bg_biu, R.string.chat_room_tools_change_room_bg));

        //分享快递
        menuItems.add(new RoomMenuItem(19, R.drawable.icon_chat_room_delivery, R.string.chat_room_delivery));
        return menuItems;
    }

    //-----------------------------------------------------------------------------
    //----------------------------聊天室更多工具条----------------------------
    //-----------------------------------------------------------------------------

    /**
     * 构造聊天室简化工具栏：骰子、排序、禁言、录屏
     */
    public static List<RoomMenuItem> buildSimpleTools() {

        // A subset of buildMainTools built with the same rules and in the same relative order:
        // dice, speak order, speak limit, record.
        List<RoomMenuItem> menuItems = new ArrayList<>();
        //骰子
        if (ChatRoomManager.isDice()) {
            RoomMenuItem owner_tool_closeDice = new RoomMenuItem(3, R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_stop_dice, true, true, false);
            menuItems.add(owner_tool_closeDice);
        } else {
            menuItems.add(new RoomMenuItem(3, R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_start_dice));
        }

        //排序
        if (ChatRoomManagers.getMusicRoomManager().getSeats().size() + ChatRoomManagers.getMusicRoomManager().getWaitingMembers().size() >= 9) {
            menuItems.add(new RoomMenuItem(6, R.drawable.icon_chat_room_tools_speak_order_selector, R.string.chat_room_speak_order_manage_name));
            SeatOrderManager.leaveRoomNative();
        }
        //禁言
        RoomMenuItem speak_tool = new RoomMenuItem(9, R.drawable.icon_chat_room_tools_limit_speak_off_normal, R.string.chat_room_time_limit_speak);
        if (ChatRoomManager.getSpeakState() == 1) {
            speak_tool.setSelected(true);
            speak_tool.setChecked(true);
            speak_tool.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_pressed);
        } else {
            speak_tool.setSelected(false);
            speak_tool.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_normal);
        }
        menuItems.add(speak_tool);
        //录屏
        if (ChatRoomManager.isRecordingOrPlaying()) {
            menuItems.add(new RoomMenuItem(20, R.drawable.icon_chat_room_tools_stop_record_screen, R.string.chat_room_tools_stop_record_screen));
        } else {
            menuItems.add(new RoomMenuItem(20, R.drawable.icon_chat_room_tools_record_screen, R.string.chat_room_tools_record_screen));
        }
        return menuItems;
    }

    /**
     * 构造只含录屏按钮的工具栏
     */
    public static List<RoomMenuItem> buildRecordScreenTools() {
        // Always returns exactly one element, the id-20 record item in its current start or stop
        // state.
        List<RoomMenuItem> menuItems = new ArrayList<>();
        //录屏
        if (ChatRoomManager.isRecordingOrPlaying()) {
            menuItems.add(new RoomMenuItem(20, R.drawable.icon_chat_room_tools_stop_record_screen, R.string.chat_room_tools_stop_record_screen));
        } else {
            menuItems.add(new RoomMenuItem(20, R.drawable.icon_chat_room_tools_record_screen, R.string.chat_room_tools_record_screen));
        }
        return menuItems;
    }

    //-----------------------------------------------------------------------------
    //--------------------------------聊天室顶部工具条------------------------------------
    //-----------------------------------------------------------------------------

    public static List<RoomMenuItem> buildTopTools(int userId) {

        // Room limit and background are always present, with video and share screen in between
        // when their conditions hold, so the list has two to four items.
        List<RoomMenuItem> menuItems = new ArrayList<>();

        //房间限制
        menuItems.add(new RoomMenuItem(1, R.drawable.icon_chat_room_tools_limit_selector, R.string.chat_room_tools_limit));

        //直播视频
        if (ConfigKey.getBoolean(ConfigKey.DYNAMIC_BG_OPEN, true)) {
            RoomMenuItem video_tool = new RoomMenuItem(13, R.drawable.icon_chat_room_tools_live_video_selector, R.string.chat_room_live_video);
            if (ChatRoomManager.getOwnerMember() != null) {
                video_tool.setChecked(ChatRoomManager.getOwnerMember().isVideoFullscreen());
            }
            menuItems.add(video_tool);
        }

        //分享屏幕
        if (ChatRoomManager.isPublicRoom()) {
            // Unlike buildMainTools, which uses isNormalRoom, share screen here is offered only
            // when isPublicRoom is true; the 164/163 choice and badge rules are the same.
            MemberInfo ownerMember = ChatRoomManager.getMember(MasterManager.getMasterId());
            if (ownerMember != null) {
                if (ownerMember.isSpeakForbidden()) {
                    RoomMenuItem owner_tool = new RoomMenuItem(164, R.drawable.icon_chat_room_user_close_share_screen_white, R.string.chat_room_share_close_owner_screen);
                    menuItems.add(owner_tool);
                } else {
                    RoomMenuItem owner_tool = new RoomMenuItem(163, R.drawable.icon_chat_room_user_share_screen_white, R.string.chat_room_share_owner_screen);
                    owner_tool.setNewBadge(UserSettings.isShowRedDotShareScreenInTools());
                    menuItems.add(owner_tool);
                }
            }
        }

        //聊天室背景
        menuItems.add(new RoomMenuItem(16, R.drawable.icon_chat_room_tools_bg_biu, R.string.chat_room_tools_change_room_bg));

        return menuItems;
    }
    //-----------------------------------------------------------------------------
    //----------------------------------视频工具条----------------------------------
    //-----------------------------------------------------------------------------


    /**
     * 视频工具
     *
     * @return 视频工具条：视频/分屏
     */
    public static List<RoomMenuItem> buildLiveVideoTools() {
        List<RoomMenuItem> menuItems = new ArrayList<>();
        // Both entries here also require the master user to hold a valid seat index, so an
        // unseated user gets an empty list.
        if (ConfigKey.getBoolean(ConfigKey.DYNAMIC_BG_OPEN, true) && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
            RoomMenuItem video_tool = new RoomMenuItem(13, R.drawable.icon_chat_room_tools_live_video_selector, R.string.chat_room_live_video);
            if (ChatRoomManager.getOwnerMember() != null) {
                video_tool.setChecked(ChatRoomManager.getOwnerMember().isVideoFullscreen());
            }
            menuItems.add(video_tool);
        }
        if (ChatRoomManager.isPublicRoom()) {
            MemberInfo ownerMember = ChatRoomManager.getMember(MasterManager.getMasterId());
            // The member must be found and also seated; failing either leaves out any share item,
            // even in a public room.
            if (ownerMember != null && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
                if (ownerMember.isSpeakForbidden()) {
                    RoomMenuItem owner_tool = new RoomMenuItem(164, R.drawable.icon_chat_room_user_close_share_screen_white, R.string.chat_room_share_close_owner_screen);
                    menuItems.add(owner_tool);
                } else {
                    RoomMenuItem owner_tool = new RoomMenuItem(163, R.drawable.icon_chat_room_user_share_screen_white, R.string.chat_room_share_owner_screen);
                    owner_tool.setNewBadge(UserSettings.isShowRedDotShareScreenInTools());
                    menuItems.add(owner_tool);
                }
            }
        }
        return menuItems;
    }


    //-----------------------------------------------------------------------------
    //--------------------------------基础工具条------------------------------------
    //-----------------------------------------------------------------------------

    /**
     * 构造基础工具条：房间限制、聊天室背景
     */
    public static List<RoomMenuItem> buildBasicTools(int userId) {

        // Fixed content: exactly two items, room limit then background, whatever the room state.
        List<RoomMenuItem> menuItems = new ArrayList<>();
        //房间限制
        menuItems.add(new RoomMenuItem(1, R.drawable.icon_chat_room_tools_limit_selector, R.string.chat_room_tools_limit));
        //聊天室背景
        menuItems.add(new RoomMenuItem(16, R.drawable.icon_chat_room_tools_bg_biu, R.string.chat_room_tools_change_room_bg));
        return menuItems;

    }
    //-----------------------------------------------------------------------------
    //--------------------------------点击用户弹窗中工具条-----------------------------
    //-----------------------------------------------------------------------------


    public static List<RoomMenuItem> buildMemberActionTools(int memberUserId) {
        List<RoomMenuItem> menuItems = new ArrayList<>();
        //送魔法道具按钮
        if (ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
            // The magic item (id 111) appears only when MAGIC_OPEN is set, since the lookup
            // defaults to false.
            menuItems.add(new RoomMenuItem(111, R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
        }
        //投票按钮
        ItemSelection itemSelection = StatusCache.get(memberUserId);
        // Vote keeps id 153 in both states. The cancel variant is shown only when StatusCache has
        // a selected entry for this user, and a missing entry counts as not voted.
        if (itemSelection != null && itemSelection.isSelected()) {
            menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
        } else {
            menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
        }
        //添加好友
        if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
            // Add-friend is hidden when the target is the current user and when the target is
            // already a normal friend.
            menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
        }
        // Set-to-audience (107) is offered only for a member who currently has a valid seat index.
        if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(memberUserId)) {
            menuItems.add(new RoomMenuItem(107, R.drawable.icon_chat_room_user_side, R.string.chat_room_set_to_audience));   //设置观众
        }
        if (ChatRoomManager.isNormalRoom()) {
            menuItems.add(new RoomMenuItem(105, R.drawable.icon_chat_room_tools_notice, R.string.chat_room_tools_notice)); //公告
        }
        //道道踢人
        if (ChatRoomManager.isMemberPresent(memberUserId)) {
            // Kick (162) requires the member to be present in the room.
            menuItems.add(new RoomMenuItem(162, R.drawable.icon_chat_room_kick_out_member, R.string.chat_room_daodao_kick));
        }
        return menuItems;
    }

    /**
     * 构造麦上用户的操作菜单
     */
    public static List<RoomMenuItem> buildSeatTools(int memberUserId) {
        // The magic item here uses id 157 and is added unconditionally, unlike the
        // MAGIC_OPEN-gated id 111 used in the member and admin menus.
        List<RoomMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new RoomMenuItem(157, R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
        //非房主麦上用户显示下麦按钮
        if (!ChatRoomManager.isOwner(memberUserId) && ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(memberUserId)) {
            // Leave-seat (159) is shown only for a seated member who is not the owner, so an owner
            // gets just the magic item.
            menuItems.add(new RoomMenuItem(159, R.drawable.icon_chat_room_leave_seat, R.string.group_voice_self_leave_seat));
        }
        return menuItems;
    }

    /**
     * 构造游客的操作菜单
     */
    public static List<RoomMenuItem> buildGuestMenu(int memberUserId) {
        List<RoomMenuItem> menuItems = new ArrayList<>();
        // The full menu is used when the room is not public or the member is seated; otherwise the
        // else branch offers only add-friend. For example, an unseated guest in a public room who
        // is already a friend gets an empty list.
        if (!ChatRoomManager.isPublicRoom() || ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(memberUserId)) {

            if (ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
                menuItems.add(new RoomMenuItem(157, R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
            }

            //投票按钮
            ItemSelection itemSelection = StatusCache.get(memberUserId);
            if (itemSelection != null && itemSelection.isSelected()) {
                menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
            } else {
                menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
            }
            //添加好友
            if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
                menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
        } else {
            //添加好友
            if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
                menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
        }
        return menuItems;
    }

    /**
     * 构造游客的操作菜单（含公告）
     */
    public static List<RoomMenuItem> buildGuestMenuWithNotice(int memberUserId) {
        List<RoomMenuItem> menuItems = new ArrayList<>();
        // Same branching as buildGuestMenu, plus the notice item (105) at the end of the full
        // branch when the room is normal.
        if (!ChatRoomManager.isPublicRoom() || ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(memberUserId)) {

            if (ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
                menuItems.add(new RoomMenuItem(157, R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
            }

            //投票按钮
            ItemSelection itemSelection = StatusCache.get(memberUserId);
            if (itemSelection != null && itemSelection.isSelected()) {
                menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
            } else {
                menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
            }
            //添加好友
            if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
                menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
            if (ChatRoomManager.isNormalRoom()) {
                menuItems.add(new RoomMenuItem(105, R.drawable.icon_chat_room_tools_notice, R.string.chat_room_tools_notice)); //公告
            }

        } else {
            //添加好友
            if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
                menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
        }
        return menuItems;
    }

    public static List<RoomMenuItem> buildAdminMenu(int memberUserId) {

        List<RoomMenuItem> menuItems = new ArrayList<>();
        // In a public room with an unseated target, the short branch adds add-friend (when
        // applicable), the admin toggle and kick. Kick is added there without the presence check
        // that the full branch applies.
        if (ChatRoomManager.isPublicRoom() && !ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(memberUserId)) {

            //添加好友
            if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
                menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }

            //设置和取消管理员
            if (ChatRoomManager.isAdmin(memberUserId)) {
                menuItems.add(new RoomMenuItem(161, R.drawable.icon_chat_room_cancel_admin, R.string.chat_room_daodao_cancel_admin));     //取消管理员
            } else {
                menuItems.add(new RoomMenuItem(161, R.drawable.icon_chat_room_set_admin, R.string.chat_room_daodao_set_admin));        //设置管理员
            }

            //道道踢人
            menuItems.add(new RoomMenuItem(162, R.drawable.icon_chat_room_kick_out_member, R.string.chat_room_daodao_kick));


        } else {

            //送魔法道具按钮
            if (ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
                menuItems.add(new RoomMenuItem(111, R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
            }

            //投票按钮
            ItemSelection itemSelection = StatusCache.get(memberUserId);
            if (itemSelection != null && itemSelection.isSelected()) {
                menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
            } else {
                menuItems.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
            }

            //添加好友
            if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
                menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }

            //邀请直播视频
            if (!ChatRoomManager.isPrivateRoomType()) {
                // The video invite is skipped in private-type rooms, when DYNAMIC_BG_OPEN is
                // false, or when the member is not found.
                MemberInfo memberInfo = ChatRoomManager.getMember(memberUserId);
                if (ConfigKey.getBoolean(ConfigKey.DYNAMIC_BG_OPEN, true) && memberInfo != null) {
                    // The checks run in order full-screen, then invited, so a member who is both
                    // gets the stop label. All three variants share id 110.
                    if (memberInfo.isVideoFullscreen()) {
                        menuItems.add(new RoomMenuItem(110, R.drawable.icon_chat_room_user_close_video, R.string.chat_room_live_video_stop_invite_member));   //关闭视频
                    } else if (memberInfo.isVideoInvited()) {
                        menuItems.add(new RoomMenuItem(110, R.drawable.icon_chat_room_user_invite_video, R.string.chat_room_live_video_cancel_invite_member));   //取消邀请视频
                    } else {
                        menuItems.add(new RoomMenuItem(110, R.drawable.icon_chat_room_user_invite_video, R.string.chat_room_live_video_invite_member));   //邀请视频
                    }
                }
            }

            //分享屏幕
            if (ChatRoomManager.isNormalRoom() && !MasterManager.isMaster(memberUserId)) {
                // Share screen is offered only in a normal room and never for the current user's
                // own entry.
                MemberInfo memberInfo = ChatRoomManager.getMember(memberUserId);
                if (memberInfo != null) {
                    // Forbidden gives 164, a pending allow gives 165 with the cancel-invite label,
                    // and anything else gives 163; the pending check is reached only when the
                    // member is not forbidden.
                    if (memberInfo.isSpeakForbidden()) {

                        menuItems.add(new RoomMenuItem(164, R.drawable.icon_chat_room_user_close_share_screen, R.string.chat_room_share_close_owner_screen));
                    } else if (memberInfo.isSpeakAllowedPending()) {
                        menuItems.add(new RoomMenuItem(165, R.drawable.icon_chat_room_user_close_share_screen, R.string.chat_room_live_video_cancel_invite_member));
                    } else {
                        menuItems.add(new RoomMenuItem(163, R.drawable.icon_chat_room_user_share_screen, R.string.chat_room_share_owner_screen));
                    }
                }
            }

            if (ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(memberUserId)) {
                menuItems.add(new RoomMenuItem(107, R.drawable.icon_chat_room_user_side, R.string.chat_room_set_to_audience));   //设置观众
            }
            if (ChatRoomManager.isNormalRoom()) {
                menuItems.add(new RoomMenuItem(105, R.drawable.icon_chat_room_tools_notice, R.string.chat_room_tools_notice)); //公告
            }

            //设置和取消管理员
            if (ChatRoomManager.isAdmin(memberUserId)) {
                // The admin toggle (161) is always added in this branch, switching label and icon
                // on ChatRoomManager.isAdmin.
                menuItems.add(new RoomMenuItem(161, R.drawable.icon_chat_room_cancel_admin, R.string.chat_room_daodao_cancel_admin));     //取消管理员
            } else {
                menuItems.add(new RoomMenuItem(161, R.drawable.icon_chat_room_set_admin, R.string.chat_room_daodao_set_admin));        //设置管理员
            }

            if (ChatRoomManager.isNormalRoom()) {
                // Transfer ownership (112) appears only in normal rooms.
                menuItems.add(new RoomMenuItem(112, R.drawable.icon_chat_room_user_owner_switch, R.string.chat_room_owner_switch));      //移交房主
            }

            //道道踢人
            if (ChatRoomManager.isMemberPresent(memberUserId)) {
                // In this branch kick still depends on the member being present in the room.
                menuItems.add(new RoomMenuItem(162, R.drawable.icon_chat_room_kick_out_member, R.string.chat_room_daodao_kick));
            }

        }
        return menuItems;
    }

    public static List<RoomMenuItem> buildRestrictedMenu(int memberUserId) {
        List<RoomMenuItem> menuItems = new ArrayList<>();
        // Returns an empty list unless the room is public and the target is unseated. Inside that
        // case kick is always added and add-friend only when applicable.
        if (ChatRoomManager.isPublicRoom() && !ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(memberUserId)) {
            //添加好友
            if (!MasterManager.isMaster(memberUserId) && !FriendManager2.isNormalFriend(memberUserId)) {
                menuItems.add(new RoomMenuItem(160, R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
            //道道踢人
            menuItems.add(new RoomMenuItem(162, R.drawable.icon_chat_room_kick_out_member, R.string.chat_room_daodao_kick));
        }
        return menuItems;
    }


    //-----------------------------------------------------------------------------
    //--------------------------------聊天室输入框更多按钮中工具条---------------------------
    //-----------------------------------------------------------------------------

    //主要工具
    public static List<Integer> getMainViewIds() {

        // Seven view ids in a fixed order. getSecondaryViewIds holds the same seven but moves
        // task-invite to sixth place, after entertainment.
        List<Integer> viewList = new ArrayList<>();
        viewList.add(R.id.chat_room_main_hands_free_pa);
        viewList.add(R.id.chat_room_main_microphone);
        viewList.add(R.id.chat_room_main_task_invite);
        viewList.add(R.id.chat_room_main_danmaku);
        viewList.add(R.id.chat_room_send_all_user_gift);
        viewList.add(R.id.chat_room_entertainment);
        viewList.add(R.id.chat_room_main_more_tools);
        return viewList;
    }

    //次要工具
    public static List<Integer> getSecondaryViewIds() {

        List<Integer> viewList = new ArrayList<>();
        viewList.add(R.id.chat_room_main_hands_free_pa);
        viewList.add(R.id.chat_room_main_microphone);
        viewList.add(R.id.chat_room_main_danmaku);
        viewList.add(R.id.chat_room_send_all_user_gift);
        viewList.add(R.id.chat_room_entertainment);
        viewList.add(R.id.chat_room_main_task_invite);
        viewList.add(R.id.chat_room_main_more_tools);

        return viewList;
    }

    //带麦克风布局的工具
    public static List<Integer> getLayoutViewIds() {

        // Six ids: the microphone layout container replaces the bare microphone id, and
        // entertainment is left out.
        List<Integer> viewList = new ArrayList<>();
        viewList.add(R.id.chat_room_main_hands_free_pa);
        viewList.add(R.id.chat_room_main_microphone_layout);
        viewList.add(R.id.chat_room_main_danmaku);
        viewList.add(R.id.chat_room_send_all_user_gift);
        viewList.add(R.id.chat_room_main_task_invite);
        viewList.add(R.id.chat_room_main_more_tools);
        return viewList;
    }

    //最小化工具
    public static List<Integer> getMinimalViewIds() {

        // The smallest set: three ids, with no microphone, gift, entertainment or more-tools.
        List<Integer> viewList = new ArrayList<>();
        viewList.add(R.id.chat_room_main_hands_free_pa);
        viewList.add(R.id.chat_room_main_task_invite);
        viewList.add(R.id.chat_room_main_danmaku);
        return viewList;
    }

    public static List<Integer> getViewIds(boolean hasMainTools, boolean isShowEntertaiment) {

        // Hands-free is always first and danmaku always last. Send-flower and task-invite are
        // always included, while more-tools and entertainment depend on the flags. With both flags
        // false the list has 4 ids; with both true it has 6.
        List<Integer> menuItems = new ArrayList<>();

        //免提
        menuItems.add(R.id.chat_room_main_hands_free_pa);

        //更多工具
        if (hasMainTools) {
            menuItems.add(R.id.chat_room_main_more_tools);
        }

        //送花
        menuItems.add(R.id.chat_room_main_send_more_flower);

        menuItems.add(R.id.chat_room_main_task_invite);

        //趣味
        if (isShowEntertaiment) {
            menuItems.add(R.id.chat_room_entertainment);
        }
        //弹幕
        menuItems.add(R.id.chat_room_main_danmaku);

        return menuItems;
    }


    //-----------------------------------------------------------------------------
    //--------------------------------魔法手指点击后弹窗中工具条---------------------------
    //-----------------------------------------------------------------------------

    public static List<MagicFingerItem> buildMagicFingerItems() {
        List<MagicFingerItem> menuItems = new ArrayList<>();
        // The context is fetched on each call so that labels are resolved through getString at
        // build time.
        Context context = AppUtils.getContext();
        // The four items are listed with ids 4, 1, 2, 5 in that order, so list position does not
        // follow id value; each passes the same third argument, 10.
        menuItems.add(new MagicFingerItem(4, R.drawable.accompany_mozhi_a, 10, context.getString(R.string.magic_finger_dream)));
        menuItems.add(new MagicFingerItem(1, R.drawable.accompany_mozhi_b, 10, context.getString(R.string.magic_finger_heart)));
        menuItems.add(new MagicFingerItem(2, R.drawable.accompany_mozhi_c, 10, context.getString(R.string.magic_finger_snow)));
        menuItems.add(new MagicFingerItem(5, R.drawable.magic_finger_fire, 10, context.getString(R.string.magic_finger_fire)));
        return menuItems;
    }

    //-----------------------------------------------------------------------------
    //--------------------------------日志操作---------------------------------
    //-----------------------------------------------------------------------------

    public static void logRoomTool(String description) {
        // Every message is sent under the fixed "RoomTool" tag with the third argument false.
        AppLogger.d("RoomTool", description, false);
    }


}
