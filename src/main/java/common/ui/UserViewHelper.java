/*
 * Static helpers for user-facing views: gender and age tags, wealth, charm and level icons, and
 * display names in which a friend-list name takes priority over the card name. There are also
 * asynchronous queries for a user's card and honor. The blacklist flow shares static state.
 * addFriend binds the static BlacklistHandler to an activity and a user. toggleBlacklist then
 * either opens the add-friend dialog or first asks to remove the user from the blacklist, and
 * BlacklistHandler reacts to the reply messages; releaseHandler unregisters and drops that
 * handler. The query methods fetch off the main thread and call UserInfoCallback on the main
 * thread only when a result arrives.
 */
package common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.Friends;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.model2.MediaResource;
import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.thread.UserCardThreadPool;
import common.util.UserCardManager;
import common.util.UserHonorCache;

import friend.manager.FriendManager2;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * All members are static, and the blacklist fields below are shared by every caller and activity,
 * so one add-friend flow is tracked at a time.
 */
public class UserViewHelper {

    /**
     * Created on first use in addFriend and set back to null by releaseHandler; this same instance
     * is registered with MessageProxy for the ids BlacklistHandler handles.
     */
    private static BlacklistHandler handler;
    /**
     * Set when the user confirms a blacklist removal; BlacklistHandler reads it to choose between
     * reopening the add-friend dialog and a plain success toast.
     */
    private static boolean deleteBlacklistPending;

    /**
     * Unregisters the shared handler from all three ids it handles and clears its activity
     * reference; it does nothing when no handler exists.
     */
    public static void releaseHandler() {
        if (handler != null) {
            MessageProxy.unregister(40060006, handler);
            MessageProxy.unregister(40060004, handler);
            MessageProxy.unregister(40060005, handler);
            handler.setActivity(null);
            handler = null;
        }
    }

    public static void addFriend(BaseActivity activity, int userId) {
        // The static handler is registered before the dialog flow, so the delete reply can reach
        // it; it is created on first use and bound to the current activity and user.
        if (handler == null) {
            handler = new BlacklistHandler();
        }
        handler.setActivity(activity);
        handler.userId = userId;
        // Only the removal message id is registered here; the handler unregisters itself when it
        // handles that id, so each addFriend call registers it again.
        MessageProxy.register(40060006, handler);
        toggleBlacklist(activity, userId, 5);
    }

