/*
 * Connects the magic finger view and a gift bulletin layout to room messages. Start and stop
 * messages run and pause the effect, and a level message sets its timer count from arg1. A play
 * message opens a shop window of type arg1 at the bottom of the room's root view. The bulletin
 * layout is registered with the gift message dispatcher through attachBulletin, and unregistered
 * by detachBulletin or release.
 */
package chatroom.core.presenters;

import android.os.Message;
import android.support.v4.util.Pair;

import chatroom.accompanyroom.bulletin.GiftMessageDispatcher;
import chatroom.accompanyroom.widget.MagicFingerShopWindow;
import chatroom.core.BaseRoomUI;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.MagicFingerView;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

public class MagicFingerSubPresenter extends SubPresenter<BaseRoomUI> {

    private final MagicFingerView magicFingerView = (MagicFingerView) findView(R.id.chat_room_magic_finger_view);
    private GiftMessageBulletinAnimGroupLayout bulletinLayout = (GiftMessageBulletinAnimGroupLayout) findView(R.id
            .room_magic_finger_layout);

    public MagicFingerSubPresenter(BaseRoomUI container) {
        super(container);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.add(40120407, m -> onStartMessage(m))
                .add(40120408, m -> onStopMessage(m))
                .add(40120409, m -> onLevelMessage(m))
                .add(40120410, m -> onPlayMessage(m))
                .getMessages();
    }

    private void onStartMessage(Message msg) {
        magicFingerView.startMagic();
    }

    private void onStopMessage(Message msg) {
        magicFingerView.pauseMagic();
    }

    private void onLevelMessage(Message msg) {
        int level = msg.arg1;
        magicFingerView.setTimerCount(level);
    }

    private void onPlayMessage(Message msg) {
        int type = msg.arg1;
        // Each play message creates and shows a new shop window.
        MagicFingerShopWindow shopWindow = new MagicFingerShopWindow(getContainer().getContext(), type);
        shopWindow.showAtBottom(getContainer().getView().getRootView());
    }

    public MagicFingerView getMagicFingerView() {
        return magicFingerView;
    }

    public void detachBulletin() {
        // Clears the shown bulletins before unregistering, so no stale entries remain when the
        // layout is attached again.
        bulletinLayout.removeAllViews();
        GiftMessageDispatcher.getInstance().unregisterGroup(bulletinLayout);
    }

    public void attachBulletin() {
        GiftMessageDispatcher.getInstance().registerGroup(bulletinLayout);
    }

    @Override
    protected void release() {
        // Frees the view's particles and unregisters the bulletin, so release also covers a layout
        // that was never detached.
        super.release();
        magicFingerView.releaseParticles();
        GiftMessageDispatcher.getInstance().unregisterGroup(bulletinLayout);
    }
}
