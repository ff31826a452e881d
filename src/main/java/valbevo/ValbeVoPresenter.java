/*
 * Runs the game screen's shared chrome around the stage container: title bar, danmaku view, chat
 * input box, answer input box and gift layout. showStage swaps the container between ReadyFragment
 * and GameFragment according to ValbeVoManager's game state. isGameStarted both keeps a running
 * GameFragment from being replaced and chooses the argument passed to exit. Lifecycle hooks pair
 * up: showView registers the gift layout and reset unregisters it and destroys the danmaku view,
 * while onInit re-parents and resumes the danmaku view and onDestroy pauses it. inputPending links
 * openAnswerInput to onSizeChanged2.
 */
package valbevo;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.adapter.RoomDanmakuDirector;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.BarUtils;

import common.audio.AudioPlayerManager;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.widget.danmaku.DanmakuView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoChatHelper;
import valbevo.controller.ValbeVoManager;
import valbevo.controller.GiftMessageManager;
import valbevo.model.PlayRecord;
import valbevo.widget.AnswerQuestionInputBox;
import valbevo.widget.ValbeVoInputBox;
import valbevo.widget.ValbeVoTitleBar;

import java.util.List;

import message.data.Message2;

class ValbeVoPresenter extends Presenter<ValbeVoUI> implements RelativeInputSmoothSwitchRoot.OnSizeChangedListener, ValbeVoInputBox.OnSendListener, ValbeVoTitleBar.OnToolClickListener {
    private final FrameLayout drawGuessContainer;
    private final ValbeVoTitleBar titleBar;
    private final ValbeVoInputBox inputBox;
    private DanmakuView danmakuView;
    private final GiftMessageBulletinAnimGroupLayout giftLayout;
    private final LinearLayout danmakuLayout;
    private final AnswerQuestionInputBox answerInputBox;
    private RoomDanmakuDirector danmakuDirector;
    /**
     * True once GameFragment is shown. It goes back to false only when the ready stage is shown.
     */
    private boolean isGameStarted = false;
    /**
     * Set while the answer box is open, so a size change that means the keyboard has closed can
     * close the box too.
     */
    private boolean inputPending = false;

