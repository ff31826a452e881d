/*
 * Turns a list of Message2 chat records into list rows, choosing one of 18 layouts per record and
 * filling it through a view holder made for that layout. getView hands each record to
 * createOrBindView, which asks getItemViewType for the layout, then either inflates it and builds
 * a holder or reuses the holder stored as the view tag, and finally calls the matching bind
 * method. Every bind method resets the holder first, then draws the date header by comparing with
 * the previous record and, for most layouts, the avatar, before filling type-specific content and
 * click handlers. Click handlers call request classes, post MessageProxy message ids, open dialogs
 * and read or write UserSettings flags; the optional listener is invoked only from the gift rebate
 * text. Honor lookups finish asynchronously through SuperAccountCallback, which updates the
 * super-account icon on the UI thread.
 */
package message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.request.CommonWebApi;
import api.request.ReportApi;
import api.cpp.request.Couple;
import api.cpp.request.GiftRequest;
import api.cpp.request.InviteRequest;
import api.cpp.request.MessageRequest;
import api.cpp.request.PetRequest;

import call.callcontrol.CallLauncher;
import call.callcontrol.CallManager;

import chatroom.core.manager.RoomJoinManager;
import chatroom.daodao.message.PetDivinationMessage;

import common.config.ApprenticeTipsConfig;
import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.util.OperationGuard;
import common.util.UserCardManager;
import common.util.UserHonorCache;

import couple.relation.CoupleMessageFactory;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;

import invitation.listener.InvitationConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import message.MessageCallback;
import message.MessageForwardUI;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.OrnamentData;
import message.data.PetAdoptionData;
import message.data.GiftGrabData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.data.RoomMemberInfo;
import message.data.TutorMessageData;
import message.data.VoiceAttachmentData;
import message.data.VoiceExtraData;
import message.data.GiftChatData;
import message.manager.MessageImageUtils;
import message.manager.MessageManager;
import message.manager.MessageUtils;
import message.manager.VoicePlayerManager;
import message.widget.MessageLayout;
import message.widget.MessageLeftInviteView;
import message.widget.MessageShareLinkView;
import message.widget.MessageTipsView;

import moment.manager.MomentPlayRecordHelper;

import ornament.manager.OrnamentFlyDisplay;

import pet.manager.PetResManager;
import pet.model.PetDetailInfo;

import privilege.imagecache.PrivilegeImageLoader;

import share.InviteCodeProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseListAdapter; getItem, getContext, getString, getResources and getLayoutInflater used
 * throughout are not declared here, so they come from that base class.
 */
public class ChatAdapter extends BaseListAdapter {
    /**
     * Host used to launch voice calls; it stays null when the constructing context is not a
     * FragmentActivity, and showRecallDialog checks for null before calling.
     */
    private FragmentActivity activity;
    /**
     * Optional callback set through setListener; it is invoked only when a gift rebate text is
     * tapped, and only if non-null.
     */
    private MessageCallback listener;
    /**
     * Circular avatar options shared by every avatar load in the adapter, with the failed-avatar
     * drawable as both loading placeholder and error image.
     */
    private ImageOptions roundedOptions;
    /**
     * Unrounded options with all four corner radii at zero, used only for ornament icons of type
     * 10000 loaded through the privilege loader.
     */
    private ImageOptions squareOptions;

    /**
     * Builds both option sets once, so binds reuse them instead of creating builders for every
     * row.
     */
    public ChatAdapter(Context context) {
        // Starts with an empty list; the records are supplied later through the base adapter.
        super(context, new ArrayList<>());
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        roundedOptions = builder.build();
        ImageOptions.Builder squareBuilder = new ImageOptions.Builder();
        squareBuilder.isRounded(false);
        squareBuilder.setRoundedRadius(0f, 0f, 0f, 0f);
        squareBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        squareBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        squareOptions = squareBuilder.build();
    }

    /**
     * A later call replaces the earlier listener, and passing null turns the rebate callback off.
     */
    public void setListener(MessageCallback listener) {
        this.listener = listener;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return createOrBindView((Message2) item, position, convertView, parent);
    }

