/*
 * Shows the current user's own room as a card with avatar, emoji-parsed room name, and like count
 * and rank fetched from the web. onCreate builds the avatar image options, and onCreateView binds
 * the views, wires the click handlers, registers for messages and fills the card. Two message ids
 * trigger a refresh, while a third is registered only after a room-entry attempt from the card
 * succeeds. refreshInfo fills the name and avatar at once and sets like and rank later from an
 * asynchronous callback posted to the UI thread.
 */
package chatroom.roomlist;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.RoomInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.ImageOptions.Builder;
import cn.velmeria.lmkit.graphics.ImageOptions.RoundedType;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.ParseIOSEmoji.EmojiType;

import common.ui.BaseFragment;

import java.util.Locale;

/**
 * 我的房间入口
 */
public class MyRoomUI extends BaseFragment implements OnClickListener {

    private RecyclingImageView avatarView;
    private TextView nameView;
    private TextView likeView;
    private TextView rankView;
    private Button joinButton;
    private ImageView manageView;
    private ImageOptions avatarOptions;

    /**
     * These are registered for the view's whole life; 40140016 is left out and registered only on
     * demand after a room-entry attempt.
     */
    private int[] messageIds = new int[] { 40120037, 40120035 };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40120037:
                // For 40120037 the refresh runs only when arg1 is 0 and arg2 equals the current
                // master id, so events about other users are ignored.
                if (msg.arg1 == 0 && (msg.arg2 == MasterManager.getMasterId())) {
                    refreshInfo();
                }
                break;

            case 40120035:
                refreshInfo();
                break;
            // Arrives only after the layout click registered this id; it dismisses the waiting
            // dialog, calls enterOwnRoom again with the same arguments, then unregisters the id so
            // later deliveries do nothing.
            case 40140016:
                getBaseActivity().dismissWaitingDialog();
                RoomJoinManager.enterOwnRoom(getBaseActivity(), 3, 0);
                unregisterMessages(new int[] { 40140016 });
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Builder builder = new Builder();
        builder.isRounded(true);
        builder.RoundedType(RoundedType.Corner);
        // A 2dp corner radius converted to pixels for the device density.
        builder.RoundedRadius(ViewHelper.dp2px(getActivity(), 2.0F));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_my_room_v7, container, false);
        avatarView = (RecyclingImageView) view.findViewById(R.id.my_room_avatar);
        nameView = (TextView) view.findViewById(R.id.my_room_name);
        likeView = (TextView) view.findViewById(R.id.my_room_like);
        rankView = (TextView) view.findViewById(R.id.my_room_rank);
        joinButton = (Button) view.findViewById(R.id.my_room_join);
        manageView = (ImageView) view.findViewById(R.id.room_manage);

        Drawable drawable = getResources().getDrawable(R.drawable.renlalia_header_random_match_arrow);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        // Both sides use 70% of the intrinsic width, giving square bounds: an intrinsic width of
        // 30 px gives 21x21. setCompoundDrawables draws nothing sensible without bounds, so
        // setBounds must come first.
        int w = (int) (intrinsicWidth * 0.7);
        drawable.setBounds(0, 0, w, w);
        joinButton.setCompoundDrawables(null, null, drawable, null);

        avatarView.setOnClickListener(this);
        manageView.setOnClickListener(this);
        view.findViewById(R.id.my_room_layout).setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                // 40140016 is registered only when enterOwnRoom returns true, so its handler runs
                // only for an attempt that actually started.
                boolean result = RoomJoinManager.enterOwnRoom(getBaseActivity(), 3, 0);
                if (result) {
                    registerMessages(new int[] { 40140016 });
                }
            }
        });
        // All view fields are bound before registering, because both handled ids call refreshInfo,
        // which writes to them.
        registerMessages(messageIds);
        refresh();
        return view;
    }

    private void refresh() {
        refreshInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_room_avatar:
            case R.id.room_manage:
                // The avatar and the manage icon open the same screen, always for the current
                // master id.
                RoomOfflineInfoUI.start(getActivity(), MasterManager.getMasterId());
                break;

            default:
                break;
        }
    }

    private void refreshInfo() {
        // Avatar and name come from local state synchronously. Like and rank arrive later from the
        // web call, so those views keep their old text until then, and they stay unchanged on
        // failure or null data.
        RoomAvatarLoader.showAvatar(MasterManager.getMasterId(), avatarView, avatarOptions);
        RoomInfo roomInfo = RoomInfoManager.getMasterRoomInfo();
        nameView.setText(ParseIOSEmoji.getContainFaceString(getActivity(), roomInfo.getRoomName(), EmojiType.SMALL));

        RoomWebApi.getRoomPraiseInfo(MasterManager.getMasterId(), new CompletionCallback<RoomInfo>() {

            @Override
            public void onCompleted(final ApiResult2<RoomInfo> result) {
                if (result.isSuccess() && (result.getData() != null)) {
                    // The callback is posted to the UI thread rather than touching views directly.
                    // The getActivity check skips the update if the fragment was detached while
                    // the request ran.
                    Dispatcher.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                String likeFormam = getAppString(R.string.chat_room_entry_like_format);
                                String rankFormat = getAppString(R.string.chat_room_entry_rank_format);
                                likeView.setText(String.format(Locale.getDefault(), likeFormam, result.getData().getLikeCount()));
                                rankView.setText(String.format(Locale.getDefault(), rankFormat, result.getData().getLikeRank()));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the avatar is reloaded on resume. Name, likes and rank change only when refreshInfo
        // runs.
        RoomAvatarLoader.showAvatar(MasterManager.getMasterId(), avatarView, avatarOptions);
    }
}
