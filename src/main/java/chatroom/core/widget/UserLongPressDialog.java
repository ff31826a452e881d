/*
 * A full-screen dialog opened on a room member that lets the current user send that member a gift
 * or a magic item. showUserMenu checks a config flag and a 1.2 second throttle before building it.
 * prepareLayout wires the grids, shows the coin balance, starts the enter animation and registers
 * messageCodes. handleMessage then refreshes the magic lists, updates the coin text or closes the
 * dialog. Every close goes through the overridden dismiss, which plays an exit animation before
 * the window is removed. The clicked flag lets only the first onClick or onGiftClick act.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import chatroom.core.adapter.UserMenuGiftAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;
import chatroom.magic.adapter.MagicAdapter;

import api.cpp.request.GiftRequest;
import api.cpp.request.ChatRoomRequest;
import common.config2.ConfigKey;
import common.ui.BaseCustomDialog;
import common.util.UserCardManager;
import gift.manager.GiftCache;
import gift.model.GiftConstants;
import gift.model.GiftProfile;
import shop.wallet.CoinManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import java.util.List;

/**
 * 描述：直播间长按头像弹窗
 */


public class UserLongPressDialog extends BaseCustomDialog implements
        View.OnClickListener, UserMenuGiftAdapter.OnGiftClickListener {

    private TextView                myCoinText;
    private TextView                roomCoinText;
    private GridView                giftGrid;
    private GridView                magicGrid;
    private GridView                specificMagicGrid;
    private View                    userLayout;
    private UserMenuGiftAdapter     giftAdapter;
    private MagicAdapter            magicAdapter;
    private MagicAdapter            specificMagicAdapter;
    /**
     * Set by the first onClick or onGiftClick so that later taps are ignored while the exit
     * animation runs; sendMagic does not check it.
     */
    private boolean                 clicked;
    private int                     targetUserId;
    /**
     * Static, so the throttle in showUserMenu spans all instances; it starts at 0, so the first
     * call always passes.
     */
    private static long             lastShowTime;

    /**
     * Registered in prepareLayout; each of these eight codes has a branch in handleMessage.
     */
    private int messageCodes[] = new int[]{
            40120219,
            40120215,
            40090003,
            40120252,
            40120251,
            40120262,
            40120265,
            40120016
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPrepared() {
        // MATCH_PARENT in both directions together with the full-screen decor flag set in the
        // constructor makes the dialog cover the whole screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);

        // A background id of 999 is passed on as 0 and any other id as it is; the 40120265 branch
        // of handleMessage passes the id unmapped.
        RoomBackgroundManager.loadRoomList(
                ChatRoomManager.getRoomBgId() != 999 ?
                ChatRoomManager.getRoomBgId() : 0);
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes not listed here fall through and do nothing; three different codes close the
        // dialog, each through the animated dismiss.
        switch (msg.what) {
            case 40120262:
                refreshMagicLists();
                break;
            case 40120215:
            case 40120219:
                dismiss();
                break;
            case 40090003:
                updateMyCoin();
                break;
            case 40120251:
            case 40120252:
                showMyCoinOnly();
                break;
            case 40120016:
                dismiss();
                break;
            case 40120265:
                RoomBackgroundManager.loadRoomList(ChatRoomManager.getRoomBgId());
                break;
        }
    }

    public UserLongPressDialog(Context context, int userId) {
        // The no-dim style keeps the room visible behind the dialog; on KitKat and later the decor
        // view is also laid out full screen.
        super(context, R.style.NoDimDialogStyle);
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        clicked = false;
        targetUserId = userId;
    }

    public static void showUserMenu(Context context, int userId) {
        if (!ConfigKey.getBoolean(ConfigKey.MAGIC_OPEN, false)) {
            return;
        }
        // 1.2 秒内不重复弹出
        if (System.currentTimeMillis() - lastShowTime <= 1200) {
            return;
        }
        // The time is recorded only once every check has passed, so the throttle counts from the
        // last dialog shown: with a show at 1000 ms, a call at 2100 ms (1100 ms later) is dropped
        // and one at 2300 ms is shown.
        lastShowTime = System.currentTimeMillis();
        new UserLongPressDialog(context, userId).show();
    }

    @Override
    protected void prepareLayout() {
        setContentView(cn.jiubanapp.android.R.layout.chat_room_user_long_press_layout);

        myCoinText = (TextView) findViewById(cn.jiubanapp.android.R.id.my_coin);
        roomCoinText = findView(cn.jiubanapp.android.R.id.room_coin);
        giftGrid = (GridView) findViewById(cn.jiubanapp.android.R.id.chat_room_long_press_gift_gridview);
        magicGrid = (GridView) findViewById(cn.jiubanapp.android.R.id.chat_room_long_press_magic_gridview);
        specificMagicGrid = (GridView) findViewById(cn.jiubanapp.android.R.id.chat_room_long_press_specific_magic_gridview);
        userLayout = findViewById(cn.jiubanapp.android.R.id.chat_room_user_layout);
        // Hidden until the enter animation runs, which makes it visible only after the first
        // layout pass.
        userLayout.setVisibility(View.INVISIBLE);


        magicAdapter = new MagicAdapter(getContext(), targetUserId);
        magicGrid.setAdapter(magicAdapter);
        magicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sendMagic(position, magicAdapter);
            }
        });

        specificMagicAdapter = new MagicAdapter(getContext(), targetUserId);
        specificMagicGrid.setAdapter(specificMagicAdapter);
        specificMagicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sendMagic(position, specificMagicAdapter);
            }
        });

        // The gift grid gets an adapter only when the target is someone other than the current
        // user, so pressing on yourself shows magic items only.
        if (targetUserId != MasterManager.getMasterId()) {
            List<GiftProfile> giftList = GiftCache.getLongPressGifts();
            giftAdapter = new UserMenuGiftAdapter(getContext());
            giftAdapter.getItems().addAll(giftList);
            // Taps on a gift reach onGiftClick through this listener; the row click listener below
            // only closes the dialog.
            giftAdapter.setListener(this);
            giftGrid.setAdapter(giftAdapter);
            giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    dismiss();
                }
            });
        }

        // The user layout, the outer layout and the close button all go to onClick, which closes
        // the dialog once.
        userLayout.setOnClickListener(this);
        findViewById(cn.jiubanapp.android.R.id.chat_room_user_long_press_layout).setOnClickListener(this);

        findViewById(cn.jiubanapp.android.R.id.magic_info_ui_close).setOnClickListener(this);

        // The room coin text is hidden and the user's own balance is filled in before the layout
        // animates; messages are registered last, once every view they touch exists.
        showMyCoinOnly();
        updateMyCoin();
        playEnterAnimation();
        registerMessages(messageCodes);
    }

    private void playEnterAnimation() {
        // Waiting for a global layout makes the animation start after userLayout has been
        // measured; removing the listener first keeps it from running again on later layouts.
        userLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                userLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Animation resultAnimation = AnimationUtils.loadAnimation(getContext(), cn.jiubanapp.android.R.anim.dialog_enter_anim);
                userLayout.setVisibility(View.VISIBLE);
                userLayout.startAnimation(resultAnimation);
            }
        });
    }

    private void updateMyCoin() {
        // Formats the current user's total coin count into the shop balance string; it runs on
        // open and again on code 40090003.
        myCoinText.setText(getFormattedString(cn.jiubanapp.android.R.string.shop_my_coin, MasterManager.getMaster().getTotalCoinCount()));
    }

    private void showMyCoinOnly() {
        roomCoinText.setVisibility(View.GONE);
        myCoinText.setVisibility(View.VISIBLE);
    }

    /**
     * Overridden so every close path plays the exit animation; the window itself is removed only
     * in dismissDialog once the animation ends.
     */
    @Override
    public void dismiss() {
        Animation resultAnimation = AnimationUtils.loadAnimation(getContext(), cn.jiubanapp.android.R.anim.dialog_exit_anim);
        resultAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers hiding the layout and closing the window to a later message-loop
                // pass, instead of doing it inside the animation callback.
                userLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        userLayout.setVisibility(View.INVISIBLE);
                        dismissDialog();
                    }
                });
            }
        });
        userLayout.startAnimation(resultAnimation);
    }

    private void dismissDialog() {
        // An IllegalArgumentException from the superclass dismiss is caught and printed, so a
        // failed close does not propagate out of the posted runnable.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A second tap during the exit animation returns here, so dismiss is not started twice.
        if (clicked) {
            return;
        }
        clicked = true;
        dismiss();
    }

    @Override
    public void onGiftClick(GiftProfile gift) {
        // A null gift returns without setting clicked, so a later valid tap still works.
        if (clicked || gift == null) {
            return;
        }
        clicked = true;
        if (NetworkHelper.isConnected(getContext())) {
            // The gift request carries the sender's name, the target's id and name, the gift id
            // and the quick-menu source, and it is sent only when checkCoinEnough returns false.
            if (!CoinManager.checkCoinEnough(getContext(), gift.getPrice())) {
                GiftRequest.giveGift(UserCardManager.getMasterCard().getUserName(),
                        targetUserId,
                        UserCardManager.getUserName(targetUserId), gift.getId(), GiftConstants.GiftSource.FROM_QUICK_MENU);
            }
        } else {
            AppUtils.showToast(cn.jiubanapp.android.R.string.common_network_unavailable);
        }
        // Reached whether or not a request was sent, so the dialog closes after any tap on a gift
        // that is not null.
        dismiss();
    }

    private void refreshMagicLists() {
        // Runs on code 40120262; the general grid gets RoomBackgroundManager's room list and the
        // specific grid its special list, each followed by notifyDataSetChanged so the grid
        // redraws.
        magicAdapter.setItems(RoomBackgroundManager.getRoomList());
        magicAdapter.notifyDataSetChanged();
        specificMagicAdapter.setItems(RoomBackgroundManager.getSpecialRoomList());
        specificMagicAdapter.notifyDataSetChanged();
    }

    /**
     * With no network it does nothing and shows no message; otherwise it reads the price and magic
     * id from the MagicInfo at the tapped position.
     */
    private void sendMagic(int position, MagicAdapter adapter) {
        if (NetworkHelper.isConnected(getContext())) {
            int price = ((MagicInfo) adapter.getItem(position)).getMagicCost();
            // The dialog closes only when the request is sent, that is when checkCoinEnough
            // returns false; otherwise it stays open.
            if (!CoinManager.checkCoinEnough(getContext(), price)) {
                ChatRoomRequest.useMagic(targetUserId, ((MagicInfo) adapter.getItem(position)).getMagicId());
                dismiss();
            }
        }
    }

}
