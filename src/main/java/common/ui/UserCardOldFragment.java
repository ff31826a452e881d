/*
 * Builds and keeps current a profile card for one user, chosen by the userId argument: name, age,
 * area, constellation, signature, honor grades, network icon, voice intro, four relation-friend
 * slots, avatar ornaments, background image and a pet house. onCreate reads the arguments and
 * onCreateView binds views and click handlers. onActivityCreated then registers the ids in
 * ornamentIds and calls loadUserCard, which fills the views from locally cached data and sends
 * network requests. Replies arrive in onHandleMessage, which matches them to this user through
 * arg1, arg2 or the payload and re-runs the update methods; most of these re-read the cached
 * UserCard through UserCardManager.requestCard instead of holding a copy. cardFrom, fixed at
 * creation, shapes the layout throughout: source 7 gives a compact card that skips pet-state
 * queries, the accompany view and the voice intro. Whether userId is the MasterManager master id
 * switches between owner and guest behaviour.
 */
package common.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.cpp.request.Payment;
import api.cpp.request.PetRequest;
import api.cpp.request.UserRequest;
import api.request.AvatarApi;

import booter.AppBootstrap;

import call.model.ApplyRecord;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuCard;

import common.ApiUrls;
import common.image.AvatarOrnamentHelper;
import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.image3.ImageDisplay;
import common.util.ResourceCache;
import common.util.UserCardManager;
import common.util.UserHonorCache;
import common.widget.DoNothingLayout;
import common.widget.OrnamentAvatarView;
import common.widget.VoiceIntroView;
import common.widget.WaitingDialog;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.List;

import message.data.Message2;
import message.data.TextData;
import message.manager.MessageManager;

import moment.data.AudioPlayerManager;

import ornament.manager.OrnamentManager;
import ornament.model.OrnamentItem;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetDetailInfo;
import pet.model.PetEventInfo;
import pet.model.PetFeedInfo;
import pet.model.PetLevelInfo;
import pet.widget.PetHouseLayout;

import profile.helper.ProfileBackgroundHelper;
import profile.label2.ProfileMetrics;
import profile.widget.AccompanyProfileView;
import profile.widget.AccompanyShowDialog;
import profile.widget.HeartFlyView;

import shop.BuyCoinActUI;

import task.widget.MyGradeDetailDialog;
import task.widget.OnlineDetailDialog;
import task.widget.SimpleGradeDetailDialog;
import task.widget.WealthDetailDialog;

/**
 * 用户名片
 */
