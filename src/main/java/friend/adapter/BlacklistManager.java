/*
 * Backs a sectioned friend list whose section header rows stay pinned at the top of a
 * PinnedSectionListView, and handles taps and long presses on its rows. Callers append a header
 * and its friend rows through addFriends. getView then binds each row from cached user cards,
 * honor data and network state. For stale or incomplete cards it asks for a fresh card, and the
 * callback rebinds the row through the handler given to the constructor; each view holder records
 * the user it currently shows, so a late card for a recycled row is dropped. Long presses open a
 * menu for login reminders and remark editing, and the static addToBlacklist confirms before
 * sending a blacklist request.
 */
package friend.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.Friends;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewExtension;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.AnalyticsEventQueue;
import common.util.UserCardManager;
import common.util.UserHonorCache;

import booter.config.NetworkTypeUtils;

import call.callcontrol.CallManager;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import home.CircleUI;

import java.util.ArrayList;
import java.util.List;

import login.LoginDialogUI;

import message.OfficialChatUI;

import profile.SetupEditTextUI;

/**
 * 好友列表适配器
 */
public class BlacklistManager extends BaseListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Used for the section-title string lookups and for starting the official chat; other calls
     * use getContext() from the base adapter.
     */
    private Context     context;
    /**
     * Rounded avatar options shared by every friend row, with the failure drawable also shown
     * while an avatar is loading.
     */
    private ImageOptions imageOptions;
    /**
     * Receives the rebinding posted from user-card callbacks; it must run on the thread that owns
     * the list views, because the posted work updates them.
     */
    private Handler handler;

    /**
     * Starts with an empty item list; rows are appended later through addFriends.
     */
    public BlacklistManager(Context context, Handler handler) {
        super(context, new ArrayList<FriendItem>());
        this.context = context;
        ImageOptions.Builder imgOptsBuilder = new ImageOptions.Builder();
        imgOptsBuilder.isRounded( true);
        imgOptsBuilder.showImageOnFail( R.drawable.default_avatar_failed);
        imgOptsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = imgOptsBuilder.build();
        this.handler=handler;
    }

    @Override
    public int getItemViewType(int position) {
        // Section headers have type 0 and friend rows type 1; a null item falls back to the friend
        // type, so the two view types declared by getViewTypeCount still cover every position.
        return getItem(position) == null ?
                1 : ((FriendItem)getItem(position)).itemType;
    }

    /**
     * 添加好友
     *
     * @param   friendList  好友列表
     * @param sectionTitle  段标题
     */
    public void addFriends(List<Friend> friendList, String sectionTitle) {
        // A null or empty list adds nothing, not even its section header, so no empty section
        // appears.
        if (friendList == null || friendList.isEmpty()) {
            return;
        }
        // The header goes in first so it sits directly above its friends; items are only appended,
        // and nothing in this method notifies the list view of the change.
        addSectionHeader(sectionTitle);
        for (Friend friend : friendList) {
            addFriendItem(friend);
        }
    }

    /**
     * 添加段头
     *
     * @param sectionTitle  段标题
     */
    private void addSectionHeader(String sectionTitle) {
        // The title must be non-null or equals throws; a title matching the circle_xing_icon
        // string is swapped for the circle_xing_string text before it is stored.
        if (sectionTitle.equals(context.getString(R.string.circle_xing_icon))) {
            sectionTitle    = context.getString(R.string.circle_xing_string);
        }
        FriendItem section = new FriendItem();
        section.itemType = 0;
        section.sectionTitle = sectionTitle;
        getItems().add(section);
    }

    /**
     * 添加列表项
     *
     * @param friendData    好友数据
     */
    private void addFriendItem(Friend friendData) {
        FriendItem     item = new FriendItem();
        // Friend rows carry type 1 and leave sectionTitle null.
        item.itemType       = 1;
        item.friendData = friendData;
        getItems().add(item);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both item types, 0 and 1, that getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindItemView((FriendItem)obj, position, convertView, parent);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (type 0) stay pinned while the list scrolls.
        return viewType == 0;
    }

    /**
     * Reuses convertView when one is given, because its holder is already in the tag. Every branch
     * below resets the views it may change, since a recycled row can come from a header or from
     * another friend.
     */
    public View bindItemView(FriendItem item, int position, View convertView, ViewGroup parent) {
        FriendViewHolder viewHolder;
        if (convertView == null) {
            // Inflated once per new row, with all child views looked up here, so recycled rows
            // skip findViewById.
            convertView             = getLayoutInflater().inflate(R.layout.item_friend, null);
            viewHolder              = new FriendViewHolder();
            viewHolder.alphaView    = (TextView) convertView.findViewById(R.id.alpha);
            viewHolder.itemLayout   = convertView.findViewById(R.id.layout_item);
            viewHolder.avatar = (RecyclingImageView) convertView.findViewById(R.id.friend_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.friend_name);
            viewHolder.genderAgeView = (TextView) convertView.findViewById(R.id.friend_gender_and_age);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.friend_location);
            viewHolder.dividingLine             = convertView.findViewById(R.id.dividing_line);
            viewHolder.networkTypeIcon          = (ImageView) convertView.findViewById(R.id.icon_network_type);
            viewHolder.officialIcon             = (TextView) convertView.findViewById(R.id.torvedor_official_icon);
            viewHolder.lastLoginTimeView        = (TextView) convertView.findViewById(R.id.friend_last_login_time);
            viewHolder.loginRemindIcon          = (ImageView) convertView.findViewById(R.id.login_remind);
            viewHolder.newMomentMark            = (ImageView) convertView.findViewById(R.id.new_moment_mark);
            viewHolder.wealthIcon               = (ImageView) convertView.findViewById(R.id.friend_last_wealth);
            viewHolder.onlineIcon               = (ImageView) convertView.findViewById(R.id.friend_last_online);
            viewHolder.charmIcon                = (ImageView) convertView.findViewById(R.id.friend_last_charm);
            viewHolder.superAccountIcon         = (ImageView) convertView.findViewById(R.id.friend_user_super_account_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder  = (FriendViewHolder) convertView.getTag();
        }
        if (item.itemType == 0) {
            // Zero means the row shows no user, so any card callback still pending for this view
            // no longer matches and is ignored.
            viewHolder.userId           = 0;
            // Header rows reuse the friend layout and simply hide its friend part.
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.alphaView.setText(item.sectionTitle);
            viewHolder.alphaView.setVisibility(View.VISIBLE);
        } else {
            // Stored before any card request so the callback can tell whether the row still shows
            // this user.
            viewHolder.userId   = item.friendData.getUserId();
            viewHolder.alphaView.setVisibility(View.GONE);
            // Hidden by default; bindNetworkState or the incomplete-card branch turns it back on
            // when needed.
            viewHolder.lastLoginTimeView.setVisibility(View.GONE);
            // 10002 为官方账号
            if (viewHolder.userId == 10002) {
                // The official account is drawn only from local resources with no card request,
                // and every badge is cleared because the view may be recycled.
                viewHolder.nameView.setText(R.string.friends_torvedor_official);
                ViewExtension.setImageResource(viewHolder.avatar, R.drawable.torvedor_official_avatar);
                bindOfficialInfo(viewHolder);
                viewHolder.locationView.setVisibility(View.GONE);
                viewHolder.networkTypeIcon.setVisibility(View.GONE);
                viewHolder.officialIcon.setVisibility(View.VISIBLE);
                hideBadges(viewHolder);
                viewHolder.loginRemindIcon.setVisibility(View.GONE);
            } else {
                viewHolder.officialIcon.setVisibility(View.GONE);
                AvatarOrnamentHelper.loadAvatar(viewHolder.userId, viewHolder.avatar, imageOptions);
                // requestCard gets no callback and its result is used at once, so the code relies
                // on it returning a non-null card even before a server reply; the card type
                // chooses the branch below.
                UserCard userCard = UserCardManager.requestCard(viewHolder.userId, null);
                bindNetworkState(viewHolder, userCard);
                // A card of type 0 is bound in full and then refreshed only when the user is not
                // the master and the last update is over ten minutes old: after 11 minutes, 660000
                // ms exceeds 10 * 60 * 1000 = 600000 ms, so a new card is requested.
                if (userCard.getCardType() == 0) {
                    bindFriendInfo(viewHolder, userCard);
                    int userId          = item.friendData.getUserId();
                    long updateTime     = System.currentTimeMillis() - FriendManager2.getLastUpdateTime(userId);
                    if (userId != MasterManager.getMasterId() && updateTime > 10 * 60 * 1000) {
                        loadUserCardAndRefresh(item.friendData,viewHolder);
                    }
                } else {
                    // Any other card type shows only the name, using the numeric id when no name
                    // is stored, hides the other details and always asks for a full card, whose
                    // callback fills the row in later.
                    String userName = FriendManager2.getUserName(userCard.getUserId());
                    if (TextUtils.isEmpty(userName)) {
                        userName        = String.valueOf(item.friendData.getUserId());
                    }
                    SpannableStringBuilder spannableName = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
                    ViewHelper.setEllipsize(viewHolder.nameView, spannableName, 180);
                    viewHolder.genderAgeView.setVisibility(View.GONE);
                    viewHolder.locationView.setVisibility(View.GONE);
                    viewHolder.networkTypeIcon.setVisibility(View.GONE);
                    hideBadges(viewHolder);
                    viewHolder.lastLoginTimeView.setVisibility(View.VISIBLE);
                    loadUserCardAndRefresh(item.friendData,viewHolder);
                }
                // The reminder icon depends on the master's VIP flag and the notify set, not on
                // the card, so it is set in both card branches.
                updateLoginRemind(viewHolder, viewHolder.userId);
            }
        }

        // Runs for headers and friends alike, because the divider depends on the item that
        // follows.
        updateDividerVisibility(item, viewHolder);
        return convertView;
    }

    /**
     * The icon shows only when the master is a VIP and this user is in the login-notify id set;
     * for a non-VIP master it is always hidden.
     */
    private void updateLoginRemind(FriendViewHolder viewHolder, int userId) {
        if (viewHolder == null) {
            return;
        }
        boolean vip = MasterManager.getMaster().isVip();
        if (vip) {
            boolean isNotify = FriendManager2.getLoginNotifyIds().contains(userId);
            viewHolder.loginRemindIcon.setVisibility(isNotify ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.loginRemindIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for a fresh card for this friend; on a matching reply it records the update time and
     * rebinds the row through the handler.
     */
    private void loadUserCardAndRefresh(final Friend friendData , final FriendViewHolder viewHolder) {
        UserCardManager.requestCardWithOptions(friendData.getUserId(), new Callback() {
            @Override
            public void onCallback(int reqId, int optId, Object result) {
                handleCard(reqId,optId,(UserCard) result);
            }

            public void handleCard(int reqId, int optId, final UserCard userCard) {
                // Drops empty replies and replies for a user the recycled view no longer shows, so
                // one friend's data never lands on another friend's row.
                if (userCard == null || viewHolder.userId != userCard.getUserId()) {
                    return;
                }
                // Stamped before the rebind, so a getView within the next ten minutes binds from
                // cache instead of asking again.
                FriendManager2.setLastUpdateTime(friendData.getUserId(), System.currentTimeMillis());

                // The binding is posted so the view updates run on the handler's thread rather
                // than on whichever thread delivered the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindFriendInfo(viewHolder, userCard);
                        bindNetworkState(viewHolder, userCard);
                    }
                });
            }

            // A timeout leaves the row as already bound; a later getView may ask again.
            @Override
            public void onTimeout(int reqId) {

            }
        },true,true);
    }

    /**
     * Binds the name, gender and age, area, honor badges and new-moment mark from the card and the
     * caches. The name is emoji-parsed and falls back to the numeric user id when no name is
     * stored, with 180 passed as the ellipsize limit.
     */
    private void bindFriendInfo(FriendViewHolder viewHolder, UserCard userCard) {
        String userName = FriendManager2.getUserName(userCard.getUserId());
        if (TextUtils.isEmpty(userName)) {
            userName = String.valueOf(userCard.getUserId());
        }
        SpannableStringBuilder spannableName = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(viewHolder.nameView, spannableName, 180);
        UserViewHelper.setGenderAgeColor(viewHolder.genderAgeView,userCard.getGenderType(), userCard.getBirthday());
        bindArea(viewHolder, userCard);
        UserHonor honor = UserHonorCache.getHonor(userCard.getUserId());
        bindHonor(viewHolder, userCard, honor);

        // 是否有新的动态
        boolean contains = FriendManager2.getFriendIdSet().contains(userCard.getUserId());
        viewHolder.newMomentMark.setVisibility(contains ? View.VISIBLE : View.GONE);
    }

    /**
     * The honor object is used directly, so the code relies on UserHonorCache.getHonor returning
     * one.
     */
    private void bindHonor(FriendViewHolder viewHolder, UserCard userCard, UserHonor honor) {

        // 设置等级
        UserViewHelper.setLevelBadge(viewHolder.onlineIcon, honor.getOnlineMinutes());

        // 设置财富
        UserViewHelper.setLevelBadge(viewHolder.wealthIcon, (int) honor.getWealth());

        // 设置魅力值
        UserViewHelper.setUserTag(viewHolder.charmIcon, honor.getCharm(), userCard.getGenderType());

        // Each badge is shown only if its setter left a drawable in it, so a value that yields no
        // drawable hides that badge.
        viewHolder.onlineIcon.setVisibility(viewHolder.onlineIcon.getDrawable() != null?View.VISIBLE : View.GONE);

        viewHolder.wealthIcon.setVisibility(viewHolder.wealthIcon.getDrawable() != null?View.VISIBLE : View.GONE);

        viewHolder.charmIcon.setVisibility(viewHolder.charmIcon.getDrawable() != null?View.VISIBLE : View.GONE);

        // Any non-zero super account flag shows the icon; otherwise it becomes INVISIBLE rather
        // than GONE and keeps its space in the row.
        if (honor.getSuperAccount() != 0) {
            viewHolder.superAccountIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.superAccountIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the badges and icons that a recycled row may still show for another user.
     */
    private void hideBadges(FriendViewHolder viewHolder) {
        viewHolder.newMomentMark.setVisibility(View.GONE);
        // INVISIBLE matches the hidden state that bindHonor uses for this icon.
        viewHolder.superAccountIcon.setVisibility(View.INVISIBLE);
        // Drawables are cleared as well as hidden, because bindHonor decides visibility by whether
        // a drawable is present.
        viewHolder.wealthIcon.setImageDrawable(null);
        viewHolder.onlineIcon.setImageDrawable(null);
        viewHolder.charmIcon.setImageDrawable(null);
        viewHolder.wealthIcon.setVisibility(View.GONE);
        viewHolder.onlineIcon.setVisibility(View.GONE);
        viewHolder.charmIcon.setVisibility(View.GONE);
    }

    /**
     * Fills the gender-age view for the official account from resources: a fixed drawable and text
     * colour, and an age computed from a birthday string resource that must parse as an int, or
     * parseInt throws.
     */
    private void bindOfficialInfo(FriendViewHolder viewHolder) {
        Drawable leftDrawable = getContext().getResources().getDrawable(R.drawable.friend_gender_female);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
        // its minimum width and height first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        viewHolder.genderAgeView.setTextColor(-25647);
        viewHolder.genderAgeView.setCompoundDrawables(leftDrawable, null, null, null);
        String torvedorOfficialBirth = getString(R.string.friends_torvedor_official_birth);
        int bir = Integer.parseInt(torvedorOfficialBirth);
        int torvedorOfficialAge    = DateUtil.birthdayToAge(bir);
        viewHolder.genderAgeView.setVisibility(View.VISIBLE);
        // Ages below 1 are shown as 1, so a birthday that yields 0 still reads "1".
        viewHolder.genderAgeView.setText(torvedorOfficialAge < 1 ? "1" : String.valueOf(torvedorOfficialAge));
    }

    /**
     * A null or empty area hides the location view instead of showing blank text.
     */
    private void bindArea(FriendViewHolder viewHolder, UserCard userCard) {
        if (TextUtils.isEmpty(userCard.getArea())) {
            viewHolder.locationView.setVisibility(View.GONE);
        } else  {
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(userCard.getArea());
        }
    }

    /**
     * A friend row gets a divider only when it is the last item or another friend row follows it.
     * Headers and the last friend of each section get none: for [header A, f1, f2, header B, f3],
     * f1 and f3 show it, while f2 and both headers hide it. The item's position is found by
     * scanning the list on each bind.
     */
    private void updateDividerVisibility(FriendItem item, FriendViewHolder viewHolder) {
        FriendItem nextItem = getItems().indexOf(item) + 1 < getItems().size() ?
                (FriendItem) getItems().get(getItems().indexOf(item) + 1) : null;
        if (item.itemType != 0 && (nextItem == null || nextItem.itemType != 0)) {
            viewHolder.dividingLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the line's space, so row heights do not change.
            viewHolder.dividingLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For the master, the icon reflects this device's network, refreshed first. For anyone else it
     * comes from the cached user state; a missing or non-positive state hides the icon and shows
     * the last login time instead.
     */
    private void bindNetworkState(FriendViewHolder viewHolder, UserCard userCard) {
        if (userCard.getUserId() == MasterManager.getMasterId()) {
            NetworkTypeUtils.refreshNetworkStatus();
            // Device codes: 0 hides the icon, 2 shows the 4G icon, and any other value shows the
            // Wi-Fi icon.
            if (NetworkTypeUtils.getNetworkType() == 0) {
                viewHolder.networkTypeIcon.setVisibility(View.GONE);
            } else if (NetworkTypeUtils.getNetworkType() == 2) {
                viewHolder.networkTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.networkTypeIcon.setBackgroundResource(R.drawable.profile_4g_state_icon);
            } else {
                viewHolder.networkTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.networkTypeIcon.setBackgroundResource(R.drawable.profile_wifi_state_icon);
            }
        } else {
            UserState userState = FriendManager2.getUserState(userCard.getUserId());
            if (userState == null || userState.getNetworkType() <= 0) {
                viewHolder.networkTypeIcon.setVisibility(View.GONE);
                viewHolder.lastLoginTimeView.setVisibility(View.VISIBLE);
                UserCardManager.showOnlineTime(viewHolder.lastLoginTimeView, userCard.getLastLoginDT(), true);
            } else {
                viewHolder.networkTypeIcon.setVisibility(View.VISIBLE);
                // For other users, 1 selects the 4G icon and any other positive value the Wi-Fi
                // icon.
                if (userState.getNetworkType() == 1/*4G*/) {
                    viewHolder.networkTypeIcon.setBackgroundResource(R.drawable.profile_4g_state_icon);
                } else {
                    viewHolder.networkTypeIcon.setBackgroundResource(R.drawable.profile_wifi_state_icon);
                }
            }
        }
    }

    /**
     * Always returns true, so the long press is consumed and no item click follows. Header rows,
     * the master's own row and the official account get no menu.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (((FriendItem)parent.getAdapter().getItem(position)) == null) {
            return true;
        }
        final Friend friendData = ((FriendItem)parent.getAdapter().getItem(position)).friendData;
        if (friendData == null) {
            return true;
        }

        if (friendData.getUserId() == MasterManager.getMasterId() || friendData.getUserId() == 10002) {
            return true;
        }

        boolean vip = MasterManager.getMaster().isVip();

        String[] arr = null;

        String onlineNoticeText = getOnlineNoticeText(friendData.getUserId(), vip);

        // 编辑备注名的文案
        String setupNameText = getContext().getString(R.string.profile_setup_friend_name);

        // A VIP master gets two entries, the reminder toggle first and remark editing second;
        // anyone else gets only remark editing, because getOnlineNoticeText returns null for them.
        if (!TextUtils.isEmpty(onlineNoticeText)) {
            arr = new String[]{onlineNoticeText, setupNameText};
        } else {
            arr = new String[]{setupNameText};
        }

        AlertDialog alertDialog = new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_please_select)
                .setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetworkHelper.isAvailable(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                        }
                        // The meaning of index 0 depends on the menu's shape: for a VIP it is the
                        // reminder toggle, otherwise it is the only entry, remark editing.
                        switch (which) {
                            case 0:
                                if (vip) {
                                    // 调用 "在线提醒" 方法
                                    showOnlineNoticeDialog(friendData.getUserId());
                                } else {
                                    // 调用"修改好友昵称"
                                    openRemarkEdit(getContext(), friendData.getUserId());
                                }
                                break;
                            case 1:
                                // 修改好友昵称
                                openRemarkEdit(getContext(), friendData.getUserId());
                                break;
                            case 2:
                                // 切换星标好友
                                if (friendData.getIsXingFriend() == 1) {
                                    friendData.setIsXingFriend(0);
                                    Friends.updateFriendGroup(friendData.getUserId(), friendData.getIsXingFriend());
                                    AppUtils.showToast(R.string.profile_sign_friend_cancel_success);
                                } else {
                                    friendData.setIsXingFriend(1);
                                    Friends.updateFriendGroup(friendData.getUserId(), friendData.getIsXingFriend());
                                    AppUtils.showToast(R.string.profile_sign_friend_success);
                                }
                                break;
                        }
                    }
                })
                .create();
        // Tapping outside dismisses the menu without choosing anything.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return true;
    }


    /**
     * Returns the cancel text when the user is already in the login-notify set and the set text
     * otherwise, so the label names what a tap will do; a non-VIP master gets null.
     */
    private String getOnlineNoticeText(int userId, boolean vip) {
        String cancelText = AppUtils.getContext().getString(R.string.friends_online_notice_cancel);
        String setText = AppUtils.getContext().getString(R.string.friends_online_notice);
        if (vip) {
            boolean isNotify = FriendManager2.getLoginNotifyIds().contains(userId);
            return isNotify ? cancelText : setText;
        }
        return null;
    }

    /**
     * The explanatory prompt appears only once. If the preference flag is already set, or the user
     * is already being notified (so this tap turns reminders off), the toggle runs directly.
     */
    private void showOnlineNoticeDialog(final int userId) {
        boolean isNotice = UserSettings.getBooleanByKey("have_setting_notice_friend_online", false);
        boolean isNotify = FriendManager2.getLoginNotifyIds().contains(userId);
        if (isNotice || isNotify) {
            setOnlineNotice(userId);
            return;
        }

        // Either button sets the flag so the prompt does not show again, but only OK toggles the
        // reminder.
        AlertDialog alertDialog = new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_prompt)
                .setMessage(R.string.message_chat_friend_notice_tip)
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> markOnlineNoticeShown(dialog, which))
                .setPositiveButton(R.string.common_ok, (dialog, which) -> onNoticeConfirmed(userId, dialog, which))
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Records that the prompt was seen without changing any reminder.
     */
    private static void markOnlineNoticeShown(DialogInterface dialog, int which) {
        UserSettings.setBooleanByKey("have_setting_notice_friend_online", true);
    }

    private void onNoticeConfirmed(int userId, DialogInterface dialog, int which) {
        UserSettings.setBooleanByKey("have_setting_notice_friend_online", true);
        setOnlineNotice(userId);
    }

    /**
     * Flips the reminder: a user already in the login-notify set gets 0 sent, and a user not in it
     * gets 1. The VIP check is repeated here, and the request goes out only with a network;
     * without one, the context must be a BaseActivity to show the toast.
     */
    private void setOnlineNotice(int userId) {
        if (NetworkHelper.isAvailable(getContext())) {
            boolean vip = MasterManager.getMaster().isVip();
            if (vip) {
                boolean isNotify = !FriendManager2.getLoginNotifyIds().contains(userId);
                Friends.setLoginNotify(userId, isNotify ? 1 : 0);
            }
        } else {
            ((BaseActivity)getContext()).showToast(R.string.common_network_unavailable);
        }
    }

    /**
     * Opens the text editor for the friend's remark, prefilled with the stored name after emoji
     * parsing, or empty when the friend is unknown or has no name; the context must be an
     * Activity.
     */
    private static void openRemarkEdit(Context context, int userID) {
        final Friend friend = FriendManager2.getFriend(userID);
        if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
            SetupEditTextUI.startEditorForResult((Activity) context, 2, 32764, "", userID);
            return;
        }
        SpannableStringBuilder spannableName = ParseIOSEmoji.getContainFaceString(context, friend.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
        SetupEditTextUI.startEditorForResult((Activity) context, 2, 32764, spannableName.toString(), userID);
    }

    /**
     * Null items and header rows are ignored. The official account opens its chat and anyone else
     * opens their friend home, each after logging its own analytics event; the latter needs
     * getContext() to be an Activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (((FriendItem)parent.getAdapter().getItem(position)) == null) {
            return;
        }
        final Friend friendData = ((FriendItem)parent.getAdapter().getItem(position)).friendData;
        if (friendData == null) {
            return;
        }

        if (friendData.getUserId() == 10002) {
            AnalyticsEventQueue.addEvent(315);
            OfficialChatUI.start(context);
        } else {
            AnalyticsEventQueue.addEvent(314);
            FriendHomeUI.start((Activity) getContext(), friendData.getUserId(),6,2, CircleUI.class.getSimpleName());
        }
    }

    /**
     * Static, so it works without an adapter instance. When the master id is 0 it opens the login
     * dialog instead. It refuses while the active call is with this same user, and otherwise asks
     * for confirmation, sending the blacklist request only if the network is available when OK is
     * tapped. Toasts need the context to be a BaseActivity.
     */
    public static void addToBlacklist(final Context context, final int userId) {
        if (MasterManager.getMaster().getUserId() == 0) {
            LoginDialogUI.start(context);
        } else {
            if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUserId() == userId) {
                ((BaseActivity)context).showToast(R.string.common_toast_calling_not_operate);
                return;
            }
            AlertDialog alertDialog = new AlertDialogEx.Builder(context)
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.friends_tip_confirm_add_blacklist)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NetworkHelper.isAvailable(context)) {
                                Friends.addBlackList(userId);
                            } else {
                                ((BaseActivity)context).showToast(R.string.common_network_unavailable);
                            }
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Caches a row's child views in the row's tag. userId is the user the row currently shows, 0
     * for a header, and is what late card callbacks compare against.
     */
    public static class FriendViewHolder {
        View            itemLayout;
        TextView        alphaView;
        RecyclingImageView avatar;
        TextView        nameView;
        TextView        genderAgeView;
        TextView        locationView;
        View            dividingLine;
        ImageView       networkTypeIcon;
        TextView        officialIcon;
        TextView        lastLoginTimeView;
        ImageView       loginRemindIcon;
        ImageView       newMomentMark;
        ImageView       wealthIcon;
        ImageView       onlineIcon;
        ImageView       charmIcon;
        int             userId;
        ImageView       superAccountIcon;

    }

    /**
     * One list entry: either a section header (type 0) that uses sectionTitle, or a friend row
     * (type 1) that uses friendData; the other field stays null.
     */
    public static class FriendItem {
        public int         itemType;       // 是段头还是段项？
        public Friend      friendData;     // 好友信息
        public String      sectionTitle;   // 段头的标题
    }
}