    public ValbeVoPresenter(ValbeVoUI ui) {
        super(ui);
        drawGuessContainer = (FrameLayout) findView(R.id.draw_guess_container);
        titleBar = (ValbeVoTitleBar) findView(R.id.draw_guess_title_bar);
        RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // Top margin is the status-bar height minus 4 dp in pixels. For example, a 72 px bar at
        // density 3 gives 72 - 12 = 60 px.
        params.topMargin = BarUtils.getStatusBarHeight() - ViewHelper.dp2px(AppUtils.getContext(), 4.0F);
        titleBar.setLayoutParams(params);
        danmakuView = (DanmakuView) findView(R.id.draw_guess_danmaku_view);
        inputBox = (ValbeVoInputBox) findView(R.id.draw_guess_danmaku_imput_box);
        giftLayout = (GiftMessageBulletinAnimGroupLayout) findView(R.id.draw_guess_gift_layout);
        danmakuLayout = (LinearLayout) findView(R.id.draw_guess_danmaku_layout);
        answerInputBox = (AnswerQuestionInputBox) findView(R.id.draw_guess_answer_question_inputbox);
        inputBox.setOnSendListener(ValbeVoPresenter.this);
        titleBar.setOnToolClickListener(ValbeVoPresenter.this);

        danmakuDirector = new RoomDanmakuDirector(getContainer());
        danmakuView.setDanmakuDirector(danmakuDirector);

        ViewGroup.LayoutParams layoutParams = drawGuessContainer.getLayoutParams();
        // The container fills the screen below the status bar, while the root view set below gets
        // the full screen height.
        layoutParams.height = ScreenHelper.getHeight(AppUtils.getContext()) - ViewHelper.getStatusBarHeight(AppUtils.getContext());
        drawGuessContainer.setLayoutParams(layoutParams);

        View rootView = findView(R.id.draw_guess_container_root);
        layoutParams = rootView.getLayoutParams();
        layoutParams.height = ScreenHelper.getHeight(AppUtils.getContext());
        rootView.setLayoutParams(layoutParams);

        findView(R.id.draw_guess_hide_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down, each input box that is visible but does not contain the touch
                // point is closed. Returning false lets the touch carry on to other views.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect rect = new Rect();
                    if (inputBox.getGlobalVisibleRect(rect) && !rect.contains((int)event.getX(), (int)event.getY())) {
                        inputBox.hideInput();
                    }
                    if (answerInputBox.getGlobalVisibleRect(rect) && !rect.contains((int)event.getX(), (int)event.getY())) {
                        answerInputBox.hide((Activity) getContainer());
                    }
                }
                return false;
            }
        });
        RelativeInputSmoothSwitchRoot root = (RelativeInputSmoothSwitchRoot) findView(R.id.draw_guess_root_layout);
        root.setOnSizeChangedListener(this);
    }

    public void showView() {
        DanmakuPlugin.initView(getContainer(), danmakuView);
        refreshInputBar();
        // The audio player instance can be null, so it is checked before muting.
        if (AudioPlayerManager.getInstance() != null) {
            AudioPlayerManager.getInstance().setMuted(true);
        }
        inputBox.getFunctionBar().dismissExpressionPanel();
        inputBox.getFunctionBar().updateHandsFreeIcon();
        GiftMessageManager.getInstance().registerGroup(giftLayout);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        // Only one message code is bound here, and it refreshes the mute icon.
        return builder.add(40120271, this::onFunctionUpdated).getMessages();
    }

    private void onFunctionUpdated(Message message) {
        inputBox.getFunctionBar().updateMuteState();
    }

    private void refreshInputBar() {
        inputBox.updateStateIcon();
        inputBox.getFunctionBar().updateDanmakuState();
    }

    public void hideView() {
        DanmakuPlugin.switchDanmakuTemp(danmakuView);
        refreshInputBar();
    }

    public void showStage(PlayRecord playRecord) {
        // Player statuses are reset on every call, even when the guard below returns early.
        ValbeVoManager.resetPlayerStatus();
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction fragmentTransaction = mgr.beginTransaction();
        int state = ValbeVoManager.getGameState();
        // States 0 and 4 both show the ready stage, and 4 is written back as 0.
        if (state == 0 || state == 4) {
            isGameStarted = false;
            ValbeVoManager.setGameStarted(isGameStarted);
            titleBar.setMainTitle("");
            fragmentTransaction.replace(R.id.draw_guess_container, ReadyFragment.newInstance());
            titleBar.showGameMode();
            ValbeVoManager.setGameState(0);
        } else {
            // While a game is already shown, further calls do nothing, so GameFragment is not
            // recreated on each later state change. The transaction begun above is then left
            // uncommitted.
            if(isGameStarted) {
                return;
            }
            isGameStarted = true;
            ValbeVoManager.setGameStarted(isGameStarted);
            titleBar.setMainTitle("");
            fragmentTransaction.replace(R.id.draw_guess_container, GameFragment.newInstance(playRecord));
            titleBar.showWaitingMode();
        }
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved, at the cost of the swap being lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showInputBox() {
        inputBox.showInput();
    }

    public void addDanmaku(int isPublic, Message2 message) {
        // Only the value 1 puts the message at the top of the danmaku queue. Any other value
        // queues it normally.
        if (isPublic == 1) {
            danmakuDirector.enqueueTop(message);
        } else {
            danmakuDirector.enqueue(message);
        }
    }

    public void setTitleStatus(int countDown) {
        titleBar.startCountdown(countDown);
    }

    public void setTitle(String title) {
        // A null title is shown as empty.
        if (title == null) {
            title = "";
        }
        titleBar.setMainTitle(title);
    }

    public void openAnswerInput() {
        inputPending = true;
        answerInputBox.showInput();
    }

    public void closeAnswerInput(Activity activity) {
        inputPending = false;
        answerInputBox.hide(activity);
    }

    public void dismissAnswerInput() {
        answerInputBox.clearInput();
    }

    @Override
    public void onSend(CharSequence msg) {
        // Input that is empty after trimming is dropped without sending.
        String trim = msg.toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            ValbeVoChatHelper.sendDanmakuText(trim);
        }
    }

    @Override
    public void onExitClick() {
        updateInputMode();
    }

    public void updateInputMode() {
        // The exit flag mirrors whether a game fragment is currently shown.
        if (isGameStarted) {
            ValbeVoActions.exit(true);
        } else {
            ValbeVoActions.exit(false);
        }
    }

    @Override
    public void onHelpClick() {
        ValbeVoActions.openRuleWeb(R.string.draw_guess_web_page_url_help);
    }

    public void showWaitingPhase() {
        // Starts a countdown of 5 on the title bar but hides the bar's timer view.
        titleBar.startCountdown(5);
        titleBar.getTimer().setVisibility(View.GONE);
    }

    public void resetFunctionBar() {
        inputBox.getFunctionBar().dismissExpressionPanel();
    }

    @Override
    protected void reset() {
        super.reset();
        GiftMessageManager.getInstance().unregisterGroup(giftLayout);
        DanmakuPlugin.destory(danmakuView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DanmakuPlugin.pause(danmakuView);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The view is removed now and re-added on the next handler pass. removeViewFromParent
        // detaches it from any other parent first, because addView throws for a view that still
        // has a parent.
        danmakuLayout.removeView(danmakuView);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ViewHelper.removeViewFromParent(danmakuView);
                danmakuLayout.addView(danmakuView);
            }
        });
        DanmakuPlugin.resume(danmakuView);
    }

    @Override
    public void onSizeChanged2(int width, int height, int oldWidth, int oldHeight) {
        final int keyboardHeight = ViewHelper.getKeyBoardHeight(getContainer());
        if (inputPending) {
            // Closes the answer box only while it is open, the layout has grown taller and the
            // measured keyboard height is 0.
            if (oldHeight < height && keyboardHeight == 0) {
                closeAnswerInput(getContainer());
            }
        }
    }
}
