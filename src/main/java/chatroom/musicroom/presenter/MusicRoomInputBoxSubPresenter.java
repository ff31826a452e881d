/*
 * Drives the music room's bottom input area: sending chat text with @-mentions, giving a gift by
 * tapping the flower button, and showing tap-to-fill tips. Room events reach the private handlers
 * through the id table in collectMessages. Flower taps share two pieces of state. lastGift holds
 * the running combo and its count, and sendAnimator holds the pulsing glow behind the button. A
 * delayed runnable stored as a tag on the button stops the glow three seconds after the last
 * accepted tap. The constructor must find the views before setupViews runs, and release undoes
 * what setupViews registered.
 */
package chatroom.musicroom.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.BaseRoomFrameworkActivity;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.GiftBulletinManager2;
import chatroom.core.manager.RoomToolMenus;
import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.presenters.RoomDanmakuSubPresenter;
import chatroom.core.widget.DanmakuInputBox;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.PeriscopeLayout;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.daodao.text.TagSpan;
import chatroom.music.playback.PlaylistManager;
import chatroom.musicroom.MusicRoomUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.transitionseverywhere.utils.IntProperty;

import api.cpp.request.GiftRequest;
import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.util.UserCardManager;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

import gift.manager.GiftCache;
import gift.model.GiftConstants;
import gift.model.GiftProfile;

import java.util.List;

import message.data.AltData;
import message.data.BadgeData;
import message.data.Message2;
import message.data.TextData;
import message.manager.MessageImageUtils;

public class MusicRoomInputBoxSubPresenter extends SubPresenter<MusicRoomUI> implements View.OnTouchListener, DanmakuInputBox.OnSendListener {

    private RelativeInputSmoothSwitchRoot inputRoot; // 输入框滑动动画视图组合
    private DanmakuInputBox danmakuInputBox; // 输入框
    private RelativeLayout tipsLayout; // 弹出的tips
    private TextView tipsText; // tips内容
    private GiftMessageBulletinAnimGroupLayout publicBulletin; // 公共气泡
    private GiftMessageBulletinAnimGroupLayout myBulletin; // 送礼气泡
    private PeriscopeLayout periscopeLayout; // periscope动画视图
    private RecyclingImageView groundGlassImg; // 台前磨砂
    /**
     * Current flower combo. It is rebuilt after more than 3000 ms without a tap and dropped when
     * the recipient is invalid.
     */
    private GiftMessageBulletin lastGift;
    private ValueAnimator sendAnimator; // 发礼物动画
    /**
     * Built together with sendAnimator and cleared with it in onAnimationEnd, so both are null
     * whenever no glow is running.
     */
    private IntProperty alphaProperty; // 背景透明度属性
    private boolean musicRoomSendFlower = false; // 首次送花提示

    public MusicRoomInputBoxSubPresenter(MusicRoomUI container) {
        super(container);
        inputRoot = findView(R.id.msuic_room_root_layout);
        danmakuInputBox = findView(R.id.danmaku_input_box);
        inputRoot.setInputBox(danmakuInputBox);

        groundGlassImg = findView(R.id.music_room_ground_glass_img);

        tipsLayout = findView(R.id.daodao_spread_command_tips_layout);
        tipsText = findView(R.id.daodao_spread_command_tips);

        // Tapping a tip copies its text into the input box (see onTipsClicked).
        tipsLayout.setOnClickListener(v -> onTipsClicked(v));
        danmakuInputBox.setOnKeyBoardShowListener(new DanmakuInputBox.OnKeyBoardShowListener() {
            @Override
            public void onKeyboardShow() {
                // While the keyboard is up the seat layout is hidden, and it comes back when the
                // room bar returns. If no seat presenter exists, nothing changes.
                MusicRoomSeatSubPresenter seat = getPresenter(MusicRoomSeatSubPresenter.class);
                if (seat != null) {
                    seat.getSeatLayout().setVisibility(View.GONE);
                }
            }

            @Override
            public void onRoomBarShow() {
                MusicRoomSeatSubPresenter seat = getPresenter(MusicRoomSeatSubPresenter.class);
                if (seat != null) {
                    seat.getSeatLayout().setVisibility(View.VISIBLE);
                }
            }
        });

        // Registered on the container's root view so a press outside the input box can collapse
        // it. onTouch returns false, so the event still reaches other views.
        container.getView().setOnTouchListener(this);
        // Which function bar buttons show depends on whether the current user is owner and/or
        // admin. resetFunctionBar repeats this after a role change.
        danmakuInputBox.getFunctionBar().updateVisibility(RoomToolMenus.getViewIds(ChatRoomManager.isOwner(MasterManager.getMasterId()), ChatRoomManager.isAdmin(MasterManager.getMasterId())));
        // Runs last because it uses danmakuInputBox and groundGlassImg, which are looked up above.
        setupViews();
    }

