/*
 * Binds a list of peers to rows that show an avatar and a name, where the name arrives
 * asynchronously. Each bind records the peer id on the row's holder and queries user info with a
 * callback wrapping that holder, whose onGetUserCard writes the name when the card comes back. The
 * mode passed at construction picks the row's menu: mode 0 offers toggling the reminder or
 * unsubscribing, and mode 1 offers removing the follower. Menu choices send requests directly and
 * do not change the list here.
 */
package friend.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import couple.widget.BottomDialogItem;
import couple.widget.BottomNormalDialog;

import friend.manager.FriendManager;
import friend.model.FriendPeerInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowerListAdapter extends BaseListAdapter {

    /**
     * Rounded avatar options shared by all rows, with the failure drawable also shown while
     * loading.
     */
    private ImageOptions imageOptions;
    /**
     * Values 0 and 1 select a menu; any other value leaves the remind and more icons as inflated,
     * or as a recycled row left them.
     */
    private int mode;

    public FollowerListAdapter(Context context, List<FriendPeerInfo> list, int mode) {
        super(context, list);
        ImageOptions.Builder imgOptsBuilder = new ImageOptions.Builder();
        imgOptsBuilder.isRounded(true);
        imgOptsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        imgOptsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = imgOptsBuilder.build();
        this.mode = mode;
    }

    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindItemView((FriendPeerInfo) obj, position, convertView, parent);
    }

    /**
     * Builds a holder once per new row and keeps it in the tag, so recycled rows reuse it.
     */
    public View bindItemView(FriendPeerInfo peer, int position, View convertView, ViewGroup parent) {
        FollowerViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_follower, null);
            viewHolder = new FollowerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FollowerViewHolder) convertView.getTag();
        }

        bindFollower(viewHolder, peer);

        return convertView;
    }

    private void bindFollower(FollowerViewHolder viewHolder, final FriendPeerInfo peer) {
        // A null peer leaves the row as it was last bound.
        if (peer == null) return;

        AvatarOrnamentHelper.loadAvatar(peer.getPeerId(), viewHolder.avatar, imageOptions);
        // Set before the query, so getUserID on the holder reports the peer this row now shows.
        viewHolder.userId = peer.getPeerId();

        // The holder itself is the listener; its onGetUserCard fills in the name.
        UserViewHelper.queryUserInfo(peer.getPeerId(), new WeakUserInfoCallback(viewHolder));

        if (mode == 0) {
            viewHolder.remindIcon.setVisibility(peer.getRemind() ? View.VISIBLE : View.GONE);
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled row acts on its current peer.
            viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomNormalDialog dialog = new BottomNormalDialog();
                    List<BottomDialogItem> items = new ArrayList<>();
                    // The first entry's label follows the peer's remind flag at the moment the
                    // menu opens.
                    items.add(new BottomDialogItem(peer.getRemind() ? R.string.my_focus_remind_close : R.string.my_focus_remind_open));
                    items.add(new BottomDialogItem(R.string.unsubscribe));
                    dialog.setItemsWithCancel(items);
                    dialog.setItemClickListener(index -> handleMenuClick(peer, index));
                    // The dialog is shown only when the context is a FragmentActivity; otherwise
                    // the tap does nothing.
                    if (getContext() instanceof FragmentActivity) dialog.showSafely((FragmentActivity) getContext(), "BottomNormalDialog");
                }

                private void handleMenuClick(FriendPeerInfo peer, int which) {
                    // Index 0 toggles the reminder, sending 0 when it is on and 1 when it is off;
                    // index 1 unsubscribes; other indices do nothing.
                    switch (which) {
                        case 0:
                            if (peer.getRemind()) UserRequest.operationFocusRemind(peer.getPeerId(), 0);
                            else UserRequest.operationFocusRemind(peer.getPeerId(), 1);
                            break;
                        case 1:
                            FriendManager.changeFollow(getContext(), peer.getPeerId(), 0, 4);
                            break;
                    }
                }
            });
        } else if (mode == 1) {
            viewHolder.remindIcon.setVisibility(View.GONE);
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomNormalDialog dialog = new BottomNormalDialog();
                    List<BottomDialogItem> items = new ArrayList<>();
                    items.add(new BottomDialogItem(R.string.my_focus_remove_follower));
                    dialog.setItemsWithCancel(items);
                    dialog.setItemClickListener(index -> removeFollower(peer, index));
                    if (getContext() instanceof FragmentActivity) dialog.showSafely((FragmentActivity) getContext(), "BottomNormalDialog");
                }

                private void removeFollower(FriendPeerInfo peer, int which) {
                    // Only index 0, the single listed entry, sends the remove request.
                    if (which == 0) UserRequest.operationFollower(4, peer.getPeerId());
                }
            });
        }
    }

    /**
     * Holds the row's views and acts as the user-card listener for that row, writing the display
     * name when a card arrives.
     */
    private static class FollowerViewHolder implements UserCardListener {
        int userId;
        RecyclingImageView avatar;
        TextView nameView;
        ImageView moreIcon;
        ImageView remindIcon;

        public FollowerViewHolder(View itemView) {
            avatar = (RecyclingImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            moreIcon = (ImageView) itemView.findViewById(R.id.focus_more);
            remindIcon = (ImageView) itemView.findViewById(R.id.focus_remind);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            // Uses the application context and an ellipsize limit of 180.
            UserViewHelper.setDisplayNameEllipsize(nameView, userCard.getUserId(), userCard, AppUtils.getContext(), 180);
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }
}
