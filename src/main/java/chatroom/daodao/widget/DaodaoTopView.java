/*
 * Shows one of two banners at the top of a chat room: a gift notice with giver and receiver
 * avatars, a gift icon and a count, or a spread-gift notice naming the grabber with a red-envelope
 * or gift line. Each banner lives in its own ViewStub that is inflated on first use, and onInflate
 * then binds that banner's child views into fields, which stay null until then. showGift and
 * showSpreadGift hide the other banner before showing their own, and a null argument just hides
 * the matching banner. Avatar taps open a profile page, or a pet prompt for pet ids in the gift
 * banner.
 */
package chatroom.daodao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.Message2;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

import gift.image.GiftImageLoader;
import gift.redenvelop.util.RedEnvelopUtils;

public class DaodaoTopView extends LinearLayout implements ViewStub.OnInflateListener {

    private ImageOptions avatarOptions;

    private ViewGroup spreadLayout;//抓大礼物layout
    private RecyclingImageView spreadSenderAvatar;
    private RecyclingImageView spreadFlowerIcon;
    private TextView spreadSenderName;
    private TextView spreadSuffixText;
    private TextView spreadSendText;//送

    private ViewGroup giftLayout;//礼物layout
    private RecyclingImageView giftSenderAvatar;
    private RecyclingImageView giftFlowerIcon;
    private TextView giftSenderName;
    private RecyclingImageView giftReceiverAvatar;
    private TextView giftSuffixText;

    public DaodaoTopView(Context context) {
        super(context);
        initView();
    }

    public DaodaoTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Round, full-circle avatars that show the default failed-avatar drawable both while
        // loading and on failure; every avatar in both banners uses these options.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_daodao_top, this);

        // The listeners are set before any inflation so onInflate fires for each stub the first
        // time it is inflated.
        ViewStub stubGift = (ViewStub) findViewById(R.id.stub_daodao_top_gift);
        stubGift.setOnInflateListener(this);