    private void onTipsClicked(View v) {
        tipsLayout.setVisibility(View.GONE);
        String tipsContent = tipsText.getText().toString();
        // An empty tip does nothing. Otherwise the text goes into the input, the caret is placed
        // at its end and the tip text is cleared so it can't be reused.
        if (!"".equals(tipsContent)) {
            danmakuInputBox.getEditText().setText(tipsContent);
            danmakuInputBox.getEditText().setSelection(tipsContent.length());
            tipsText.setText("");
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Each numeric message id is routed to the handler beside it. The ids are used as given
        // and are not explained here.
        return builder
                .add(40120223, this::onShowInput)
                .add(40120222, this::onDanmakuSwitch)
                .add(40120046, this::onStashedMessage)
                .add(40120078, this::onFlowerStarted)
                .add(40120323, this::onSpreadCommand)
                .add(40120321, this::clearTips)
                .add(40120271, this::onInputBarToggle)
                .add(40120297, this::onRoomAdminChanged)
                .getMessages();
    }

    private void onShowInput(Message msg) {
        showDanmakuInput();
    }

    private void onDanmakuSwitch(Message msg) {
        // Toggles the danmaku view owned by RoomDanmakuSubPresenter, then refreshes the danmaku
        // state of both the input box and its function bar.
        DanmakuPlugin.switchDanmakuTemp(getContainer().getSubPresenter(RoomDanmakuSubPresenter.class).getDanmakuView());
        refreshDanmakuState();
    }

    private void onStashedMessage(Message msg) {
        // If the container doesn't take the message (returns false), the function bar is
        // deactivated.
        boolean stashMessage = getContainer().stashMessage(msg, true);
        if (!stashMessage) {
            hideFunctionBar();
        }
    }

    private void onFlowerStarted(Message msg) {
        // Only arg1 == 0 starts the flower animation; other values are ignored.
        if (msg.arg1 == 0) {
            periscopeLayout.startFlowerAnimation();
        }
    }

    private void onSpreadCommand(Message msg) {
        // Acts only while the activity reports the room page. The cast requires the activity to be
        // a BaseRoomFrameworkActivity.
        if (((BaseRoomFrameworkActivity) getContainer().getActivity()).isRoomPage()) {
            String adContent = (String) msg.obj;
            if (!"".equals(adContent)) {
                showDanmakuInput();
                // The keyboard opens first and the tip appears 1000 ms later. An empty payload
                // hides any tip instead.
                getHandler().postDelayed(()-> showTips(adContent), 1000);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showTips(String tips) {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsText.setText(tips);
    }

    private void clearTips(Message msg) {
        tipsLayout.setVisibility(View.GONE);
        tipsText.setText("");
    }

    private void onInputBarToggle(Message msg) {
        danmakuInputBox.activateFunctionBar();
    }

    private void onRoomAdminChanged(Message msg) {
        // The toast appears only when the current user is now an admin and arg1 is 0. The seat
        // layout's manager names are refreshed in every case.
        if (ChatRoomManager.isAdmin(MasterManager.getMasterId()) && msg.arg1 == 0) {
            showToast(R.string.chat_room_daodao_become_room_manager);
        }
        (getPresenter(MusicRoomSeatSubPresenter.class)).getSeatLayout().refreshManagerNames();
    }

    private void setupViews() {
        // Read once here. onSendFlowerClicked clears it both in memory and in settings after the
        // first dialog, so the dialog appears only once.
        musicRoomSendFlower = UserSettings.isMusicRoomSendFlower();
        // 送花
        danmakuInputBox.getFunctionBar().setMusicSendFlowerOnClickListener((v)-> {
                onSendFlowerClicked(v);
        });
        danmakuInputBox.setOnSendListener(this);
        // 公共气泡
        publicBulletin = findView(R.id.public_bulletin);
        myBulletin = findView(R.id.my_bulletin);
        periscopeLayout = findView(R.id.periscope_layout);
        // The periscope animation is positioned relative to the send flower button and the ground
        // glass image.
        periscopeLayout.setAnchorViews(danmakuInputBox.getFunctionBar().getSendFlower(), groundGlassImg);
        // release unregisters this same pair.
        GiftBulletinManager2.getInstance().registerGroup(publicBulletin, myBulletin);
    }

    /**
     * 发送礼物
     */
    private void onSendFlowerClicked(View sendView) {
        // On the first tap ever, only the explanation dialog is shown. No gift is sent for that
        // tap.
        if (musicRoomSendFlower) {
            showFlowerConfirm();
            musicRoomSendFlower = false;
            UserSettings.setMusicRoomSendFlower(false);
            return;
        }
        // If product 1019 is not in the gift cache, the tap returns without any message.
        GiftProfile gift = GiftCache.getProp(1019);
        if (gift == null) {
            return;
        }
        // The gift is refused when the user's total coins are below the gift price.
        boolean canSend = MasterManager.getMaster().getTotalCoinCount() >= gift.getPrice();
        if (!canSend) {
            AppUtils.showToast(R.string.chat_room_gold_not_enough);
            return;
        }

        long now = System.currentTimeMillis();
        // Debounce: a tap less than 200 ms after the last accepted tap is ignored and does not
        // extend the combo.
        if (lastGift != null && now - lastGift.getReceivedTime() < 200) {
            return;
        }

        // 超过3秒未连续点击，重新开始计数
        if (lastGift == null || now - lastGift.getReceivedTime() > 3000) {
            GiftMessageBulletin.Builder giftBuilder = new GiftMessageBulletin.Builder(now);
            giftBuilder.withProductId(1019)
                    .withCount(0)
                    .withSendFromId(MasterManager.getMasterId())
                    .withSendToId(PlaylistManager.getActiveMusic().getMode())
                    .withReceivedTime(now);
            lastGift = giftBuilder.build();
        }

        // A recipient of zero or less cannot be rewarded. lastGift is dropped so the next tap
        // builds a fresh combo.
        if (lastGift.getSendToId() <= 0) {
            showToast(R.string.chat_room_cannot_reward);
            lastGift = null;
            return;
        }

        // Unlike the case above, lastGift is kept here. Later taps keep hitting this check until
        // the combo expires.
        if (lastGift.getSendToId() == MasterManager.getMasterId()) {
            showToast(R.string.chat_room_reward_not_self);
            return;
        }

        // Refreshing the time lets the 3000 ms combo window slide with each accepted tap.
        lastGift.setReceivedTime(now);
        // The stop task posted by the previous tap is removed, so the glow does not stop in the
        // middle of a combo.
        Object flowerTag = sendView.getTag(R.id.gift_send_flower_anim);
        if (flowerTag instanceof Runnable) {
            getHandler().removeCallbacks((Runnable) flowerTag);
        }
        animateSendFlower(((ImageView) sendView));

        // Built after animateSendFlower, so it captures the animator that is now running. It is
        // stored on the view so the next tap can find and remove it.
        flowerTag = cancelAnimatorTask(sendAnimator);
        sendView.setTag(R.id.gift_send_flower_anim, flowerTag);

        // If no further tap comes within 3000 ms, the glow is cancelled. cancel() also triggers
        // onAnimationEnd, which clears the background.
        getHandler().postDelayed((Runnable) flowerTag, 3000);

        // The count is incremented before the request, and each request carries the combo's
        // running total and its id. For example, the third tap sends count 3.
        lastGift.setCount(lastGift.getCount() + 1);
        GiftRequest.giveGiftWithCount(lastGift.getId(), MasterManager.getMasterName(),
                lastGift.getSendToId(), UserCardManager.getUserName(lastGift.getSendToId()),
                1019, GiftConstants.GiftSource.FROM_MUSIC_ROOM, lastGift.getCount(), lastGift.getContent());
    }

    @Override
    public void onSend(CharSequence text) {
        // Nothing is sent while DaodaoMessageManager reports the send limit.
        if (DaodaoMessageManager.checkSendLimit()) {
            return;
        }

        // Reads the edit text's Editable rather than the callback argument, because the mention
        // spans are needed.
        Editable inputText = danmakuInputBox.getEditText().getText();
        TagSpan[] spans = MessageImageUtils.getMentionSpans(inputText);
        int curTextSpanPosition = 0;
        AltData altData = new AltData();
        if (spans != null) {
            for (TagSpan item : spans) {
                // A span with width 0 adds no mention item, but its end still moves the body
                // start.
                if (item.getWidth() != 0) { // 非陌生人
                    AltData.AltItem altItem = new AltData.AltItem();
                    altItem.attachId = item.getWidth();
                    altItem.name = item.getText();
                    altData.addItem(altItem);
                }
                int spanEnd = inputText.getSpanEnd(item);

                // The body starts after the furthest span end. For "@Ann hi", with the span ending
                // at 4, the body is " hi", which is sent as "hi".
                if (spanEnd > curTextSpanPosition) {
                    curTextSpanPosition = spanEnd;
                }
            }
        }


        String textStr = inputText.subSequence(curTextSpanPosition, inputText.length()).toString();
        textStr = MessageImageUtils.removeLineBreaks(textStr); // 替换换行为空格

        // A body that is blank after trimming shows a toast and leaves the input untouched.
        if (TextUtils.isEmpty(textStr.trim())) {
            AppUtils.showToast(R.string.message_toast_content_empty);
            return;
        }
        // Only the body is deleted, so the mention spans stay in the box for the next message.
        // Without spans the whole box is cleared.
        if (curTextSpanPosition > 0) {
            inputText.delete(curTextSpanPosition, inputText.length());
        } else {
            danmakuInputBox.getEditText().setText("");
        }

        BadgeData message = new BadgeData();
        message.setMediaType(0);
        // The text is trimmed again here, so leading and trailing spaces, including those left
        // from line breaks, are not sent.
        message.addData(new TextData(textStr.trim()));
        message.addData(altData);

        DaodaoMessageManager.sendMessage(message);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a down press is checked. If the box has no visible area, getGlobalVisibleRect
        // returns false and nothing is reset.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            if(danmakuInputBox.getGlobalVisibleRect(rect)
                    && !rect.contains((int) event.getX(), (int) event.getY())) {
                resetInputState();
            }
        }
        return false;
    }

    public DanmakuInputBox getInputBox() {
        return danmakuInputBox;
    }

    /**
     * Called on outside taps. It restores the room function bar and hides and clears any tip.
     */
    public void resetInputState() {
        danmakuInputBox.restoreRoomFunctionBar();
        tipsLayout.setVisibility(View.GONE);
        tipsText.setText("");
    }

    public void refreshDanmakuState() {
        danmakuInputBox.updateDanmakuState();
        danmakuInputBox.getFunctionBar().updateDanmakuState();
    }

    public void showDanmakuInput() {
        danmakuInputBox.showKeyboard();
    }

    public void hideFunctionBar() {
        danmakuInputBox.deactivateFunctionBar();
    }

    public DanmakuInputBox getDanmakuInputBox() {
        return danmakuInputBox;
    }

    private void showFlowerConfirm() {
        FragmentActivity activity = AppUtils.getCurrentActivity();
        if (activity != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setMessage(R.string.chat_room_music_first_send_flower);
            builder.setPositiveButton(R.string.chat_room_i_see, (dialog, which) -> {
                onFlowerConfirm(dialog, which);
            });
            builder.create().show();
        }
    }

    private static void onFlowerConfirm(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * 动画.
     */
    private void animateSendFlower(ImageView sendView) {
        // Built only when no glow is running. Taps during a running glow leave it alone.
        if (sendAnimator == null) {
            applyBlurBackground(sendView, 5);
            alphaProperty = new IntProperty<View>() {
                @Override
                public void setValue(View object, int value) {
                    // The alpha is set on the background's current drawable, which is the blurred
                    // bitmap set by applyBlurBackground.
                    object.getBackground().getCurrent().setAlpha(value);
                }
            };

            sendAnimator = ObjectAnimator.ofInt(sendView, alphaProperty, 0, 255);
            sendAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clearing the background and both fields means the next tap rebuilds the glow
                    // from scratch.
                    sendView.setBackgroundResource(0);
                    sendAnimator = null;
                    alphaProperty = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // The alpha goes from 0 to 255 in 500 ms, then reverses, and repeats without end until
            // cancelled.
            sendAnimator.setDuration(500);
            sendAnimator.setRepeatMode(ValueAnimator.REVERSE);
            sendAnimator.setRepeatCount(ValueAnimator.INFINITE);
            sendAnimator.start();
        }
    }

    /**
     * Produces a glow the shape of the icon. The icon's alpha mask is drawn with a blurred
     * solid-color paint onto a bitmap of the icon's intrinsic size, and that bitmap becomes the
     * view's background. The view's drawable must be a BitmapDrawable or the cast fails.
     */
    private void applyBlurBackground(ImageView sendView, float radius) {
        Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    //初始化画笔
        blurPaint.setColor(Color.parseColor("#ff9090"));   //设置画笔颜色

        BitmapDrawable drawable = (BitmapDrawable) sendView.getDrawable();
        Bitmap source = drawable.getBitmap();
        Bitmap background = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);   //初始化背景图片
        Canvas canvas = new Canvas(background);     //初始化画布绘制的图像到icon上

        blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));  //设置画笔的MaskFilter为模糊效果，radius为模糊的半径
        canvas.drawBitmap(source.extractAlpha(), 0, 0, blurPaint);   //绘制彩色层上

        sendView.setBackground(new BitmapDrawable(AppUtils.getContext().getResources(), background));
    }

    /**
     * Captures the animator passed in at call time, not the field. A task from an earlier combo
     * therefore cannot cancel a newer animator.
     */
    private Runnable cancelAnimatorTask(final ValueAnimator animator) {
        return ()-> cancelAnimator(animator);
    }

    private static void cancelAnimator(ValueAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void resetFunctionBar() {
        danmakuInputBox.getFunctionBar().updateVisibility(RoomToolMenus.getViewIds(ChatRoomManager.isOwner(MasterManager.getMasterId()), ChatRoomManager.isAdmin(MasterManager.getMasterId())));
    }

    @Override
    protected void release() {
        super.release();
        // Cancelling here also runs onAnimationEnd, which clears the button background.
        if (sendAnimator != null) {
            sendAnimator.cancel();
            sendAnimator = null;
        }
        GiftBulletinManager2.getInstance().unregisterGroup(publicBulletin, myBulletin);
    }
}
