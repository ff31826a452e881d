/*
 * Shows the room's topic text and tag label in the music room header, and lets the room owner open
 * the topic editor by tapping that area. The constructor looks up the three views once. Message
 * 40120019 reaches handleTopicMsg through collectMessages. That handler either leaves the message
 * to the container's stash or calls refreshTopic right away. refreshTopic reads the current room's
 * tag model from ChatRoomManager and rebuilds the text, the label style and the label visibility
 * from it; being public, it can also be called directly.
 */
package chatroom.musicroom.presenter;

import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.RoomTopicUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomTagModel;
import chatroom.musicroom.MusicRoomUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.SubPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;

import java.util.List;

public class MusicRoomBaseMsgPresenter extends SubPresenter<MusicRoomUI> {
    private TextView topicText;
    private TextView topicLabel;
    private LinearLayout topicLayout;

    public MusicRoomBaseMsgPresenter(MusicRoomUI container) {
        super(container);
        topicText = findView(R.id.music_room_topic);
        topicLabel = findView(R.id.music_room_topic_label);
        topicLayout = findView(R.id.music_room_layout_topic);
        // The owner check runs at click time, so a change of ownership takes effect without
        // rebinding the listener.
        topicLayout.setOnClickListener(v -> onViewClick(v));
    }

    private void onViewClick(View v) {
        // Taps from anyone but the room owner are ignored.
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            RoomTopicUI.start(getContainer().getActivity());
        }
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder
                .add(40120019, message -> handleTopicMsg(message))
                .getMessages();
    }

    private void handleTopicMsg(Message message) {
        // The topic is refreshed here only when stashMessage returns false; a true result skips
        // the refresh in this handler.
        if (!getContainer().stashMessage(message, true)) {
            refreshTopic();
        }
    }

    /**
     * 刷新房间主题
     */
    public void refreshTopic() {
        RoomTagModel model = ChatRoomManager.getRoomInfo().getRoomTagInfo();
        // A null tag model leaves all three views showing whatever they held before.
        if (model != null) {
            String topic = model.getTips();
            String labelTopic = model.getTagName();

            // With both strings empty, the owner sees the empty-topic hint, everyone else sees
            // blank text, and the label is hidden.
            if (TextUtils.isEmpty(topic) && TextUtils.isEmpty(labelTopic)) {
                topicText.setText(ChatRoomManager.isOwner(MasterManager.getMasterId()) ? getContainer().getString(R.string.chat_room_topic_empty_hint) : "");
                topicLabel.setVisibility(View.GONE);
            } else {
                // An empty topic with a non-empty tag name clears the text but still shows the
                // label below.
                if (TextUtils.isEmpty(topic)) {
                    topicText.setText("");
                } else {
                    // The topic is trimmed before its emoji codes are turned into small inline
                    // images.
                    SpannableStringBuilder spbBuilder = ParseIOSEmoji.getContainFaceString(getContainer().getActivity(),
                            topic.trim(), ParseIOSEmoji.EmojiType.SMALL);
                    topicText.setText(spbBuilder);
                }

                // The label view is reused across refreshes, so each branch resets what an earlier
                // branch may have set. A tag type other than 0, 1 or 2 keeps the previous padding
                // and background but is still shown. Type 1 with a blank name is left unstyled
                // here as well.
                if (model.getTagType() == 1) {
                    if (model.getTagName() != null && model.getTagName().trim().length() > 0) {
                        // All three branches use the same padding: 6dp left and right, 2dp top and
                        // bottom.
                        topicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6.0F), ViewHelper.dp2px(getContainer().getContext(), 2.0F),
                                ViewHelper.dp2px(getContainer().getContext(), 6.0F), ViewHelper.dp2px(getContainer().getContext(), 2.0F));
                        topicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                        topicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                    }
                } else if (model.getTagType() == 2) {
                    topicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6.0F), ViewHelper.dp2px(getContainer().getContext(), 2.0F),
                            ViewHelper.dp2px(getContainer().getContext(), 6.0F), ViewHelper.dp2px(getContainer().getContext(), 2.0F));
                    // Clears the official icon that a type 1 refresh may have left on this view.
                    topicLabel.setCompoundDrawables(null, null, null, null);
                    topicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
                } else if (model.getTagType() == 0) {
                    topicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6.0F), ViewHelper.dp2px(getContainer().getContext(), 2.0F),
                            ViewHelper.dp2px(getContainer().getContext(), 6.0F), ViewHelper.dp2px(getContainer().getContext(), 2.0F));
                    topicLabel.setCompoundDrawables(null, null, null, null);
                    // The background is set first so that getBackground returns this resource's
                    // drawable. The cast on the next line then depends on it being a
                    // GradientDrawable, which is tinted with the tag colour.
                    topicLabel.setBackgroundResource(R.drawable.room_topic_lable_bg);
                    ((GradientDrawable) topicLabel.getBackground()).setColor(ChatRoomHelper.parseColorSafe(model.getTagColour()));
                }

                topicLabel.setVisibility(View.VISIBLE);
                // The label shows the tag name, even when the topic text was cleared above.
                topicLabel.setText(labelTopic);
            }
        }
    }
}
