/*
 * Friend-picker list for room invites that adds an "invited" label to friends whose ids are in the
 * set passed to setInvitedIds. Binding and clicks otherwise come from FriendSelectorAdapter.
 */
package chatroom.invite.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;

import friend.adapter.FriendSelectorAdapter;

import java.util.Set;

public class RoomInviteFriendAdapter extends FriendSelectorAdapter {
    private Set<Integer> invitedIds;
    private int mode;

    public RoomInviteFriendAdapter(Context context) {
        super(context);
    }

    public RoomInviteFriendAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public void onFriendBound(Friend item, int position, FriendSelectorAdapter.FriendViewHolder holder) {
        // With no set supplied, the mark view is left as it was. Otherwise it is shown with the
        // invited text or hidden, so a recycled row does not keep another friend's mark.
        if (invitedIds != null) {
            int userId = item.getUserId();

            if (invitedIds.contains(userId)) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setText(R.string.chat_room_friend_invited);
            } else {
                holder.markView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    public void setInvitedIds(Set<Integer> invitedIds) {
        this.invitedIds = invitedIds;
    }
}
