/*
 * Builds invite messages from an invite URL in three steps. parseShareInfo reads userid and a
 * room-style id from the query string to classify the invite. InviteWebApi.shareCodedUrl then
 * obtains a short URL asynchronously, and buildInviteResult composes the result and passes it to
 * the callback. For type 0 the message text is assembled from localized templates; for other types
 * the short URL is parsed back into an InviteInfo. On failure the callback receives null, and a
 * toast is shown only for type 0.
 */
package common.util;

import api.request.ApiResult2;
import api.request.InviteWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.model.InviteInfo;
import common.model.InviteInfo.InviteType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteMessageHelper {

    /**
     * 邀请好友
     *
     * @param inviteObj 邀请对象 url
     * @param name      好友名
     * @param type      0:自己邀请好友　1:好友当自己的
     */
    public static void sendInvite(String inviteObj, String name, final int type, final InviteCallback callback) {
        // The template and the parsed info are prepared before the asynchronous call so the lambda
        // can capture them. Parsing uses the original URL, not the short one.
        String msgContent = AppUtils.getContext().getString(R.string.common_invite_msg_tips);
        final InviteInfo shareInfo = parseShareInfo(inviteObj);
        InviteWebApi.shareCodedUrl(inviteObj, type, apiResult2 -> buildInviteResult(type, shareInfo, name, msgContent, callback, apiResult2));
    }

    /**
     * The callback is invoked once on each branch: with the built info on success and with null on
     * failure.
     */
    private static void buildInviteResult(int type, InviteInfo shareInfo, String name, String msgContent, final InviteCallback callback, ApiResult2 apiResult2) {
        if (apiResult2.isSuccess()) {
            // The extra must hold the short URL as a String; any other type makes this cast throw.
            String shortUrl = (String) apiResult2.getExtra();
            InviteInfo inviteInfo = new InviteInfo();
            // The three templates differ in their link arguments: the werewolf text takes the room
            // id from state, the draw-guess text takes none, and the common text takes state or
            // user id.
            if (type == 0) {
                if (shareInfo.getType() == InviteType.TYPE_THIRD) {
                    inviteInfo.setContent(String.format(AppUtils.getContext().getString(R.string.werewolf_invite_msg_tips), UserCardManager.getUserName(shareInfo.getUserId()))
                            + AppUtils.getContext().getString(R.string.werewolf_invite_msg_tips2, shareInfo.getState(), shortUrl, name));
                } else if (shareInfo.getType() == InviteType.TYPE_FOURTH) {
                    inviteInfo.setContent(String.format(AppUtils.getContext().getString(R.string.werewolf_invite_msg_tips), UserCardManager.getUserName(shareInfo.getUserId()))
                            + AppUtils.getContext().getString(R.string.draw_guess_invite_msg_tips2, shortUrl, name));
                } else {
                    // A non-zero room id is used in place of the user id as the link argument.
                    if (shareInfo.getState() != 0) {
                        inviteInfo.setContent(String.format(msgContent, UserCardManager.getUserName(shareInfo.getUserId()) + shareInfo.getContent()) + AppUtils.getContext().getString(R.string.common_invite_msg_tips2, shareInfo.getState(), shortUrl, name));
                    } else {
                        inviteInfo.setContent(String.format(msgContent, UserCardManager.getUserName(shareInfo.getUserId()) + shareInfo.getContent()) + AppUtils.getContext().getString(R.string.common_invite_msg_tips2, shareInfo.getUserId(), shortUrl, name));
                    }
                }
            } else {
                // For types other than 0, the result holds whatever user id and room id the short
                // URL's own query string carries, not the ones parsed from the original.
                inviteInfo = parseShareInfo(shortUrl);
            }
            callback.onResult(inviteInfo);
        } else {
            if (type == 0) {
                AppUtils.showToast(AppUtils.getContext().getString(R.string.common_go_share_failed));
            }
            callback.onResult(null);
        }
    }

    /**
     * The keys are tested in the fixed order roomid, werewolfid, drawguessfid, and the first
     * substring found decides the type. Example: "x?werewolfid=7&userid=12" gives TYPE_THIRD with
     * state 7 and user id 12.
     */
    private static InviteInfo parseShareInfo(String inviteObj) {
        InviteInfo shareInfo = new InviteInfo();
        // Matches userid as a whole query parameter, e.g. "a?userid=12&x=1" gives 12. An empty
        // value such as "userid=&" does not match and leaves the user id unset.
        Pattern userPattern = Pattern.compile("(^|\\?|&)userid=(\\d+)(&|$)");
        Matcher matcher = userPattern.matcher(inviteObj);
        if (matcher.find()) {
            shareInfo.setUserId(Integer.parseInt(matcher.group(2)));
        }
        String condition = null;
        // The substring test is looser than the regex. "a?myroomid=5" selects TYPE_FIRST, but the
        // pattern needs "?", "&" or the start before the key, so state is never set.
        if (inviteObj.indexOf("roomid=") != -1) {
            condition = "(^|\\?|&)roomid=(\\d*)(&|$)";
            shareInfo.setType(InviteType.TYPE_FIRST);
            shareInfo.setContent(AppUtils.getContext().getString(R.string.common_go_room_tips));
        } else if (inviteObj.indexOf("werewolfid=") != -1) {
            condition = "(^|\\?|&)werewolfid=(\\d*)(&|$)";
            shareInfo.setType(InviteType.TYPE_THIRD);
            shareInfo.setContent(AppUtils.getContext().getString(R.string.werewolf_go_room_tips));
        } else if (inviteObj.indexOf("drawguessfid=") != -1) {
            condition = "(^|\\?|&)drawguessfid=(\\d*)(&|$)";
            shareInfo.setType(InviteType.TYPE_FOURTH);
        }

        if (condition != null) {
            Pattern pattern = Pattern.compile(condition);
            matcher = pattern.matcher(inviteObj);
            if (matcher.find()) {
                // Finding the id overwrites the werewolf tip set above with the common room tip.
                // TYPE_FOURTH only receives content through this line.
                shareInfo.setState(Integer.parseInt(matcher.group(2)));
                shareInfo.setContent(AppUtils.getContext().getString(R.string.common_go_room_tips));
            }
        } else {
            // A URL with none of the three id keys is treated as an invite to a user's profile.
            shareInfo.setType(InviteType.TYPE_SECOND);
            shareInfo.setContent(AppUtils.getContext().getString(R.string.common_go_user_data_tips));
        }
        return shareInfo;
    }


    public interface InviteCallback {
        void onResult(InviteInfo info);
    }
}
