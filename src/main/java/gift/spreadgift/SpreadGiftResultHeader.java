/*
 * Header fragment for a spread-gift result page. On creation it shows the spreader's avatar,
 * display name and note from its arguments. Once bindData receives a GrabGiftEntity, it writes a
 * state-dependent summary line and fills up to five gift icon and count slots. The slots show the
 * current user's own record when one is found among the entity's gifts, otherwise the entity's
 * grab record. Most views take one of two styles depending on whether RedEnvelopUtils treats
 * giftId as a red envelope. bindData uses the views that onCreateView finds.
 */
package gift.spreadgift;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.config2.ConfigKey;
import common.image.AvatarOrnamentHelper;
import common.ui.BaseFragment;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import gift.image.GiftImageLoader;
import gift.redenvelop.util.RedEnvelopUtils;
import gift.spreadgift.model.GiftItem;
import gift.spreadgift.model.GrabGiftEntity;
import gift.spreadgift.model.GrabRecord;

import java.util.List;

/**
 * 分发礼物结果头
 *
 */

public class SpreadGiftResultHeader extends BaseFragment {
    private View topBgView;
    private RecyclingImageView avatarView;
    private TextView userNameText, messageText, receiveTipsText, grabTipText;
    private TextView countTextViews[];
    private RecyclingImageView roseImageViews[];
    private ImageOptions avatarOptions;
    private GrabGiftEntity data;
    private int userId;
    private String postScript;
    private int giftId;