public class UserCardOldFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The four relation-friend slots, numbered to match UserRelationFriend relation types 1 to 4.
     * Once updateRelationFriends fills a slot, its avatar view carries the related user's id as
     * its tag, and onClick reads that tag back.
     */
    private RecyclingImageView friendAvatarOne, friendAvatarTwo, friendAvatarThree, friendAvatarFour;
    /**
     * Placeholder buttons shown while a slot is empty; updateRelationFriends hides one when its
     * slot is filled. Tapping one opens RelationFriendSelect on the owner's card or starts
     * applyFriendRequest on another user's card.
     */
    private ImageView friendSelectOne, friendSelectTwo, friendSelectThree, friendSelectFour;
    private TextView friendNameOne, friendNameTwo, friendNameThree, friendNameFour;
    /**
     * Hidden for card sources 1 and 7. Otherwise a tap disables it until handleClearTrackResult
     * either re-enables it or animates it away on code 0.
     */
    private TextView clearTrackButton;
    private AccompanyProfileView accompanyView;
    private HeartFlyView heartFlyView;
    private PetHouseLayout petHouseLayout;
    /**
     * Last PetFeedInfo accepted by the 40320001 handler for this user; null until then. The pet
     * click handlers and showPetView do nothing while it is null.
     */
    private PetFeedInfo petHouseInfo;
    /**
     * Pet detail loaded for petHouseInfo's getFoodId value; updatePetStatus writes total and
     * pending into it, and onPetClick later compares those two.
     */
    private PetDetailInfo petDetail;
    /**
     * Round, fully clipped avatar options with the failed-avatar drawable for both loading and
     * failure, shared by the main avatar and the four relation-friend avatars.
     */
    private ImageOptions avatarOptions;
    private RecyclingImageView blurAvatarView;
    /**
     * Root of the card layout; applyUserTypeLayout switches it into its setDoNothing mode for
     * source 7.
     */
    private DoNothingLayout rootLayout;
    private OrnamentAvatarView avatarView;
    private TextView userIdView;
    private ImageView superAccountIcon;
    private TextView areaView;
    private TextView constellationView;
    private ImageView networkStateIcon;
    private VoiceIntroView voiceIntroView;
    private TextView signatureView;
    private TextView remarkView;
    private TextView userNameView;
    private TextView ageView;
    private LinearLayout gradeLayout;
    private ImageView charmGradeIcon;
    private TextView charmGradeCount;
    private ImageView wealthGradeIcon;
    private TextView wealthGradeCount;
    private ImageView onlineGradeIcon;
    private TextView onlineGradeCount;
    /**
     * Voice intro state read from the cached card in loadUserCard, left at 0 when that card's type
     * is 2. The voice click handler compares it with a newer card's state to decide whether the
     * cached audio file is outdated.
     */
    private int voiceIntroState;
    /**
     * User shown on this card, from the userId argument; most reply handlers compare incoming ids
     * with it before touching any view.
     */
    private int userId;
    /**
     * Where the card was opened from: the userCardFrom argument, defaulting to 1. Value 1 hides
     * the remark line and the clear-track button; value 7 gives the compact card set up in
     * applyUserTypeLayout.
     */
    private int cardFrom;
    /**
     * Set from a WithuCard reply (40030019), but only when its accompany id equals userId.
     */
    private int accompanyDuration;
    /**
     * True from onCreate and onResume until onPause. It gates the background-upload success toast
     * and playback of a freshly downloaded voice intro, so neither fires while the card is in the
     * background.
     */
    private boolean resumed;
    /**
     * Accompany metrics last bound to accompanyView; a tap on that view opens the detail dialog
     * only when this is non-null.
     */
    private ProfileMetrics accompanyInfo;

    /**
     * Message ids passed to registerMessages in onActivityCreated; onHandleMessage switches on
     * msg.what, and a registered id without its own case falls through to default.
     */
    private int[] ornamentIds = {
            40030002, 40060003, 40030010, 40060004, 40060005, 40060006, 40030004, 40060001, 40060011,
            40110008, 40110010, 40060026, 40230001, 40030017, 40030019, 40030033, 40300005, 40300002, 40300006,
            40030005, 40030040, 40320001, 40320002, 40320010, 40320011, 40320012, 40320018
    };

    /**
     * Receives cards requested through UserCardManager.requestCardWithOptions in the 40030002 and
     * 40030010 handlers and uses them to refresh only the area line and the voice intro.
     */
    private Callback<UserCard> userCardCallback = new Callback<UserCard>() {
        @Override
        public void onCallback(int event, int id, UserCard data) {
            handleCard(event, id, data);
        }

        // Copies the incoming card before handing the work to runIfActive, so the deferred
        // applyCard uses a snapshot taken at callback time rather than the caller's object.
        private void handleCard(final int event, int id, final UserCard data) {
            final UserCard card = new UserCard(data);
            runIfActive(() -> {
                applyCard(card);
            });
        }

        // Timeouts are dropped, so the card keeps whatever the cache showed before.
        @Override
        public void onTimeout(int id) {
            // ignore
        }

        // Cards for any other user are ignored. The area view starts hidden and is made visible
        // only when the area is non-empty; an empty area still sets the location-secret text, but
        // the view stays gone.
        private void applyCard(UserCard card) {
            if (card.getUserId() == userId) {
                int operatorType = cardFrom;
                areaView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(card.getArea())) {
                    areaView.setVisibility(View.VISIBLE);
                    areaView.setText(card.getArea());
                } else {
                    areaView.setText(getString(R.string.moment_location_secret));
                }
                setupVoiceIntro(card);
            }
        }
    };

    /**
     * Central reply dispatcher: msg.what picks the branch, for most ids arg1 is a result code
     * whose 0 value takes the success path, and arg2 or the payload names the user. Every branch
     * ends up returning false, so the early return inside case 40030002 behaves like a break.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40030002://用户名片
                // A successful card reply for this user asks userCardCallback for the card again,
                // which refreshes the area and voice intro.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == userId) {
                        UserCardManager.requestCardWithOptions(userId, userCardCallback, false, true);
                    }
                }
                // The rest of the card is redrawn after any such reply, except when the owner
                // views their own card from source 7. For example, userId equal to the master id
                // with userCardFrom 7 skips it, while another user's card from source 7 is still
                // redrawn. Other users then get the online icon; the owner gets the pending avatar
                // pendant.
                if (userId != MasterManager.getMasterId() || getArguments().getInt("userCardFrom") != 7) {
                    updateGenderAge();
                    updateNameDisplay();
                    updateSignature();
                    loadHonorGrades();
                    updateConstellation();
                    updateSuperAccountIcon();
                    refreshEmptyState();
                    loadBlurBackground();
                    if (!MasterManager.isMaster(userId)) {
                        updateNetworkState();
                    } else {
                        int pendantId = OrnamentManager.getPendingOrnamentId(1);
                        showAvatarPendant(pendantId);
                    }
                }
                return false;
            case 40030004:
                // An online-state reply for this user closes any waiting dialog and redraws the
                // network icon.
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    dismissWaitingDialog();
                    updateNetworkState();
                }
                break;
            case 40030005:
                // Only the owner's card reacts, re-reading the pending avatar ornament id for slot
                // type 1.
                if (userId == MasterManager.getMasterId() && msg.arg1 == 0) {
                    showAvatarPendant(OrnamentManager.getPendingOrnamentId(1));
                }
                break;
            case 40060005://添加黑名
                if (msg.arg1 == 0) {
                    // The result code alone decides the toast; this id has no user check.
                    showToast(R.string.friends_toast_add_blacklist_success);
                } else {
                    showToast(R.string.common_network_poor);
                }
                break;
            case 40060011:
                if (msg.arg1 == 0) {
                    updateNameDisplay();
                    updateRelationFriends();
                } else if (msg.arg1 == 1020047) {
                    AppUtils.showToast(R.string.common_contain_sensitive_word);
                }
                break;
            case 40060001:
                // Redraws the network icon only for a successful reply about this user.
                if (msg.arg2 == userId && msg.arg1 == 0) {
                    updateNetworkState();
                }
                break;
            // On a successful reply about this user, re-queries special friends, redraws relation
            // slots and name, and refreshes the network icon.
            case 40060004:
                if (msg.arg1 == 0) {
                    if (msg.arg2 == userId) {
                        Friends.querySpecialFriends(userId);
                        updateRelationFriends();
                        updateNameDisplay();
                        refreshPlaceholder();
                        updateNetworkState();
                    }
                }
                break;
            case 40060003:
                // After a successful reply about this user, redraws the name and re-queries the
                // chat setting between the master and this user.
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    updateNameDisplay();
                    refreshPlaceholder();
                    UserRequest.queryUserChatSetting(MasterManager.getMasterId(), userId);
                }
                break;
            case 40110008:
                if (msg.arg1 == 0) {
                    showToast(R.string.call_apply_request_ok);
                } else if (msg.arg1 == 1020052) {
                    showToast(R.string.call_apply_old_version_label);
                } else {
                    showToast(R.string.call_apply_request_fail);
                }
                break;
            case 40110010:
                if (msg.arg1 == 0) {
                    // Walks the returned apply records and re-queries the chat setting once for
                    // each record whose getBeApplyId equals userId, so two matching records send
                    // two queries. Null entries are skipped.
                    List<ApplyRecord> datas = (List<ApplyRecord>) msg.obj;
                    for (ApplyRecord record : datas) {
                        if (record != null && record.getBeApplyId() == userId) {
                            UserRequest.queryUserChatSetting(MasterManager.getMasterId(), userId);
                        }
                    }
                }
                break;
            case 40060026:
                // Any successful reply redraws the relation slots from the cached card.
                if (msg.arg1 == 0) {
                    updateRelationFriends();
                }
                break;
            case 40060006:
                // Redraws only the name lines; the other fields wait for their own replies.
                if (msg.arg1 == 0) {
                    updateNameDisplay();
                }
                break;
            case 40030010:
                // On the owner's card, a successful reply re-requests the card through
                // userCardCallback with the first option set to true.
                if (MasterManager.isMaster(userId) && msg.arg1 == 0) {
                    UserCardManager.requestCardWithOptions(userId, userCardCallback, true, true);
                }
                break;
            case 40300006://获取头像挂件
                // Here arg1 is the user id, not a result code. Each ornament item of type 1 sets
                // the avatar pendant and each of type 2 sets the relation-slot pendants, with
                // getCount used as the ornament id. A later item of the same type overwrites an
                // earlier one.
                if (msg.arg1 == userId) {
                    List<OrnamentItem> items = (List<OrnamentItem>) msg.obj;
                    for (OrnamentItem ornamentItem : items) {
                        if (ornamentItem.getType() == 1) {
                            showAvatarPendant(ornamentItem.getCount());
                        } else if (ornamentItem.getType() == 2) {
                            showPendants(ornamentItem.getCount());
                        }
                    }
                }
                break;
            case 40030033:
                // Closes the 15-second upload dialog from onActivityResult whatever the reply,
                // then toasts only when arg2 is the master. The success toast also needs resumed;
                // the failure toast does not.
                dismissWaitingDialog();
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        if (resumed) {
                            showToast(R.string.profile_upload_background_success);
                        }
                    } else {
                        showToast(R.string.profile_upload_background_failed);
                    }
                }
                break;
            case 40230001:
                handleClearTrackResult(msg.arg1);
                break;
            case 40300002://自己已使用挂件
                if (msg.arg2 == 2) {
                    // arg2 selects the slot type: 2 for relation-slot pendants, 1 for the avatar.
                    // A non-zero arg1 is used directly as the ornament id, while 0 falls back to
                    // OrnamentManager's pending id for that type. Example: arg1 0 with arg2 1
                    // shows getPendingOrnamentId(1) on the avatar.
                    int ornamentId = msg.arg1 == 0 ? OrnamentManager.getPendingOrnamentId(msg.arg2) : msg.arg1;
                    showPendants(ornamentId);
                } else if (msg.arg2 == 1) {
                    int ornamentId = msg.arg1 == 0 ? OrnamentManager.getPendingOrnamentId(msg.arg2) : msg.arg1;
                    showAvatarPendant(ornamentId);
                }
                // When both values are 0, neither branch above runs, so only this block resets
                // both places to id 0.
                if (msg.arg1 == 0 && msg.arg2 == 0) {//卸下挂件成功，展示默认的头像
                    showAvatarPendant(0);
                    showPendants(0);
                }
                break;
            case 40300005:
                // Uses the same slot-type rule as 40300002, but arg1 is taken as the ornament id
                // as it is and an arg2 of 0 is ignored.
                if (msg.arg2 != 0) {
                    if (msg.arg2 == 2) {
                        showPendants(msg.arg1);
                    } else if (msg.arg2 == 1) {
                        showAvatarPendant(msg.arg1);
                    }
                }
                break;
            case 40030040:
                updateAccompanyView();
                break;
            case 40030019:
                if (msg.arg1 == 0) {
                    WithuCard withuCard = (WithuCard) msg.obj;
                    // Stores the duration only when the reply is about this user.
                    if (withuCard != null && withuCard.getAccompanyID() == userId) {
                        accompanyDuration = withuCard.getAccompanyDur();
                    }
                }
                break;
            case 40320001:
                PetFeedInfo info = (PetFeedInfo) msg.obj;
                // getFeedTime is compared with userId to match the reply to this card. A positive
                // getFoodId loads the pet detail with refresh, continuing in refreshPet; 0 or
                // below hides the pet house.
                if (info != null && info.getFeedTime() == userId) {
                    petHouseInfo = info;
                    if (petHouseInfo.getFoodId() > 0) {
                        PetInfoCache.loadPetInfoWithRefresh(petHouseInfo.getFoodId(), true, (detail) -> refreshPet(detail));
                    } else {
                        petHouseLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 40320002:
                if (MasterManager.isMaster(userId)) {
                    PetEventInfo petEventInfo = (PetEventInfo) msg.obj;
                    // On the owner's card, a pet event with reason 0 re-queries pet state unless
                    // this is the compact source 7 card.
                    if (petEventInfo != null && petEventInfo.getReason() == 0 && cardFrom != 7) {
                        PetRequest.queryPetState(userId);
                    }
                }
                break;
            case 40320012:
                // Compact source 7 cards do not query pet state for this reply.
                if (cardFrom != 7) {
                    PetRequest.queryPetState(userId);
                }
                break;
            case 40320018:
                // Here arg1 carries the user id being refreshed.
                if (msg.arg1 == userId && cardFrom != 7) {
                    PetRequest.queryPetState(userId);
                }
                break;
            case 40320010:
                // Shows the pet house from the current feed info and detail; nothing happens if no
                // feed info has been accepted yet.
                showPetView();
                break;
            case 40320011:
                // Code 0 copies counters from the PetLevelInfo payload. 1020056 shows the
                // traveling toast, and 1020055 switches the pet house to action 2 as onPetClick
                // does. Any other code is ignored.
                int errCode = msg.arg1;
                if (errCode == 0) {
                    updatePetStatus((PetLevelInfo) msg.obj);
                } else if (errCode == 1020056) {
                    AppUtils.showToast(R.string.pet_feed_traveling);
                } else if (errCode == 1020055) {
                    if (petHouseLayout != null)
                        petHouseLayout.updatePetAction(2, userId);

                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Second step of the pet load: keeps the detail, then asks PetResManager whether resources for
     * the feed info's energy value and the detail's level are ready; the answer continues in
     * handlePetResult. A null detail or a null petHouseInfo stops the chain here.
     */
    private void refreshPet(PetDetailInfo detail) {
        if (detail != null && petHouseInfo != null) {
            this.petDetail = detail;
            PetResManager.checkResReady(petHouseInfo.getEnergy(), petDetail.getLevel(), (ready) -> handlePetResult(ready));
        }
    }

    /**
     * A true result starts downloadPetRes for the same energy and level; false calls showPetView
     * straight away. Both paths read petHouseInfo and petDetail, which refreshPet made non-null
     * just before.
     */
    private void handlePetResult(Boolean res) {
        if (res) {
            PetResManager.downloadPetRes(petHouseInfo.getEnergy(), petDetail.getLevel());
        } else {
            showPetView();
        }
    }

    /**
     * Applies a PetLevelInfo only when its getMinLevel value equals the current detail's pet id.
     * getMaxLevel becomes total and getCurrentLevel becomes pending, then the layout is rebound
     * and set to action 1. Example: pet id 12 with info min 12, max 5 and current 3 gives total 5
     * and pending 3, which onPetClick accepts because 5 >= 3.
     */
    private void updatePetStatus(PetLevelInfo info) {
        if (info != null && petDetail != null) {
            if (petDetail.getPetId() == info.getMinLevel()) {
                petDetail.setTotal(info.getMaxLevel());
                petDetail.setPending(info.getCurrentLevel());
                petHouseLayout.bindPetDetail(petDetail);
                petHouseLayout.updatePetAction(1, userId);
            }
        }

    }

    //显示宠物
    private void showPetView() {
        AppLogger.e("user card fragment show pet view");
        // Does nothing until feed info exists. The owner gets owner actions with the detail bound;
        // a guest gets guest actions and a cleared detail even when petDetail is set.
        if (petHouseInfo != null) {
            petHouseLayout.setVisibility(View.VISIBLE);
            if (MasterManager.isMaster(userId)) {
                petHouseLayout.showOwnerActions();
                petHouseLayout.bindPetDetail(petDetail);
            } else {
                petHouseLayout.showGuestActions();
                petHouseLayout.clearPetDetail();
            }
            petHouseInfo.getAmount();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 6709 and RESULT_OK starts the upload wait. Without a network
        // the method returns here, so neither ProfileBackgroundHelper nor super sees the result.
        // Otherwise a 15-second waiting dialog opens, closed by the 40030033 reply or by its own
        // timeout toast.
        if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {
            if (!NetworkHelper.isAvailable(getActivity())) {
                showToast(R.string.common_network_unavailable);
                return;
            }
            showWaitingDialog(R.string.common_uploading, 15000, new WaitingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    showToast(R.string.common_upload_failed);
                }
            });
        }
        // All other results, and 6709 results when the network is available, go to the background
        // helper and then to super.
        ProfileBackgroundHelper.onSelectCallback(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Factory that stores the three values in the arguments bundle, which the fragment framework
     * keeps across recreation; onCreate reads userId and userCardFrom back from it.
     */
    public static UserCardOldFragment newInstance(int userId, int callModule, int userCardFrom) {
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putInt("callModule", callModule);
        args.putInt("userCardFrom", userCardFrom);
        UserCardOldFragment fragment = new UserCardOldFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does, because getArguments() is
        // dereferenced directly.
        userId = getArguments().getInt("userId");
        cardFrom = getArguments().getInt("userCardFrom", 1);
        resumed = true;
        // Builds the round avatar options shared by the main avatar and the relation slots.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();

        builder.isRounded(false);
        builder.isBlur(true);
        builder.blurRadius(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebug("onCreateView()");
        // The layout's root must be a DoNothingLayout for this cast to succeed.
        rootLayout = (DoNothingLayout) inflater.inflate(R.layout.common_usercard_new, container, false);
        // Turning clipping off on both the container and the root lets child views draw past their
        // parents' bounds.
        container.setClipChildren(false);
        rootLayout.setClipChildren(false);

        avatarView = (OrnamentAvatarView) rootLayout.findViewById(R.id.icon_avatar);
        userIdView = (TextView) rootLayout.findViewById(R.id.user_id_or_name_first);
        clearTrackButton = (TextView) rootLayout.findViewById(R.id.profile_clear_track);
        superAccountIcon = (ImageView) rootLayout.findViewById(R.id.icon_user_super_account);
        areaView = (TextView) rootLayout.findViewById(R.id.text_area);
        constellationView = (TextView) rootLayout.findViewById(R.id.text_constellation);
        ageView = (TextView) rootLayout.findViewById(R.id.text_age);
        voiceIntroView = (VoiceIntroView) rootLayout.findViewById(R.id.custom_audio_player);
        remarkView = (TextView) rootLayout.findViewById(R.id.profile_remark);
        userNameView = (TextView) rootLayout.findViewById(R.id.profile_user_name);
        accompanyView = (AccompanyProfileView) rootLayout.findViewById(R.id.view_last_accompany);
        heartFlyView = (HeartFlyView) rootLayout.findViewById(R.id.view_last_accompany_flay);
        networkStateIcon = (ImageView) rootLayout.findViewById(R.id.net_work_state);
        gradeLayout = (LinearLayout) rootLayout.findViewById(R.id.grade_layout);
        charmGradeIcon = (ImageView) rootLayout.findViewById(R.id.icon_charm_grade);
        charmGradeCount = (TextView) rootLayout.findViewById(R.id.text_charm_grade_count);
        onlineGradeIcon = (ImageView) rootLayout.findViewById(R.id.icon_online_grade);
        onlineGradeCount = (TextView) rootLayout.findViewById(R.id.text_online_grade_count);
        wealthGradeCount = (TextView) rootLayout.findViewById(R.id.text_wealth_grade_count);
        wealthGradeIcon = (ImageView) rootLayout.findViewById(R.id.icon_wealth_grade);
        signatureView = (TextView) rootLayout.findViewById(R.id.text_signature);

        friendAvatarOne = (RecyclingImageView) rootLayout.findViewById(R.id.profile_user_card_friend_avatar_one);
        friendAvatarTwo = (RecyclingImageView) rootLayout.findViewById(R.id.profile_user_card_friend_avatar_two);
        friendAvatarThree = (RecyclingImageView) rootLayout.findViewById(R.id.profile_user_card_friend_avatar_three);
        friendAvatarFour = (RecyclingImageView) rootLayout.findViewById(R.id.profile_user_card_friend_avatar_four);
        friendSelectOne = (ImageView) rootLayout.findViewById(R.id.profile_user_card_friend_select_one);
        friendSelectTwo = (ImageView) rootLayout.findViewById(R.id.profile_user_card_friend_select_two);
        friendSelectThree = (ImageView) rootLayout.findViewById(R.id.profile_user_card_friend_select_three);
        friendSelectFour = (ImageView) rootLayout.findViewById(R.id.profile_user_card_friend_select_four);
        friendNameOne = (TextView) rootLayout.findViewById(R.id.profile_user_card_friend_name_one);
        friendNameTwo = (TextView) rootLayout.findViewById(R.id.profile_user_card_friend_name_two);
        friendNameThree = (TextView) rootLayout.findViewById(R.id.profile_user_card_friend_name_three);
        friendNameFour = (TextView) rootLayout.findViewById(R.id.profile_user_card_friend_name_four);
        blurAvatarView = (RecyclingImageView) rootLayout.findViewById(R.id.blur_avatar_background);

        petHouseLayout = (PetHouseLayout) rootLayout.findViewById(R.id.pet_layout);

        rootLayout.findViewById(R.id.profile_user_card_friend_select_one).setOnClickListener(this);
        rootLayout.findViewById(R.id.profile_user_card_friend_select_two).setOnClickListener(this);
        rootLayout.findViewById(R.id.profile_user_card_friend_select_three).setOnClickListener(this);
        rootLayout.findViewById(R.id.profile_user_card_friend_select_four).setOnClickListener(this);
        userIdView.setOnClickListener(this);
        friendAvatarOne.setOnClickListener(this);
        friendAvatarTwo.setOnClickListener(this);
        friendAvatarThree.setOnClickListener(this);
        friendAvatarFour.setOnClickListener(this);
        accompanyView.setOnClickListener(this);
        // Only the owner can tap the background to replace it.
        if (userId == MasterManager.getMasterId()) {
            blurAvatarView.setOnClickListener(this);
        }

        // Pet house actions. Each one checks for feed info or detail first, because that pet data
        // arrives through later replies, after the card is already shown.
        petHouseLayout.setOnPetClickListener(new PetHouseLayout.OnPetClickListener() {

            @Override
            public void onPetClick() {
                // Switches to action 2 only when total is at least pending, values that
                // updatePetStatus set; for example, total 2 with pending 3 does nothing.
                if (petDetail != null && getActivity() != null) {
                    if (petDetail.getTotal() >= petDetail.getPending()) {
                        petHouseLayout.updatePetAction(2, userId);
                    }
                }
            }

            @Override
            public void onHouseClick() {
                if (petHouseInfo != null) {
                    // getFeedTime is used as the pet owner's id here. The owner opens the diary;
                    // anyone else gets a prompt, but only while an activity is attached.
                    if (MasterManager.isMaster((int) petHouseInfo.getFeedTime())) {
                        PetUiHelper.showPetDiary(petHouseInfo.getFoodId(), (int) petHouseInfo.getFeedTime());
                        petHouseLayout.showOwnerActions();
                    } else {
                        if (getActivity() != null) {
                            PetUiHelper.showPetPrompt(getActivity(), petHouseInfo.getFoodId(), (int) petHouseInfo.getFeedTime(), 1003);
                        }
                    }

                }
            }

            @Override
            public void onRoomClick() {
                if (petHouseInfo != null && petDetail != null) {
                    // A positive getHunger value becomes the first JoinRoom argument; 0 or less
                    // does nothing. The cast requires the fragment's context to be an Activity.
                    if (petHouseInfo.getHunger() > 0) {
                        JoinRoom data = new JoinRoom(petHouseInfo.getHunger(), 42, petDetail.getPetId(), petDetail.getRemark());
                        RoomJoinManager.checkAndJoinRoom((Activity) getContext(), data);
                    }
                }
            }
        });
        avatarView.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);

        // Sources 1 and 7 have no clear-track button, so the click listener is attached only when
        // it is visible.
        if (cardFrom == 1 || cardFrom == 7) {
            clearTrackButton.setVisibility(View.GONE);
        } else {
            clearTrackButton.setVisibility(View.VISIBLE);
            clearTrackButton.setOnClickListener(this);
        }

        // The owner sees the pending ornaments from OrnamentManager at once; other users start
        // with id 0 until a 40300006 reply supplies theirs.
        if (userId == MasterManager.getMasterId()) {
            showAvatarPendant(OrnamentManager.getPendingOrnamentId(1));
            showPendants(OrnamentManager.getPendingOrnamentId(2));
        } else {
            showAvatarPendant(0);
            showPendants(0);
        }

        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before loadUserCard means replies to the requests it sends are delivered to
        // onHandleMessage.
        registerMessages(ornamentIds);
        loadUserCard();
    }

    @Override
    public void onResume() {
        // Redraws age, gender and the accompany view from their caches each time the card returns
        // to the foreground.
        super.onResume();
        resumed = true;
        logDebug("onResume()");
        updateGenderAge();
        updateAccompanyView();
    }

    @Override
    public void onPause() {
        // Stops voice playback and the heart animation so neither runs while the card is paused.
        super.onPause();
        resumed = false;
        voiceIntroView.stopPlayback();
        heartFlyView.stopAnimation();
    }

    private void logDebug(String message) {
        AppLogger.d("UserCardFragment", message, false);
    }

    /**
     * Initial fill, in this order: user id text and layout by source, accompany frequency, cached
     * card fields, then network requests that need the worker, online state and connectivity, then
     * background, accompany data, avatar pendant and pet state.
     */
    private void loadUserCard() {
        userIdView.setText(userId + "");
        applyUserTypeLayout();
        requestAccompanyFrequency();
        if (!MasterManager.isMaster(userId)) {
            // Another user's card shows the cached online icon immediately; the owner's card has
            // no icon.
            updateNetworkState();
            refreshPlaceholder();
        }

        // requestCard with a null callback is read synchronously here, and the result is
        // dereferenced without a check.
        final UserCard card = UserCardManager.requestCard(userId, null);
        // Card type 2 skips gender, constellation, super-account badge, relation slots and the
        // voice state, which leaves voiceIntroState at 0; name, signature and grades are still
        // drawn.
        if (card.getCardType() != 2) {
            updateGenderAge();
            updateConstellation();
            updateSuperAccountIcon();
            updateRelationFriends();
            voiceIntroState = card.getVoiceIntroState();
        }
        updateNameDisplay();
        updateSignature();
        loadHonorGrades();
        refreshEmptyState();
        // Source 7 skips this accompany query and the owner's pendant refresh, but
        // queryAccompanyApproachID is sent again further down for every source.
        if (7 != cardFrom) {
            UserRequest.queryAccompanyApproachID(userId);
            if (userId == MasterManager.getMasterId()) {
                showPendants(OrnamentManager.getPendingOrnamentId(2));
            }
        }
        // setupVoiceIntro returns for a null card and hides the player when the card's voice state
        // is 0.
        setupVoiceIntro(UserCardManager.requestCard(userId, null));

        // Fresh data is requested only when all three checks hold; otherwise the card stays on
        // cached data until later replies.
        if (AppBootstrap.isWorkerStarted() && MasterManager.isUserOnline() && NetworkHelper.isConnected(getActivity())) {
            UserCardManager.requestCardWithOptions(userId, null, true, true);

            Friends.getFriendOnlineState(userId);
            Friends.querySpecialFriends(userId);
            // Currency info is requested only for the owner's own card.
            if (MasterManager.isMaster(userId)) {
                Payment.getCurrencyInfo(MasterManager.getMasterId(), userId);
            }
        }
        loadBlurBackground();
        UserRequest.queryAccompanyApproachID(userId);
        updateAccompanyView();
        //初始化头像挂件
        if (userId != MasterManager.getMasterId()) {
            showAvatarPendant(0);
        } else {
            int pendantId = OrnamentManager.getPendingOrnamentId(1);
            showAvatarPendant(pendantId);
        }
        // Source 7 cards do not query pet state on load.
        if (cardFrom != 7) {
            PetRequest.queryPetState(userId);
        }
        MasterManager.isMaster(userId);
    }

    /**
     * Draws userId's avatar with the given ornament id into avatarView. Callers pass 0 when the
     * pendant was removed or is not yet known for another user.
     */
    private void showAvatarPendant(int pendantId) {
        AvatarOrnamentHelper.showOrnamentAvatar(userId, pendantId, avatarView, avatarOptions);
    }

    /**
     * Applies one ornament id to all four relation-slot pendant views, passing the slot order 1 to
     * 4 alongside it.
     */
    private void showPendants(int ornamentId) {
        loadPendantImage(R.id.profile_user_card_friend_pendent_one, ornamentId, 1);
        loadPendantImage(R.id.profile_user_card_friend_pendent_two, ornamentId, 2);
        loadPendantImage(R.id.profile_user_card_friend_pendent_three, ornamentId, 3);
        loadPendantImage(R.id.profile_user_card_friend_pendent_four, ornamentId, 4);
    }

    private void loadPendantImage(int resourceId, int ornamentId, int orDer) {
        // Looks the view up by id on every call, so it works only after onCreateView has set
        // rootLayout.
        AvatarOrnamentHelper.loadSizedAvatar(ornamentId, (RecyclingImageView) rootLayout.findViewById(resourceId), orDer);
    }

    /**
     * A background URL on the card takes precedence: it is joined to the CDN base with a fixed
     * path segment and shown without blur. Without one, the user's avatar URL is shown blurred
     * with radius 6.
     */
    private void loadBlurBackground() {
        final UserCard card = UserCardManager.requestCard(userId, null);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(false);
        Uri uri;
        if (!TextUtils.isEmpty(card.getBgUrl())) {
            uri = Uri.parse(ApiUrls.getCdnBaseUrl() + "7046/" + card.getBgUrl());
        } else {
            builder.isBlur(true);
            builder.blurRadius(6);
            uri = Uri.parse(AvatarApi.buildAvatarUrl(userId, 0, true));
        }
        ImageDisplay.display(null, blurAvatarView, uri, builder.build());
    }

    /**
     * Each grade row is drawn only when its config table is loaded; a null table leaves that row
     * unchanged.
     */
    private void loadHonorGrades() {
        UserCard card = UserCardManager.requestCard(userId, null);
        UserHonor honor = UserHonorCache.getHonor(userId);

        CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (charmLevelConfig != null) {
            charmLevelConfig.setLevelIcon(charmGradeIcon, (long) honor.getCharm());
            charmLevelConfig.setLevelText(charmGradeCount, honor.getCharm(), "");
        }

        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        // Online minutes serve as the experience value. When they map to level 0, a fixed Lv.0
        // text and the level-0 icon replace the table's own binding.
        if (levelConfig != null && levelConfig.getLevelForExp(honor.getOnlineMinutes()) == 0) {
            onlineGradeCount.setText("Lv.0");
            onlineGradeIcon.setImageResource(R.drawable.icon_online_level_0);
        } else if (levelConfig != null) {
            levelConfig.bindLevel(onlineGradeIcon, null, honor.getOnlineMinutes());
            levelConfig.setLevelText(onlineGradeCount, honor.getOnlineMinutes(), "");
        }

        WealthLevelConfig wealthLevelConfig = ConfigTableManager.getTable(WealthLevelConfig.class);
        if (wealthLevelConfig != null) {
            UserViewHelper.setWealthLevel(wealthGradeIcon, null, honor.getWealth());
            wealthLevelConfig.setLevelText(wealthGradeCount, honor.getWealth(), "");
        }
    }

    /**
     * Hidden by default. On another user's card that is online, network type 1 shows the 4G icon
     * and any other type shows the Wi-Fi icon.
     */
    private void loadNetworkState() {
        networkStateIcon.setVisibility(View.GONE);
        if (MasterManager.isMaster(userId)) {
            return;
        }
        UserCard card = UserCardManager.requestCard(userId, null);
        // Online state and network type come from the cached card, so the icon is only as current
        // as the last card reply.
        if (card.isOnline()) {
            networkStateIcon.setVisibility(View.VISIBLE);
            networkStateIcon.setImageResource(card.getNetworkType() == 1 ? R.drawable.profile_4g_state_icon : R.drawable.profile_wifi_state_icon);
        }
    }

    /**
     * Source 1 only hides the remark line. Source 7 builds a compact header: the root goes into
     * its do-nothing mode, names, relation slots and voice intro are hidden, and the background is
     * set to 160 dp high.
     */
    private void applyUserTypeLayout() {
        switch (cardFrom) {
            case 1:
                remarkView.setVisibility(View.GONE);
                break;
            case 7:
                rootLayout.setDoNothing(true);
                userNameView.setVisibility(View.GONE);
                remarkView.setVisibility(View.GONE);
                rootLayout.findViewById(R.id.profile_user_card_layout).setVisibility(View.GONE);

                // The height is changed on the view's existing params object; the params are not
                // set on the view again.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blurAvatarView.getLayoutParams();
                params.height = ViewHelper.dp2px(getContext(), 160);
                voiceIntroView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Friend-avatar branches cast the view tag to int, so they rely on updateRelationFriends
        // having stored the related user's id there.
        switch (v.getId()) {
            case R.id.blur_avatar_background:
                if (NetworkHelper.isAvailable(getActivity())) {
                    openBackgroundSelector();
                } else {
                    showToast(R.string.common_network_unavailable);
                }
                break;
            case R.id.grade_layout:
                showGradeDetail();
                break;
            case R.id.profile_clear_track:
                // The answer (40230001) enables it again unless the track was cleared.
                clearTrackButton.setEnabled(false);
                api.cpp.request.UserSettings.clearTrack(userId);
                break;
            case R.id.icon_avatar:
                ShowAvatarUI.start(getActivity(), userId, avatarView.getAvatarView(), 1);
                break;
            case R.id.profile_online_grade_layout:
                showOnlineDetail();
                break;
            case R.id.profile_user_card_friend_avatar_four:
                // On another user's card a slot avatar opens that friend's home page; on the
                // owner's card it opens the options dialog for slot 4.
                if (userId != MasterManager.getMasterId()) {
                    FriendHomeUI.start(getActivity(), (int) friendAvatarFour.getTag(), 0, 4, getActivity().getClass().getSimpleName());
                } else {
                    showFriendOptions((int) friendAvatarFour.getTag(), 4);
                }
                break;
            case R.id.profile_user_card_friend_avatar_one:
                if (userId != MasterManager.getMasterId()) {
                    FriendHomeUI.start(getActivity(), (int) friendAvatarOne.getTag(), 0, 4, getActivity().getClass().getSimpleName());
                } else {
                    showFriendOptions((int) friendAvatarOne.getTag(), 1);
                }
                break;
            case R.id.profile_user_card_friend_avatar_three:
                if (userId != MasterManager.getMasterId()) {
                    FriendHomeUI.start(getActivity(), (int) friendAvatarThree.getTag(), 0, 4, getActivity().getClass().getSimpleName());
                } else {
                    showFriendOptions((int) friendAvatarThree.getTag(), 3);
                }
                break;
            case R.id.profile_user_card_friend_avatar_two:
                if (userId != MasterManager.getMasterId()) {
                    FriendHomeUI.start(getActivity(), (int) friendAvatarTwo.getTag(), 0, 4, getActivity().getClass().getSimpleName());
                } else {
                    showFriendOptions((int) friendAvatarTwo.getTag(), 2);
                }
                break;
            case R.id.profile_user_card_friend_select_four:
                // Needs the network. The owner picks a friend for this slot, while on another
                // user's card any select slot sends a relation request to that user.
                if (!showNetworkUnavailableIfNeed()) {
                    if (userId == MasterManager.getMasterId()) {
                        RelationFriendSelect.start(getActivity(), 4);
                    } else {
                        applyFriendRequest(userId);
                    }
                }
                break;
            case R.id.profile_user_card_friend_select_one:
                if (!showNetworkUnavailableIfNeed()) {
                    if (userId == MasterManager.getMasterId()) {
                        RelationFriendSelect.start(getActivity(), 1);
                    } else {
                        applyFriendRequest(userId);
                    }
                }
                break;
            case R.id.profile_user_card_friend_select_three:
                if (!showNetworkUnavailableIfNeed()) {
                    if (userId == MasterManager.getMasterId()) {
                        RelationFriendSelect.start(getActivity(), 3);
                    } else {
                        applyFriendRequest(userId);
                    }
                }
                break;
            case R.id.profile_user_card_friend_select_two:
                if (!showNetworkUnavailableIfNeed()) {
                    if (userId == MasterManager.getMasterId()) {
                        RelationFriendSelect.start(getActivity(), 2);
                    } else {
                        applyFriendRequest(userId);
                    }
                }
                break;
            case R.id.profile_wealth_grade_layout:
                showWealthDetail();
                break;
            case R.id.user_id_or_name_first:
                // Copies the id text that loadUserCard set from userId; nothing happens if the
                // clipboard service is missing.
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    showToast("复制成功");
                    ClipData data = ClipData.newPlainText("userId", userIdView.getText());
                    clipboardManager.setPrimaryClip(data);
                }
                break;
            case R.id.view_last_accompany:
                // Does nothing until updateAccompanyView has bound accompany info.
                if (accompanyInfo != null) {
                    AccompanyShowDialog accompanyShowDialog = new AccompanyShowDialog(getContext());
                    accompanyShowDialog.setAccompanyInfo(accompanyInfo);
                    accompanyShowDialog.setShareMode(false);
                    accompanyShowDialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void openBackgroundSelector() {
        ProfileBackgroundHelper.openBackgroundPicker(getActivity());
    }

    /**
     * The owner gets the full grade dialog; other users get the simple one.
     */
    private void showGradeDetail() {
        if (userId == MasterManager.getMasterId()) {
            new MyGradeDetailDialog(getContext(), userId).show();
        } else {
            new SimpleGradeDetailDialog(getContext(), userId).show();
        }
    }

    private void showOnlineDetail() {
        new OnlineDetailDialog(getContext()).show();
    }

    private void showWealthDetail() {
        new WealthDetailDialog(getContext()).show();
    }

    /**
     * Every caller in this class reaches loadNetworkState through this method.
     */
    private void updateNetworkState() {
        loadNetworkState();
    }

    /**
     * Turns emoji codes into small emoji spans, then lets ViewHelper.setEllipsize trim the text
     * with a limit of 220.
     */
    private void setEllipsizedText(TextView view, String text) {
        ViewHelper.setEllipsize(view, ParseIOSEmoji.getContainFaceString(getActivity(), text, ParseIOSEmoji.EmojiType.SMALL), 220);
    }

    /**
     * Any non-zero super-account value in the honor cache shows the badge.
     */
    private void updateSuperAccountIcon() {
        UserHonor userHonor = UserHonorCache.getHonor(userId);
        if (userHonor.getSuperAccount() != 0) {
            superAccountIcon.setVisibility(View.VISIBLE);
        } else {
            superAccountIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Source 1 shows the card name. Other sources show the card name for non-friends. For a friend
     * with a non-empty getUserName, that name fills the name line and the card name, formatted by
     * profile_friend_user_name, fills the remark line. An empty card name leaves the name line as
     * it was.
     */
    private void updateNameDisplay() {
        Friend friend = FriendManager2.getFriend(userId);
        UserCard card = UserCardManager.requestCard(userId, null);

        if (cardFrom != 1) {
            if (friend == null) {
                if (!TextUtils.isEmpty(card.getUserName())) {
                    setEllipsizedText(userNameView, card.getUserName());
                }
            } else {
                if (!TextUtils.isEmpty(friend.getUserName())) {
                    remarkView.setVisibility(View.VISIBLE);
                    String remark = String.format(getString(R.string.profile_friend_user_name), card.getUserName());
                    setEllipsizedText(userNameView, friend.getUserName());
                    setEllipsizedText(remarkView, remark);
                } else {
                    remarkView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(card.getUserName())) {
                        setEllipsizedText(userNameView, card.getUserName());
                    }

                }
            }

        } else {
            if (!TextUtils.isEmpty(card.getUserName())) {
                setEllipsizedText(userNameView, card.getUserName());
            }
        }
    }

    /**
     * An empty or null signature shows the no-signature placeholder; otherwise emoji codes are
     * rendered as small spans.
     */
    private void updateSignature() {
        UserCard card = UserCardManager.requestCard(userId, null);
        final String signature = card.getSignature();
        signatureView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(signature)) {
            SpannableStringBuilder contentBuilder = ParseIOSEmoji.getContainFaceString(getActivity(), signature, ParseIOSEmoji.EmojiType.SMALL);
            if (MasterManager.isMaster(userId)) {
                signatureView.setText(contentBuilder);
            } else {
                signatureView.setText(contentBuilder);
            }
        } else {
            signatureView.setText(R.string.profile_no_signature_text);
        }
    }

    /**
     * Parses the card's birthday string into a date and shows the constellation text
     * ConstellationUtil derives from it.
     */
    private void updateConstellation() {
        UserCard card = UserCardManager.requestCard(userId, null);
        constellationView.setText(ConstellationUtil.get(DateUtil.parseDate(card.getBirthday())));
    }


    /**
     * Hides the player when the card's voice state is 0. For source 7 the player is not made
     * visible here, which keeps the compact layout, though the click handler is still attached.
     */
    private void setupVoiceIntro(final UserCard card) {
        if (card == null) {
            return;
        }
        if (card.getVoiceIntroState() == 0) {
            voiceIntroView.setVisibility(View.GONE);
            return;
        }

        if (cardFrom != 7) {
            voiceIntroView.setVisibility(View.VISIBLE);
        }
        // Re-enables the player and replaces its click listener on each call, so the handler
        // always captures the newest card.
        voiceIntroView.setEnabled(true);
        voiceIntroView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the shared audio player first; a tap while the intro is playing only stops
                // it.
                AudioPlayerManager.getInstance().stop();
                if (voiceIntroView.isPlaying()) {
                    voiceIntroView.stopPlayback();
                    return;
                }
                // Downloads when the card's voice state differs from voiceIntroState or no file is
                // cached for this user. For example, if loadUserCard saw state 3 and a later card
                // says 4, the cached file counts as outdated. A cache hit plays from the cache
                // path directly.
                if (voiceIntroState != card.getVoiceIntroState() || !ResourceCache.isCached(userId)) {
                    // Only the download path needs a connection; a cache hit plays offline.
                    if (!NetworkHelper.isConnected(getActivity())) {
                        showToast(R.string.common_network_unavailable);
                        return;
                    }
                    ResourceCache.downloadFile(userId, card.getVoiceIntroState(), new ResourceCache.DownloadCallback() {

                        @Override
                        public void onDownloadFinished(boolean success, String path) {
                            if (success) {
                                // Plays only while resumed, so a download that finishes after
                                // onPause stays silent.
                                if (resumed) {
                                    voiceIntroView.playVoice(path);
                                }
                            } else {
                                // A failed download shows its toast even while the card is paused.
                                showToast(getString(R.string.common_toast_dowload_failed));
                            }
                        }
                    });
                } else {
                    voiceIntroView.playVoice(ResourceCache.getCachePath(userId));
                }
            }
        });
    }

    /**
     * Source 7 never shows accompany info. Otherwise the cached ProfileMetrics is shown only when
     * its getWidth value equals userId and getPaddingLeft is non-zero; every other case hides both
     * views and stops the heart animation. This lets onResume and the 40030040 reply call it
     * repeatedly without leaving an animation running.
     */
    private void updateAccompanyView() {
        if (cardFrom == 7) {
            accompanyView.setVisibility(View.GONE);
            return;
        }
        ProfileMetrics metrics = UserCardManager.getCachedProfile(userId);
        if (metrics != null) {
            if (metrics.getWidth() == userId && metrics.getPaddingLeft() != 0) {
                accompanyInfo = metrics;
                accompanyView.setVisibility(View.VISIBLE);
                accompanyView.bindAccompanyInfo(accompanyInfo);
                heartFlyView.setVisibility(View.VISIBLE);
                heartFlyView.startAnimation();
            } else {
                heartFlyView.stopAnimation();
                heartFlyView.setVisibility(View.GONE);
                accompanyView.setVisibility(View.GONE);
            }
        } else {
            heartFlyView.stopAnimation();
            heartFlyView.setVisibility(View.GONE);
            accompanyView.setVisibility(View.GONE);
        }

    }

    /**
     * Gender only styles the age view; the text is the age that DateUtil computes from the cached
     * birthday.
     */
    private void updateGenderAge() {
        UserCard card = UserCardManager.requestCard(userId, null);
        UserViewHelper.setGenderTextStyle(ageView, card.getGenderType());

        // For example, birthdayToAge 0 is shown as 1, while 25 stays 25.
        String ageStr = String.valueOf(DateUtil.birthdayToAge(card.getBirthday()));
        //如果未满1岁，固定显示1岁
        ageStr = DateUtil.birthdayToAge(card.getBirthday()) < 1 ? "1" : ageStr;
        ageView.setText(ageStr);
    }

    /**
     * Resets all four slots to empty, then fills each slot whose relation type is 1 to 4. Other
     * types are skipped, and a later entry with the same type overwrites an earlier one. Example:
     * entries type 2 id 100 and type 9 id 200 fill slot two with user 100 and leave slots one,
     * three and four empty.
     */
    private void updateRelationFriends() {
        resetRelationViews();
        UserCard userCard = UserCardManager.requestCard(userId, null);
        if (userCard.getUserRelationList() != null) {
            List<UserRelationFriend> friends = userCard.getUserRelationList();
            for (int i = 0; i < friends.size(); i++) {
                UserRelationFriend friend = friends.get(i);
                switch (friend.getRelationType()) {
                    case 1:
                        // Slot avatars use the same round avatarOptions as the main avatar, and
                        // the relation remark becomes the slot name.
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarOne, avatarOptions);
                        friendNameOne.setText(friend.getRelationRemark());
                        friendSelectOne.setVisibility(View.INVISIBLE);
                        friendAvatarOne.setVisibility(View.VISIBLE);
                        friendAvatarOne.setTag(friend.getRelationId());
                        break;
                    case 2:
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarTwo, avatarOptions);
                        friendNameTwo.setText(friend.getRelationRemark());
                        friendSelectTwo.setVisibility(View.INVISIBLE);
                        friendAvatarTwo.setVisibility(View.VISIBLE);
                        friendAvatarTwo.setTag(friend.getRelationId());
                        break;
                    case 3:
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarThree, avatarOptions);
                        friendNameThree.setText(friend.getRelationRemark());
                        friendSelectThree.setVisibility(View.INVISIBLE);
                        friendAvatarThree.setVisibility(View.VISIBLE);
                        friendAvatarThree.setTag(friend.getRelationId());
                        break;
                    case 4:
                        AvatarOrnamentHelper.loadAvatar(friend.getRelationId(), friendAvatarFour, avatarOptions);
                        friendNameFour.setText(friend.getRelationRemark());
                        friendSelectFour.setVisibility(View.INVISIBLE);
                        friendAvatarFour.setVisibility(View.VISIBLE);
                        friendAvatarFour.setTag(friend.getRelationId());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Empty-slot state: select button visible, avatar invisible but still taking its space, name
     * blank.
     */
    private void resetRelationViews() {
        friendSelectOne.setVisibility(View.VISIBLE);
        friendAvatarOne.setVisibility(View.INVISIBLE);
        friendNameOne.setText("");
        friendSelectTwo.setVisibility(View.VISIBLE);
        friendAvatarTwo.setVisibility(View.INVISIBLE);
        friendNameTwo.setText("");
        friendSelectThree.setVisibility(View.VISIBLE);
        friendAvatarThree.setVisibility(View.INVISIBLE);
        friendNameThree.setText("");
        friendSelectFour.setVisibility(View.VISIBLE);
        friendAvatarFour.setVisibility(View.INVISIBLE);
        friendNameFour.setText("");

    }

    /**
     * Options for a filled slot on the owner's card. Item 0 opens the friend's home page; item 1
     * edits the relation, and item 2 removes it, but only when FriendManager2 knows the friend.
     */
    private void showFriendOptions(final int friendID, final int relationType) {
        String[] dialogTitle = {getActivity().getString(R.string.chat_room_view_info), getActivity().getString(R.string.profile_editor_myself_profile), getActivity().getString(R.string.profile_relation_remove)};
        UserCard card = UserCardManager.requestCard(friendID, null);
        final Friend friend = FriendManager2.getFriend(friendID);
        // The title comes from UserViewHelper's display name for the friend and their cached card.
        String title = UserViewHelper.getDisplayName(friendID, card);
        AlertDialog dialog = new AlertDialogEx.Builder(getActivity()).setTitle(title).setItems(dialogTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!NetworkHelper.isAvailable(getActivity())) {
                    AppUtils.showToast(R.string.common_network_unavailable);
                }
                switch (which) {
                    case 0://查看资料
                        FriendHomeUI.start(getActivity(), friendID, 0, 4, getActivity().getClass().getSimpleName());
                        break;
                    case 1://编辑关系人
                        if (friend != null) {
                            RelationFriendEditUI.start(getActivity(), relationType, friend);
                        }
                        break;
                    case 2://删除关系
                        if (friend != null) {
                            // Removal sets relation type 0 on the Friend object returned by
                            // FriendManager2.getFriend, then sends that object with updateFriend.
                            friend.setRelationType(0);
                            Friends.updateFriend(friendID, friend);
                        }
                        break;
                    default:
                        break;
                }
            }
        }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The parameter shadows the field; callers pass the card's userId. A user missing from
     * FriendManager2 gets the profile_relation_apply toast, and a user already related to the
     * master gets the is-friend toast. Anyone else gets a confirm dialog that sends a request
     * message.
     */
    private void applyFriendRequest(final int userId) {
        final Friend friend = FriendManager2.getFriend(userId);
        if (friend == null) {
            showToast(R.string.profile_relation_apply);
        } else {
            if (isRelatedToMaster(userId)) {
                showToast(R.string.profile_relation_is_friend);
            } else {
                // The dialog is shown only while the activity is running; otherwise the tap does
                // nothing.
                if (ActivityHelper.isActivityRunning(getActivity())) {
                    DialogUtil.showCustomTextDialog(getActivity(), getString(R.string.common_prompt), getString(R.string.profile_relation_apply_text), getString(R.string.common_ok), getString(R.string.chat_room_user_dialog_none), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent as media type 0 with a single TextData body
                            // built from profile_relation_apply_message.
                            Message2 message = new Message2();
                            message.setMediaType(0);
                            message.addData(new TextData(getString(R.string.profile_relation_apply_message)));
                            MessageManager.sendMessage(userId, message);
                            showToast(R.string.profile_relation_apply_tost);
                            dialog.dismiss();
                        }
                    }, null);
                }
            }
        }
    }

    /**
     * True when the user's cached relation list contains the master id; a null list gives false.
     */
    private boolean isRelatedToMaster(int userId) {
        UserCard card = UserCardManager.requestCard(userId, null);
        if (card.getUserRelationList() != null) {
            List<UserRelationFriend> friends = card.getUserRelationList();
            for (int i = 0; i < friends.size(); i++) {
                UserRelationFriend friend = friends.get(i);
                if (friend.getRelationId() == MasterManager.getMasterId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shrinks the view horizontally toward its right edge while fading it over 500 ms. The view
     * keeps its layout space and ends at scale 0 and alpha 0 rather than being removed.
     */
    private void hideWithAnimation(View view) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, alphaHolder);
        view.setPivotX(view.getWidth());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Code 0 shows the cleared toast and animates the button away, leaving it disabled. 1020063
     * and 1020017 re-enable it with the not-enough-flower toast or the buy dialog, and any other
     * code re-enables it with a failure toast.
     */
    private void handleClearTrackResult(int code) {
        if (code == 0) {
            showToast(R.string.clear_track);
            hideWithAnimation(clearTrackButton);
        } else if (code == 1020063) {
            clearTrackButton.setEnabled(true);
            showToast(R.string.clear_track_no_enough_flower);
        } else if (code == 1020017) {
            clearTrackButton.setEnabled(true);
            showBuyFlowerDialog();
        } else {
            clearTrackButton.setEnabled(true);
            showToast(R.string.clear_track_failed);
        }
    }

    /**
     * The positive button closes the dialog and opens BuyCoinActUI; the negative button has no
     * listener.
     */
    private void showBuyFlowerDialog() {
        DialogUtil.showCustomTextDialog(
                getBaseActivity(),
                getString(R.string.common_prompt),
                getString(R.string.clear_track_no_enough_tips),
                getString(R.string.buy_more_gold),
                getString(R.string.chat_room_i_see),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BuyCoinActUI.start(getBaseActivity());
                    }
                }, null);
    }

    /**
     * Returns early when showNetworkUnavailableIfNeed returns true, and does not query the owner's
     * own card.
     */
    private void requestAccompanyFrequency() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (userId != MasterManager.getMasterId()) {
            WithuRequest.getAccompanyFrequency(userId);
        }
    }

    private void refreshPlaceholder() {

    }

    private void refreshEmptyState() {

    }
}
