/*
 * Shows the room's topic text and tag label in two places at once, the main topic views and the
 * shrink-owner views. All of it is read from ChatRoomManager's room tag info. Its one registered
 * message is either stashed by the container or applied at once through refreshTopic, which
 * callers can also invoke directly.
 */
package chatroom.core.presenters;

import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chatroom.core.RoomUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomTagModel;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.SubPresenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;

import java.util.List;

/**
 * 聊天室显示主题相关
 */
public class TopicSubPresenter extends SubPresenter<RoomUI> {

    public TopicSubPresenter(RoomUI container) {
        super(container);
    }

    /**
     * All five views are looked up once at construction and reused across refreshes, so styling
     * left by one tag type must be reset by the next.
     */
    private View mTopicBorder = findView(R.id.layout_topic);
    private TextView mTopicLabel = (TextView) findView(R.id.chat_room_topic_label);
    private TextView mTopicText = (TextView) findView(R.id.chat_room_topic_text);

    private TextView mShrinkOwnerTopicLabel = (TextView) findView(R.id.chat_room_shrink_owner_topic_label);
    private TextView mShrinkOwnerTopic = (TextView) findView(R.id.chat_room_shrink_owner_topic);

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.add(40120019, message -> {
            onTopicChanged(message);
        }).getMessages();
    }

    /**
     * 编辑话题
     *
     */
    private void onTopicChanged(Message msg) {
        boolean showAtFirst = true;
        // refreshTopic runs only when stashMessage returns false; showAtFirst is always passed as
        // true.
        if (!getContainer().stashMessage(msg, showAtFirst)) {
            refreshTopic();
        }
    }

    public void refreshTopic() {
        RoomTagModel tag = ChatRoomManager.getRoomInfo().getRoomTagInfo();
        // A null tag leaves every view as it was.
        if (tag != null) {
            String topic = tag.getTips();
            String lableName = tag.getTagName();
            // When both topic and tag name are empty, owners see the hint text and others an empty
            // string, and both labels are hidden.
            if (TextUtils.isEmpty(topic) && TextUtils.isEmpty(lableName)) {//话题和标签为空，显示提示
                mTopicText.setText(ChatRoomManager.isOwner(MasterManager.getMasterId()) ? getContainer().getString(R.string.chat_room_topic_empty_hint) : "");
                mTopicLabel.setVisibility(View.GONE);
                mShrinkOwnerTopic.setText(ChatRoomManager.isOwner(MasterManager.getMasterId()) ? getContainer().getString(R.string.chat_room_topic_empty_hint) : "");
                mShrinkOwnerTopicLabel.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(topic)) {
                    mTopicText.setText("");
                    mShrinkOwnerTopic.setText("");
                } else {
                    // The topic is trimmed and parsed for emoji once, and the same
                    // SpannableStringBuilder is set on both text views.
                    SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContainer().getActivity(), topic.trim(), ParseIOSEmoji.EmojiType.SMALL);
                    mTopicText.setText(sb);
                    mShrinkOwnerTopic.setText(sb);
                }
                if (tag.getTagType() == 1) { // 0自定义标签   1运营标签  2直接展示 固定"自定义"标签
                    // Type 1 restyles only when the tag name has non-whitespace text; a blank name
                    // keeps the earlier styling, and the label is still made visible below.
                    if (tag.getTagName()!=null &&tag.getTagName().trim().length()>0) {
                        mShrinkOwnerTopicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                        mTopicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                        mTopicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);

                        mShrinkOwnerTopicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                        mShrinkOwnerTopicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                        mShrinkOwnerTopicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);

                    }
                } else if (tag.getTagType() == 2) {
                    mShrinkOwnerTopicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                    // Passing nulls clears any official icon left over from an earlier type-1
                    // refresh.
                    mTopicLabel.setCompoundDrawables(null, null, null, null);
                    mTopicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);

                    mShrinkOwnerTopicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                    mShrinkOwnerTopicLabel.setCompoundDrawables(null, null, null, null);
                    mShrinkOwnerTopicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
                } else if (tag.getTagType() == 0) {
                    mTopicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                    mTopicLabel.setCompoundDrawables(null, null, null, null);
                    mTopicLabel.setBackgroundResource(R.drawable.room_topic_lable_bg);
                    //设置drawable填充颜色
                    GradientDrawable drawable = (GradientDrawable) mTopicLabel.getBackground();
                    drawable.setColor(ChatRoomHelper.parseColorSafe(tag.getTagColour()));

                    mShrinkOwnerTopicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                    mShrinkOwnerTopicLabel.setCompoundDrawables(null, null, null, null);
                    // The shrink label receives the same drawable instance as the main label, so
                    // both share one background and one fill color.
                    mShrinkOwnerTopicLabel.setBackgroundDrawable(drawable);
                }
                // Every tag type, including types other than 0, 1 and 2 that get no restyling,
                // ends with both labels visible and showing the tag name, even when that name is
                // empty but the topic is not.
                mTopicLabel.setVisibility(View.VISIBLE);
                mTopicLabel.setText(lableName);

                mShrinkOwnerTopicLabel.setText(lableName);
                mShrinkOwnerTopicLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getShrinkOwnerTopic() {
        return mShrinkOwnerTopic;
    }

    public View getTopicLayout() {
        return mTopicBorder;
    }
}