        ViewStub stubSpread = (ViewStub) findViewById(R.id.stub_daodao_top_spread);
        stubSpread.setOnInflateListener(this);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Children are looked up through this view after inflation, so a banner's fields become
        // non-null only once its stub has been inflated.
        switch (stub.getId()) {
            case R.id.stub_daodao_top_gift:
                giftLayout = (ViewGroup) findViewById(R.id.daodao_best_gift_layout);
                giftSenderAvatar = (RecyclingImageView) findViewById(R.id.daodao_best_gift_sender_avatar);
                giftFlowerIcon = (RecyclingImageView) findViewById(R.id.daodao_best_gift_notify_flower);
                giftSenderName = (TextView) findViewById(R.id.daodao_best_gift_notify_sender);
                giftReceiverAvatar = (RecyclingImageView) findViewById(R.id.daodao_best_gift_receiver_avatar);
                giftSuffixText = (TextView) findViewById(R.id.daodao_best_gift_notify_suffix);
                break;
            case R.id.stub_daodao_top_spread:
                spreadLayout = (ViewGroup) findViewById(R.id.daodao_best_spread_gift_layout);
                spreadSenderAvatar = (RecyclingImageView) findViewById(R.id.daodao_best_spread_gift_sender_avatar);
                spreadFlowerIcon = (RecyclingImageView) findViewById(R.id.daodao_best_spread_gift_notify_flower);
                spreadSenderName = (TextView) findViewById(R.id.daodao_best_spread_gift_notify_sender);
                spreadSuffixText = (TextView) findViewById(R.id.daodao_best_spread_gift_notify_suffix);
                spreadSendText = (TextView) findViewById(R.id.daodao_best_spread_gift_notify_send);
                break;
        }
    }

    private void inflateStub(int stubId) {
        // A ViewStub removes itself from the hierarchy when inflated, so later calls pass whatever
        // findViewById returns then to the helper.
        ViewStub stub = (ViewStub) findViewById(stubId);
        ViewHelper.inflateViewStubIfNeed(stub);
    }

    public void hideGiftLayout() {
        // Null until the gift stub is inflated, in which case there is nothing to hide.
        if (giftLayout != null) {
            giftLayout.setVisibility(GONE);
        }
    }

    public void hideSpreadLayout() {
        if (spreadLayout != null) {
            spreadLayout.setVisibility(GONE);
        }
    }

    /**
     * 显示礼物通知
     */
    public void showGift(final GiftNotifyData data) {
        // A null notice only hides the gift banner and leaves the spread banner as it is.
        if (data == null) {
            hideGiftLayout();
        } else {
            hideSpreadLayout();

            // Must run before the field accesses below, since inflation is what fills giftLayout
            // and its children through onInflate.
            inflateStub(R.id.stub_daodao_top_gift);//初始化子View

            giftLayout.setVisibility(VISIBLE);
            giftSenderName.setText(UserCardManager.abbreviateName(data.getGiverName()));
            // The listeners capture this call's data, so each new notice replaces them and taps
            // refer to the latest giver and receiver.
            giftSenderAvatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //跳转个人资料
                    if (PetInfoCache.isPetId(data.getGiverId())) {
                        // Pet ids get a pet prompt instead of a profile page; the profile page is
                        // also passed the simple class name of the hosting context.
                        PetUiHelper.showPetPrompt(getContext(), data.getGiverId(), -1, 1003);
                    } else {
                        FriendHomeUI.start(getContext(), data.getGiverId(), 0, 4, DaodaoTopView.this.getContext().getClass().getSimpleName());
                    }
                }
            });

            giftReceiverAvatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //跳转个人资料
                    if (PetInfoCache.isPetId(data.getReceiverId())) {
                        PetUiHelper.showPetPrompt(getContext(), data.getReceiverId(), -1, 1003);
                    } else {
                        FriendHomeUI.start(getContext(), data.getReceiverId(), 0, 4, DaodaoTopView.this.getContext().getClass().getSimpleName());
                    }
                }
            });

            // The count gets an X prefix, so a product value of 5 is shown as X5.
            giftSuffixText.setText("X" + data.getProductValue());//设置成product数量

            //显示好友或神宠头像
            if (PetInfoCache.isPetId(data.getGiverId())) {
                PetResManager.showPetImage(data.getGiverId(), giftSenderAvatar, avatarOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(data.getGiverId(), giftSenderAvatar, avatarOptions);
            }

            //显示好友或神宠头像
            if (PetInfoCache.isPetId(data.getReceiverId())) {
                PetResManager.showPetImage(data.getReceiverId(), giftReceiverAvatar, avatarOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(data.getReceiverId(), giftReceiverAvatar, avatarOptions);
            }

            //显示礼物icon
            //特殊处理下爱心值礼物
            if (data.getProductType() == 2) {
                // Product type 2 shows the image of the pet from getPetId() rather than a product
                // icon looked up by product id.
                PetResManager.showPetImage(data.getPetId(), giftFlowerIcon);
            } else {
                GiftImageLoader.loadProductIcon(data.getProductId(), giftFlowerIcon);
            }
        }
    }

    /**
     * 抓大礼物效果
     */
    public void showSpreadGift(Message2 message) {
        // Both a null message and a message without GiftSpreadData only hide the spread banner.
        if (message == null) {
            hideSpreadLayout();
            return;
        }

        final GiftSpreadData data = message.getDataOf(GiftSpreadData.class);
        if (data == null) {
            hideSpreadLayout();
            return;
        }

        // The gift banner is hidden only once the spread data is known to be present.
        hideGiftLayout();

        // Must run before spreadLayout and its children are used, since they are bound in
        // onInflate.
        inflateStub(R.id.stub_daodao_top_spread);//初始化子View

        spreadLayout.setVisibility(VISIBLE);

        AvatarOrnamentHelper.loadAvatar(data.getGiftGrabId(), spreadSenderAvatar, avatarOptions);

        //显示角色名或者备注
        final String displayName = UserViewHelper.resolveDisplayName(data.getGiftGrabId(), UserCardManager.requestCard(data.getGiftGrabId(), null), data.getReceiverName());
        // The name comes from resolveDisplayName, given the grabber's id, the grabber's card
        // requested with a null second argument, and the data's receiver name, and is then
        // shortened for display.
        spreadSenderName.setText(UserCardManager.abbreviateName(displayName));

        //显示红包
        if (RedEnvelopUtils.isRedEnvelopSent(data.getGiverId())) {
            // Red-envelope case: the suffix formats the count with the worth-coin template and the
            // gift icon is hidden.
            spreadSendText.setText(AppUtils.getContext().getString(R.string.chat_room_daodao_random_gift_notify_prefix_format_text));
            String template = getContext().getString(R.string.red_envelop_worth_coin);
            spreadSuffixText.setText(String.format(template, data.getCount()));
            spreadFlowerIcon.setVisibility(GONE);
        }
        //显示礼物
        else {
            spreadSendText.setText(AppUtils.getContext().getString(R.string.chat_room_daodao_random_gift_notify_prefix_format_text));
            // Giver id 2001 uses the alternate suffix template with no icon; any other id formats
            // the count with the default template and loads that id's gift icon.
            if (data.getGiverId() == 2001) {
                String template = getContext().getString(R.string.chat_room_daodao_spread_gift_notify_suffix_format_1);
                spreadSuffixText.setText(String.format(template, data.getCount()));
                spreadFlowerIcon.setVisibility(GONE);
            } else {
                String template = getContext().getString(R.string.chat_room_daodao_spread_gift_notify_suffix_format);
                spreadSuffixText.setText(String.format(template, data.getCount()));
                GiftImageLoader.loadGiftIcon(data.getGiverId(), spreadFlowerIcon);
                spreadFlowerIcon.setVisibility(VISIBLE);
            }
        }

        // Name and avatar both open the grabber's profile; unlike the gift banner there is no
        // pet-id check here.
        spreadSenderName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转个人资料
                FriendHomeUI.start(getContext(), data.getGiftGrabId(), 0, 4, DaodaoTopView.this.getContext().getClass().getSimpleName());
            }
        });

        spreadSenderAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转个人资料
                FriendHomeUI.start(getContext(), data.getGiftGrabId(), 0, 4, DaodaoTopView.this.getContext().getClass().getSimpleName());
            }
        });
    }
}