    /**
     * Packs the spreader id, note and gift id into arguments that onCreateView reads back under
     * the same keys.
     */
    public static SpreadGiftResultHeader newInstance(int userId, String postScript, int giftId) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putString("post_script", postScript);
        bundle.putInt("gift_id", giftId);
        SpreadGiftResultHeader spreadGiftResultHeader = new SpreadGiftResultHeader();
        spreadGiftResultHeader.setArguments(bundle);
        return spreadGiftResultHeader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Round avatar with the same fallback drawable for loading and failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_chat_room_distribute_gift_result_head, container, false);
        avatarView = view.findViewById(R.id.distribute_flower_avatar);
        userNameText = view.findViewById(R.id.distribute_flower_user_name);
        messageText = view.findViewById(R.id.distribute_flower_message);
        receiveTipsText = view.findViewById(R.id.distribute_flower_receive_tips);
        grabTipText = view.findViewById(R.id.distribute_flower_grab_tip);

        // Five fixed slots; updateAvatars and updateCounts index them by the gift's position in
        // the record.
        roseImageViews = new RecyclingImageView[5];
        roseImageViews[0] = view.findViewById(R.id.rose_image_view1);
        roseImageViews[1] = view.findViewById(R.id.rose_image_view2);
        roseImageViews[2] = view.findViewById(R.id.rose_image_view3);
        roseImageViews[3] = view.findViewById(R.id.rose_image_view4);
        roseImageViews[4] = view.findViewById(R.id.rose_image_view5);

        countTextViews = new TextView[5];
        countTextViews[0] = view.findViewById(R.id.text_item_gift_count1);
        countTextViews[1] = view.findViewById(R.id.text_item_gift_count2);
        countTextViews[2] = view.findViewById(R.id.text_item_gift_count3);
        countTextViews[3] = view.findViewById(R.id.text_item_gift_count4);
        countTextViews[4] = view.findViewById(R.id.text_item_gift_count5);

        topBgView = view.findViewById(R.id.distribute_gift_top_bg);

        // Read before loadHeaderData, which uses all three; post_script must be present because
        // loadHeaderData calls equals on it.
        userId = getArguments().getInt("user_id");
        postScript = getArguments().getString("post_script");
        giftId = getArguments().getInt("gift_id");

        loadHeaderData();
        return view;
    }

    /**
     * Re-evaluated from giftId on every call rather than cached.
     */
    private boolean isRedEnvelop() {
        return RedEnvelopUtils.isRedEnvelopSent(giftId);
    }

    private void loadHeaderData() {
        AvatarOrnamentHelper.loadAvatar(userId, avatarView, avatarOptions);
        // The name update is posted through Dispatcher.runOnUiThread; a null card or a timeout
        // leaves userNameText untouched.
        UserCardManager.requestCardWithOptions(userId, new Callback() {
            @Override
            public void onCallback(int flag, int errorCode, Object response) {
                onCardLoaded(flag, errorCode, (UserCard) response);
            }

            @Override
            public void onTimeout(int flag) {
            }

            public void onCardLoaded(int flag, int errorCode, final UserCard card) {
                if (card != null) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Display name with emoji rendered, followed by a suffix string that
                            // differs for red envelopes, then ellipsized with a limit of 200.
                            String displayName = UserViewHelper.getDisplayName(card.getUserId(), card);
                            SpannableStringBuilder string = ParseIOSEmoji.getContainFaceString(getActivity(), displayName, ParseIOSEmoji.EmojiType.SMALL);
                            string.append(getString(isRedEnvelop() ? R.string.red_envelop_who : R.string.chat_room_room__user_flower));
                            ViewHelper.setEllipsize(userNameText, string, 200);
                        }
                    });
                }
            }
        }, false, false);

        // An empty note falls back to the configured postscript, whose default string differs for
        // red envelopes.
        if (postScript.equals("")) {
            messageText.setText(ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT, getString(isRedEnvelop() ? R.string.red_envelop : R.string.chat_room_distribute_gift_default_tip)));
        } else {
            messageText.setText(postScript);
        }
        // Tip color and top background both switch on the red-envelope check.
        grabTipText.setTextColor(getResources().getColor(isRedEnvelop() ? R.color.red_envelop_has_received : R.color.profile_accompany_rank_name_pink));
        topBgView.setBackgroundResource(isRedEnvelop() ? R.drawable.chat_room_ready_grab_red_data_bg : R.drawable.chat_room_ready_grab_flower_data_bg);
    }

    /**
     * Stores the entity and refreshes the tip, then scans getGifts for the first record whose user
     * id matches the current user. That record fills the slots and the method returns, so
     * getGrabRecord is used only when nothing matches. Example: if the current user owns the
     * second record, the second record is shown.
     */
    public void bindData(final GrabGiftEntity data) {
        this.data = data;
        updateTipText();
        int meetedId = MasterManager.getMasterId();
        for (GrabRecord record : this.data.getGifts()) {
            if (meetedId == record.getUserId()) {
                updateAvatars(record);
                updateCounts(record);
                return;
            }
        }
        updateAvatars(data.getGrabRecord());
        updateCounts(data.getGrabRecord());
    }

    private void updateTipText() {
        int state = data.getCurState();
        int duration = data.getDuration();
        // seconds is duration divided by 60 with integer division, e.g. 150 gives 2.
        int seconds = duration / 60;
        int grabNum = data.getGrabPersonNum();
        int personNum = data.getPersonNum();
        int giftNum = data.getGiftTotalNum();
        int grabGiftNum = data.getGrabGiftNum();
        AppLogger.d("personNum================" + personNum);

        // States 1 and 2 show progress. The spreader sees grabbed and total people plus the gift
        // total, while others see only grabbed and total people. Gift 2001 and red envelopes omit
        // the grabbed gift count that other gifts add. States other than 1, 2 and 3 leave the text
        // unchanged.
        if (state == 1 || state == 2) {
            if (data.getGiftId() == 2001 || isRedEnvelop()) {
                // The spreader is found by comparing the current user's id with getSpreadUserId.
                if (MasterManager.getMasterId() == data.getSpreadUserId()) {
                    String gifts = getString(isRedEnvelop() ? R.string.red_envelop_worth : R.string.chat_room_room_grab_flower_user_tip);
                    receiveTipsText.setText(String.format(gifts, grabNum, personNum, giftNum));
                } else {
                    String gifts_1 = getString(R.string.chat_room_room_grab_flower_other_tip);
                    receiveTipsText.setText(String.format(gifts_1, grabNum, personNum));
                }
            } else {
                if (MasterManager.getMasterId() == data.getSpreadUserId()) {
                    String gifts = getString(isRedEnvelop() ? R.string.red_envelop_worth_total : R.string.chat_room_room_old_grab_flower_user_tip);
                    receiveTipsText.setText(String.format(gifts, grabNum, personNum, grabGiftNum, giftNum));
                } else {
                    String gifts_1 = getString(R.string.chat_room_room_grab_flower_other_tip);
                    receiveTipsText.setText(String.format(gifts_1, grabNum, personNum));
                }

            }
        }

        // State 3 reports the finish time. A duration from 1 to 59 is passed as is, e.g. 45.
        // Anything else, including 0, passes seconds instead, e.g. 150 becomes 2.
        if (state == 3) {
            if (data.getGiftId() == 2001 || isRedEnvelop()) {
                if (duration > 0 && duration < 60) {
                    if (MasterManager.getMasterId() == data.getSpreadUserId()) {
                        String gifts = getString(isRedEnvelop() ? R.string.chat_room_room_grab_flower_over_user_tip_red : R.string.chat_room_room_grab_flower_over_user_tip);
                        receiveTipsText.setText(String.format(gifts, personNum, giftNum, duration));
                    } else {
                        // Viewers who are not the spreader get the people count and time only,
                        // with the same string for every gift type.
                        String gifts_1 = getString(R.string.chat_room_room_grab_flower_over_ss_tip);
                        receiveTipsText.setText(String.format(gifts_1, personNum, duration));
                    }
                } else {
                    if (MasterManager.getMasterId() == data.getSpreadUserId()) {
                        String gifts = getString(isRedEnvelop() ? R.string.chat_room_room_grab_flower_over_user_mm_tip_red : R.string.chat_room_room_grab_flower_over_user_mm_tip);
                        receiveTipsText.setText(String.format(gifts, personNum, giftNum, seconds));
                    } else {
                        String gifts_2 = getString(R.string.chat_room_room_grab_flower_over_mm_tip);
                        receiveTipsText.setText(String.format(gifts_2, personNum, seconds));
                    }
                }
            } else {
                // Gifts other than 2001 and red envelopes take the "old" strings, which follow the
                // same duration split.
                if (duration > 0 && duration < 60) {
                    if (MasterManager.getMasterId() == data.getSpreadUserId()) {
                        String gifts = getString(isRedEnvelop() ? R.string.chat_room_room_old_grab_flower_over_user_tip_red : R.string.chat_room_room_old_grab_flower_over_user_tip);
                        receiveTipsText.setText(String.format(gifts, personNum, giftNum, duration));
                    } else {
                        String gifts_1 = getString(R.string.chat_room_room_grab_flower_over_ss_tip);
                        receiveTipsText.setText(String.format(gifts_1, personNum, duration));
                    }
                } else {
                    if (MasterManager.getMasterId() == data.getSpreadUserId()) {
                        String gifts = getString(isRedEnvelop() ? R.string.chat_room_room_old_grab_flower_over_user_mm_tip_red : R.string.chat_room_room_old_grab_flower_over_user_mm_tip);
                        receiveTipsText.setText(String.format(gifts, personNum, giftNum, seconds));
                    } else {
                        String gifts_2 = getString(R.string.chat_room_room_grab_flower_over_mm_tip);
                        receiveTipsText.setText(String.format(gifts_2, personNum, seconds));
                    }
                }
            }
        }
    }

    /**
     * Hides every slot, then shows one per gift item in list order; the list must hold at most
     * five items, one per slot. Red envelopes get a fixed drawable instead of the gift's loaded
     * icon.
     */
    private void updateAvatars(GrabRecord record) {
        for (int i = 0; i < roseImageViews.length; i++) {
            roseImageViews[i].setVisibility(View.GONE);
        }
        if (record.getGifts() != null) {
            List<GiftItem> gifts = record.getGifts();
            for (int i = 0; i < gifts.size(); i++) {
                GiftItem gift = gifts.get(i);
                if (isRedEnvelop()) {
                    roseImageViews[i].setImageResource(R.drawable.icon_me_task);
                } else {
                    GiftImageLoader.loadGiftIcon(gift.getGiftId(), roseImageViews[i]);
                }
                roseImageViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears all count slots first, so a record with fewer items than the previous one leaves no
     * stale counts.
     */
    private void updateCounts(GrabRecord record) {
        for (int i = 0; i < countTextViews.length; i++) {
            countTextViews[i].setVisibility(View.GONE);
        }

        if (record.getGifts() != null) {
            List<GiftItem> gifts = record.getGifts();
            for (int i = 0; i < gifts.size(); i++) {
                GiftItem gift = gifts.get(i);
                for (int j = 0; j < countTextViews.length; j++) {
                    String text = getString(R.string.chat_room_room_grab_flower_number);
                    // Slot i shows item i's count through the number format string. Red-envelope
                    // slots are widened to 45dp and colored to match grabTipText.
                    countTextViews[i].setText(String.format(text, gift.getGiftNum()));
                    if (isRedEnvelop()) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) countTextViews[i].getLayoutParams();
                        params.width = ViewHelper.dp2px(getActivity(), 45);
                        countTextViews[i].setLayoutParams(params);
                        countTextViews[i].setTextColor(getResources().getColor(R.color.red_envelop_has_received));
                    } else {
                        countTextViews[i].setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
                    }
                    countTextViews[i].setVisibility(View.VISIBLE);
                    // grabTipText becomes visible once any item is shown, and keeps its previous
                    // visibility for a null or empty list.
                    grabTipText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Handles no messages and always returns false.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