    /**
     * Chooses the flow by whether getSpecialFriend finds the user. If it does not, the add-friend
     * dialog opens, or a toast appears when offline. If it does, a confirmation dialog offers to
     * remove the user from the blacklist before adding.
     */
    private static void toggleBlacklist(BaseActivity activity, final int userId, final int source) {
        if (FriendManager2.getSpecialFriend(userId) == null) {
            // The network is checked before opening the dialog, so an offline user gets a toast
            // instead.
            if (NetworkHelper.isAvailable(activity)) {
                FriendManager2.showAddFriendDialog(activity, userId, 5, false);
            } else {
                activity.showToast(R.string.common_network_unavailable);
            }
        } else {
            // Cancel has no listener; only OK sends the removal request.
            new AlertDialogEx.Builder(activity)
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.friends_tip_add_friend_and_del_blacklist)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set before the request, so BlacklistHandler sees it when
                            // message 40060006 is handled and continues to the add-friend dialog.
                            deleteBlacklistPending = true;
                            Friends.deleteBlackList(userId);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .create()
                    .show();
        }
    }

    /**
     * Any gender other than 1 gets the female background and icon, including unexpected values
     * such as 0.
     */
    public static void setGenderStyle(TextView tvGender, int gender) {
        Drawable genderDrawable;

        if (gender == 1) {
            tvGender.setBackgroundResource(R.drawable.common_gender_male_bg_shape);
            genderDrawable = tvGender.getResources().getDrawable(R.drawable.common_gender_male_icon);
            // setCompoundDrawables draws with the drawable's own bounds, so without this call the
            // icon would have zero size; every helper below sets bounds the same way.
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            tvGender.setCompoundDrawables(genderDrawable, null, null, null);
        } else {
            tvGender.setBackgroundResource(R.drawable.common_gender_female_bg_shape);
            genderDrawable = tvGender.getResources().getDrawable(R.drawable.common_gender_female_icon);
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            tvGender.setCompoundDrawables(genderDrawable, null, null, null);
        }
    }

    /**
     * Same gender rule as setGenderStyle, using the chat-room drawables, and the view also shows
     * the age.
     */
    public static void setGenderAndBirthday(TextView tvGender, int gender, int birthday) {
        Drawable genderDrawable;

        if (gender == 1) {
            tvGender.setBackgroundResource(R.drawable.bg_chat_room_profile_age_gender_man);
            genderDrawable = tvGender.getResources().getDrawable(R.drawable.icon_chat_room_dialog_man);
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            tvGender.setCompoundDrawables(genderDrawable, null, null, null);
        } else {
            tvGender.setBackgroundResource(R.drawable.bg_chat_room_profile_age_gender_woman);
            genderDrawable = tvGender.getResources().getDrawable(R.drawable.icon_chat_room_dialog_woman);
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            tvGender.setCompoundDrawables(genderDrawable, null, null, null);
        }
        // A negative age from birthdayToAge hides the whole tag; otherwise the age is shown with a
        // minimum of 1, so 0 shows as 1 and 24 stays 24.
        int me = DateUtil.birthdayToAge(birthday);
        if (me < 0) {
            tvGender.setVisibility(View.GONE);
        } else {
            tvGender.setVisibility(View.VISIBLE);
            tvGender.setText(String.valueOf(me < 1 ? 1 : me));
        }
    }

    /**
     * Colors only the text and icon and leaves the background untouched; gender 1 is male and
     * every other value is female.
     */
    public static void setGenderTextStyle(TextView tvGender, int gender) {
        Drawable genderDrawable;

        if (gender == 1) {
            tvGender.setTextColor(Color.parseColor("#83c5ff"));
            genderDrawable = tvGender.getResources().getDrawable(R.drawable.friend_gender_male);
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            tvGender.setCompoundDrawables(genderDrawable, null, null, null);
        } else {
            tvGender.setTextColor(Color.parseColor("#ff9bd1"));
            genderDrawable = tvGender.getResources().getDrawable(R.drawable.friend_gender_female);
            genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
            tvGender.setCompoundDrawables(genderDrawable, null, null, null);
        }
    }

    /**
     * Combines the icon, white text, gendered background and age in one tag, with the same
     * hide-on-negative and minimum-of-1 age rule as setGenderAndBirthday.
     */
    public static void setGenderAgeTag(TextView tvGenderAge, int gender, int birthday) {
        Drawable genderDrawable = tvGenderAge.getContext().getResources().getDrawable(gender == 1 ? R.drawable.profile_male_icon : R.drawable.profile_female_icon);
        genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
        tvGenderAge.setTextColor(Color.WHITE);
        tvGenderAge.setCompoundDrawables(genderDrawable, null, null, null);
        tvGenderAge.setBackgroundResource(gender == 1 ? R.drawable.bg_shape_audience_gender_man : R.drawable.bg_shape_audience_gender_woman);
        int me = DateUtil.birthdayToAge(birthday);
        if (me < 0) {
            tvGenderAge.setVisibility(View.GONE);
        } else {
            tvGenderAge.setVisibility(View.VISIBLE);
            tvGenderAge.setText(String.valueOf(me < 1 ? 1 : me));
        }
    }

    public static void setGenderAgeColor(TextView genderAge, int gender, int birthday) {
        Drawable genderDrawable = genderAge.getContext().getResources().getDrawable(gender == 1 ? R.drawable.friend_gender_male : R.drawable.friend_gender_female);
        genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
        // These ARGB ints are the opaque forms of the two colors that setGenderTextStyle parses
        // from strings.
        genderAge.setTextColor(gender == 1 ? 0xFF83C5FF : 0xFFFF9BD1);
        genderAge.setCompoundDrawables(genderDrawable, null, null, null);
        int age = DateUtil.birthdayToAge(birthday);
        if (age < 0) {
            genderAge.setVisibility(View.GONE);
        } else {
            genderAge.setVisibility(View.VISIBLE);
            genderAge.setText(String.valueOf(age < 1 ? 1 : age));
        }
    }

    /**
     * Sets only the icon; text, color and background are left to the caller.
     */
    public static void setRecommendGenderIcon(TextView tvAge, int gender) {
        Drawable genderDrawable = tvAge.getContext().getResources().getDrawable(gender == 1 ? R.drawable.recommend_room_gender_male : R.drawable.recommend_room_gender_female);
        genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
        tvAge.setCompoundDrawables(genderDrawable, null, null, null);
    }

    /**
     * Unlike the other gender helpers, only 1 and 2 are styled; any other value leaves the icon
     * and text color as they were.
     */
    public static void setGenderLabel(int gender, int birthday, LinearLayout throughSex, ImageView sexGender, TextView sexAge) {
        switch (gender) {
            case 1:
                sexGender.setImageResource(R.drawable.friend_gender_male);
                sexAge.setTextColor(AppUtils.getContext().getResources().getColor(R.color.dynamic_male));
                break;
            case 2:
                sexGender.setImageResource(R.drawable.friend_gender_female);
                sexAge.setTextColor(AppUtils.getContext().getResources().getColor(R.color.dynamic_female));
                break;
            default:
                break;
        }
        // The container background is cleared for every gender.
        throughSex.setBackground(null);
        int me = DateUtil.birthdayToAge(birthday);
        // Here a negative age shows "0" instead of hiding, and visibility is not changed in that
        // branch; a non-negative age is clamped to at least 1.
        if (me < 0) {
            sexAge.setText("0");
        } else {
            sexAge.setVisibility(View.VISIBLE);
            sexAge.setText(String.valueOf(me < 1 ? 1 : me));
        }
    }

    /**
     * Passes false for isAuchor.
     */
    public static void setWealthLevel(ImageView ivWealthLevel, TextView tvWealthLevel, long usdValue) {
        setWealthLevel(ivWealthLevel, tvWealthLevel, usdValue, false);
    }

    public static void setWealthLevel(ImageView ivWealthLevel, TextView tvWealthLevel, long usdValue, boolean isAuchor) {
        WealthLevelConfig table = ConfigTableManager.getTable(WealthLevelConfig.class);
        // The wealth config table maps the raw value to a level resource; a null result falls
        // through to the level-0 icon.
        MediaResource resource = table.getLevel(usdValue);
        setWealthLevel(ivWealthLevel, tvWealthLevel, resource, isAuchor);
    }

    public static void setWealthLevel(ImageView ivWealthLevel, TextView tvWealthLevel, MediaResource resource) {
        setWealthLevel(ivWealthLevel, tvWealthLevel, resource, false);
    }

    /**
     * Resolves the level icon by resource name and can also show the level name; isAuchor picks
     * between two key schemes and two level-0 fallback icons.
     */
    public static void setWealthLevel(ImageView ivWealthLevel, TextView tvWealthLevel, MediaResource resource, boolean isAuchor) {
        // With no level resource, only the icon is reset; the text view keeps whatever it showed
        // before.
        if (resource == null) {
            ivWealthLevel.setImageResource(!isAuchor ? R.drawable.icon_wealth_level_0 : R.drawable.icon_wealth_level_0_0_new);
            return;
        }

        String name = resource.getName();
        // With isAuchor set, the key comes from getNewKey with the resource id; otherwise getKey
        // is used. The key is looked up as a drawable name in the app context.
        int id = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), isAuchor ? resource.getNewKey(resource.getId()) : resource.getKey());
        // A zero id means no drawable has that name, so the matching level-0 icon is used instead.
        if (id == 0) {
            ivWealthLevel.setImageResource(!isAuchor ? R.drawable.icon_wealth_level_0 : R.drawable.icon_wealth_level_0_0_new);
        } else {
            ivWealthLevel.setImageResource(id);
        }

        if (tvWealthLevel != null) {
            // Names shorter than two characters are replaced by the fixed placeholder text.
            if (name.length() >= 2) {
                tvWealthLevel.setText(name);
            } else {
                tvWealthLevel.setText("暂无等级");
            }
        }

        // An AnimationDrawable stays on its first frame until start is called, so animated level
        // icons are started here.
        if (ivWealthLevel.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) ivWealthLevel.getDrawable()).start();
        }
    }

    public static void setUserBadge(ImageView ivUserBadge, long usdValue) {
        WealthLevelConfig table = ConfigTableManager.getTable(WealthLevelConfig.class);
        // Returns without touching the view when the wealth table is unavailable; 11 is passed
        // unchanged to setLevelIcon.
        if (table == null) {
            return;
        }
        table.setLevelIcon(ivUserBadge, usdValue, 11);
    }

    /**
     * 是否可以直接通话：通话状态为0、是好友并且聊天开放状态不为2时返回true
     *
     * @param userId 查询的用户id
     * @return 是否可以直接通话
     */
    public static boolean isCallable(int userId) {
        // A null card from requestCard makes the user not callable.
        UserCard userCard = UserCardManager.requestCard(userId, null);
        if (userCard == null)
            return false;
        return userCard.getCallState() == 0 && FriendManager2.isNormalFriend(userId) && userCard.getChatOpenState() != 2;
    }

    /**
     * Uses the charm level table with its minimum-aware icon setter; nothing happens when the
     * table is missing.
     */
    public static void setUserTag(ImageView ivSpecialTag, long usdValue, int userRole) {
        CharmLevelConfig table = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (table != null) {
            table.setLevelIconWithMin(ivSpecialTag, usdValue, 13);
        }
    }

    public static void setLevelBadge(ImageView ivLevel, int level) {
        LevelConfig table = ConfigTableManager.getTable(LevelConfig.class);
        if (table != null) {
            table.setSmallLevelIcon(ivLevel, level);
        }
    }

    /**
     * Alias of getDisplayName.
     */
    public static String getShowName(int userId, UserCard userCard) {
        return getDisplayName(userId, userCard);
    }

    /**
     * A non-empty friend-list name wins, then the card's name, then an empty name. For example,
     * friend name A with card name B gives A, and no friend with a null card gives an empty name.
     */
    public static String getDisplayName(int userId, UserCard userCard) {
        String displayName = "";
        Friend friend = FriendManager2.getFriend(userId);
        if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
            displayName = friend.getUserName();
        } else if (userCard != null) {
            displayName = userCard.getUserName();
        }
        return displayName;
    }

    /**
     * Same precedence as getDisplayName, but userName is returned when neither a friend nor a card
     * supplies a name; a non-null card still overrides it.
     */
    public static String resolveDisplayName(int userId, UserCard userCard, String userName) {
        String displayName = userName;
        Friend friend = FriendManager2.getFriend(userId);
        if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
            displayName = friend.getUserName();
        } else if (userCard != null) {
            displayName = userCard.getUserName();
        }
        return displayName;
    }

    /**
     * Resolves the name as getDisplayName does, then passes it through ParseIOSEmoji with the
     * small emoji type before setting it.
     */
    public static void setDisplayName(TextView tvUserName, int userId, UserCard userCard, Context context) {
        String displayName = "";
        Friend friend = FriendManager2.getFriend(userId);
        if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
            displayName = friend.getUserName();
        } else if (userCard != null) {
            displayName = userCard.getUserName();
        }
        tvUserName.setText(ParseIOSEmoji.getContainFaceString(context, displayName, ParseIOSEmoji.EmojiType.SMALL));
    }

    /**
     * Returns the same styled name that setDisplayName would set, for callers that place it
     * themselves.
     */
    public static SpannableStringBuilder getDisplayNameSpannable(int userId, UserCard userCard, Context context) {
        String displayName = "";
        Friend friend = FriendManager2.getFriend(userId);
        if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
            displayName = friend.getUserName();
        } else if (userCard != null) {
            displayName = userCard.getUserName();
        }
        return ParseIOSEmoji.getContainFaceString(context, displayName, ParseIOSEmoji.EmojiType.SMALL);
    }

    /**
     * Like setDisplayName, but fallbackName is used when there is no usable friend name and no
     * card.
     */
    public static void setDisplayNameWithFallback(TextView tvUserName, int userId, UserCard userCard, Context context, String fallbackName) {
        String displayName = fallbackName;
        Friend friend = FriendManager2.getFriend(userId);
        if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
            displayName = friend.getUserName();
        } else if (userCard != null) {
            displayName = userCard.getUserName();
        }
        tvUserName.setText(ParseIOSEmoji.getContainFaceString(context, displayName, ParseIOSEmoji.EmojiType.SMALL));
    }

    /**
     * Same name resolution; ViewHelper.setEllipsize then fits the styled text into maxWidth.
     */
    public static void setDisplayNameEllipsize(TextView tvUserName, int userId, UserCard userCard, Context context, float maxWidth) {
        String displayName = "";
        Friend friend = FriendManager2.getFriend(userId);
        if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
            displayName = friend.getUserName();
        } else if (userCard != null) {
            displayName = userCard.getUserName();
        }
        ViewHelper.setEllipsize(tvUserName, ParseIOSEmoji.getContainFaceString(context, displayName, ParseIOSEmoji.EmojiType.SMALL), maxWidth);
    }

    /**
     * Fetches the card and honor for one user without forcing a refresh and delivers them
     * together. The zip is subscribed on the UserCardThreadPool executor, so both blocking
     * callables run there, and the pair is observed on the main thread.
     */
    public static void queryUserInfo(int userId, UserInfoCallback callback) {
        // zip emits only after both sources produce a value, so a failed card fetch yields no pair
        // and no callback.
        Observable.<UserCard, UserHonor, Combo2<UserCard, UserHonor>>zip(Observable.fromCallable((Callable<UserCard>) () -> {
            return fetchUserCard(userId);
        }), Observable.fromCallable((Callable<UserHonor>) () -> {
            return fetchUserHonor(userId);
        }), (card, honor) -> {
            return combineUserInfo2(card, honor);
        }).subscribeOn(Schedulers.from(Dispatcher.getThreadPool(UserCardThreadPool.class).getExecutorService())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Combo2<UserCard, UserHonor>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Combo2<UserCard, UserHonor> cardHonorCombo2) {
                //onSuccess
                if (callback != null) {
                    // Runs on the main thread; a null callback drops the result.
                    callback.onQueryUserInfo(cardHonorCombo2.getV1(), cardHonorCombo2.getV2());
                }
            }

            // Errors, including the IllegalArgumentException from fetchUserCard, end the stream
            // here without reaching the callback.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Blocks for the card, then turns a non-zero query result into an exception so the zip fails.
     */
    private static UserCard fetchUserCard(int userId) throws Exception {
        UserCard userCard = UserCardManager.getCardSync(userId, false);
        // The exception message is the result code as JSON; for example, a result of 3 gives
        // {"result":3}.
        JSONObject object = new JSONObject();
        object.put("result", userCard.getQueryResult());
        if (userCard.getQueryResult() == 0) {
            return userCard;
        }
        throw new IllegalArgumentException(object.toString());
    }

    /**
     * Blocking honor lookup with false passed as the refresh flag.
     */
    private static UserHonor fetchUserHonor(int userId) throws Exception {
        return UserHonorCache.fetchHonor(userId, false);
    }

    /**
     * Pairs the card and honor for the zip; the raw Combo2 return type is accepted by the typed
     * combiner through an unchecked conversion.
     */
    private static Combo2 combineUserInfo2(UserCard card, UserHonor honor) throws Exception {
        return new Combo2<>(card, honor);
    }

    /**
     * Same pipeline as the two-argument queryUserInfo, but forceRefresh is passed to both the card
     * fetch and the honor fetch.
     */
    public static void queryUserInfo(int userId, UserInfoCallback callback, boolean forceRefresh) {
        Observable.<UserCard, UserHonor, Combo2<UserCard, UserHonor>>zip(Observable.fromCallable((Callable<UserCard>) () -> {
            return fetchUserCard(userId, forceRefresh);
        }), Observable.fromCallable((Callable<UserHonor>) () -> {
            return fetchUserHonor2(userId, forceRefresh);
        }), (card, honor) -> {
            return combineUserInfo(card, honor);
        }).subscribeOn(Schedulers.from(Dispatcher.getThreadPool(UserCardThreadPool.class).getExecutorService())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Combo2<UserCard, UserHonor>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Combo2<UserCard, UserHonor> cardHonorCombo2) {
                if (callback != null) {
                    callback.onQueryUserInfo(cardHonorCombo2.getV1(), cardHonorCombo2.getV2());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same as fetchUserCard(int), with the caller's refresh flag passed to getCardSync.
     */
    private static UserCard fetchUserCard(int userId, boolean forceRefresh) throws Exception {
        UserCard userCard = UserCardManager.getCardSync(userId, forceRefresh);
        JSONObject object = new JSONObject();
        object.put("result", userCard.getQueryResult());
        if (userCard.getQueryResult() == 0) {
            return userCard;
        }
        throw new IllegalArgumentException(object.toString());
    }

    private static UserHonor fetchUserHonor2(int userId, boolean forceRefresh) throws Exception {
        return UserHonorCache.fetchHonor(userId, forceRefresh);
    }

    private static Combo2 combineUserInfo(UserCard card, UserHonor honor) throws Exception {
        return new Combo2<>(card, honor);
    }

    private static UserHonor fetchUserHonor(int userId, boolean forceRefresh) throws Exception {
        return UserHonorCache.fetchHonor(userId, forceRefresh);
    }

    /**
     * Fetches only the honor on RxJava's shared single-thread scheduler; the callback receives
     * null for the card, so it must accept a null first argument.
     */
    public static void queryUserHonor(int userId, UserInfoCallback callback, boolean forceRefresh) {
        Observable.fromCallable((Callable<UserHonor>) () -> {
            return fetchUserHonor(userId, forceRefresh);
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserHonor>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserHonor userHonor) {
                if (callback != null) {
                    callback.onQueryUserInfo(null, userHonor);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Receives the blacklist reply messages, holding the activity for toasts and dialogs and the
     * user id for reopening the add-friend dialog. Its no-argument Handler constructor binds it to
     * the Looper of the thread that first calls addFriend.
     */
    public static class BlacklistHandler extends Handler {

        /**
         * Set by addFriend and cleared by releaseHandler; messages are ignored while this activity
         * is not running.
         */
        private BaseActivity activity;
        /**
         * Written directly by the enclosing class in addFriend.
         */
        private int userId;

        public void setActivity(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // When the activity is gone the message is dropped before the unregister calls below,
            // so the handler stays registered for that id.
            if (!ActivityHelper.isActivityRunning(activity)) {
                return;
            }

            // Each case unregisters the shared handler for its own id, so each id is handled once
            // per registration; an arg1 of 0 is treated as success.
            switch (msg.what) {
                // Only unregisters; nothing is shown for this id.
                case 40060004: {
                    MessageProxy.unregister(40060004, handler);
                    break;
                }
                // Reports the outcome of adding to the blacklist with either a success toast or a
                // poor-network toast.
                case 40060005: {
                    MessageProxy.unregister(40060005, handler);
                    if (msg.arg1 == 0) {
                        activity.showToast(R.string.friends_toast_add_blacklist_success);
                    } else {
                        activity.showToast(R.string.common_network_poor);
                    }
                    break;
                }
                case 40060006: {
                    MessageProxy.unregister(40060006, handler);
                    // On success, a removal confirmed in toggleBlacklist continues to the
                    // add-friend dialog; without that flag, only the success toast is shown.
                    if (msg.arg1 == 0) {
                        if (deleteBlacklistPending) {
                            // userId is assigned by addFriend before the delete request is sent.
                            FriendManager2.showAddFriendDialog(activity, userId, 5, false);
                        } else {
                            activity.showToast(R.string.friends_toast_del_blacklist_success);
                        }
                    } else {
                        // Any non-zero arg1 shows the removal-failed toast.
                        activity.showToast(R.string.blacklist_del_failed);
                    }
                    break;
                }
            }

        }

    }
}
