/*
 * Lists moment track notices, each showing the acting user, an action text chosen by track type,
 * the elapsed time and a thumbnail of the related moment. The moment is looked up on a background
 * thread, first in MomentManager's memory, then in the moment database table, then through the
 * moment API. A network result is stored in both of the other places. Each holder remembers the
 * notice it shows, and the picture is bound on the UI thread only if the holder still shows that
 * notice, so recycled rows do not get another row's picture.
 */
package friend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import chatroom.core.manager.ChatRoomHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import database.FunctionDb;
import database.group.MomentTable;

import friend.model.FriendNotice;
import friend.model.TrackInfo;

import java.util.ArrayList;

import moment.data.MomentManager;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.AttachInfoList;
import moment.model.MomentInfo;

public class MomentTrackAdapter extends BaseListAdapter {

    /**
     * Rounded avatars, with the same placeholder while loading and on failure.
     */
    private ImageOptions avatarOptions;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((TrackInfo) item, position, convertView, parent);
    }

    public MomentTrackAdapter(Context context) {
        super(context, new ArrayList<TrackInfo>());

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    /**
     * Views are inflated once with no parent and reused through the TrackViewHolder kept in their
     * tag.
     */
    public View getItemView(TrackInfo info, int position, View view, ViewGroup viewGroup) {
        TrackViewHolder holder;

        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.item_moment_track, null);
            holder = new TrackViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TrackViewHolder) view.getTag();
        }

        // Cleared first so that any pending picture callback for the previous notice sees a
        // mismatch, even when the new item is not a FriendNotice. Such items return the recycled
        // view as it was last drawn.
        holder.boundNotice = null;
        if (!(info instanceof FriendNotice)) {
            return view;
        }

        final FriendNotice notice = (FriendNotice) info;
        holder.boundNotice = notice;
        AvatarOrnamentHelper.loadAvatar(notice.getUserId(), holder.avatarView, avatarOptions);
        bindUserInfo(holder, notice);
        // The time is read as milliseconds and converted to seconds; a notice from 90,000 ms ago
        // passes 90.
        holder.commitTimeView.setText(ChatRoomHelper.formatElapsedTimeLong((System.currentTimeMillis() - info.getTime()) / 1000));
        // Only track types 1 to 4 set the text. Any other value leaves whatever text the recycled
        // view had.
        switch (notice.getMomentTrackType()) {
            case 1:
                holder.contentView.setText(R.string.track_moment_detail);
                break;
            case 2:
                holder.contentView.setText(R.string.track_moment_comment);
                break;
            case 3:
                holder.contentView.setText(R.string.track_moment_like);
                break;
            case 4:
                holder.contentView.setText(R.string.track_moment_reward);
                break;
        }
        final TrackViewHolder boundHolder = holder;
        // The lookup touches the database and may call the network, so it runs on the common
        // background thread rather than the UI thread.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MomentInfo momentInfo = MomentManager.findUserMoment(notice.getUserId(), notice.getMomentId());
                if (momentInfo == null) {
                    momentInfo = DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).getMoment(notice.getUserId(), notice.getMomentId());
                }
                if (momentInfo == null) {
                    // If the request fails, nothing is bound and the picture view keeps its
                    // previous state.
                    MomentApi.getMomentDetails(notice.getUserId(), notice.getMomentId(), new CompletionCallback<MomentInfo>() {
                        @Override
                        public void onCompleted(ApiResult2<MomentInfo> result) {
                            if (result.isSuccess()) {
                                MomentInfo resultInfo = result.getData();
                                // Adding the fetched moment to the user's cached list lets the
                                // next bind find it in memory without another request.
                                MomentManager.getUserMoments(notice.getUserId()).add(resultInfo);
                                DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(resultInfo);
                                bindPictureIfCurrent(resultInfo, boundHolder, notice);
                            }
                        }
                    });
                } else {
                    bindPictureIfCurrent(momentInfo, boundHolder, notice);
                }
            }
        });

        return view;
    }

    /**
     * Compares by reference to the exact notice object captured at bind time, not by ids.
     */
    private void bindPictureIfCurrent(final MomentInfo info, final TrackViewHolder holder, final FriendNotice notice) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (holder.boundNotice == notice) {
                    bindPicture(info, holder);
                }
            }
        });
    }

    /**
     * For that type, the thumbnail comes from the nested moment, and if that is null the view is
     * left untouched.
     */
    private void bindPicture(MomentInfo info, final TrackViewHolder holder) {
        // 转发的动态取原动态
        if (info.getType() == 2147483645) {
            info = info.getForward().getForwardedMoment();
        }
        if (info == null) {
            return;
        }
        final AttachInfoList attachList = info.getAttachList();
        final AttachInfo attach;
        // Only the first attachment is shown. With no attachments, the view is hidden and its
        // bitmap cleared, so a recycled row drops its old picture.
        if (attachList.getAttachments() != null && attachList.getAttachments().size() > 0) {
            attach = attachList.getAttachments().get(0);
        } else {
            holder.pictureView.setVisibility(View.GONE);
            holder.pictureView.setImageBitmap(null);
            return;
        }
        // The image load is posted to the UI thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Made visible again because an earlier bind of this recycled view may have hidden
                // it.
                holder.pictureView.setVisibility(View.VISIBLE);
                MomentImageLoader.loadSmall(attach, (SimpleDraweeView) holder.pictureView, MomentImageLoader.getDefaultOptions());
            }
        });
    }


    /**
     * The card request is made with no callback. The card it returns is passed in, and the
     * notice's stored user name is given as the fallback.
     */
    private void bindUserInfo(final TrackViewHolder holder, final FriendNotice info) {
        UserViewHelper.setDisplayNameWithFallback(
                holder.userNameView,
                info.getUserId(),
                UserCardManager.requestCard(info.getUserId(), null),
                getContext(),
                info.getUserName());
    }

    /**
     * The two text colours are set once when the holder is created, not on every bind.
     */
    private static class TrackViewHolder {

        private RecyclingImageView avatarView;
        private TextView userNameView;
        private TextView contentView;
        private TextView commitTimeView;
        private RecyclingImageView pictureView;
        /**
         * The notice this view currently shows; it is null when the item is not a FriendNotice.
         */
        private FriendNotice boundNotice;

        public TrackViewHolder(View view) {
            avatarView = (RecyclingImageView) view.findViewById(R.id.avatar);
            userNameView = (TextView) view.findViewById(R.id.user_name);
            userNameView.setTextColor(0xff323232);
            contentView = (TextView) view.findViewById(R.id.content);
            contentView.setTextColor(0xffAAAAAA);
            commitTimeView = (TextView) view.findViewById(R.id.commit_dt);
            pictureView = (RecyclingImageView) view.findViewById(R.id.picture);
        }

    }

}
