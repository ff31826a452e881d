package message.list;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.utils.DataUtils;

import common.util.UserCardManager;

import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import message.data.TeamRankData;
import message.manager.DraftBoxManager;

import java.util.Locale;

/**
 * List row for a group message held as TeamRankData; the row's type key is the group id, so each
 * group gets one row.
 */
public class ReferItem extends MessageListItem {
    private TeamRankData message;

    public ReferItem(TeamRankData message) {
        this(message, 0);
    }

    public ReferItem(TeamRankData message, int count) {
        super(count);
        this.message = message;
    }

    public TeamRankData getMessage() {
        return message;
    }

    public void setMessage(TeamRankData message) {
        this.message = message;
    }

    @Override
    public int getType() {
        // 0 stands in for a row with no message.
        return message != null ? message.getGroupId() : 0;
    }

    @Override
    public CharSequence getTitle() {
        if (message == null) {
            return "";
        }

        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(message.getGroupId());

        // An empty cached name starts a fetch and shows "" for now; a matching reply triggers
        // notifyChanged so the title is read again.
        if (TextUtils.isEmpty(groupInfo.getName())) {
            GroupInfoManager.getGroupInfo(message.getGroupId(), new Callback<GroupInfo>() {
                @Override
                public void onCallback(int id, int code, GroupInfo info) {
                    // Ignored when code is -1, info is null, the reply is for another group or the
                    // name is still empty.
                    if (code != -1 && info != null && info.getGroupId() == message.getGroupId() && !TextUtils.isEmpty(info.getName())) {
                        notifyChanged();
                    }
                }

                @Override
                public void onTimeout(int id) {

                }
            }, true);
        }

        return DataUtils.ensureStrNonNull(groupInfo.getName());
    }

    @Override
    public CharSequence getContent() {
        if (message == null) {
            return "";
        }

        // The fetched name is written onto the message, so later calls skip the request once it is
        // known.
        if (TextUtils.isEmpty(message.getUserName())) {
            UserCardManager.requestCard(message.getUserId(), new Callback<UserCard>() {
                @Override
                public void onCallback(int id, int code, UserCard card) {
                    if (code != -1 && card != null && card.getUserId() == message.getUserId() && !TextUtils.isEmpty(card.getUserName())) {
                        message.setUserName(card.getUserName());
                        notifyChanged();
                    }
                }

                @Override
                public void onTimeout(int id) {

                }
            });
        }

        return buildContent();
    }

    @Override
    public int getPriority() {
        // A closed group always ranks 1, whatever the message state.
        if (message == null) {
            return 0;
        }
        if (GroupChatManager.isGroupClosed(message.getGroupId())) {
            return 1;
        } else {
            return message.getState();
        }
    }

    @Override
    public long getTime() {
        return DraftBoxManager.getLatestTime(2, getMessage());
    }


    private CharSequence buildContent() {
        if (message == null) {
            return "";
        }

        CharSequence sender = MessagePreview.getPreviewWithSender(message);
        CharSequence previews = MessagePreview.getPreview(message, this);

        // Unread prefix only when count > 0, media type is not 13 and the group's disturb setting
        // is nonzero. For example, count 3 gives "[3条未读]" followed by sender and preview.
        if (getCount() > 0 && message.getMediaType() != 13) {
            GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(message.getGroupId());
            if (groupInfo != null && groupInfo.getDisturbSet() != 0) {
                return TextUtils.concat(String.format(Locale.getDefault(), "[%d条未读]", getCount()), sender, previews);
            }
        }


        // Media type 8 shows the preview alone, without the sender.
        if (message.getMediaType() == 8) {
            return previews;
        }

        return TextUtils.concat(sender, previews);
    }
}
