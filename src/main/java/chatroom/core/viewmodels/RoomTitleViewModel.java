/*
 * Holds a room header's title, subtitle, loading, count and warning values as LiveData and updates
 * them from room messages routed by createHandlers. A name-change message renders the room name
 * with emoji spans. A setting-change message writes arg1 into the shared room's limit type and
 * reloads the room property; the reply is posted to the UI thread, where applyRoomInfo copies the
 * limit type back and sends a follow-up message. The subtitle is built from room size, seat count,
 * limit and rank, and the warning text and the window's secure flag come from video and audio
 * state.
 */
package chatroom.core.viewmodels;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.view.WindowManager;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.roomlist.manage.RoomListManager;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.audio.AudioPlayerManager;
import common.ui.BaseViewModel;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;

import java.util.List;

/**
 * 房间标题逻辑层
 */

public class RoomTitleViewModel extends BaseViewModel {

    /**
     * Title is a CharSequence so the emoji spans built in onRoomNameChanged reach the view intact.
     */
    private final MutableLiveData<CharSequence> mTitle = new MutableLiveData<>();
    private final MutableLiveData<String> mSubTitle = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mLoading = new MutableLiveData<>();
    private final MutableLiveData<Integer> mCount = new MutableLiveData<>();
    private final MutableLiveData<String> mWarning = new MutableLiveData<>();

    public void setSubtitle(String subtitle) {
        mSubTitle.setValue(subtitle);
    }

    public void setLoading(boolean loading) {
        mLoading.setValue(loading);
    }

    public void setCount(int count) {
        mCount.setValue(count);
    }

    public MutableLiveData<CharSequence> getTitle() {
        return mTitle;
    }

    public MutableLiveData<String> getSubtitle() {
        return mSubTitle;
    }

    public MutableLiveData<Integer> getCount() {
        return mCount;
    }

    public MutableLiveData<String> getWarning() {
        return mWarning;
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> createHandlers(MessageListBuilder builder) {
        return builder.add(40120225, this::onRoomNameChanged)
                .add(40120117, this::onRoomSettingChanged)
                .add(40120062, this::onOnlineStatusRequest)
                .getMessages();
    }

    private void onRoomNameChanged(Message message) {
        RoomInfo2 room = ChatRoomManager.getRoomInfo();
        // The title is built from the shared room's current name, parsed with the SMALL emoji type
        // into a spannable.
        SpannableStringBuilder title = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), room.getName(), ParseIOSEmoji.EmojiType.SMALL);
        mTitle.setValue(title);
    }

    private void onRoomSettingChanged(Message message) {
        RoomInfo2 room = ChatRoomManager.getRoomInfo();
        // The limit type from arg1 is written into the shared room before the reload starts, so
        // readers see it before the reply arrives.
        room.setLimitType(message.arg1);
        loadRoomInfo(room);
    }

    private void onOnlineStatusRequest(Message message) {
        updateOnlineStatus();
    }

    public void updateOnlineStatus() {
        List<MemberInfo> speakList = ChatRoomManagers.getMusicRoomManager().getSeats();
        // Nothing is updated when the seat list is null.
        if (speakList != null) {
            int roomSize = ChatRoomManager.getRoomSize();
            int roomLimit = ChatRoomManager.getRoomLimit();
            int roomRank = ChatRoomManager.getRoomRank();
            // The second value is room size minus seat count, clamped at 0: a size of 10 with 3
            // seats gives 7, while a size of 2 with 3 seats gives 0.
            String subtitle = AppUtils.getContext().getString(R.string.chat_room_online_status_format, String.valueOf(roomSize),
                    String.valueOf(roomSize - speakList.size() >= 0 ? roomSize - speakList.size() : 0), String.valueOf(roomLimit), String.valueOf(roomRank));
            setSubtitle(subtitle);
        }
    }

    private void postRoomInfoOnUi(boolean result, RoomOnlineInfo roomProperty) {
        // LiveData.setValue has to run on the main thread, so the reply is always posted there
        // before it is applied; result is not read.
        Dispatcher.runOnUiThread(() -> applyRoomInfo(roomProperty));
    }

    public void loadRoomInfo(RoomInfo2 roomInfo) {
        RoomListManager.loadRoomProperty(roomInfo.getRoomId(), true, (result, response) -> postRoomInfoOnUi(result, response));
    }

    /**
     * A null reply changes nothing, so loading keeps its value. The local room is updated only
     * when it exists and reports itself valid, but count is set to the reply's limit type and the
     * follow-up message is sent either way.
     */
    private void applyRoomInfo(RoomOnlineInfo info) {
        if (info != null) {
            setLoading(false);
            RoomInfo2 localRoom = ChatRoomManager.getRoomInfo();
            if (localRoom != null && localRoom.isValid()) {
                localRoom.setLimitType(info.getLimitType());
            }

            setCount(info.getLimitType());
            MessageProxy.sendEmptyMessage(40120059);
        }
    }

    /**
     * Builds the warning by appending strings: the app warning when a video is active and the
     * room's limit type is non-zero, then the interruption note when audio was interrupted. An
     * empty string means no warning.
     */
    public void updateWarningTitle(Activity activity, RoomInfo2 info){
        String warning = "";
        if (VideoManager.hasActiveVideo() && info.getLimitType() != 0) {
            warning += AppUtils.getContext().getString(R.string.app_warning);
            // In the warning case, only non-owners get FLAG_SECURE, which blocks screenshots and
            // display on non-secure screens; for owners the flag stays as it was, and every other
            // case clears it.
            if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (AudioPlayerManager.getInstance().isInterrupted()) {
            warning += AppUtils.getContext().getString(R.string.audio_has_interrupted);
        }

        mWarning.setValue(warning);
    }
}