    /**
     * Returns the row for position. With no convertView, the layout for the view type is inflated,
     * its holder filled by findViewById and stored as the tag. Otherwise the tag is cast back to
     * the holder class that the same type created. The two switches must stay in step, since a
     * mismatched cast throws ClassCastException. Every value getItemViewType returns, 0 to 17, has
     * a case in both switches; a value with no case would leave a null convertView to reach
     * setOnClickListener.
     */
    public View createOrBindView(final Message2 msg, final int position, View convertView, ViewGroup parent) {
        // Runs on every call before binding, including re-binds of recycled rows.
        MessageManager.markVoiceListened(msg);
        // Computed from the same position as the record, so the chosen layout matches the holder
        // the list recycled for this type.
        int itemViewType = getItemViewType(position);
        if (convertView == null) {
            switch (itemViewType) {
                // Type 0 is the outgoing ordinary message, with a send progress bar and a
                // failed-state icon.
                case 0: {
                    convertView = getLayoutInflater().inflate(R.layout.item_chat_message_right, parent, false);
                    // Prepare view holder.
                    final RightMessageHolder holder = new RightMessageHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.right_text_date);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.right_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.right_icon_super_account);
                    holder.stateIcon = (ImageView) convertView.findViewById(R.id.right_text_state);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.right_text_progress);
                    holder.messageLayout = (MessageLayout) convertView.findViewById(R.id.right_message_layout);
                    holder.shareView = (MessageShareLinkView) convertView.findViewById(R.id.right_message_share);
                    // The tag is how the recycled-view branch below gets this holder back when the
                    // list returns the view.
                    convertView.setTag(holder);
                    bindRightMessage(msg, position, holder);
                    break;
                }
                // Type 1 is the incoming ordinary message with a new-item icon; it is also used
                // for null items and for media 26 records with an unknown direction.
                case 1: {
                    convertView = getLayoutInflater().inflate(R.layout.item_chat_message_left, parent, false);
                    // Prepare view holder.
                    final LeftMessageHolder holder = new LeftMessageHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.left_text_date);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.left_layout_super_account_icon);
                    holder.newIcon = (ImageView) convertView.findViewById(R.id.left_new_icon);
                    holder.messageLayout = (MessageLayout) convertView.findViewById(R.id.left_message_layout);
                    holder.shareView = (MessageShareLinkView) convertView.findViewById(R.id.left_message_share);
                    convertView.setTag(holder);
                    bindLeftMessage(msg, position, holder);
                    break;
                }
                // Type 2 is the tip row, which has a date and a tips view but no avatar.
                case 2: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_tips, parent, false);
                    TipsHolder holder = new TipsHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                    holder.tipsView = (MessageTipsView) convertView.findViewById(R.id.item_tips_view);
                    convertView.setTag(holder);
                    bindTips(msg, position, holder);
                    break;
                }
                // Type 3 covers special invite rows, picked by msgType 9, 7 or 13 or by media type
                // 19 or 23.
                case 3: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_invite_left, parent, false);
                    InviteLeftHolder holder = new InviteLeftHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.left_layout_super_account_icon);
                    holder.inviteView = (MessageLeftInviteView) convertView.findViewById(R.id.item_invite_view);
                    convertView.setTag(holder);
                    bindLeftInvite(msg, position, holder);
                    break;
                }
                // Type 4 covers gifts of media 18 and 1005; only this gift layout provides the
                // divider view that bindGift shows or hides.
                case 4: {
                    convertView = getLayoutInflater().inflate(R.layout.item_chat_message_gift_v37, parent, false);
                    GiftHolder holder = new GiftHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                    holder.contentText = (TextView) convertView.findViewById(R.id.gift_content);
                    holder.iconView = (RecyclingImageView) convertView.findViewById(R.id.gift_icon);
                    holder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
                    holder.dividerView = convertView.findViewById(R.id.view_divider);
                    holder.rebateText = (TextView) convertView.findViewById(R.id.tv_gift_rebate);
                    convertView.setTag(holder);

                    bindGift(msg, position, holder);
                    break;
                }
                // Type 5 is an incoming ornament with use and view buttons.
                case 5: {
                    convertView = getLayoutInflater().inflate(R.layout.item_chat_message_recv_ornament, parent, false);
                    RecvOrnamentHolder holder = new RecvOrnamentHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.left_text_date);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.left_layout_super_account_icon);
                    holder.useButton = (TextView) convertView.findViewById(R.id.tv_use);
                    holder.viewButton = (TextView) convertView.findViewById(R.id.tv_view);
                    holder.ornamentView = (RecyclingImageView) convertView.findViewById(R.id.iv_ornament);
                    convertView.setTag(holder);
                    bindRecvOrnament(msg, position, holder);
                    break;
                }
                // Type 6 is an outgoing ornament, with the same progress bar and state icon pair
                // as type 0.
                case 6: {
                    convertView = getLayoutInflater().inflate(R.layout.item_chat_message_send_ornament, parent, false);

                    SendOrnamentHolder holder = new SendOrnamentHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.right_text_date);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.right_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.right_icon_super_account);
                    holder.ornamentView = (RecyclingImageView) convertView.findViewById(R.id.iv_ornament);
                    holder.stateIcon = (ImageView) convertView.findViewById(R.id.right_text_state);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.right_text_progress);
                    convertView.setTag(holder);

                    bindSendOrnament(msg, position, holder);
                    break;
                }
                // Type 7 is the first apprentice card, for media 1002.
                case 7: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_one, parent, false);
                    ApprenticeStepOneHolder holder = new ApprenticeStepOneHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.item_text_date);
                    holder.helpIcon = (ImageView) convertView.findViewById(R.id.item_apprentice_help);
                    holder.apprenticeAvatar = (RecyclingImageView) convertView.findViewById(R.id.item_apprentice_avatar);
                    holder.nameText = (TextView) convertView.findViewById(R.id.item_apprentice_name);
                    holder.genderIcon = (ImageView) convertView.findViewById(R.id.item_apprentice_gender);
                    holder.ageText = (TextView) convertView.findViewById(R.id.item_apprentice_age);
                    holder.titleText = (TextView) convertView.findViewById(R.id.item_apprentice_title);
                    holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.item_apprentice_content_container);
                    holder.footerText = (TextView) convertView.findViewById(R.id.item_apprentice_footers);
                    holder.sayHelloButton = (Button) convertView.findViewById(R.id.item_apprentice_say_hello_button);
                    holder.sayHelloImage = (ImageView) convertView.findViewById(R.id.item_apprentice_say_hello_imageView);
                    convertView.setTag(holder);

                    bindApprenticeStepOne(msg, position, holder);
                    break;
                }
                // Type 8 (media 1004) inflates the same layout and holder class as type 14 but
                // binds them as a pet adoption. Separate type ids keep the list from recycling one
                // kind of row into the other.
                case 8: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_rookie_end, parent, false);
                    RookieEndHolder holder = new RookieEndHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.left_text_date);
                    holder.messageText = (TextView) convertView.findViewById(R.id.message_layout_text);
                    holder.refuseButton = (TextView) convertView.findViewById(R.id.tv_view);
                    holder.agreeButton = (TextView) convertView.findViewById(R.id.tv_use);
                    holder.lineView = convertView.findViewById(R.id.view_line);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.left_layout_super_account_icon);
                    convertView.setTag(holder);

                    bindPetAdoption(msg, position, holder);
                    break;
                }
                // Type 9 is the flower card for media 1006.
                case 9: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_two, parent, false);
                    ApprenticeStepTwoHolder holder = new ApprenticeStepTwoHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.item_text_date);
                    holder.helpIcon = (ImageView) convertView.findViewById(R.id.item_apprentice_help);
                    holder.flowerImage = (RecyclingImageView) convertView.findViewById(R.id.item_apprentice_flower);
                    holder.titleText = (TextView) convertView.findViewById(R.id.item_apprentice_title);
                    holder.contentText = (TextView) convertView.findViewById(R.id.item_apprentice_content);
                    holder.rewardText = (TextView) convertView.findViewById(R.id.item_apprentice_reward_content);
                    holder.footerText = (TextView) convertView.findViewById(R.id.item_apprentice_footers);
                    holder.sendFlowerButton = (Button) convertView.findViewById(R.id.item_apprentice_send_flower_button);
                    holder.sendFlowerImage = (ImageView) convertView.findViewById(R.id.item_apprentice_send_flower_imageView);
                    convertView.setTag(holder);

                    bindApprenticeStepTwo(msg, position, holder);
                    break;
                }
                // Type 10 is the media 1007 card with call and invite buttons.
                case 10: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_three, parent, false);
                    ApprenticeStepThreeHolder holder = new ApprenticeStepThreeHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.item_text_date);
                    holder.helpIcon = (ImageView) convertView.findViewById(R.id.item_apprentice_help);
                    holder.titleText = (TextView) convertView.findViewById(R.id.item_apprentice_title);
                    holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.item_apprentice_content_container);
                    holder.callButton = (Button) convertView.findViewById(R.id.item_apprentice_call_button);
                    holder.inviteButton = (Button) convertView.findViewById(R.id.item_apprentice_invite_button);
                    convertView.setTag(holder);

                    bindApprenticeStepThree(msg, position, holder);
                    break;
                }
                // Type 11 is the media 1008 card.
                case 11: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_four, parent, false);
                    ApprenticeStepFourHolder holder = new ApprenticeStepFourHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.item_text_date);
                    holder.helpIcon = (ImageView) convertView.findViewById(R.id.item_apprentice_help);
                    holder.titleText = (TextView) convertView.findViewById(R.id.item_apprentice_title);
                    holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.item_apprentice_content_container);
                    holder.footerText = (TextView) convertView.findViewById(R.id.item_apprentice_footers);
                    convertView.setTag(holder);

                    bindApprenticeStepFour(msg, position, holder);
                    break;
                }
                // Type 12 is the media 1009 success card.
                case 12: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_success, parent, false);
                    ApprenticeSuccessHolder holder = new ApprenticeSuccessHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.item_text_date);
                    holder.helpIcon = (ImageView) convertView.findViewById(R.id.item_apprentice_help);
                    holder.titleText = (TextView) convertView.findViewById(R.id.item_apprentice_title);
                    holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.item_apprentice_content_container);
                    convertView.setTag(holder);

                    bindApprenticeSuccess(msg, position, holder);
                    break;
                }
                // Type 13 is the rookie start card for media 1012.
                case 13: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_rookie_start, parent, false);
                    RookieStartHolder holder = new RookieStartHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.item_text_date);
                    holder.apprenticeAvatar = (RecyclingImageView) convertView.findViewById(R.id.item_apprentice_avatar);
                    holder.messageText = (TextView) convertView.findViewById(R.id.item_apprentice_message);
                    holder.nameText = (TextView) convertView.findViewById(R.id.item_apprentice_name);
                    holder.genderIcon = (ImageView) convertView.findViewById(R.id.item_apprentice_gender);
                    holder.ageText = (TextView) convertView.findViewById(R.id.item_apprentice_age);
                    holder.contentText = (TextView) convertView.findViewById(R.id.item_apprentice_content);
                    holder.footerText = (TextView) convertView.findViewById(R.id.item_apprentice_footers);
                    convertView.setTag(holder);

                    bindRookieStart(msg, position, holder);
                    break;
                }
                // Type 14 is the accompany invite for media 1013, bound by bindRookieEnd.
                case 14: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_rookie_end, parent, false);
                    RookieEndHolder holder = new RookieEndHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.left_text_date);
                    holder.messageText = (TextView) convertView.findViewById(R.id.message_layout_text);
                    holder.refuseButton = (TextView) convertView.findViewById(R.id.tv_view);
                    holder.agreeButton = (TextView) convertView.findViewById(R.id.tv_use);
                    holder.lineView = convertView.findViewById(R.id.view_line);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.left_layout_super_account_icon);
                    convertView.setTag(holder);

                    bindRookieEnd(msg, position, holder);
                    break;
                }
                // Type 15 (media 1010) reuses GiftHolder with another layout and leaves
                // dividerView unset, so bindGift's 1010 branch must not touch it.
                case 15: {
                    convertView = getLayoutInflater().inflate(R.layout.item_chat_apprentice_receive_flower, parent, false);
                    GiftHolder holder = new GiftHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
                    holder.contentText = (TextView) convertView.findViewById(R.id.gift_content);
                    holder.iconView = (RecyclingImageView) convertView.findViewById(R.id.gift_icon);
                    holder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
                    holder.rebateText = (TextView) convertView.findViewById(R.id.tv_gift_rebate);
                    convertView.setTag(holder);

                    bindGift(msg, position, holder);
                    break;
                }
                // Type 16 shares the rookie-end layout with types 8 and 14 but binds it through
                // CpInviteHolder.
                case 16: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_apprentice_step_rookie_end, parent, false);
                    CpInviteHolder holder = new CpInviteHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.left_text_date);
                    holder.messageText = (TextView) convertView.findViewById(R.id.message_layout_text);
                    holder.refuseButton = (TextView) convertView.findViewById(R.id.tv_view);
                    holder.agreeButton = (TextView) convertView.findViewById(R.id.tv_use);
                    holder.lineView = convertView.findViewById(R.id.view_line);
                    holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.left_icon_avatar);
                    holder.superIcon = (ImageView) convertView.findViewById(R.id.left_layout_super_account_icon);
                    convertView.setTag(holder);

                    bindCpInvite(msg, position, holder);
                    break;
                }
                // Type 17 is the pet divination row for media 30.
                case 17: {
                    convertView = getLayoutInflater().inflate(R.layout.item_message_pet_divination, parent, false);
                    PetDivinationHolder holder = new PetDivinationHolder();
                    holder.dateView = (TextView) convertView.findViewById(R.id.left_text_date);
                    holder.petIcon = (RecyclingImageView) convertView.findViewById(R.id.item_message_pet_divination_pet_icon);
                    holder.contentText = (TextView) convertView.findViewById(R.id.item_message_pet_divination_content);
                    convertView.setTag(holder);

                    bindPetDivination(msg, position, holder);
                    break;
                }
            }
        } else {
            // Recycled view: the list passes back only views created for the same type, so each
            // cast matches the holder stored by the inflate branch above.
            switch (itemViewType) {
                case 0: {
                    RightMessageHolder holder = (RightMessageHolder) convertView.getTag();
                    bindRightMessage(msg, position, holder);
                    break;
                }
                case 1: {
                    LeftMessageHolder holder = (LeftMessageHolder) convertView.getTag();
                    bindLeftMessage(msg, position, holder);
                    break;
                }
                case 2: {
                    final TipsHolder holder = (TipsHolder) convertView.getTag();
                    bindTips(msg, position, holder);
                    break;
                }
                case 3: {
                    final InviteLeftHolder holder = (InviteLeftHolder) convertView.getTag();
                    bindLeftInvite(msg, position, holder);
                    break;
                }
                case 4: {
                    final GiftHolder holder = (GiftHolder) convertView.getTag();
                    bindGift(msg, position, holder);
                    break;
                }
                case 5: {
                    final RecvOrnamentHolder holder = (RecvOrnamentHolder) convertView.getTag();
                    bindRecvOrnament(msg, position, holder);
                    break;
                }
                case 6: {
                    final SendOrnamentHolder holder = (SendOrnamentHolder) convertView.getTag();
                    bindSendOrnament(msg, position, holder);
                    break;
                }
                case 7: {
                    ApprenticeStepOneHolder holder = (ApprenticeStepOneHolder) convertView.getTag();
                    bindApprenticeStepOne(msg, position, holder);
                    break;
                }
                case 8: {
                    RookieEndHolder holder = (RookieEndHolder) convertView.getTag();
                    bindPetAdoption(msg, position, holder);
                    break;
                }
                case 9: {
                    final ApprenticeStepTwoHolder holder = (ApprenticeStepTwoHolder) convertView.getTag();
                    bindApprenticeStepTwo(msg, position, holder);
                    break;
                }
                case 10: {
                    final ApprenticeStepThreeHolder holder = (ApprenticeStepThreeHolder) convertView.getTag();
                    bindApprenticeStepThree(msg, position, holder);
                    break;
                }
                case 11: {
                    final ApprenticeStepFourHolder holder = (ApprenticeStepFourHolder) convertView.getTag();
                    bindApprenticeStepFour(msg, position, holder);
                    break;
                }
                case 12: {
                    final ApprenticeSuccessHolder holder = (ApprenticeSuccessHolder) convertView.getTag();
                    bindApprenticeSuccess(msg, position, holder);
                    break;
                }
                case 13: {
                    final RookieStartHolder holder = (RookieStartHolder) convertView.getTag();
                    bindRookieStart(msg, position, holder);
                    break;
                }
                case 14: {
                    final RookieEndHolder holder = (RookieEndHolder) convertView.getTag();
                    bindRookieEnd(msg, position, holder);
                    break;
                }
                case 15: {
                    final GiftHolder holder = (GiftHolder) convertView.getTag();
                    bindGift(msg, position, holder);
                    break;
                }
                case 16: {
                    final CpInviteHolder holder = (CpInviteHolder) convertView.getTag();
                    bindCpInvite(msg, position, holder);
                    break;
                }
                case 17: {
                    final PetDivinationHolder holder = (PetDivinationHolder) convertView.getTag();
                    bindPetDivination(msg, position, holder);
                    break;
                }
            }
        }
        // Set again on every bind, replacing any earlier row listener on a recycled view.
        convertView.setOnClickListener(v -> onItemClick(v));

        return convertView;
    }

    /**
     * Ignores the tapped view and only posts an empty message with a fixed id through
     * MessageProxy; whoever handles that id decides the effect.
     */
    private static void onItemClick(View v) {
        MessageProxy.sendEmptyMessage(40070304);
    }

    /**
     * Must equal the number of distinct values getItemViewType can return, 0 to 17, because the
     * list uses those values to sort its recycled views.
     */
    @Override
    public int getViewTypeCount() {
        return 18;
    }

    @Override
    public int getItemViewType(int position) {
        Message2 message = (Message2) getItem(position);
        // Null items get the left layout, and bindLeftMessage then returns without binding
        // anything.
        if (message == null) {
            return 1;
        }
        // Special message kinds are tested before any media type.
        if (message.getMsgType() == 9
                || message.getMsgType() == 7
                || message.getMediaType() == 19
                || message.getMediaType() == 23
                || message.getMsgType() == 13) {
            // Special messages.
            return 3;

        } else if (message.getMediaType() == 8
                || message.getMediaType() == 17
                || message.getMediaType() == 1201
                || message.getMediaType() == 1203) {
            return 2;

        } else if (message.getMediaType() == 18
                || message.getMediaType() == 1005) {
            return 4;

        } else if (message.getMediaType() == 1010) {
            return 15;

        } else if (message.getMediaType() == 26) {
            // Media 26 splits by direction; an ioType other than 0 or 1 leaves this branch and
            // reaches the final return below.
            if (message.getIoType() == 0) {
                return 6;
            } else if (message.getIoType() == 1) {
                return 5;
            }
        } else if (message.getMediaType() == 1012) {
            return 13;
        } else if (message.getMediaType() == 1002) {
            return 7;
        } else if (message.getMediaType() == 1006) {
            return 9;
        } else if (message.getMediaType() == 1007) {
            return 10;
        } else if (message.getMediaType() == 1008) {
            return 11;
        } else if (message.getMediaType() == 1009) {
            return 12;
        } else if (message.getMediaType() == 1013) {
            return 14;
        } else if (message.getMediaType() == 1004) {
            return 8;
        } else if (message.getMediaType() == 30) {
            return 17;
        } else if (((Message2) getItem(position)).getIoType() == 0) {
            return 0;
        } else if (message.getMediaType() == 1200) {
            return 16;
        } else {
            return 1;
        }
        // Media type 26 with an unknown direction falls back to the left layout.
        return 1;
    }

    /**
     * Fills an incoming ordinary row: date, avatar, new-item icon, then either the share-link card
     * or the generic message layout, never both. bindShareLink is tried first, and when it returns
     * true the message layout stays hidden as reset left it.
     */
    private void bindLeftMessage(final Message2 msg, int position, LeftMessageHolder holder) {
        if (msg == null) {
            return;
        }

        // Reset hides both content views and removes their long-press listeners, so only the view
        // chosen below ends up visible and responsive.
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        bindLeftState(holder, msg);
        if (holder.shareView.bindShareLink(msg)) {
            holder.shareView.setVisibility(View.VISIBLE);
            holder.shareView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(holder, msg);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else {
            if (holder.messageLayout.bindMessage(msg)) {
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(holder, msg);
                        return false;
                    }
                });
            }
        }
        // Media 24 rows open the recall dialog on tap, which can resume or start a voice call with
        // the record's user.
        if (msg.getMediaType() == 24) {
            holder.messageLayout.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    showRecallDialog(msg);
                }
            });
        }
    }

    /**
     * Same flow as bindLeftMessage for outgoing rows, with the send state in place of the new-item
     * icon. It has no null check; null items never get here because getItemViewType sends them to
     * the left layout.
     */
    private void bindRightMessage(final Message2 msg, int position, RightMessageHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        bindRightState(holder, msg);
        if (holder.shareView.bindShareLink(msg)) {
            holder.shareView.setVisibility(View.VISIBLE);
            holder.shareView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(holder, msg);
                    return false;
                }
            });
        } else {
            if (holder.messageLayout.bindMessage(msg)) {
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMessageMenu(holder, msg);
                        return false;
                    }
                });
            }
        }
        if (msg.getMediaType() == 24) {
            holder.messageLayout.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    showRecallDialog(msg);
                }
            });
        }

    }

    /**
     * After the shared date and avatar steps, the content is left entirely to
     * MessageLeftInviteView.
     */
    private void bindLeftInvite(final Message2 msg, int position, InviteLeftHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        holder.inviteView.bind(msg);
    }

    /**
     * A tip row shows only the date header and the tips view, which receives the record together
     * with the constant 5.
     */
    private void bindTips(final Message2 msg, int position, TipsHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        holder.tipsView.bindMessage(msg, 5);
    }

    /**
     * Builds the gift line for three media types. The default text names giver and receiver. It is
     * replaced by a giver-side text when the local user (the master id) gave, or by a
     * receiver-side text when they received. userId keeps the giver for the rebate click. Example:
     * media 18 with the giver equal to the master id uses the giver tip with the receiver's name
     * and hides the divider and the rebate text.
     */
    private void bindGift(final Message2 msg, int position, GiftHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        // Stays 0 when the data is missing or the media type is none of the three; a 1010 rebate
        // click then reports 0 as its target.
        int userId = 0;
        if (msg.getMediaType() == 18) {
            GiftChatData data = msg.getDataOf(GiftChatData.class);
            if (data != null) {
                userId = data.getGiverId();
                String giverName = FriendManager2.getUserName(data.getGiverId());
                String receiverName = FriendManager2.getUserName(data.getReceiverId());
                // Default text used when the local user is neither giver nor receiver; divider and
                // rebate visibility are then not changed here.
                String msgString = String.format(getString(R.string.message_chat_gift_msg_v37), giverName, receiverName);
                if (data.getGiverId() == MasterManager.getMasterId()) {
                    // The second format argument is an empty string, so only the first placeholder
                    // carries a name.
                    msgString = String.format(getString(R.string.message_chat_gift_giver_tips_v37), receiverName, "");
                    holder.dividerView.setVisibility(View.GONE);
                    holder.rebateText.setVisibility(View.GONE);
                } else if (data.getReceiverId() == MasterManager.getMasterId()) {
                    msgString = String.format(getString(R.string.message_chat_gift_receiver_tips_v37), giverName, "");
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.rebateText.setVisibility(View.VISIBLE);
                }
                holder.contentText.setText(msgString);
                holder.nameText.setText(String.format(getString(R.string.message_chat_gift_name_v37), GiftCache.getPropName(data.getProductId())));
                GiftImageLoader.loadProductIcon(data.getProductId(), holder.iconView);
            }
        } else if (msg.getMediaType() == 1005) {
            GiftGrabData data = msg.getDataOf(GiftGrabData.class);
            if (data != null) {
                userId = data.getGiftId();
                String giverName = FriendManager2.getUserName(data.getGiftId());
                String receiverName = FriendManager2.getUserName(data.getGiftCount());
                String msgString = String.format(getString(R.string.message_chat_gift_msg_v37), giverName, receiverName);
                if (data.getGiftId() == MasterManager.getMasterId()) {
                    msgString = String.format(getString(R.string.message_chat_gift_giver_tips_v37), receiverName, "");
                    holder.dividerView.setVisibility(View.GONE);
                    holder.rebateText.setVisibility(View.GONE);
                } else if (data.getGiftCount() == MasterManager.getMasterId()) {
                    msgString = String.format(getString(R.string.message_chat_gift_receiver_tips_v37), giverName, "");
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.rebateText.setVisibility(View.VISIBLE);
                }
                holder.contentText.setText(msgString);
                holder.nameText.setText(String.format(getString(R.string.message_chat_gift_name_v37), data.getGiftMessage()));
                PetResManager.showPetImage(data.getProductId(), null, holder.iconView);
            }
        } else if (msg.getMediaType() == 1010) {
            GiftChatData data = msg.getDataOf(GiftChatData.class);
            if (data != null) {
                userId = data.getGiverId();
                String giverName = FriendManager2.getUserName(data.getGiverId());
                String receiverName = FriendManager2.getUserName(data.getReceiverId());
                String msgString = String.format(getString(R.string.message_chat_gift_msg_v37), giverName, receiverName);
                if (data.getReceiverId() == MasterManager.getMasterId()) {
                    msgString = String.format(getString(R.string.message_chat_gift_receiver_tips_v37), giverName, "");
                    holder.rebateText.setVisibility(View.VISIBLE);
                }
                holder.contentText.setText(msgString);
                holder.nameText.setText(String.format(getString(R.string.message_chat_gift_name_v37), GiftCache.getPropName(data.getProductId())));
                GiftImageLoader.loadProductIcon(data.getProductId(), holder.iconView);
            }
        }

        // Copied to an effectively final local so the anonymous listener can capture it.
        int targetId = userId;
        // Rebuilt on every bind, so a click reports this row's giver. Only media 1010 uploads a
        // guide click (kind 3) before the optional listener runs.
        holder.rebateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg.getMediaType() == 1010) {
                    CommonWebApi.uploadRookieGuideClick(targetId, 3, null);
                }
                if (listener != null) {
                    listener.onCallback();
                }
            }
        });
    }

    /**
     * Shows the send state of an outgoing ornament with the same three cases as bindRightState
     * (failed and idle, sending, or settled), then draws the ornament image.
     */
    private void bindSendOrnament(final Message2 msg, int position, SendOrnamentHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        // State 3 with no send under way shows the tappable resend icon; isSending is checked by
        // sequence id, so a resend already running shows progress instead.
        if (msg.getState() == 3 && !MessageManager.isSending(msg.getSeqId())) {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setOnClickListener(v -> onResendClick(holder, msg, v));
        } else if (MessageManager.isSending(msg.getSeqId())) {
            // Media type 2 never shows the progress bar while sending.
            if (msg.getMediaType() != 2) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            holder.stateIcon.setVisibility(View.GONE);
            // Removes the resend handler so a handler set by an earlier bind does not stay
            // attached while sending.
            holder.stateIcon.setOnClickListener(null);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.GONE);
        }
        // Ornament type 10000 loads through the privilege loader with the square options; any
        // other type uses the fly display image.
        OrnamentData data = msg.getDataOf(OrnamentData.class);
        if (data != null) {
            if (data.ornamentType == 10000) {
                PrivilegeImageLoader.displayIcon(data.ornamentId, holder.ornamentView, squareOptions);
            } else {
                OrnamentFlyDisplay.showFlyImage(data.ornamentId, holder.ornamentView);
            }
        }
    }

    /**
     * Hands a SendOrnamentHolder to showResendDialog; since that holder is not a
     * RightMessageHolder, the resend skips the state-1 caching step there.
     */
    private void onResendClick(SendOrnamentHolder holder, Message2 msg, View v) {
        showResendDialog(holder, msg);
    }

    /**
     * Draws an incoming ornament and wires its two buttons, which post fixed MessageProxy ids with
     * the ornament id and type as arguments. The buttons get listeners only when the record
     * carries OrnamentData.
     */
    private void bindRecvOrnament(Message2 msg, int position, RecvOrnamentHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        // Final so both button listeners can capture it.
        final OrnamentData data = msg.getDataOf(OrnamentData.class);
        if (data != null) {
            if (data.ornamentType == 10000) {
                PrivilegeImageLoader.displayIcon(data.ornamentId, holder.ornamentView, squareOptions);
            } else {
                OrnamentFlyDisplay.showFlyImage(data.ornamentId, holder.ornamentView);
            }
            holder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageProxy.sendMessage(40300014, data.ornamentId, data.ornamentType);
                }
            });
            holder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageProxy.sendMessage(40300013, data.ornamentId, data.ornamentType);
                }
            });
        }
    }

    /**
     * Shows the rookie's avatar, name, age and gender from the cached user card, then title,
     * content and footer from TutorMessageData. Gender type 1 selects the male icon and colour;
     * any other value selects the female ones. The age is turned into text by concatenating
     * birthdayToAge's result with an empty string.
     */
    private void bindRookieStart(final Message2 msg, int position, RookieStartHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        AvatarOrnamentHelper.loadAvatar(msg.getUserId(), holder.apprenticeAvatar, roundedOptions);
        UserCard userCard = UserCardManager.getCard(msg.getUserId());

        int genderImageResourceId = userCard.getGenderType() == 1 ? R.drawable.friend_gender_male
                : R.drawable.friend_gender_female;
        int genderColorResourceId = userCard.getGenderType() == 1 ? R.color.gender_male_color
                : R.color.gender_female_color;
        String ageString = DateUtil.birthdayToAge(userCard.getBirthday()) + "";
        holder.nameText.setText(userCard.getUserName());
        holder.ageText.setText(ageString);
        holder.ageText.setTextColor(getResources().getColor(genderColorResourceId));
        holder.genderIcon.setImageResource(genderImageResourceId);
        TutorMessageData tutorMessageData = msg.getDataOf(TutorMessageData.class);
        if (tutorMessageData != null) {
            holder.messageText.setText(tutorMessageData.getTitle());
            holder.contentText.setText(tutorMessageData.getContent());
            holder.footerText.setText(tutorMessageData.getFootText());
        }
        // Tapping the avatar opens the home page of the record's user.
        holder.apprenticeAvatar.setOnClickListener(v -> openFriendHome(msg, v));
    }

    /**
     * Opens FriendHomeUI for the record's user with the fixed arguments 0 and 4; the view argument
     * is unused.
     */
    private void openFriendHome(Message2 msg, View v) {
        FriendHomeUI.start(getContext(), msg.getUserId(), 0, 4);
    }

    /**
     * Renders an accompany invite whose TipsBoardData level picks the state: 0 shows a disabled
     * "refused" label, 1 a disabled "agreed" label, and 2 the active agree and refuse buttons. For
     * any other level, or when the data is missing, this method does not change the buttons.
     */
    private void bindRookieEnd(final Message2 msg, int position, RookieEndHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        TipsBoardData tipsBoardData = msg.getDataOf(TipsBoardData.class);
        if (tipsBoardData != null) {
            // An empty title keeps whatever message text the view already holds.
            if ((!TextUtils.isEmpty(tipsBoardData.getTipsTitle()))) {
                holder.messageText.setText(tipsBoardData.getTipsTitle());
            }
            if (tipsBoardData.getTipsLevel() == 0) {
                holder.agreeButton.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                // In the settled states the refuse button serves as a status label, and the agree
                // button and its divider line are hidden.
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refused));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), cn.velmeria.lmkit.R.color.v5_font_level_2_color));
            } else if (tipsBoardData.getTipsLevel() == 1) {
                holder.agreeButton.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_agreed));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), cn.velmeria.lmkit.R.color.v5_font_level_2_color));
            } else if (tipsBoardData.getTipsLevel() == 2) {
                holder.agreeButton.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refuse));
                holder.agreeButton.setText(getContext().getString(R.string.invitation_agree));
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
                holder.agreeButton.setClickable(true);
                holder.refuseButton.setClickable(true);
                // Each tap sends the record's user id with decision 1 (accept) or 0 (refuse); the
                // tap itself does not change the row.
                holder.agreeButton.setOnClickListener(v -> acceptInvite(msg, v));
                holder.refuseButton.setOnClickListener(v -> refuseInvite(msg, v));
            }
        }
    }

    /**
     * Sends decision 1 for the record's user; the view argument is unused.
     */
    private static void acceptInvite(Message2 msg, View v) {
        MessageRequest.dealAccompanyInvite(msg.getUserId(), 1);
    }

    /**
     * Sends decision 0 for the record's user; the view argument is unused.
     */
    private static void refuseInvite(Message2 msg, View v) {
        MessageRequest.dealAccompanyInvite(msg.getUserId(), 0);
    }

    /**
     * Fills the first apprentice card: profile from the user card, task rows from
     * TutorMessageData, and a say-hello button whose state is stored in UserSettings per user and
     * sequence id. A null task list returns early, before the footer, help icon, avatar click and
     * hello button are set.
     */
    private void bindApprenticeStepOne(final Message2 msg, int position, ApprenticeStepOneHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        AvatarOrnamentHelper.loadAvatar(msg.getUserId(), holder.apprenticeAvatar, roundedOptions);
        UserCard userCard = UserCardManager.getCard(msg.getUserId());

        int genderImageResourceId = userCard.getGenderType() == 1 ? R.drawable.friend_gender_male
                : R.drawable.friend_gender_female;
        int genderColorResourceId = userCard.getGenderType() == 1 ? R.color.gender_male_color
                : R.color.gender_female_color;
        String ageString = DateUtil.birthdayToAge(userCard.getBirthday()) + "";
        holder.nameText.setText(userCard.getUserName());
        holder.ageText.setText(ageString);
        holder.ageText.setTextColor(getResources().getColor(genderColorResourceId));
        holder.genderIcon.setImageResource(genderImageResourceId);
        TutorMessageData tutorMessageData = msg.getDataOf(TutorMessageData.class);
        if (tutorMessageData != null) {
            holder.titleText.setText(tutorMessageData.getTitle());

            // Returning here also skips the footer text and every listener set below.
            List<RoomMemberInfo> tasks = tutorMessageData.getTasks();
            if (tasks == null) {
                return;
            }
            // Task rows are inflated only while the container is empty. A reused container is
            // cleared first, so it shows only this message's tasks.
            holder.contentContainer.removeAllViews();
            if (holder.contentContainer.getChildCount() == 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    // Inflated with a null root, so the row's own root layout attributes are
                    // dropped and the container's default parameters apply when it is added.
                    View l = LayoutInflater.from(getContext()).inflate(R.layout.item_message_apprentice_step_content, null);
                    TextView content = (TextView) l.findViewById(R.id.item_apprentice_content);
                    TextView contentTitle = (TextView) l.findViewById(R.id.item_apprentice_reward_content);
                    // Each task is shown as two texts: getMemberName as the content and
                    // getMemberAvatar as the reward line.
                    content.setText(tasks.get(i).getMemberName());
                    contentTitle.setText(tasks.get(i).getMemberAvatar());
                    holder.contentContainer.addView(l);
                }

            }

            holder.footerText.setText(tutorMessageData.getFootText());
        }

        holder.helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvitationConfig.showHelp(getContext());
            }
        });
        holder.apprenticeAvatar.setOnClickListener(v -> openFriendProfile(msg, v));

        // The greeting is sent only once per message.
        if (UserSettings.getBoolean(msg.getUserId() + "_" + msg.getSeqId() + "hello", false)) {
            holder.sayHelloButton.setBackgroundResource(R.drawable.bg_apprentice_button_shape);
            holder.sayHelloImage.setImageResource(R.drawable.item_message_apprentice_gold_balloon_gray);
            holder.sayHelloButton.setClickable(false);
            holder.sayHelloButton.setFocusable(false);
            holder.sayHelloButton.setOnClickListener(null);
        } else {
            holder.sayHelloButton.setBackgroundResource(R.drawable.bg_common_dialog_btn);
            holder.sayHelloImage.setImageResource(R.drawable.item_message_apprentice_gold_balloon);
            // The lambda captures userCard so the click can choose gender-specific text later.
            holder.sayHelloButton.setOnClickListener(v -> onSayHelloClick(holder, msg, userCard, v));

        }

    }

    /**
     * Same destination and arguments as openFriendHome.
     */
    private void openFriendProfile(Message2 msg, View v) {
        FriendHomeUI.start(getContext(), msg.getUserId(), 0, 4);
    }

    /**
     * Greys out and disables the button before any request, then stores the flag so later binds
     * show it inert. It then uploads guide click kind 1. When the user is not yet a normal friend,
     * it sends a friend request with kind 7 and adds a local notice. Finally it posts a greeting
     * through MessageProxy.
     */
    private void onSayHelloClick(ApprenticeStepOneHolder holder, Message2 msg, UserCard userCard, View v) {
        holder.sayHelloButton.setBackgroundResource(R.drawable.bg_apprentice_button_shape);
        holder.sayHelloImage.setImageResource(R.drawable.item_message_apprentice_gold_balloon_gray);
        holder.sayHelloButton.setClickable(false);
        holder.sayHelloButton.setFocusable(false);
        holder.sayHelloButton.setOnClickListener(null);

        UserSettings.putBoolean(msg.getUserId() + "_" + msg.getSeqId() + "hello", true);
        CommonWebApi.uploadRookieGuideClick(msg.getUserId(), 1, null);

        String todayFate = userCard.getGenderType() == 1 ? getString(R.string.apprentice_brother_fate) : getString(R.string.apprentice_sister_fate);
        if (!FriendManager2.isNormalFriend(msg.getUserId())) {
            FriendManager2.sendFriendRequest(msg.getUserId(), 7, todayFate);
            MessageManager.sendLocalMessage(msg.getUserId(), getString(R.string.apprentice_message_send_invite_to_friend));
        }
        SparseArray<String> message;
        // Tips come from configuration keyed by the user's gender type.
        message = ApprenticeTipsConfig.getTips(userCard.getGenderType());
        // With tips configured, a random int below size is drawn and passed to SparseArray.get as
        // a key; with three tips the key is 0, 1 or 2. With none, the gender-based fallback string
        // is sent.
        MessageProxy.sendMessage(40620001, message.size() > 0 ? message.get(new Random().nextInt(message.size())) : userCard.getGenderType() == 1 ? getString(R.string.apprentice_brother_fate) : getString(R.string.apprentice_sister_fate));
    }

    /**
     * Fills the flower card. Only the first task is shown, and the flower icon's product id comes
     * from the JSON in getExtraInfo. The send button state is read under the key user id plus
     * "flower", so it is shared by every step-two card for that user; user 42 gives "42flower".
     */
    private void bindApprenticeStepTwo(final Message2 msg, int position, ApprenticeStepTwoHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        TutorMessageData tutorMessageData = msg.getDataOf(TutorMessageData.class);
        if (tutorMessageData != null) {

            holder.titleText.setText(tutorMessageData.getTitle());

            List<RoomMemberInfo> tasks = tutorMessageData.getTasks();
            // The loop acts only at index 0; an empty or null list leaves the content and reward
            // texts unchanged.
            for (int i = 0; tasks != null && i < tasks.size(); i++) {
                if (i == 0) {
                    holder.contentText.setText(tasks.get(i).getMemberName());
                    holder.rewardText.setText(tasks.get(i).getMemberAvatar());
                }
            }


            holder.footerText.setText(tutorMessageData.getFootText());

            // product_id must be a JSON integer, since the Object is cast to int. A JSONException,
            // such as extra info that is not valid JSON, is printed and skips both the icon and
            // the button setup.
            try {
                JSONObject jsonObject = new JSONObject(tutorMessageData.getExtraInfo());
                int productId = (int) jsonObject.get("product_id");
                GiftImageLoader.loadProductIcon(productId, holder.flowerImage);

                if (UserSettings.getBoolean(msg.getUserId() + "flower", false)) {
                    holder.sendFlowerButton.setBackgroundResource(R.drawable.bg_apprentice_button_shape);
                    holder.sendFlowerImage.setImageResource(R.drawable.item_message_apprentice_gold_balloon_gray);
                    holder.sendFlowerButton.setClickable(false);
                    holder.sendFlowerButton.setFocusable(false);
                    holder.sendFlowerButton.setOnClickListener(null);
                } else {
                    holder.sendFlowerButton.setBackgroundResource(R.drawable.bg_common_dialog_btn);
                    holder.sendFlowerImage.setImageResource(R.drawable.item_message_apprentice_gold_balloon);
                    holder.sendFlowerButton.setOnClickListener(v -> onSendFlowerClick(holder, msg, v));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        // Set even when the record has no TutorMessageData.
        holder.helpIcon.setOnClickListener(v -> openApprenticeInvite(v));
    }

    /**
     * Disables the button first, then uploads guide click kind 2. It sends the rookie gift with
     * the local user's name, the target id and the target's name, and posts a fixed chat text
     * through MessageProxy.
     */
    private void onSendFlowerClick(ApprenticeStepTwoHolder holder, Message2 msg, View v) {
        holder.sendFlowerButton.setBackgroundResource(R.drawable.bg_apprentice_button_shape);
        holder.sendFlowerImage.setImageResource(R.drawable.item_message_apprentice_gold_balloon_gray);
        holder.sendFlowerButton.setClickable(false);
        holder.sendFlowerButton.setFocusable(false);
        holder.sendFlowerButton.setOnClickListener(null);

        CommonWebApi.uploadRookieGuideClick(msg.getUserId(), 2, null);
        String toUserName = UserCardManager.getUserName(msg.getUserId());
        GiftRequest.tutorGiveRookieGift(UserCardManager.getMasterCard().getUserName(), msg.getUserId(), toUserName);
        MessageProxy.sendMessage(40620001, getString(R.string.apprentice_send_flower_message));
    }

    /**
     * Shows the invitation help; all help-icon handlers in this adapter make this same call.
     */
    private void openApprenticeInvite(View v) {
        InvitationConfig.showHelp(getContext());
    }

    /**
     * Fills the third card with title and task rows as in step one, then wires help, call and
     * invite. A null task list returns before any of the three buttons get listeners.
     */
    private void bindApprenticeStepThree(final Message2 msg, int position, ApprenticeStepThreeHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        TutorMessageData tutorMessageData = msg.getDataOf(TutorMessageData.class);
        if (tutorMessageData != null) {
            holder.titleText.setText(tutorMessageData.getTitle());
            List<RoomMemberInfo> tasks = tutorMessageData.getTasks();
            if (tasks == null) {
                return;
            }

            // Cleared first so a recycled card shows only this record's tasks; the emptiness check
            // that follows then always passes.
            holder.contentContainer.removeAllViews();
            if (holder.contentContainer.getChildCount() == 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    View l = LayoutInflater.from(getContext()).inflate(R.layout.item_message_apprentice_step_content, null);
                    TextView content = (TextView) l.findViewById(R.id.item_apprentice_content);
                    TextView contentTitle = (TextView) l.findViewById(R.id.item_apprentice_reward_content);
                    content.setText(tasks.get(i).getMemberName());
                    contentTitle.setText(tasks.get(i).getMemberAvatar());
                    holder.contentContainer.addView(l);
                }
            }

        }


        holder.helpIcon.setOnClickListener(v -> openStepOneInvite(v));
        holder.callButton.setOnClickListener(v -> startCall(msg, v));
        holder.inviteButton.setOnClickListener(v -> joinChatroom(msg, v));


    }

    private void openStepOneInvite(View v) {
        InvitationConfig.showHelp(getContext());
    }

    /**
     * Uploads guide click kind 4 before checking the network, so the click is logged even when
     * offline. With a network it stops if OperationGuard reports a block; otherwise it resets
     * moment playback and requests audio, then calls with source 7 through the activity field.
     */
    private void startCall(Message2 msg, View v) {
        CommonWebApi.uploadRookieGuideClick(msg.getUserId(), 4, null);
        if (NetworkHelper.isAvailable(getContext())) {
            if (OperationGuard.isOperationBlocked()) {
                return;
            }
            MomentPlayRecordHelper.resetPlayback();
            CallLauncher.requestAudioThenCall(activity, msg.getUserId(), 7);
        } else {
            InviteCodeProvider.showToast(R.string.common_network_unavailable);
        }

    }

    /**
     * Checks the network first and returns when the helper reports true, so kind 5 is uploaded
     * only after that check passes. The room is entered only when the context is a BaseActivity;
     * with any other context nothing follows the upload.
     */
    private void joinChatroom(Message2 msg, View v) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }
        CommonWebApi.uploadRookieGuideClick(msg.getUserId(), 5, null);
        BaseActivity baseActivity = null;
        if (getContext() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getContext();
        }
        if (baseActivity != null) {
            RoomJoinManager.enterRoomOrSwitch(baseActivity, 31, 0, msg.getUserId());
        }
    }

    /**
     * Fills title, task rows and footer from TutorMessageData and wires the help icon. Task rows
     * are added only while the container has no children, and the list's size is read directly
     * here.
     */
    private void bindApprenticeStepFour(final Message2 msg, int position, ApprenticeStepFourHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        TutorMessageData tutorMessageData = msg.getDataOf(TutorMessageData.class);
        if (tutorMessageData != null) {
            holder.titleText.setText(tutorMessageData.getTitle());
            List<RoomMemberInfo> tasks = tutorMessageData.getTasks();
            if (holder.contentContainer.getChildCount() == 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    View l = LayoutInflater.from(getContext()).inflate(R.layout.item_message_apprentice_step_content, null);
                    TextView content = (TextView) l.findViewById(R.id.item_apprentice_content);
                    TextView contentTitle = (TextView) l.findViewById(R.id.item_apprentice_reward_content);
                    content.setText(tasks.get(i).getMemberName());
                    contentTitle.setText(tasks.get(i).getMemberAvatar());
                    holder.contentContainer.addView(l);
                }
            }
            holder.footerText.setText(tutorMessageData.getFootText());
        }
        holder.helpIcon.setOnClickListener(v -> openStepFourInvite(v));

    }

    private void openStepFourInvite(View v) {
        InvitationConfig.showHelp(getContext());
    }

    /**
     * Same as step four without a footer: title, task rows added only while the container is
     * empty, and the help icon.
     */
    private void bindApprenticeSuccess(final Message2 msg, int position, ApprenticeSuccessHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        TutorMessageData tutorMessageData = msg.getDataOf(TutorMessageData.class);
        if (tutorMessageData != null) {
            holder.titleText.setText(tutorMessageData.getTitle());
            List<RoomMemberInfo> tasks = tutorMessageData.getTasks();
            if (holder.contentContainer.getChildCount() == 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    View l = LayoutInflater.from(getContext()).inflate(R.layout.item_message_apprentice_step_content, null);
                    TextView content = (TextView) l.findViewById(R.id.item_apprentice_content);
                    TextView contentTitle = (TextView) l.findViewById(R.id.item_apprentice_reward_content);
                    content.setText(tasks.get(i).getMemberName());
                    contentTitle.setText(tasks.get(i).getMemberAvatar());
                    holder.contentContainer.addView(l);
                }
            }

        }
        holder.helpIcon.setOnClickListener(v -> openSuccessInvite(v));

    }

    private void openSuccessInvite(View v) {
        InvitationConfig.showHelp(getContext());
    }

    /**
     * Reuses the rookie-end layout for a pet adoption request. The pet name inside the formatted
     * text gets a highlight colour span, and the pet type picks the state: 0 refused, 1 agreed, -1
     * or -2 active buttons.
     */
    private void bindPetAdoption(Message2 msg, int position, RookieEndHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        PetAdoptionData petAdoptionData = msg.getDataOf(PetAdoptionData.class);
        if (petAdoptionData != null) {
            // Colour and text come from the application context returned by AppUtils, not from the
            // adapter's context.
            int textColor = AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight);
            String tips = AppUtils.getContext().getString(R.string.pet_adoption_message, petAdoptionData.getPetName());
            // Span bounds for text "Adopt Rex?" and name "Rex": start is 6 and end 9, so exactly
            // the name is coloured. indexOf finds the first occurrence.
            int start = tips.indexOf(petAdoptionData.getPetName());
            int end = start + petAdoptionData.getPetName().length();
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ForegroundColorSpan color = new ForegroundColorSpan(textColor);
            ssb.append(tips).setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.messageText.setText(ssb);
            if (petAdoptionData.getPetType() == 0) {
                holder.agreeButton.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refused));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), cn.velmeria.lmkit.R.color.v5_font_level_2_color));
            } else if (petAdoptionData.getPetType() == 1) {
                holder.agreeButton.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_agreed));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), cn.velmeria.lmkit.R.color.v5_font_level_2_color));
            } else if (petAdoptionData.getPetType() == -1 || petAdoptionData.getPetType() == -2) {
                holder.agreeButton.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refuse));
                holder.agreeButton.setText(getContext().getString(R.string.invitation_agree));
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
                holder.agreeButton.setClickable(true);
                holder.refuseButton.setClickable(true);
                holder.agreeButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Marks the local data -2 before the request; -2 still falls in the
                        // active-button branch, so a rebind keeps both buttons.
                        petAdoptionData.setPetType(-2);
                        // Decision 1 accepts and 0 refuses, sent with the pet id and getPetAge.
                        PetRequest.dealPetAdoption(petAdoptionData.getPetId(), petAdoptionData.getPetAge(), 1);
                    }
                });
                holder.refuseButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        petAdoptionData.setPetType(-2);
                        PetRequest.dealPetAdoption(petAdoptionData.getPetId(), petAdoptionData.getPetAge(), 0);
                    }
                });

            }
        }
    }

    /**
     * Sets the fixed invite text before reading data, so a record without TipsBoardData still
     * shows it and returns with the buttons untouched. STATUS_NONE shows "refused" and
     * STATUS_INVITE shows "agreed". Every other level shows active buttons that send decision 1 or
     * 0 for the record's user.
     */
    private void bindCpInvite(final Message2 msg, int position, CpInviteHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        bindAvatar(holder, msg);
        holder.messageText.setText(getString(R.string.cp_want_you_to_be_my_cp));
        TipsBoardData tipsBoardData = msg.getDataOf(TipsBoardData.class);
        if (tipsBoardData == null) {
            return;
        }
        if (tipsBoardData.getTipsLevel() == CoupleMessageFactory.STATUS_NONE) {
            holder.agreeButton.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.refuseButton.setText(getContext().getString(R.string.invitation_refused));
            holder.refuseButton.setClickable(false);
            holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), cn.velmeria.lmkit.R.color.v5_font_level_2_color));
        } else if (tipsBoardData.getTipsLevel() == CoupleMessageFactory.STATUS_INVITE) {
            holder.agreeButton.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.refuseButton.setText(getContext().getString(R.string.invitation_agreed));
            holder.refuseButton.setClickable(false);
            holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), cn.velmeria.lmkit.R.color.v5_font_level_2_color));
        } else {
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.refuseButton.setText(getContext().getString(R.string.cp_refuse));
            holder.agreeButton.setText(getContext().getString(R.string.cp_agree));
            holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
            holder.agreeButton.setClickable(true);
            holder.refuseButton.setClickable(true);
            holder.agreeButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Couple.dealCoupleApply(msg.getUserId(), 1);
                }
            });
            holder.refuseButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Couple.dealCoupleApply(msg.getUserId(), 0);
                }
            });

        }
    }

    /**
     * Builds a PetDetailInfo from the message's pid, pt and pl to draw the pet image, then sets a
     * fixed content string. Without data the row stays blank, because the holder's reset cleared
     * both the image and the text.
     */
    private void bindPetDivination(final Message2 msg, int position, PetDivinationHolder holder) {
        holder.reset();
        bindDateHeader(holder, msg, position);
        PetDivinationMessage message = msg.getDataOf(PetDivinationMessage.class);
        if (message != null) {
            PetDetailInfo info = new PetDetailInfo(message.getPid(), message.getPt(), message.getPl());
            PetResManager.showPetImage(info, holder.petIcon);
            holder.contentText.setText(R.string.chat_pet_divination_message_content);
        }
    }

    /**
     * The new-item icon shows only for media types 1 and 31 in any state but 4; a null record, any
     * other media type or state 4 hides it. Example: media 1 in state 2 shows the icon.
     */
    private void bindLeftState(LeftMessageHolder holder, Message2 message) {
        if (message == null || !(message.getMediaType() == 1
                || message.getMediaType() == 31)
                || message.getState() == 4) {
            holder.newIcon.setVisibility(View.GONE);
            return;
        }

        holder.newIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the resend icon, the progress bar and nothing for an outgoing row. The three
     * cases match bindSendOrnament, but here media types 2, 27 and 6 show no progress bar while
     * sending. Example: media 1 in state 3 with no send running shows the resend icon.
     */
    private void bindRightState(final RightMessageHolder holder, final Message2 msg) {
        // Only these media types show a send state.
        if (!(msg.getMediaType() == 1
                || msg.getMediaType() == 31
                || msg.getMediaType() == 2
                || msg.getMediaType() == 27
                || msg.getMediaType() == 0
                || msg.getMediaType() == 3
                || msg.getMediaType() == 4
                || msg.getMediaType() == 29
                || msg.getMediaType() == 6)) {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.GONE);
            return;
        }

        if (msg.getState() == 3 && !MessageManager.isSending(msg.getSeqId())) {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResendDialog(holder, msg);
                }
            });
        } else if (MessageManager.isSending(msg.getSeqId())) {
            if (msg.getMediaType() != 2 && msg.getMediaType() != 27
                    && msg.getMediaType() != 6) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            holder.stateIcon.setVisibility(View.GONE);
            holder.stateIcon.setOnClickListener(null);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation. On OK it checks the connection and then online status, showing a
     * toast and stopping on either failure. Both toasts cast the context to BaseActivity, so this
     * dialog needs a BaseActivity host.
     */
    private void showResendDialog(final BaseHolder holder, final Message2 msg) {
        new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_prompt)
                .setMessage(R.string.message_resend_sure)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Check status.
                        if (!NetworkHelper.isConnected(getContext())) {
                            ((BaseActivity) getContext()).showToast(R.string.common_network_unavailable);
                            return;
                        }
                        if (!MasterManager.isUserOnline()) {
                            ((BaseActivity) getContext()).showToast(R.string.common_network_error);
                            return;
                        }
                        // Only plain outgoing rows set state 1, cache the record as sending and
                        // post a fixed MessageProxy id with the user id before the resend;
                        // ornament rows go straight to resendMessage.
                        if (holder instanceof RightMessageHolder) {
                            msg.setState(1);
                            MessageManager.cacheSendingMessage(msg);
                            MessageProxy.sendMessage(40070001, msg.getUserId());
                        }
                        MessageManager.resendMessage(msg);

                    }
                })
                .setNegativeButton(R.string.common_cancel, null).create().show();
    }

    /**
     * Decides whether a row shows its time. The first row shows it unless it is a strangeness tip;
     * later rows ask needsDateHeader with the previous item.
     */
    private void bindDateHeader(BaseHolder holder, Message2 msg, int position) {
        if (msg == null) {
            return;
        }

        // The first item shows its date unless it is a strangeness tip.
        if (position == 0) {
            // Hidden first so a strangeness tip at the top ends up with no date.
            holder.dateView.setVisibility(View.GONE);

            // Strangeness tips show no date.
            if (!MessageManager.isStrangenessTip(msg)) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(MessageImageUtils.formatTimestamp(getContext(), msg.getLeaveTime()));
            }

        } else {
            // If not the first one, then check the previous one.
            Message2 previousMessage = (Message2) getItem(position - 1);
            if (needsDateHeader(msg, previousMessage, position)) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(MessageImageUtils.formatTimestamp(getContext(), msg.getLeaveTime()));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when there is no previous record, or when the previous one is the strangeness tip at
     * position 0, which hid its date. Otherwise it is true when leave times differ by more than 5
     * * 60 = 300: 1000 then 1301 gives a header, 1000 then 1300 does not. The difference is
     * signed, so a current record older than the previous one gets no header.
     */
    private boolean needsDateHeader(Message2 current, Message2 previous, int position) {
        if (previous == null) {
            return true;
        } else if (position == 1 && MessageManager.isStrangenessTip(previous)) {
            return true;
        } else {
            return current.getLeaveTime() - previous.getLeaveTime() > 5 * 60;
        }
    }

    /**
     * Uses the local user for outgoing rows and the record's user otherwise, and loads that
     * avatar. A dirty honor entry starts an async request. A clean one shows the super-account
     * icon when superAccount is nonzero and the ids match; otherwise the icon is set INVISIBLE, so
     * it keeps its space.
     */
    private void bindAvatar(BaseHolder holder, final Message2 msg) {
        if (msg == null) {
            return;
        }

        int userId;
        if (msg.getIoType() == 0) {
            userId = MasterManager.getMasterId();
        } else {
            userId = msg.getUserId();
        }
        AvatarOrnamentHelper.loadAvatar(userId, holder.avatarView, roundedOptions);

        UserHonor userHonor = UserHonorCache.getHonor(userId);
        if (userHonor.isDirty()) {
            loadHonor(holder, userId);
        } else if (userHonor.getSuperAccount() != 0 && userId == userHonor.getUserId()) {
            holder.superIcon.setVisibility(View.VISIBLE);
        } else {
            holder.superIcon.setVisibility(View.INVISIBLE);
        }

        // A click logs a head click only for incoming rows, passing 1 if the user is a friend and
        // 0 if not, then opens that user's home page with the host class's simple name.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg.getIoType() != 0) {
                    CommonWebApi.logChatHeadClick(userId, getContext().getClass().getSimpleName(),
                            FriendManager2.getFriend(userId) == null ? 0 : 1);
                }

                FriendHomeUI.start(getContext(), userId, 0, 11, getContext().getClass().getSimpleName());
            }
        });
    }

    /**
     * The callback holds the holder weakly and updates its icon when the honor arrives; the flags
     * true and false are passed as given.
     */
    private void loadHonor(BaseHolder holder, int userId) {
        UserHonorCache.requestHonor(userId, new SuperAccountCallback(holder, userId), true, false);
    }

    /**
     * Builds the long-press menu as label strings in a fixed order: voice mode, copy and resend or
     * copy and forward, revoke, delete, the layout's own items, then report. The chosen label is
     * matched back by string equality, so a built-in label wins over a layout item with the same
     * text.
     */
    private void showMessageMenu(final BaseHolder holder, final Message2 msg) {
        List<String> items = new ArrayList<>();
        // Voice rows offer the other mode: current mode 0 lists the in-call option, and any other
        // mode lists normal.
        if (msg.hasData(VoiceAttachmentData.class) || msg.hasData(VoiceExtraData.class)) {
            items.add(getContext().getString(
                    UserSettings.getVoiceMode() == 0 ? R.string.message_voice_mode_in_call
                            : R.string.message_voice_mode_normal));
        }
        // A failed outgoing message (state 3, not sending) offers copy for text and resend, and no
        // forward.
        if (msg.getIoType() == 0 && msg.getState() == 3 && !MessageManager.isSending(msg.getSeqId())) {
            if (msg.getDataOf(TextData.class) != null || msg.getDataOf(LongTextAttachmentData.class) != null) {
                items.add(getContext().getString(R.string.common_copy));
            }
            items.add(getContext().getString(R.string.common_resend));
        } else {
            if (msg.getDataOf(TextData.class) != null || msg.getDataOf(LongTextAttachmentData.class) != null) {
                if (msg.getMediaType() != 29) {
                    items.add(getContext().getString(R.string.common_copy));
                }

            }
            // Forward is left out for media types 4, 24, 1 and 31.
            if (msg.getMediaType() != 4 && msg.getMediaType() != 24
                    && msg.getMediaType() != 1 && msg.getMediaType() != 31) {
                items.add(getContext().getString(R.string.common_forward));
            }
        }

        // Revoke needs an outgoing record in state 2 or still sending, not media 24, whose user is
        // a normal friend.
        if (msg.getIoType() == 0
                && (msg.getState() == 2
                || MessageManager.isSending(msg.getSeqId()))
                && msg.getMediaType() != 24
                && FriendManager2.isNormalFriend(msg.getUserId())) {
            items.add(getContext().getString(R.string.common_revoke));
        }
        items.add(getContext().getString(R.string.common_delete));

        // This menu opens only from left and right rows, whose holders always have messageLayout
        // set.
        items.addAll(holder.messageLayout.getContextMenuItem());
        if (msg.getIoType() == 1 && msg.getMediaType() != 24) {
            items.add(getContext().getString(R.string.common_accuse));
        }

        final String[] strings = new String[items.size()];
        items.toArray(strings);

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(R.string.common_please_select);
        builder.setItems(strings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (strings[id].equals(getContext().getString(R.string.common_delete))) {
                    MessageManager.deleteMessage(msg);
                } else if (strings[id].equals(getContext().getString(R.string.common_copy))) {
                    MessageUtils.copyMessageText(getContext(), msg);
                } else if (strings[id].equals(getContext().getString(R.string.common_resend))) {
                    showResendDialog(holder, msg);
                } else if (strings[id].equals(getContext().getString(R.string.common_forward))) {
                    // Casts the context to Activity to start the forward screen.
                    MessageForwardUI.start((Activity) getContext(), msg);
                } else if (strings[id].equals(getContext().getString(R.string.common_accuse))) {
                    accuseMessage(msg);
                } else if (strings[id].equals(getContext().getString(R.string.message_voice_mode_in_call))) {
                    // Mode 3 turns the speaker off; choosing normal sets mode 0 and turns it back
                    // on.
                    UserSettings.setVoiceMode(3);
                    VoicePlayerManager.getInstance().setSpeakerOn(false);
                } else if (strings[id].equals(getContext().getString(R.string.message_voice_mode_normal))) {
                    UserSettings.setVoiceMode(0);
                    VoicePlayerManager.getInstance().setSpeakerOn(true);
                } else if (strings[id].equals(getContext().getString(R.string.common_revoke))) {
                    MessageManager.revokeMessage(msg);
                } else {
                    holder.messageLayout.handleContextMenuItem(strings[id]);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * On OK, an active call with this record's user is brought back to the front. Otherwise,
     * unless OperationGuard reports a block, a normal friend is called through the activity field
     * and anyone else gets a toast.
     */
    private void showRecallDialog(Message2 msg) {
        new AlertDialogEx.Builder(getContext()).setTitle(R.string.common_prompt).setMessage(R.string.message_recall_sure).setPositiveButton(
                R.string.common_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUserId() == msg.getUserId()) {
                            // Current call, restore.
                            CallManager.getInstance().restoreActivity();
                        } else {
                            if (OperationGuard.isOperationBlocked()) {
                                return;
                            }
                            if (FriendManager2.isNormalFriend(msg.getUserId())) {
                                MomentPlayRecordHelper.resetPlayback();
                                if (activity != null) {
                                    CallLauncher.requestAudioThenCall(activity, msg.getUserId(), 7);
                                }
                            } else {
                                InviteCodeProvider.showToast(R.string.message_call_no_strangeness);
                            }
                        }
                    }
                }).setNegativeButton(R.string.common_cancel, null).create().show();
    }

    /**
     * Shows a waiting dialog with 15 * 1000 = 15000 as its limit, then sends the report with the
     * reason array {0} on the HTTP thread. The same runnable dismisses the dialog and shows a
     * success or failure toast. The context must be a BaseActivity.
     */
    private void accuseMessage(final Message2 msg) {
        final BaseActivity activity = (BaseActivity) getContext();
        activity.showWaitingDialog(R.string.common_submitting, 15 * 1000);
        Dispatcher.runOnHttpThread(new Runnable() {

            @Override
            public void run() {
                boolean isSuccessful = ReportApi.reportMessage(msg, new int[]{0});
                activity.dismissWaitingDialog();
                if (!isSuccessful) {
                    activity.showToast(R.string.accuse_failed);
                } else {
                    activity.showToast(R.string.accuse_success);
                }
            }
        });
    }

    /**
     * Holds the views every row kind may have; subclasses add their own. reset null-checks each
     * shared view, because each holder fills only the views its layout provides.
     */
    private static class BaseHolder {
        // Date header view.

        TextView dateView;

        // Avatar view.
        RecyclingImageView avatarView;

        // Super account icon.
        ImageView superIcon;

        // Message content view.
        MessageLayout messageLayout;
        MessageShareLinkView shareView;

        /**
         * Hides the super icon, message layout and share view and removes their long-press
         * listeners. It leaves the date view alone, since bindDateHeader sets it for every
         * non-null record.
         */
        public void reset() {
            if (superIcon != null) {
                superIcon.setVisibility(View.GONE);
            }
            if (messageLayout != null) {
                messageLayout.resetViews();
                messageLayout.setVisibility(View.GONE);
                messageLayout.setOnLongClickListener(null);
            }

            if (shareView != null) {
                shareView.setVisibility(View.GONE);
                shareView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * reset needs newIcon, which only the type 1 branch fills.
     */
    private static class LeftMessageHolder extends BaseHolder {
        ImageView newIcon;

        @Override
        public void reset() {
            super.reset();
            newIcon.setVisibility(View.GONE);
        }
    }

    /**
     * reset needs stateIcon and progressBar, both filled in the type 0 branch.
     */
    private static class RightMessageHolder extends BaseHolder {
        ImageView stateIcon;

        ProgressBar progressBar;

        @Override
        public void reset() {
            super.reset();
            stateIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The row content lives entirely in inviteView.
     */
    private static class InviteLeftHolder extends BaseHolder {
        MessageLeftInviteView inviteView;
    }

    private static class TipsHolder extends BaseHolder {
        MessageTipsView tipsView;


    }

    /**
     * Shared by types 4 and 15; dividerView is filled only for type 4.
     */
    private static class GiftHolder extends BaseHolder {
        RecyclingImageView iconView;
        TextView contentText;
        TextView nameText;
        TextView rebateText;
        View dividerView;
    }

    private static class RecvOrnamentHolder extends BaseHolder {
        RecyclingImageView ornamentView;
        TextView viewButton;
        TextView useButton;
    }

    /**
     * Has its own stateIcon and progressBar but no reset override, and it is not a
     * RightMessageHolder.
     */
    private static class SendOrnamentHolder extends BaseHolder {
        RecyclingImageView ornamentView;
        ImageView stateIcon;
        ProgressBar progressBar;
    }

    private static class RookieStartHolder extends BaseHolder {
        RecyclingImageView apprenticeAvatar;
        TextView messageText;
        TextView nameText;
        ImageView genderIcon;
        TextView ageText;
        TextView contentText;
        TextView footerText;
    }

    private static class ApprenticeStepOneHolder extends BaseHolder {
        ImageView helpIcon;
        RecyclingImageView apprenticeAvatar;
        TextView nameText;
        ImageView genderIcon;
        TextView ageText;
        TextView titleText;
        LinearLayout contentContainer;
        TextView footerText;
        Button sayHelloButton;
        ImageView sayHelloImage;
    }

    private static class ApprenticeStepTwoHolder extends BaseHolder {
        ImageView helpIcon;
        RecyclingImageView flowerImage;
        TextView titleText;
        TextView contentText;
        TextView rewardText;
        TextView footerText;
        Button sendFlowerButton;
        ImageView sendFlowerImage;
    }

    private static class ApprenticeStepThreeHolder extends BaseHolder {
        ImageView helpIcon;
        TextView titleText;
        LinearLayout contentContainer;
        Button callButton;
        Button inviteButton;
    }

    private static class ApprenticeStepFourHolder extends BaseHolder {
        ImageView helpIcon;
        TextView titleText;
        LinearLayout contentContainer;
        TextView footerText;
    }

    private static class ApprenticeSuccessHolder extends BaseHolder {
        ImageView helpIcon;
        TextView titleText;
        LinearLayout contentContainer;
    }

    /**
     * Shared by types 8 and 14, which inflate the same layout.
     */
    private static class RookieEndHolder extends BaseHolder {
        TextView messageText;
        TextView refuseButton;
        TextView agreeButton;
        View lineView;
    }

    /**
     * Same views as RookieEndHolder, kept as a separate class for type 16.
     */
    private static class CpInviteHolder extends BaseHolder {
        TextView messageText;
        TextView refuseButton;
        TextView agreeButton;
        View lineView;
    }

    /**
     * reset also clears the pet image and text, so a row without divination data shows nothing
     * from an earlier bind.
     */
    private static class PetDivinationHolder extends BaseHolder {
        RecyclingImageView petIcon;
        TextView contentText;

        @Override
        public void reset() {
            super.reset();
            petIcon.setImageDrawable(null);
            contentText.setText("");
        }
    }

    /**
     * Applies an honor result to a holder that may be recycled by the time the result arrives. The
     * userId field holds the user id passed from loadHonor.
     */
    private static class SuperAccountCallback implements Callback<UserHonor> {
        /**
         * Weak, so a pending honor request does not keep the holder and its views reachable.
         */
        private WeakReference<BaseHolder> holderRef;
        /**
         * Compared with the result's user id before the icon is changed.
         */
        private int userId;

        public SuperAccountCallback(BaseHolder holder, int userId) {
            this.holderRef = new WeakReference<BaseHolder>(holder);
            this.userId = userId;
        }

        @Override
        public void onCallback(int callbackId, int id, UserHonor result) {
            updateSuperIcon(callbackId, id, result);
        }

        /**
         * A null result changes nothing. Otherwise the update is posted to the UI thread, where a
         * cleared reference also ends it. Example: requested id 42 with a result for 42 and
         * superAccount 1 shows the icon; superAccount 0 or another id sets it INVISIBLE.
         */
        public void updateSuperIcon(final int callbackId, final int id, final UserHonor result) {
            if (result == null) {
                return;
            }
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseHolder holder = holderRef.get();
                    if (holder == null) {
                        return;
                    }
                    if (userId == result.getUserId() && result.getSuperAccount() != 0) {
                        holder.superIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.superIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        /**
         * A timeout leaves the icon as it was, which after a bind with a dirty cache entry is the
         * GONE set by reset.
         */
        @Override
        public void onTimeout(int callbackId) {

        }
    }

}
