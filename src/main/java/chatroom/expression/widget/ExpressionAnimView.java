/*
 * Draws one seat's current chat-room expression over the seat. The possible forms are a frame
 * animation, a dice or rock-paper-scissors game, a static seat expression on a round background,
 * and two slot-machine views that are inflated from ViewStubs on first use. showExpression reads
 * the seat's ExpressionSession from the expression manager and picks a show method by item type.
 * Each show path stops the machines, cancels the three shared delayed runnables and posts its own
 * timer, so only the latest expression's timer can fire. When that timer runs, a finish method
 * clears the session item, stores the session back and sends message 40120269 with the seat id.
 */
package chatroom.expression.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.expression.model.AnimationCallback;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.model2.ExpressionItem2;
import chatroom.expression.model2.ExpressionModel;
import chatroom.expression.entity.ExpressionSession;
import chatroom.expression.model2.StickerItem;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * 动效显示封装
 *  
 */
public class ExpressionAnimView extends RelativeLayout implements ViewStub.OnInflateListener {

    //动画
    private ImageView animView;

    //座位表情背景
    private ImageView seatBgView;

    // 八爪机
    private RoomOwnerOctopusMachineView roomOwnerMachineView;
    /**
     * Both machine fields stay null until their stub inflates and onInflate assigns them, which is
     * why hideAll and stopOctopusMachines check them for null.
     */
    private SeatOctopusMachineView seatMachineView;

    /**
     * Pending timers, one slot per kind of expression; each show path overwrites its slot, and
     * cancelPendingRunnables removes whatever is still queued.
     */
    private Runnable animEndRunnable;
    private Runnable gameRunnable;
    private Runnable hideRunnable;
    /**
     * Added after a game result, or after a slot machine's roll time, before the session is
     * finished. For example, a dice game with duration 2 shows its result at 2000 ms and hides at
     * 11000 ms.
     */
    private final int stubTimeout = 9 * 1000;//九宫格拉霸机或者手指游戏的时候，一个人默认消失时间是9s

    public ExpressionAnimView(Context context) {
        this(context, null);
    }

