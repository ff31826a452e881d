/*
 * Helpers for the call screens. They load avatars with fixed placeholder images, fill name, age
 * and area views from a user card through a caller-supplied Handler, and turn a call exit reason
 * code into display text.
 */
package call.callcontrol;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import friend.manager.FriendManager2;

public class CallViewHelper {

    /**
     * Always requests a rounded image and uses the same drawable while loading and on failure.
     * AvatarOrnamentHelper performs the load.
     */
    public static void loadRoundAvatar(RecyclingImageView iv, int userId, boolean isRounded) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        AvatarOrnamentHelper.loadAvatar(userId, iv, builder.build());
    }



    /**
     * Same as loadRoundAvatar but adds a border, with radius passed as the border width and color
     * as its color.
     */
    public static void loadBorderedAvatar(RecyclingImageView iv, int userId, float radius, int color) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedBorderWidth(radius);
        builder.RoundedBorderColor(color);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        AvatarOrnamentHelper.loadAvatar(userId, iv, builder.build());
    }

    /**
     * 获取用户资料卡
     *
     * @param userId 用户ID
     */
    public static void fillUserCard(int userId, final Handler handler, final TextView nameView, final TextView ageView, final TextView areaView, boolean isForceSyncFriend) {
        // Nothing happens unless nameView, ageView and handler are all non-null.
        if (nameView == null || ageView == null || handler == null) {
            return;
        }
        // On a forced sync with an empty name, shows "ID:" followed by the id until the card
        // arrives, for example ID:12345.
        if (isForceSyncFriend && TextUtils.isEmpty(nameView.getText())) {
            nameView.setText("ID:" + userId);
        }

        AppLogger.d("ready get user card");
        final Callback callback = new Callback() {
            @Override
            public void onCallback(int requestID, int result, Object data) {
                UserCard card = (UserCard) data;
                onUserCardLoaded(requestID, result, card);
            }

            @Override
            public void onTimeout(int requestID) {
                AppLogger.d("get user card timeout");
            }

            public void onUserCardLoaded(int requestID, int result, final UserCard card) {
                AppLogger.d("get user card result:" + result);
                // Only result -1 is ignored, and any other result fills the views on the handler's
                // thread. Timeouts are only logged.
                if (result != -1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The name comes from FriendManager2 by the card's user id rather than
                            // from the card itself, with emoji parsed and the text ellipsized at
                            // 200.
                            ViewHelper.setEllipsize(nameView, ParseIOSEmoji.getContainFaceString(nameView.getContext(),
                                    FriendManager2.getUserName(card.getUserId()), ParseIOSEmoji.EmojiType.SMALL), 200.0f);
                            int age = DateUtil.birthdayToAge(card.getBirthday());
                            // Age is clamped to at least 1, so a birthday that yields 0 or a
                            // negative age shows 1.
                            ageView.setText(String.valueOf(age < 1 ? 1 : age));

                            if (!TextUtils.isEmpty(card.getArea())) {
                                areaView.setText(card.getArea());
                                areaView.setVisibility(View.VISIBLE);
                            } else {
                                areaView.setVisibility(View.GONE);
                            }
                            UserViewHelper.setGenderStyle(ageView, card.getGenderType());

                            CallManager.log("name:" + card.getUserName() + " gender:" + card.getGenderType() + " age:" + DateUtil.birthdayToAge(card.getBirthday()));
                        }
                    });

                }
            }
        };

        // The first request always runs. A forced sync sends a second request with the third
        // option true and the same callback, so the views may be filled twice.
        UserCardManager.requestCardWithOptions(userId, callback, false, false);

        if (isForceSyncFriend) {
            UserCardManager.requestCardWithOptions(userId, callback, true, false);
        }
    }

    /**
     * 获取通话结束原因文本
     *
     * @param reason 通话结束原因
     * @return 结束原因文本
     */
    public static String getExitReasonText(int reason) {
        Context context = AppUtils.getContext();
        // Busy text covers 5, 6 and 1050025. Codes 8, 1050018 and 1050019 give an empty string.
        // Any unlisted code, such as 9, falls through to the not-connect text.
        switch (reason) {
            case 1:
                return context.getString(R.string.call_exit_reason_invalid_channel);
            case 2:
                return context.getString(R.string.call_exit_reason_invalid_caller);
            case 3:
                return context.getString(R.string.call_exit_reason_invalid_callee);
            case 4:
                return context.getString(R.string.call_exit_reason_offline);
            case 5:
            case 6:
            case 1050025:
                return context.getString(R.string.call_exit_reason_busy);
            case 7:
                return context.getString(R.string.call_exit_reason_timeout);
            case 8:
                return "";
            case 10:
                return context.getString(R.string.call_exit_reason_hangup);
            case 1050018:
                return "";
            case 1050019:
                return "";
            case 1050020:
                return context.getString(R.string.call_exit_reason_in_chatroom);
            default:
                return context.getString(R.string.call_exit_reason_not_connect);
        }
    }
}
