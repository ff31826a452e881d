/*
 * Shows the room name, intro and avatar of the current user's own room, and opens an editor or the
 * gallery when one of those rows is tapped. Room data is read fresh from
 * RoomInfoManager.getMasterRoomInfo each time, so the screen keeps no copy of it. The ids in
 * messageIds are registered in onCreate, and handleMessage turns each one into a refresh, an
 * upload of the current room name through AvatarUploader, or closing the screen. Gallery results
 * come back through onActivityResult and are handed on to AvatarUploader.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chatroom.core.avatar.AvatarUploader;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 房间管理界面
 */
public class RoomManagerUI extends BaseActivity implements View.OnClickListener {

    private View roomNameView, avatarView;
    private TextView roomNameText, introText;
    private RecyclingImageView avatarImage;
    private ImageOptions avatarOptions;

    /**
     * Each id here has a matching case in handleMessage, so a new id needs both an entry here and
     * a case there.
     */
    private int[] messageIds = {40120041,
                                40120035,
                                40120037,
                                40120016};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // When this message arrives, the current master room name is passed to
            // AvatarUploader.uploadAvatar.
            case 40120041:
                submitName();
                break;
            // This id refreshes both the text rows and the avatar, while the next one refreshes
            // only the text rows.
            case 40120035:
                refreshInfo();
                refreshAvatar();
                break;
            case 40120037:
                refreshInfo();
                break;
            case 40120016:
                finish();
                break;
        }
        return false;
    }

    /**
     * No extras are passed, because the screen reads everything from RoomInfoManager.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, RoomManagerUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_manager);
        // Registration happens after the layout is set, so the views the handlers touch are
        // already in the content view.
        registerMessages(messageIds);
    }


    @Override
    protected void onPreInitView() {
        // The avatar is drawn with rounded corners of 2dp converted to pixels, and the same
        // default drawable is shown while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this, 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.chat_room_manager);


        roomNameText = (TextView) findViewById(R.id.text_room_name);
        roomNameView = findViewById(R.id.room_manager_room_name);
        introText = (TextView) findViewById(R.id.text_room_intro);
        avatarImage = (RecyclingImageView) findViewById(R.id.room_manager_room_avatar_imageview);
        avatarView = findViewById(R.id.room_manager_room_avater);


        findViewById(R.id.room_manager_introduce).setOnClickListener(this);
        findViewById(R.id.room_manager_room_name).setOnClickListener(this);
        // Only the avatar row goes through OnSingleClickListener.wrap with 2000; the intro and
        // name rows get this activity as their listener directly.
        avatarView.setOnClickListener(OnSingleClickListener.wrap(2000, this));
    }

    @Override
    protected void onInitData() {
        // The first fill uses the same two methods that handleMessage calls later, so the first
        // display and later updates always match.
        refreshInfo();
        refreshAvatar();
    }

    /**
     * Nothing is refreshed here beyond super, so changes show up only through onInitData and the
     * registered messages.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_manager_introduce://房间简介
                openIntroEditor();
                break;
            case R.id.room_manager_room_avater://房间头像
                ChatRoomManager.getRoomInfo();
                openAvatarSelector();
                break;
            case R.id.room_manager_room_name://房间名称
                openNameEditor();
                break;
        }
    }

    private void openIntroEditor() {
        // The intro is stored as the topic type, and the same getter is read back in refreshInfo.
        // The editor gets 2 in both integer slots and 100 where the name editor gets 12.
        String intro = RoomInfoManager.getMasterRoomInfo().getTopicType();
        RoomTextEditUI.start(this
                , 2
                , getString(R.string.chat_room_settings_intro)
                , getString(R.string.chat_room_edit_intro_hint)
                , 100
                , intro
                , 2);
    }

    private void openNameEditor() {
        String roomName = RoomInfoManager.getMasterRoomInfo().getRoomName();
        RoomTextEditUI.start(this
                , 1
                , getString(R.string.chat_room_settings_name)
                , getString(R.string.chat_room_create_hint)
                , 12
                , roomName
                , 1);
    }

    private void openAvatarSelector() {
        // When showNetworkUnavailableIfNeed returns true, the gallery is not opened.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        AvatarUploader.openGallery(this);
    }

    private void submitName() {
        String roomName = RoomInfoManager.getMasterRoomInfo().getRoomName();
        // The waiting dialog is shown before the call and dismissed in the callback whether or not
        // it succeeds, so the dialog never stays open after a reply.
        showWaitingDialog(R.string.common_uploading);
        AvatarUploader.uploadAvatar(roomName, new AvatarUploader.UploadCallback() {
            @Override
            public void onUploaded(boolean isSuccess) {
                dismissWaitingDialog();
                if (isSuccess) {
                    showToast(R.string.chat_room_modify_success);
                    // After a success the room list is requested again, so other screens reading
                    // it get the new data.
                    RoomInfoManager.requestRoomList();
                } else {
                    showToast(R.string.chat_room_modify_failed);
                }
            }
        });
    }

    private void refreshInfo() {
        // info is used without a null check, so a master room must exist whenever this runs.
        RoomInfo info = RoomInfoManager.getMasterRoomInfo();
        roomNameText.setText(info.getRoomName());
        // TextUtils.isEmpty is true for both null and "", so either case shows the no-intro tip
        // instead of an empty row.
        if (TextUtils.isEmpty(info.getTopicType())) {
            introText.setText(R.string.chat_room_without_intro_tips);
        } else {
            introText.setText(info.getTopicType());
        }
    }

    private void refreshAvatar(){
        // The name row's background is reset on every avatar refresh, not only once at setup.
        roomNameView.setBackgroundResource(R.drawable.common_option_mid_bg);
        // The avatar is looked up by the master user's id, not by a room id.
        RoomAvatarLoader.showAvatar(MasterManager.getMasterId(), avatarImage, avatarOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to AvatarUploader, which is left to decide which
        // request codes belong to it.
        AvatarUploader.onPickResult(this, requestCode, resultCode, data);
    }
}