    public ExpressionAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressionAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }



    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_expression_anim_view, this);
        animView = (ImageView) findViewById(R.id.anim_imageview);
        seatBgView = (ImageView) findViewById(R.id.seat_expression_bg);
        // Both image views start hidden; a show method makes them visible only when it has
        // something to draw.
        seatBgView.setVisibility(View.GONE);
        animView.setVisibility(View.GONE);

        // 监听inflate事件
        listenStubInflate(R.id.stub_expression_room_owner_octopus_machine); // 房主魔术机
        listenStubInflate(R.id.stub_expression_seat_octopus_machine); // 用户拉霸机
        // Turning clipping off lets children drawn at 1.3x to 1.7x scale extend past this layout's
        // bounds instead of being cut off.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * 监听stub inflate
     *
     * @param id the id
     */
    private void listenStubInflate(int id) {
        ViewStub stub = (ViewStub) findViewById(id);
        // The listener has to be in place before the stub inflates; otherwise onInflate never runs
        // and the matching machine field stays null.
        stub.setOnInflateListener(this);
    }

    /**
     * inflate viewStub
     *
     * @param id the id
     */
    private void inflateStub(int id) {
        // 按需加载
        ViewHelper.inflateViewStubIfNeed((ViewStub) findViewById(id));
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Runs once per stub when it inflates. It looks up the inflated machine by its own id and
        // starts it INVISIBLE, and the show methods later switch it to VISIBLE.
        switch (stub.getId()) {
            case R.id.stub_expression_room_owner_octopus_machine: {
                roomOwnerMachineView = (RoomOwnerOctopusMachineView) findViewById(R.id.anim_room_owner_octopus_machine);
                roomOwnerMachineView.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.stub_expression_seat_octopus_machine: {
                seatMachineView = (SeatOctopusMachineView) findViewById(R.id.anim_seat_octopus_machine);
                seatMachineView.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Removing a runnable that is not queued has no effect. The fields keep their references, so
     * calling this again is harmless.
     */
    private void cancelPendingRunnables() {
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
        }
        if(gameRunnable != null){
            removeCallbacks(gameRunnable);
        }
        if(animEndRunnable != null){
            removeCallbacks(animEndRunnable);
        }
    }

    /**
     * 显示成员表情
     *
     * @param id    the id
     * @param isRoomOwner 是否房主
     */
    public void showExpression(int id, boolean isRoomOwner) {
        // While the shutdown notice is active, every expression is cleared and the session is
        // never read. The visibility of this container itself is left unchanged.
        if(RoomUIManager.isShutdownNotice()){
            animView.setImageDrawable(null);
            animView.setVisibility(GONE);
            seatBgView.setVisibility(GONE);
            stopOctopusMachines();
            cancelPendingRunnables(); // 取消所有延迟操作
            return;
        }
        // Scale is reset because earlier shows leave animView at 1.3x, 1.5x or 1.7x.
        setVisibility(VISIBLE);
        //重置缩放
        animView.setScaleX(1);
        animView.setScaleY(1);


        // A null session means the seat has no expression at all, which is handled by the final
        // else branch.
        ExpressionSession expressionModel = ChatRoomManagers.getExpressionManager().getSession(id);
        
        //显示表情
        if (expressionModel != null) {
            ExpressionItem commonExpression = expressionModel.getSessionItem();
            ExpressionItem oftenShowExpression = expressionModel.getActionItem();

            // The session item takes priority; the action item is shown only while the session
            // item is null, for example after a finish method has cleared it.
            if (commonExpression != null) {

                if (commonExpression instanceof ExpressionModel) {
                    showModelExpression((ExpressionModel) commonExpression, id, expressionModel);
                } else if (commonExpression instanceof StickerItem) {
                    StickerItem gameModel = (StickerItem) commonExpression;
                    // Game types: 1 is dice and 2 is rock-paper-scissors; both use
                    // showGameExpression. 3 is the slot machine, and any other type shows nothing.
                    if (gameModel.getGameType() == 1) {
                        //骰子
                        showGameExpression(R.drawable.anim_list_chat_room_dice, id, gameModel, expressionModel,isRoomOwner);
                    } else if (gameModel.getGameType() == 2) {
                        //石头剪刀
                        showGameExpression(R.drawable.anim_expression_finger_game, id, gameModel, expressionModel,isRoomOwner);
                    } else if (gameModel.getGameType() == 3) {
                        //魔术机
                        //如果是大厅模式则无论如何都显示房主魔术机效果
                        if (ChatRoomManager.isPublicRoom()) {
                            // In a public room every seat gets the room-owner machine, whatever
                            // isRoomOwner says.
                            showRoomOwnerOctopus(gameModel, id, expressionModel);
                        } else {
                            if (isRoomOwner) {
                                showRoomOwnerOctopus(gameModel, id, expressionModel);
                            } else {
                                showSeatOctopus(gameModel, id, expressionModel);
                            }
                        }

                    }
                }
            } else if (oftenShowExpression != null) {
                // The cast assumes action items are ExpressionItem2; any other implementation
                // throws ClassCastException here.
                ExpressionItem2 expressionItem2 = (ExpressionItem2) oftenShowExpression;
                // Expression id 0 marks an empty expression: the image is cleared and the seat
                // background keeps its current visibility.
                if (expressionItem2.getExpressionId() == 0)  //空表情
                {
                    animView.setImageDrawable(null);
                    animView.setVisibility(GONE);
                } else {
                    showSeatExpression((ExpressionItem2) oftenShowExpression, isRoomOwner);
                }
            }
        } 
        else {
            hideAll();
            // With no session to show, the view is fully reset and the id is dropped from the
            // manager.
            ChatRoomManagers.getExpressionManager().removeSessionSilently(id);
        }
    }

    /**
     * 隐藏所有
     */
    public void hideAll() {
        // Unlike stopOctopusMachines, this also cancels timers and hides the animation and its
        // background.
        cancelPendingRunnables();
        if (roomOwnerMachineView != null) {
            roomOwnerMachineView.resetDigits();
            roomOwnerMachineView.setVisibility(INVISIBLE);
        }
        if (seatMachineView != null) {
            seatMachineView.stop();
            seatMachineView.setVisibility(INVISIBLE);
        }
        animView.setImageDrawable(null);
        animView.setVisibility(GONE);
        seatBgView.setVisibility(GONE);
    }

    /**
     * 停止老虎机等个人表情动画的显示
     */
    private void stopOctopusMachines() {
        // Stops only the machines and leaves timers and animView untouched; the show paths cancel
        // timers themselves.
        if (roomOwnerMachineView != null) {
            roomOwnerMachineView.resetDigits();
            roomOwnerMachineView.setVisibility(INVISIBLE);
        }
        if (seatMachineView != null) {
            seatMachineView.stop();
            seatMachineView.setVisibility(INVISIBLE);
        }
    }

    private void showModelExpression(final ExpressionModel expressionModel, final int id, final ExpressionSession memberExpressionModel) {
        // The loaded animation is passed to onExpressionAnimReady, which posts to the UI thread
        // before any view is touched.
        ChatRoomManagers.getExpressionPanelManager().loadAnimation(expressionModel, new AnimationCallback() {
            @Override
            public void onComplete(final AnimationDrawable anim) {
                onExpressionAnimReady(memberExpressionModel, id, expressionModel, anim);
            }
        });
    }

    private void onExpressionAnimReady(final ExpressionSession memberExpressionModel, final int id, final ExpressionModel expressionModel, final AnimationDrawable anim) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playModelAnim(anim, memberExpressionModel, id, expressionModel);
            }
        });
    }

    private void playModelAnim(AnimationDrawable anim, final ExpressionSession memberExpressionModel, final int id, ExpressionModel expressionModel) {
        // A null animation changes nothing: no timer is posted and the session item is kept.
        if (anim != null) {
            // 显示动效前确保其他表情已停止
            stopOctopusMachines();
            seatBgView.setVisibility(GONE);

            //统一放大显示
            animView.setScaleX((float) 1.3);
            animView.setScaleY((float) 1.3);
            animView.setImageDrawable(anim);
            anim.start();

            // 延迟隐藏
            cancelPendingRunnables();
            // Timers are cancelled before the new one is posted, so a game or machine timer from
            // an earlier expression cannot finish this one.
            animView.setVisibility(VISIBLE);
            animEndRunnable = new Runnable() {
                @Override
                public void run() {
                    finishModelExpression(memberExpressionModel, id);
                }
            };
            if (animEndRunnable != null) {
                // getTime is in seconds; for example, time 3 hides the animation after 3000 ms.
                postDelayed(animEndRunnable, expressionModel.getTime() * 1000);
            }
        }
    }

    /**
     * 结束 Model 表情
     */
    private void finishModelExpression(final ExpressionSession memberExpressionModel, final int id) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetAnimImage();
            }
        });
        // Clearing the session item means the next showExpression for this seat falls through to
        // the action item. The session is then stored back and message 40120269 carries the seat
        // id.
        memberExpressionModel.setSessionItem(null);
        ChatRoomManagers.getExpressionManager().putSession(id, memberExpressionModel);
        MessageProxy.sendMessage(40120269, id);
    }

    /**
     * 还原动画图片显示
     */
    private void resetAnimImage(){
        if (animView != null) {
            // Scale goes back to 1.0 because playModelAnim enlarged it to 1.3.
            animView.setScaleY((float) 1.0);
            animView.setScaleX((float) 1.0);
            animView.setImageDrawable(null);
            animView.setVisibility(GONE);
        }

    }

    /**
     * 显示骰子或猜拳游戏效果
     */
    private void showGameExpression(final int resId, final int id, final StickerItem gameModel, final ExpressionSession expressionModel,final boolean isRoomOwner) {
        // 显示动效前确保其他表情已停止
        stopOctopusMachines();
        cancelPendingRunnables();
        final int gameType = gameModel.getGameType();
        // getMaxNum is the outcome shown once the rolling animation ends, for example a dice face
        // from 1 to 6.
        final int number = gameModel.getMaxNum();
        //如果是房主，骰子放大一点
        if (isRoomOwner) {
            // Only the owner's dice is enlarged to 1.5x; rock-paper-scissors stays at the 1.0
            // scale set by showExpression.
            if (gameType == 1) {
                animView.setScaleX((float) 1.5);
                animView.setScaleY((float) 1.5);
            }
        }
        animView.setVisibility(VISIBLE);
        seatBgView.setVisibility(GONE);
        animView.setImageResource(resId);
        // The resource must be an animation-list, because getDrawable is cast to
        // AnimationDrawable.
        final AnimationDrawable anim = (AnimationDrawable) animView.getDrawable();
        anim.start();
        AppLogger.i("ExpressionManagerAnim : ", "ExpressionGameMode =getMaxNum  " + gameModel.toString());
        // 延迟显示结果
        gameRunnable = new Runnable() {
            @Override
            public void run() {
                playGameResult(anim, gameType, number, expressionModel, id);

            }
        };
        // getDuration is in seconds; duration 2 shows the result after 2000 ms.
        postDelayed(gameRunnable, gameModel.getDuration() * 1000);
    }

    /**
     * 播放游戏结果
     */
    private void playGameResult(final AnimationDrawable anim, final int gameType, final int number, final ExpressionSession expressionModel, final int id) {
        // The result image is shown first, then a hide timer of stubTimeout (9000 ms) starts, so
        // the result stays up for nine seconds.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGameResultImage(anim, gameType, number);
            }
        });
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                finishGameExpression(expressionModel, id);
            }
        };
        postDelayed(hideRunnable, stubTimeout);
    }

    /**
     * 显示游戏结果图片
     */
    private void showGameResultImage(AnimationDrawable anim, int gameType, int number) {
        if (animView != null) {
            // The rolling animation is stopped and cleared first, so its frames do not stay under
            // the result image.
            anim.stop();
            animView.setImageDrawable(null); // 保证不会重叠显示
            animView.setVisibility(VISIBLE);
            // Rock-paper-scissors maps 1 to scissors, 2 to rock and 3 to paper; any other number
            // leaves animView visible but empty, and the same holds for dice outside 1 to 6.
            if (gameType == 2) {
                // Only rock-paper-scissors resets scale here, so an owner's dice result stays at
                // 1.5x.
                animView.setScaleX(1F);
                animView.setScaleY(1F);
                switch (number) {
                    case 1:
                        animView.setImageResource(R.drawable.chat_room_challenge_scissors_icon);
                        break;
                    case 2:
                        animView.setImageResource(R.drawable.chat_room_challenge_rock_icon);
                        break;
                    case 3:
                        animView.setImageResource(R.drawable.chat_room_challenge_paper_icon);
                        break;
                }
            } else if (gameType == 1) {
                AppLogger.i("ExpressionManagerAnim : ", "ExpressionGameMode =getMaxNum  " + number);
                switch (number) {
                    case 1:
                        animView.setImageResource(R.drawable.chat_room_dice_game_result_1);
                        break;
                    case 2:
                        animView.setImageResource(R.drawable.chat_room_dice_game_result_2);
                        break;
                    case 3:
                        animView.setImageResource(R.drawable.chat_room_dice_game_result_3);
                        break;
                    case 4:
                        animView.setImageResource(R.drawable.chat_room_dice_game_result_4);
                        break;
                    case 5:
                        animView.setImageResource(R.drawable.chat_room_dice_game_result_5);
                        break;
                    case 6:
                        animView.setImageResource(R.drawable.chat_room_dice_game_result_6);
                        break;
                }
            }
        }
    }

    /**
     * Finishes a game the same way as a model expression: clears the session item, stores the
     * session and sends the message with the seat id.
     */
    private void finishGameExpression(final ExpressionSession memberExpressionModel, final int id) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearAnimImage();
            }
        });
        memberExpressionModel.setSessionItem(null);
        ChatRoomManagers.getExpressionManager().putSession(id, memberExpressionModel);
        MessageProxy.sendMessage(40120269, id);
    }

    /**
     * 隐藏动画
     */
    private void clearAnimImage() {
        if (animView != null) {
            animView.setImageDrawable(null);
            animView.setVisibility(View.GONE);
        }
    }

    /**
     * 座位显示表情
     */
    private void showSeatExpression(ExpressionItem2 expressionModel, final boolean isRoomOwner) {
        // 显示动效前确保其他表情已停止
        stopOctopusMachines();
        cancelPendingRunnables();
        // The existing LayoutParams object is changed in place and then set back on seatBgView.
        ViewGroup.LayoutParams layoutParams = seatBgView.getLayoutParams();//获得LayoutParams对象

        // The owner's icon is drawn at 1.7x. The background is 78 dp in a public room and 44 dp in
        // a private room; in any other room the owner's background keeps its current size.
        if (isRoomOwner) {
            animView.setScaleX((float) 1.7);
            animView.setScaleY((float) 1.7);
            if (ChatRoomManager.isPublicRoom()) {
                layoutParams.width = ViewHelper.dp2px(getContext(), 78F);
                layoutParams.height = ViewHelper.dp2px(getContext(), 78F);
            } else if (ChatRoomManager.isPrivateRoomType()) {
                layoutParams.width = ViewHelper.dp2px(getContext(), 44F);
                layoutParams.height = ViewHelper.dp2px(getContext(), 44F);
            }
        } else {
            animView.setScaleX((float) 1.0);
            animView.setScaleY((float) 1.0);
            if (ChatRoomManager.isPublicRoom()) {
                layoutParams.width = ViewHelper.dp2px(getContext(), 78F);
                layoutParams.height = ViewHelper.dp2px(getContext(), 78F);
            } else if (ChatRoomManager.isPrivateRoomType()) {
                layoutParams.width = ViewHelper.dp2px(getContext(), 44F);
                layoutParams.height = ViewHelper.dp2px(getContext(), 44F);
            } else {
                // Non-owners in a room that is neither public nor private get a 52 dp background.
                layoutParams.width = ViewHelper.dp2px(getContext(), 52F);
                layoutParams.height = ViewHelper.dp2px(getContext(), 52F);
            }
        }

        animView.setVisibility(VISIBLE);
        seatBgView.setVisibility(VISIBLE);
        seatBgView.setLayoutParams(layoutParams);//设置它的参数。
        // The icon comes from getResId; the item's drawableResId is not used on this path.
        animView.setImageResource(expressionModel.getResId());
        seatBgView.setBackgroundResource(R.drawable.seat_expression_bg);

    }

    /**
     * 显示房主魔术机表情
     */
    private void showRoomOwnerOctopus(final StickerItem expressionSeatModel, final int id, final ExpressionSession memberExpressionModel) {

        // Inflating the stub triggers onInflate, which assigns roomOwnerMachineView before the
        // next lines use it.
        inflateStub(R.id.stub_expression_room_owner_octopus_machine);
        animView.setVisibility(GONE);
        seatBgView.setVisibility(GONE);
        animView.setImageDrawable(null);
        roomOwnerMachineView.setVisibility(VISIBLE);
        // Duration is passed in milliseconds and maxNum as text; for example, maxNum 7 becomes
        // "7", which the machine pads to "007".
        roomOwnerMachineView.startRoll(expressionSeatModel.getDuration() * 1000, String.valueOf(expressionSeatModel.getMaxNum()));
        cancelPendingRunnables();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                finishRoomOwnerOctopus(memberExpressionModel, id);
            }
        };
        // The machine is hidden after its roll time plus 9000 ms; duration 3 gives 12000 ms.
        postDelayed(hideRunnable, expressionSeatModel.getDuration() * 1000 + stubTimeout);
    }

    private void finishRoomOwnerOctopus(final ExpressionSession memberExpressionModel, final int id) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetRoomOwnerOctopus();
            }
        });
        memberExpressionModel.setSessionItem(null);
        ChatRoomManagers.getExpressionManager().putSession(id, memberExpressionModel);
        MessageProxy.sendMessage(40120269, id);
    }

    /**
     * 还原拉霸机
     */
    private void resetRoomOwnerOctopus() {
        roomOwnerMachineView.setVisibility(INVISIBLE);
        // The digits stop only after the machine is hidden, so no change is visible.
        roomOwnerMachineView.resetDigits();
    }

    /**
     * 显示座位魔术机表情
     */
    private void showSeatOctopus(final StickerItem expressionSeatModel, final int id, final ExpressionSession memberExpressionModel) {
        // As with the owner machine, inflating the stub is what assigns seatMachineView through
        // onInflate.
        inflateStub(R.id.stub_expression_seat_octopus_machine);
        animView.setVisibility(GONE);
        seatBgView.setVisibility(GONE);
        animView.setImageDrawable(null);
        seatMachineView.setVisibility(VISIBLE);
        // Takes the same arguments as the owner machine: roll time in milliseconds and maxNum as
        // text.
        seatMachineView.start(expressionSeatModel.getDuration() * 1000, String.valueOf(expressionSeatModel.getMaxNum()));
        cancelPendingRunnables();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                finishSeatOctopus(memberExpressionModel, id);
            }
        };
        postDelayed(hideRunnable, expressionSeatModel.getDuration() * 1000 + stubTimeout);
    }

    private void finishSeatOctopus(final ExpressionSession memberExpressionModel, final int id) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetSeatOctopus();
            }
        });
        memberExpressionModel.setSessionItem(null);
        ChatRoomManagers.getExpressionManager().putSession(id, memberExpressionModel);
        MessageProxy.sendMessage(40120269, id);
    }

    /**
     * 还原拉霸机
     */
    private void resetSeatOctopus() {
        seatMachineView.setVisibility(INVISIBLE);
        // Mirrors resetRoomOwnerOctopus for the seat machine, using stop in place of resetDigits.
        seatMachineView.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending timers are removed, so no finish method updates the session or sends a message
        // after the view leaves the window.
        cancelPendingRunnables();
    }
}
