/*
 * Shows a gift notification card. setViewResource takes one GiftNotifyData and fills in the gender
 * backgrounds, the gift icon, both avatars, both names and the charm line. initViews fixes the
 * child views and the rounded avatar options during construction, so both constructors run it
 * before any setter can be used. A name present in the data is shown at once. A null or empty name
 * is instead looked up by user id, and the answer is applied on the UI thread only if the card is
 * for the same user.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;

import gift.image.GiftImageLoader;

import message.data.GiftNotifyData;

public class GiftAnimGenderLayout extends RelativeLayout {

    private RelativeLayout background;
    private RelativeLayout giftBoxBackground;
    private TextView sendNameText;
    private TextView receiveNameText;
    private RecyclingImageView sendIcon;
    private RecyclingImageView receiveIcon;
    private RecyclingImageView giftNameIcon;
    private TextView sendCharmText;
    /**
     * Built once in initViews. Avatars are rounded and show the same failure drawable both while
     * loading and on error.
     */
    private ImageOptions imageOptions;

    private OnAnimatorEndListener animatorEndListener;

    private int screenWidth;
    private int screenHeight;

    public interface OnAnimatorEndListener {
    }

    public void setOnAnimatorEnd(OnAnimatorEndListener listener) {
        this.animatorEndListener = listener;
    }

    public GiftAnimGenderLayout(Context context) {
        super(context);
        initViews();
    }

    public GiftAnimGenderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates into this layout itself, so the looked-up children belong to this instance. Every
     * view field is null until this has run.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_gender_layer, this);
        background = (RelativeLayout) findViewById(R.id.gift_bg);
        giftBoxBackground = (RelativeLayout) findViewById(R.id.gift_box_bg);
        sendNameText = (TextView) findViewById(R.id.gift_send_sendName);
        receiveNameText = (TextView) findViewById(R.id.gift_receive_receiveName);
        giftNameIcon = (RecyclingImageView) findViewById(R.id.gift_name);
        sendIcon = (RecyclingImageView) findViewById(R.id.gift_send_sendIcon);
        receiveIcon = (RecyclingImageView) findViewById(R.id.gift_receive_receiveIcon);
        sendCharmText = (TextView) findViewById(R.id.gift_send_charm);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        // Screen size is read once from the default display at construction and is not read again
        // afterwards.
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Only the value 2 selects the woman drawables. Every other value, including 0 or an unknown
     * code, gets the man drawables.
     */
    public void setImageResourceByGender(int gender) {
        if (gender == 2) {
            setWomanBackground();
        } else {
            setManBackground();
        }
    }

    private void setManBackground() {
        background.setBackgroundResource(R.drawable.gift_man_bg);
        giftBoxBackground.setBackgroundResource(R.drawable.gift_man_box_bg);
    }

    private void setWomanBackground() {
        background.setBackgroundResource(R.drawable.gift_woman_bg);
        giftBoxBackground.setBackgroundResource(R.drawable.gift_woman_heart_bg);
    }

    /**
     * The gender background is set first, then the images. Each name check treats null and the
     * empty string the same way, so either one falls back to an asynchronous card lookup by that
     * user's id.
     */
    public void setViewResource(GiftNotifyData data) {
        this.setImageResourceByGender(data.getGender());
        GiftImageLoader.loadProductIcon(data.getProductId(), giftNameIcon);
        AvatarOrnamentHelper.loadAvatar(data.getGiverId(), sendIcon, imageOptions);
        AvatarOrnamentHelper.loadAvatar(data.getReceiverId(), receiveIcon, imageOptions);

        if (data.getGiverName() != null && !"".equals(data.getGiverName())) {
            sendNameText.setText(data.getGiverName());
        } else {
            loadUserName(data.getGiverId(), sendNameText);
        }

        if (data.getReceiverName() != null && !"".equals(data.getReceiverName())) {
            receiveNameText.setText(data.getReceiverName());
        } else {
            loadUserName(data.getReceiverId(), receiveNameText);
        }

        // The charm value is appended to a fixed prefix without formatting. For example, a charm
        // of 0 shows the prefix followed by 0.
        sendCharmText.setText("魅力+" + data.getProductCharm());
    }

    /**
     * Requests the card for userId and writes its user name into nameView. A timeout is ignored,
     * so the view keeps whatever text it already had.
     */
    private void loadUserName(final int userId, final TextView nameView) {
        UserCardManager.requestCardWithOptions(userId, new Callback() {
            @Override
            public void onTimeout(int what) {
            }

            @Override
            public void onCallback(int what, int code, Object o) {
                handleCard(what, code, (UserCard) o);
            }

            // The text is set inside a Runnable posted through Dispatcher.runOnUiThread, because
            // view updates belong on the UI thread. The id check drops a card for another user.
            // For example, a request for 42 answered with a card for 43 changes nothing.
            public void handleCard(int what, int code, final UserCard card) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (userId == card.getUserId()) {
                            nameView.setText(card.getUserName());
                        }
                    }
                });
            }
        }, false, false);
    }


}
