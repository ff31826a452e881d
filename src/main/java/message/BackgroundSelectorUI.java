/*
 * Lets the user pick a chat background for one friend from a grid of preset colours, then returns
 * the choice to the caller and stores it in ImageCacheManager under the friend id. A grid click
 * either applies the item directly or, when the friend has an active chat scene, first asks for
 * confirmation and resets that scene. An item of kind -1 opens ImagePicker instead of finishing.
 * When message 40060025 arrives, its string payload becomes a kind-2 background and ends the
 * screen through the same finishWithBackground path. The sceneLoaded flag in ChatSceneManager
 * carries the decision to reset the scene across that picker round trip.
 */
package message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import api.cpp.request.MessageRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.List;

import message.adapter.BackgroundSelectorAdapter;
import message.emoji.ImageCacheManager;
import message.emoji.ImagePicker;
import message.manager.ChatSceneManager;
import message.data.BackgroundColor;

public class BackgroundSelectorUI extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private BackgroundSelectorAdapter adapter;
    /**
     * Friend whose background is edited, read from extra_friend with 0 when absent; also the key
     * for ImageCacheManager and the chat-scene status map.
     */
    private int friendId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to ImagePicker here without any filtering by request
        // code.
        ImagePicker.onSelectResult(this, requestCode, resultCode, data);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Only 40060025, registered in onCreate, is handled. If the confirm dialog set sceneLoaded
        // before opening the picker, the flag is cleared and the scene reset now, so the reset
        // happens only once this message arrives. msg.obj must be a String or the cast throws.
        if (msg.what == 40060025) {
            if (ChatSceneManager.isSceneLoaded()) {
                ChatSceneManager.setSceneLoaded(false);
                resetChatBackground();
            }

            BackgroundColor backgroundColor = new BackgroundColor(2, (String) msg.obj);
            finishWithBackground(backgroundColor);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_background_select);
        registerMessages(40060025);
    }

    @Override
    protected void onPreInitView() {
        friendId = getIntent().getIntExtra("extra_friend", 0);

        // The id -1000000 skips the friend check; any other id that FriendManager2 does not report
        // as a normal friend closes the screen.
        if (friendId != -1000000 && !FriendManager2.isNormalFriend(friendId)) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.background_selector_title);

        gridView = $(R.id.background_select_grid_view);
    }

    @Override
    protected void onInitData() {
        adapter = new BackgroundSelectorAdapter(this);
        adapter.setItems(buildPresetBackgrounds());

        BackgroundColor backgroundColor = ImageCacheManager.getMessage(friendId);
        // Only a saved kind-1 background, the kind the presets use, is highlighted; a saved
        // background of another kind, or none, leaves the grid with no selection.
        if (backgroundColor != null && backgroundColor.getKind() == 1) {
            adapter.selectItem(backgroundColor);
        } else {
            adapter.setSelectedItem(null);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Five presets, all of kind 1, each with a hex colour and a label; the list order is the grid
     * order.
     */
    public List<BackgroundColor> buildPresetBackgrounds() {
        List<BackgroundColor> items = new ArrayList<>();
        items.add(new BackgroundColor(1, "#83e0f2", "湖蓝"));
        items.add(new BackgroundColor(1, "#f6bd97", "卡其"));
        items.add(new BackgroundColor(1, "#e9e88b", "米黄"));
        items.add(new BackgroundColor(1, "#b1dc94", "草绿"));
        items.add(new BackgroundColor(1, "#ffc9c2", "淡粉"));
        return items;
    }

    /**
     * A non-null background is returned as RESULT_OK under extra_background and saved for
     * friendId; with null no result is set. Message 40500003 is sent and the activity closes in
     * both cases.
     */
    private void finishWithBackground(BackgroundColor backgroundColor) {
        if (backgroundColor != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_background", backgroundColor);
            setResult(Activity.RESULT_OK, intent);

            ImageCacheManager.saveMessage(friendId, backgroundColor);
        }
        MessageProxy.sendEmptyMessage(40500003);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A scene counts as present only for a positive friendId whose status map entry is above
        // 0; for example, friendId 42 mapped to 0 skips the dialog, and -1000000 never reaches the
        // map.
        boolean isScenePresent =
                friendId > 0 && ChatSceneManager.getSceneStatusMap().containsKey(friendId)
                        && ChatSceneManager.getSceneStatusMap().get(friendId) > 0;

        if (isScenePresent) {
            showReplaceConfirm(position);
        } else {
            onBackgroundClicked(position);
        }

    }

    /**
     * Cancel only closes the dialog and applies nothing; OK applies the item with cleanScene set
     * to true.
     */
    private void showReplaceConfirm(final int position) {
        new AlertDialogEx.Builder(getContext())
                .setMessage(R.string.message_chat_scene_tip_set_pic)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        applyBackgroundAt(position, true);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create()
                .show();
    }

    /**
     * Builds the default scene locally and sends scene id 0 for this friend through
     * MessageRequest; the returned scene object is not kept.
     */
    private void resetChatBackground() {
        ChatSceneManager.createDefaultScene();
        MessageRequest.setChatscene(friendId, 0);
    }

    private void onBackgroundClicked(int position) {
        applyBackgroundAt(position, false);
    }

    /**
     * For the kind -1 item with cleanScene, only the sceneLoaded flag is set, so the scene reset
     * waits until handleMessage receives the picked result. Any other item resets the scene at
     * once when cleanScene is true, is marked selected and redrawn, then finishes the screen.
     */
    private void applyBackgroundAt(int position, boolean cleanScene) {
        BackgroundColor backgroundColor = adapter.getItem(position);
        // kind -1 is the entry that opens the image picker
        if (backgroundColor.getKind() == -1) {
            if (cleanScene) ChatSceneManager.setSceneLoaded(true);
            ImagePicker.openPicker(this);
        } else {
            if (cleanScene) resetChatBackground();
            adapter.setSelectedItem(backgroundColor);
            adapter.notifyDataSetChanged();
            finishWithBackground(backgroundColor);
        }
    }
}
