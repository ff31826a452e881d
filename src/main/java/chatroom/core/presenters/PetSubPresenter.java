/*
 * Drives the pet shown inside a chat room and the floating button used to beckon a pet into the
 * room, reacting to the message ids registered in collectMessages. Pet-action messages refresh
 * currentPet from PetManager, check its resources through PetResManager and then build a
 * PetRoomLayout inside the pet_room_layout container. When no pet is present, refresh and the
 * pending-refresh handler load the room pet into pendingBeckon, check its resources and then show,
 * shrink or remove the beckon button. The button is shrunk by a delayed message 40320023 posted
 * through MessageProxy, and release removes that message and the button's animator listeners.
 */
package chatroom.core.presenters;

import android.animation.Animator;
import android.app.Activity;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import api.cpp.request.PetRequest;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

import message.data.GiftNotifyData;

import pet.manager.PetManager;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;
import pet.model.PetActionInfo;
import pet.model.PetActionRequest;
import pet.model.PetDetailInfo;
import pet.model.PetStatusInfo;
import pet.model.PetTagInfo;
import pet.widget.PetRoomLayout;
import pet.widget.RoomCallPetDialog;

public class PetSubPresenter extends SubPresenter<BaseRoomUI> {

    /**
     * Activity taken from the room UI in the constructor; the pet view, beckon button, dialogs and
     * PetUiHelper calls are built against it.
     */
    private Activity activity;
    private FrameLayout petRoomLayout;
    /**
     * Pet view currently placed in petRoomLayout, or null when none is shown; rebuilt by
     * showPetRoom and dropped on room state 6 or when refresh finds no current pet.
     */
    private PetRoomLayout petRoomView;
    /**
     * Pet from PetManager.getCurrentPet; set by refresh and action codes 0 and 1, cleared by
     * action code 2, and checked for null by most handlers before use.
     */
    private PetActionInfo currentPet;
    /**
     * Beckon button, created once by updateBeckonButton and kept after being removed from the
     * container so it can be added again.
     */
    private RecyclingImageView callButton;
    /**
     * Last dialog opened by onViewClick; dismissed when a beckon result arrives with code 0.
     */
    private RoomCallPetDialog callDialog;
    /**
     * Room pet that may be beckoned, from PetManager.getRoomPet; its score/health pair and its
     * cleanliness/luck pair are passed to PetResManager as resource keys. Cleared after every
     * beckon result.
     */
    private PetStatusInfo pendingBeckon;
    /**
     * Set to 1 only by action code 1 and to 0 by refresh and action code 0; showPetRoom plays the
     * entry animation when it is 1 and shows idle otherwise.
     */
    private int roomState = 0; // 1 表示宠物刚进入房间
    /**
     * Becomes true once moveBeckonButton has shrunk the button; while true, updateBeckonButton no
     * longer resets the image or reposts the hide message. Nothing shown sets it back to false.
     */
    private boolean beckonAnimated = false;
    public PetSubPresenter(BaseRoomUI baseRoomUI) {
        super(baseRoomUI);
        activity=baseRoomUI.getActivity();
        petRoomLayout = (FrameLayout) findView(R.id.pet_room_layout);
        // With clipping off, the pet view and the button can draw past the container's bounds, as
        // the button does when it slides 34dp to the right.
        petRoomLayout.setClipChildren(false);
        petRoomLayout.setClipToPadding(false);
    }
    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // Pairs each message id with its handler; the ids are passed to MessageListBuilder as they
        // are.
        return builder
                .add(40320004, (MessageHandler) this::handlePetAction)
                .add(40320005, (MessageHandler) this::handleLeaveMessageResult)
                .add(40320006, (MessageHandler) this::handleRoomPetLeave)
                .add(40320007, (MessageHandler) this::handleRoomUserUpdate)
                .add(40320008, (MessageHandler) this::handleRoomStateChange)
                .add(40320009, (MessageHandler) this::handleGiftUpdate)
                .add(40320010, (MessageHandler) this::handleBeckonToggle)
                .add(40320021, (MessageHandler) this::handleOpenPetShop)
                .add(40320015, (MessageHandler) this::handleRefreshPending)
                .add(40320016, (MessageHandler) this::handleBeckonResult)
                .add(40320002, (MessageHandler) this::handleRequestGift)
                .add(40320023, (MessageHandler) this::handleHideButton)
                .add(40320024, (MessageHandler) this::handleTranslationChange)
                .getMessages();
    }

    /**
     * 处理宠物行动结果
     * @param msg
     */
    private void handlePetAction(Message msg) {
        // arg1 carries the action code that handleAction switches on (0 to 3).
        handleAction(msg.arg1);
    }

    /**
     * 处理结果
     * @param msg 结果消息
     */
    private void handleLeaveMessageResult(Message msg) {
        int errorCode = msg.arg1;
        // Code 0 shows the success string and 1020063 the exceed-number string; any other code
        // shows nothing.
        if (0 == errorCode) {
            showToast(R.string.pet_leave_message_success);
        } else if (1020063 == errorCode) {
            showToast(R.string.pet_leave_message_exceed_number);
        }
    }

    /**
     * 用户不是自己时通知宠物视图
     * @param msg 消息
     */
    private void handleRoomPetLeave(Message msg) {
        int userId = msg.arg1;
        // The pushed-out reaction plays only while a pet is shown and the user id in arg1 is not
        // the master user.
        if (petRoomView != null && currentPet != null && !MasterManager.isMaster(userId)) {
            petRoomView.onPetPushedOut();
        }
    }

    /**
     * 把广播数据交给宠物视图
     * @param message 广播数据
     */
    private void handleRoomUserUpdate(Message message) {
        if (petRoomView != null && currentPet != null) {
            // obj is cast without a type check, so senders of this id must put a GiftNotifyData
            // there.
            GiftNotifyData roomUserInfo = (GiftNotifyData) message.obj;
            petRoomView.showGiftNotify(roomUserInfo);
        }
    }

    /**
     * 处理房间状态变化
     * @param message 广播数据
     */
    private void handleRoomStateChange(Message message) {
        // This local roomState, read from arg1, is separate from the field of the same name, which
        // this handler leaves unchanged.
        int roomState = message.arg1;
        // Codes 1 to 5 reset the pet view to idle; code 6 removes every child of the container,
        // the beckon button included, and then queries the beckon count; other codes do nothing.
        switch (roomState) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (petRoomView != null) {
                    petRoomView.showIdle();
                }
                break;
            case 6:
                if (petRoomView != null) {
                    petRoomLayout.removeAllViews();
                    petRoomView = null;
                }
                // Runs for state 6 even when no pet view existed.
                sendGiftRequest();
                break;
        }
    }

    /**
     * 处理礼物更新
     * @param message 广播数据
     */
    private void handleGiftUpdate(Message message) {
        if (petRoomView != null) {
            PetTagInfo tagInfo = (PetTagInfo) message.obj;
            // A null obj is ignored; otherwise the count is applied on its own and then again with
            // the tag name.
            if (tagInfo != null) {
                petRoomView.setTagCount(tagInfo.getTagCount());
                petRoomView.setTag(tagInfo.getTagName(), tagInfo.getTagCount());
            }
        }
    }

    private void handleBeckonToggle(Message msg){
        // When PetManager reports a pet, the pet view is rebuilt (showPetRoom returns early if
        // currentPet is null); otherwise the beckon button is refreshed.
        if (PetManager.hasPet()) {
            showPetRoom();
        } else {
            updateBeckonButton();
        }
    }

    private void handleOpenPetShop(Message msg) {
        // Widget info is rebuilt from currentPet's id, type and grade level, plus its owner id.
        PetDetailInfo info = new PetDetailInfo(currentPet.getPetId(), currentPet.getType(), currentPet.getGradeLevel());
        info.setOwnerId(currentPet.getOwnerId());
        PetUiHelper.showPetWidgetInfo(activity, info);
    }

    private void handleRefreshPending(Message msg) {
        // The pending flag is cleared before the room pet is reloaded and its button refreshed.
        PetManager.setPending(false);
        pendingBeckon = PetManager.getRoomPet();
        updatePendingPet();
    }

    private void handleBeckonResult(Message msg) {
        PetStatusInfo beckon = (PetStatusInfo) msg.obj;
        // arg1 0 dismisses any open dialog and shows success, 1020029 shows the vitality string,
        // and other codes pass the obj pet to PetUiHelper. pendingBeckon is then cleared in every
        // case, so updateBeckonButton takes its first branch and removes the button.
        if (msg.arg1 == 0) {
            if (callDialog != null) {
                callDialog.dismiss();
            }
            AppUtils.showToast(R.string.pet_beckon_success);
        } else if (msg.arg1 == 1020029) {
            AppUtils.showToast(R.string.pet_beckon_fail_vitality_not_enough);
        } else {
            PetUiHelper.showBeckonFailOther(beckon);
        }
        pendingBeckon = null;
        updateBeckonButton();
    }

    private void handleRequestGift(Message msg) {
        sendGiftRequest();
    }

    private void handleHideButton(Message msg) {
        animateBeckonOut();
    }

    private void handleTranslationChange(Message msg) {
        // arg1 is the drawable id and obj must hold a Float translation; the cast unboxes it and
        // throws if obj holds another type.
        moveBeckonButton(msg.arg1, (float) msg.obj);
    }

    private void showPetRoom() {
        // Without an activity or a current pet nothing is built.
        if (activity == null || currentPet == null) {
            return;
        }
        AppLogger.i("alu-pet", "loadPetRes -- 4");
        // The button is taken out and any old pet view removed first, so the container holds at
        // most one pet view from this presenter.
        removeBeckonButton();
        if (petRoomView != null) {
            petRoomLayout.removeView(petRoomView);
            petRoomView = null;
        }
        petRoomView = new PetRoomLayout(activity);
        // Each callback re-checks currentPet, since action code 2 clears it while the view is
        // still showing its leave animation.
        petRoomView.setOnPetListener(new PetRoomLayout.PetRoomListener() {
            @Override
            public void onPetClick() {
                if (currentPet == null || activity == null) {
                    return;
                }
                // Action type 1 opens the card dialog with the fixed values 1001 and 1; any other
                // type opens the prompt with 1001.
                if (currentPet.getActionType() == 1) {
                    PetUiHelper.showPetCardDialog(new PetActionRequest(activity,
                            currentPet.getPetId(), currentPet.getStage(),
                            1001, 1,
                            currentPet.getOwnerId(),
                            currentPet.getAmount()
                    ));
                } else {
                    PetUiHelper.showPetPrompt(activity, currentPet.getPetId(),
                            currentPet.getOwnerId(),
                            1001
                    );
                }
            }

            @Override
            public void onGiftClick() {
                if (currentPet == null) {
                    return;
                }
                // When the master user matches the owner id or the getAmount value, a gift click
                // shows the same dialog or prompt as a pet click; for other users it sends a gift
                // to the pet.
                if (MasterManager.isMaster(currentPet.getOwnerId()) ||
                        MasterManager.isMaster(currentPet.getAmount())) {
                    if (currentPet.getActionType() == 1) {
                        PetUiHelper.showPetCardDialog(new PetActionRequest(activity,
                                currentPet.getPetId(), currentPet.getStage(),
                                1001, 1
                                , currentPet.getOwnerId(),
                                currentPet.getAmount()
                        ));
                    } else {
                        PetUiHelper.showPetPrompt(activity, currentPet.getPetId(),
                                currentPet.getOwnerId(),
                                1001
                        );
                    }
                } else {
                    PetUiHelper.sendGiftToPet(activity, currentPet.getPetId());
                }
            }

            @Override
            public void onHitClick() {
                if (currentPet == null) {
                    return;
                }
                // Same split as onGiftClick, except that other users hit the pet.
                if (MasterManager.isMaster(currentPet.getOwnerId()) ||
                        MasterManager.isMaster(currentPet.getAmount())) {
                    if (currentPet.getActionType() == 1) {
                        PetUiHelper.showPetCardDialog(new PetActionRequest(activity,
                                currentPet.getPetId(), currentPet.getStage(),
                                1001, 1
                                , currentPet.getOwnerId(),
                                currentPet.getAmount()
                        ));
                    } else {
                        PetUiHelper.showPetPrompt(activity, currentPet.getPetId(),
                                currentPet.getOwnerId(),
                                1001
                        );
                    }
                } else {
                    PetUiHelper.hitPet(currentPet.getPetId());
                }
            }
        });
        petRoomLayout.addView(petRoomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        PetDetailInfo info = new PetDetailInfo(currentPet.getPetId(), currentPet.getType(), currentPet.getGradeLevel());
        // The tier is taken from the action type.
        info.setTier(currentPet.getActionType());
        petRoomView.setPetInfo(info);
        if (roomState == 1) {
            petRoomView.playEnterRoom();
        } else {
            petRoomView.showIdle();
        }
        // The current action is applied after the entry or idle state is set, and the tag count is
        // then reset to -1.
        petRoomView.updateAction(currentPet);
        petRoomView.setTagCount(-1);
    }

    /**
     * With a current pet, roomState goes to 0 so no entry animation plays, and resources are
     * checked. Without one, the pet view is dropped and the room pet loaded; it is shown only when
     * present and not pending, otherwise the beckon count is queried 1000 ms later on the
     * container's thread.
     */
    public void refresh() {
        currentPet = PetManager.getCurrentPet();
        if (currentPet != null) {
            roomState = 0;
            loadPetResources();
        } else {
            if (petRoomView != null) {
                petRoomLayout.removeView(petRoomView);
            }
            petRoomView = null;
            pendingBeckon = PetManager.getRoomPet();
            if (pendingBeckon != null && !PetManager.isPending()) {
                updatePendingPet();
            } else {
                if (petRoomLayout != null) {
                    petRoomLayout.postDelayed(this::sendGiftRequest, 1000);
                }
            }
        }
    }

    /**
     * 处理宠物行动
     * @param action 宠物行动
     */
    private void handleAction(int action) {
        AppLogger.i("alu-pet", "pet onAction");
        switch (action) {
            // Code 0 rebuilds the pet in its idle state.
            case 0:
                AppLogger.i("alu-pet", "pet have room");
                currentPet = PetManager.getCurrentPet();
                roomState = 0;
                loadPetResources();
                break;
            case 1:
                AppLogger.i("alu-pet", "pet in room");
                currentPet = PetManager.getCurrentPet();
                // currentPet is set before the entry message, which reads it, and roomState
                // becomes 1 before loading, so a later showPetRoom plays the entry animation.
                sendRoomEntryMessage();
                roomState = 1;
                loadPetResources();
                break;
            case 2:
                AppLogger.i("alu-pet", "pet out room");
                // Code 2 clears currentPet before the leave animation, so the update at the end of
                // this method is skipped.
                currentPet = null;
                if (petRoomView != null) {
                    petRoomView.playLeaveRoom();
                }
                break;
            case 3:
                // Code 3 only logs; the block below still pushes currentPet to the view.
                AppLogger.i("alu-pet", "pet update gift");
                break;
        }
        if (currentPet != null && petRoomView != null) {
            petRoomView.updateAction(currentPet);
        }
    }

    @Override
    protected void release() {
        super.release();
        // The pending hide message is removed and the button's animator listeners detached, so
        // neither calls back into this presenter after release.
        MessageProxy.removeMessage(40320023);
        if (callButton != null) {
            callButton.animate().cancel();
            callButton.animate().setListener(null);
            callButton.animate().setUpdateListener(null);
        }
    }

    /**
     * 处理并且显示宠物现身的消息
     */
    private void sendRoomEntryMessage() {
        if (currentPet == null) {
            return;
        }
        // The entry notice is sent only when the pet's state and reason are both 1 and
        // RoomUIManager reports messages disabled; the pet type goes in the coin bonus, the pet id
        // in the bonus product id, and the version is 3.
        if (currentPet.getState() == 1 &&
                currentPet.getReason() == 1) {
            if (!RoomUIManager.isMessagesEnabled()) {
                GiftNotifyData data = new GiftNotifyData();
                data.setCoinBonus(currentPet.getType());
                data.setBonusProductId(currentPet.getPetId());
                data.setVersion(3);
                MessageProxy.sendMessage(40320019, data);
            }
        }
    }

    /**
     * 检查资源再决定是否显示或动画
     */
    private void loadPetResources() {
        AppLogger.i("alu-pet", "loadPetRes -- 1");
        if (currentPet != null) {
            // The readiness result goes to onPetResLoaded; nothing happens without a current pet.
            PetResManager.checkResReady(currentPet.getType(), currentPet.getGradeLevel(), this::onPetResLoaded);
        }
    }

    private void onPetResLoaded(Boolean allReady) {
        AppLogger.i("alu-pet", "loadPetRes -- 2");
        // true starts a resource download and builds no view here; false builds the pet view.
        if (allReady) {
            if (currentPet == null) {
                return;
            }
            PetResManager.downloadPetRes(currentPet.getType(), currentPet.getGradeLevel());
        } else {
            AppLogger.i("alu-pet", "loadPetRes -- 3");
            showPetRoom();
        }
    }

    private void sendGiftRequest() {
        // The room id is narrowed to int for the request.
        PetRequest.queryBeckonPetCnt(MasterManager.getMasterId(), (int) ChatRoomManager.getRoomInfo().getRoomId());
    }

    private void updatePendingPet() {
        // With happiness above 0, either beckon check passing and no owned pet, rank above 0
        // checks the score/health pair (then handleBeckonCheck), otherwise only the
        // cleanliness/luck pair. With happiness 0 or below, only canBeckonToRoom counts and the
        // score/health pair is checked. Any failing condition removes the button. Example:
        // happiness 2, rank 0, other-beckon allowed, no pet: only cleanliness/luck is checked.
        if (pendingBeckon != null) {
            if (pendingBeckon.getHappiness() > 0) {
                if ((PetUiHelper.canBeckonToRoom(pendingBeckon) || PetUiHelper.canBeckonToRoomOther(pendingBeckon))
                        && !PetManager.hasPet()) {
                    if (pendingBeckon.getRank() > 0) {
                        PetResManager.checkResReady(pendingBeckon.getScore(), pendingBeckon.getHealth(), this::handleBeckonCheck);
                    } else {
                        PetResManager.checkResReady(pendingBeckon.getCleanliness(), pendingBeckon.getLuck(), this::handleRoomPetResult);
                    }
                } else {
                    removeBeckonButton();
                }
            } else {
                if (PetUiHelper.canBeckonToRoom(pendingBeckon) && !PetManager.hasPet()) {
                    PetResManager.checkResReady(pendingBeckon.getScore(), pendingBeckon.getHealth(), this::handlePendingResult);
                } else {
                    removeBeckonButton();
                }
            }
        } else {
            removeBeckonButton();
        }
    }

    private void handleBeckonCheck(Boolean userResReady) {
        if (pendingBeckon == null) {
            return;
        }
        // When both pairs match, for example score 2 and health 3 against cleanliness 2 and luck
        // 3, one check covers both; otherwise the second pair is checked and both results meet in
        // handlePetResult.
        boolean sameRes =
                pendingBeckon.getScore() == pendingBeckon.getCleanliness() && pendingBeckon.getHealth() == pendingBeckon.getLuck();
        if (!sameRes) {
            PetResManager.checkResReady(pendingBeckon.getCleanliness(), pendingBeckon.getLuck(),
                    (cpResReady -> handlePetResult(userResReady, cpResReady)));
        } else {
            if (userResReady) {
                PetResManager.downloadPetRes(pendingBeckon.getScore(), pendingBeckon.getHealth());
            } else {
                updateBeckonButton();
            }
        }
    }

    /**
     * 处理用户宠物资源准备完毕结果
     * @param userReady   用户资源
     * @param combineReady  cp资源
     */
    private void handlePetResult(boolean userReady, Boolean combineReady) {
        if (pendingBeckon == null) {
            return;
        }
        // The button appears only when neither pair is ready; each ready pair is downloaded, so
        // both downloads can start.
        if (!combineReady && !userReady) {
            updateBeckonButton();
        } else {
            if (userReady) {
                PetResManager.downloadPetRes(pendingBeckon.getScore(), pendingBeckon.getHealth());
            }
            if (combineReady) {
                PetResManager.downloadPetRes(pendingBeckon.getCleanliness(), pendingBeckon.getLuck());
            }
        }
    }

    /**
     * 处理cp资源检查结果
     * @param cpIsReady cp资源
     */
    private void handleRoomPetResult(Boolean cpIsReady) {
        if (pendingBeckon == null) {
            return;
        }
        // A ready cleanliness/luck pair is downloaded; otherwise the button is shown.
        if (cpIsReady) {
            PetResManager.downloadPetRes(pendingBeckon.getCleanliness(), pendingBeckon.getLuck());
        } else {
            updateBeckonButton();
        }
    }

    private void handlePendingResult(Boolean userIsReady) {
        if (pendingBeckon == null) {
            return;
        }
        // A ready score/health pair is downloaded; otherwise the button is shown.
        if (userIsReady) {
            PetResManager.downloadPetRes(pendingBeckon.getScore(), pendingBeckon.getHealth());
        } else {
            updateBeckonButton();
        }
    }

    private void removeBeckonButton() {
        // The button is detached and its animations and listeners cleared, but the object is kept
        // for reuse.
        if (callButton != null) {
            petRoomLayout.removeView(callButton);
            callButton.animate().cancel();
            callButton.animate().setListener(null);
            callButton.animate().setUpdateListener(null);
        }
    }

    /**
     * 显示唤回宠物的按钮
     */
    private void updateBeckonButton() {
        // With no pending pet, both beckon checks failing, or a pet already owned, the button is
        // removed but kept.
        if (pendingBeckon == null ||
                !(PetUiHelper.canBeckonToRoom(pendingBeckon)
                        || PetUiHelper.canBeckonToRoomOther(pendingBeckon)) ||
                PetManager.hasPet()) {
            if (callButton != null) {
                petRoomLayout.removeView(callButton);
            }
            return;
        }
        // Created once at 65 by 30 dp, pinned right and vertically centred.
        if (callButton == null) {
            if (activity != null) {
                callButton = new RecyclingImageView(activity);
                int width = ViewHelper.dp2px(AppUtils.getContext(), 65);
                int height = ViewHelper.dp2px(AppUtils.getContext(), 30);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                callButton.setLayoutParams(layoutParams);
                callButton.setOnClickListener(this::onViewClick);
            }
        }
        if (callButton != null) {
            // Adding only when the button has no parent avoids adding a view that is already
            // attached.
            if (callButton.getParent() == null) {
                petRoomLayout.addView(callButton);
            }
            // Until shrunk, the in-room or other-beckon case uses the long call image directly;
            // otherwise the image is read from the pet's "beckon" resource file. Either way the
            // hide message is removed and reposted 3000 ms later, so only one timer is pending.
            if (!beckonAnimated) {
                if (isBeckonInRoom() || (pendingBeckon != null
                                && PetUiHelper.canBeckonToRoomOther(pendingBeckon))) {
                    callButton.setImageResource(R.drawable.pet_cp_call_long);
                    MessageProxy.removeMessage(40320023);
                    MessageProxy.sendEmptyMessageDelay(40320023,
                            3000L);
                } else {
                    PetResManager.getResFilePath(pendingBeckon.getScore(), pendingBeckon.getHealth(),
                            "beckon", this::showBeckonImage);
                }
            }
        }
    }

    private void onViewClick(View v) {
        // A tap cancels the pending shrink.
        MessageProxy.removeMessage(40320023);
        if (isBeckonInRoom()) {
            // A new dialog opens only when no previous one is still showing.
            boolean dialogIsRunning = callDialog != null && callDialog.getDialog() != null && callDialog.getDialog().isShowing();
            if (!dialogIsRunning) {
                callDialog = new RoomCallPetDialog();
                callDialog.setPetCallData(pendingBeckon);
                callDialog.showSafely((FragmentActivity) activity, "RoomCallPetDialog");
            }
        } else {
            // Outside the in-room case, happiness above 0 with rank 0 or below beckons through
            // beckonPetOther; anything else uses beckonPetInRoom.
            if (pendingBeckon.getHappiness() > 0 && pendingBeckon.getRank() <= 0) {
                PetUiHelper.beckonPetOther(pendingBeckon);
            } else {
                PetUiHelper.beckonPetInRoom(pendingBeckon);
            }
        }
    }

    /**
     * 显示唤回按钮
     * @param beckonPath 图片地址
     */
    private void showBeckonImage(final String beckonPath) {
        // Runs after the path lookup, loading the image into callButton and restarting the 3000 ms
        // hide timer.
        PetResManager.showImageFromPath(beckonPath, callButton);
        MessageProxy.removeMessage(40320023);
        MessageProxy.sendEmptyMessageDelay(40320023,
                3000L);
    }
    private boolean isBeckonInRoom(){
        // Example: rank 1, happiness 1 and canBeckonToRoom true give true; rank 0 gives false
        // whatever the checks return.
        return pendingBeckon != null &&
                pendingBeckon.getRank() > 0 && pendingBeckon.getHappiness() > 0 &&
                (PetUiHelper.canBeckonToRoomOther(pendingBeckon)
                        || PetUiHelper.canBeckonToRoom(pendingBeckon));
    }

    private void animateBeckonOut() {
        // The narrow drawable is resolved first; -1 means there is none and the button stays
        // unchanged.
        final int indent = resolveIndentDrawable();
        if (indent == -1) {
            return;
        }
        if (callButton != null) {
            final float startX = callButton.getTranslationX();
            // Slides the button 34dp right and fades it to 0.6 over 800 ms, then moveBeckonButton
            // snaps it back to its starting x with the narrow image.
            callButton.animate()
                    .translationX(ViewHelper.dp2px(AppUtils.getContext(), 34))
                    .alpha(0.6f)
                    .setDuration(800)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            moveBeckonButton(indent, startX);
                        }
                    })
                    .start();
        }
    }

    private void moveBeckonButton(final int res, float startX) {
        if (callButton != null) {
            // The zero-length animation snaps the translation back and replaces animateBeckonOut's
            // listener with an empty one, so this snap's end does not call moveBeckonButton again.
            callButton.animate()
                    .alpha(0.6f)
                    .setDuration(0)
                    .translationX(startX)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }
                    })
                    .start();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) callButton.getLayoutParams();
            // Width drops to 46dp while the height stays as set; beckonAnimated then stops
            // updateBeckonButton from restoring the wide image.
            layoutParams.width = ViewHelper.dp2px(AppUtils.getContext(), 46);
            callButton.setLayoutParams(layoutParams);
            callButton.setImageResource(res);
            beckonAnimated = true;
        }
    }

    private int resolveIndentDrawable () {
        // -1 when there is no pending pet or the score is not 1, 2 or 3.
        if (pendingBeckon == null) {
            return -1;
        }
        // The in-room and other-beckon cases always use the short call image.
        if (isBeckonInRoom() || PetUiHelper.canBeckonToRoomOther(pendingBeckon)) {
            return R.drawable.pet_cp_call_short;
        }
        // Score 1, 2 or 3 selects the dog, beckon or turtle indent set, and health 3 or more picks
        // its greater_v3 variant. Example: score 3 with health 2 gives pet_turtle_indent.
        switch (pendingBeckon.getScore()) {
            case 1:
                return pendingBeckon.getHealth() >= 3 ?
                        R.drawable.pet_dog_indent_greater_v3 : R.drawable.pet_dog_indent;
            case 2:
                return pendingBeckon.getHealth() >= 3 ?
                        R.drawable.pet_beckon_indent_greater_v3 : R.drawable.pet_beckon_indent;
            case 3:
                return pendingBeckon.getHealth() >= 3 ?
                        R.drawable.pet_turtle_indent_greater_v3 : R.drawable.pet_turtle_indent;
            default:
                return -1;
        }
    }
}
