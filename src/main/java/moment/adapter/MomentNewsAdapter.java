/*
 * Binds moment news rows (avatar, name, time, a text chosen by news type, and a preview picture of
 * the related moment) and handles taps on the row, taps on the avatar, and long presses. Each bind
 * stores the news item as the avatar view's tag. The async callbacks for the name and the picture
 * compare that tag with the item they captured before touching the holder, so a recycled row is
 * not written by a late result. The preview attachment is looked up first through
 * MomentManager.findMomentTag, then in the attachment table, then through the moment details API,
 * and each attachment found is added to MomentManager.getMomentTags(). Item clicks resolve the
 * moment the same way (memory, then database, then network) before opening the details screen.
 */
package moment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.facebook.drawee.view.SimpleDraweeView;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.util.UserCardManager;

import database.FunctionDb;
import database.group.AttachInfoTable;
import database.group.MomentTable;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.List;

import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.model.MomentNews;
import moment.ui.MomentDetailsNewUI;
import moment.widget.RecordView;

/**
 * Serves as the click listener for avatar views and as the item click and item long-click
 * listener, so the list view has to register it for the item callbacks to fire.
 */
public class MomentNewsAdapter extends BaseListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Round avatar options that show the failure placeholder while loading as well; built once in
     * the constructor and shared by every row.
     */
    private ImageOptions imageOptions;

    public MomentNewsAdapter(Context context, List items) {
        super(context, items);
        ImageOptions.Builder builder = new ImageOptions.Builder();

        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {

        return getNewsView((MomentNews) item, position, convertView, parent);
    }

    /**
     * Reuses the holder stored as the row view's tag when convertView is given, and otherwise
     * inflates the row and creates one. Every field is rebound on each call because a recycled row
     * still shows the previous item.
     */
    public View getNewsView(final MomentNews news, int position, View convertView, ViewGroup parent) {
        NewsViewHolder newsViewHolder;

        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_moment_news, null);
            newsViewHolder = new NewsViewHolder(convertView);
            convertView.setTag(newsViewHolder);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }
        AvatarOrnamentHelper.loadAvatar(news.getUserId(),newsViewHolder.avatarView,imageOptions);
        // The tag set next marks which news item the row currently shows. The async callbacks use
        // it for their identity checks, and onClick and onItemLongClick read it as their data, so
        // it must be set on every bind, not only on inflate.
        newsViewHolder.avatarView.setOnClickListener(this);
        newsViewHolder.avatarView.setTag(news);
        // A friend name is preferred. When it is empty, the name carried in the news is shown at
        // once and a user card request may replace it later.
        String userName = FriendManager2.getFriendName(news.getUserId());

        if (!TextUtils.isEmpty(userName)) {
            newsViewHolder.nameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL));
        } else {
            newsViewHolder.nameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), news.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
            // Timeouts are ignored, which leaves the name from the news in place. updateName posts
            // to the UI thread before touching the views.
            UserCardManager.requestCardWithOptions(news.getUserId(), new Callback() {
                @Override
                public void onCallback(int code, int errCode, Object extra) {
                    updateName(code, errCode, (UserCard) extra);
                }

                @Override
                public void onTimeout(int code) {

                }

                public void updateName(int code, int errCode, final UserCard card) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The holder may be recycled to another row before the card arrives,
                            // so the name is only set while the row still shows this news item.
                            if (card == null || newsViewHolder.avatarView.getTag() != news) {
                                return;
                            }
                            newsViewHolder.nameView
                                    .setText(ParseIOSEmoji.getContainFaceString(getContext(), card.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
                        }
                    });
                }
            }, false, false);
        }

        newsViewHolder.dateView.setText(MomentUtils.formatTimeDetail(getContext(), news.getCommitTime(), true, false));

        // Types 1, 7 and 8 show fixed strings, and types 2 and 3 show the content with emoji faces
        // parsed. Any other type shows the raw content without emoji parsing.
        switch (news.getType()) {
            case 1:
                newsViewHolder.contentView.setText(R.string.moment_news_like_content);
                break;
            case 2:
            case 3:
                newsViewHolder.contentView.setText(
                        ParseIOSEmoji.getContainFaceString(getContext(), news.getContent(), ParseIOSEmoji.EmojiType.SMALL));
                break;
            case 7:
                newsViewHolder.contentView.setText(R.string.moment_news_reward_content);
                break;
            case 8:
                newsViewHolder.contentView.setText(R.string.moment_news_refer_to_content);
                break;
            default:
                newsViewHolder.contentView.setText(news.getContent());
                break;
        }

        // Hidden on every bind so a recycled row does not keep the previous item's picture. Only
        // the UI-thread runnables below show it again, and only after an attachment is found.
        newsViewHolder.pictureView.setVisibility(View.GONE);
        // Cache, database and network lookups start on the common thread rather than the UI
        // thread. Every view change is posted back with Dispatcher.runOnUiThread.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                //动态的预览图
                AttachInfo attachInfo = MomentManager.findMomentTag(news.getMomentId());
                if (attachInfo == null) {
                    // On a cache miss, the first attachment stored for this author and moment is
                    // used and added to the list returned by MomentManager.getMomentTags().
                    List<AttachInfo> attachInfoList = DatabaseManager.getDataTable(FunctionDb.class, AttachInfoTable.class)
                                                                     .queryAttachments(news.getAuthorId(), news.getMomentId());
                    if (attachInfoList != null && !attachInfoList.isEmpty()) {
                        attachInfo = attachInfoList.get(0);
                        MomentManager.getMomentTags().add(attachInfo);
                    }
                }

                if (attachInfo == null) {
                    MomentManager.logDebug("moment news item." + news.toString());
                    // Reached only when neither the cache nor the database holds an attachment. A
                    // failed call or missing data leaves the picture hidden.
                    MomentApi.getMomentDetails(news.getAuthorId(), news.getMomentId(), new CompletionCallback<MomentInfo>() {

                        @Override
                        public void onCompleted(ApiResult2<MomentInfo> msg) {
                            if (!msg.isSuccess()) {
                                return;
                            }
                            MomentInfo momentInfo = msg.getData();
                            if (momentInfo == null) {
                                return;
                            }
                            // The fetched moment is saved before its attachments are checked, so
                            // it is stored even when it has no pictures. onItemClick reads the
                            // same table through getMoment.
                            DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(momentInfo);

                            // 取动态附带的图片信息
                            List<AttachInfo> attachList = null;
                            // When the type equals this constant, the attachments are read from
                            // the forwarded moment rather than from the moment itself.
                            if (momentInfo.getType() == 2147483645) {
                                attachList = momentInfo.getForward().getForwardedMoment().getAttachList().getAttachments();
                            } else {
                                attachList = momentInfo.getAttachList().getAttachments();
                            }

                            // With no attachment there is no preview, and the picture view stays
                            // hidden from the bind above.
                            if (attachList == null || attachList.isEmpty())
                                return;

                            // Only the first attachment is cached and loaded as the preview.
                            MomentManager.getMomentTags().add(attachList.get(0));
                            final List<AttachInfo> items = attachList;
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The picture view is hidden on each bind and only shown while
                                    // the row still holds this news item.
                                    if (newsViewHolder.avatarView.getTag() != news) {
                                        return;
                                    }
                                    newsViewHolder.pictureView.setVisibility(View.VISIBLE);
                                    MomentImageLoader
                                            .loadSmall(items.get(0), (SimpleDraweeView) newsViewHolder.pictureView, MomentImageLoader.getDefaultOptions());
                                }
                            });
                        }
                    });
                } else {
                    // Copied into a final local because attachInfo is reassigned above and the
                    // runnable has to capture it.
                    final AttachInfo attach = attachInfo;
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the same identity check as in the network branch and uses
                            // the tag set during bind.
                            if (newsViewHolder.avatarView.getTag() != news) {
                                return;
                            }
                            newsViewHolder.pictureView.setVisibility(View.VISIBLE);
                            MomentImageLoader
                                    .loadSmall(attach, (SimpleDraweeView) newsViewHolder.pictureView, MomentImageLoader.getDefaultOptions());
                        }
                    });
                }
            }
        });

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the item list are ignored.
        if (position < 0 || position >= getItems().size()) {
            return;
        }

        final MomentNews news = (MomentNews) getItems().get(position);
        MomentManager.logDebug("moment news item click." + news.toString());

        // The moment is resolved on the common thread: first from MomentManager's in-memory
        // moments, then from the moment table, and only then from the network.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MomentInfo momentInfo = MomentManager.findUserMoment(news.getAuthorId(), news.getMomentId());

                if (momentInfo == null) {
                    momentInfo = DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class)
                                                .getMoment(news.getAuthorId(), news.getMomentId());
                }

                if (momentInfo == null) {
                    MomentApi.getMomentDetails(news.getAuthorId(), news.getMomentId(), new CompletionCallback<MomentInfo>() {
                        @Override
                        public void onCompleted(ApiResult2<MomentInfo> msg) {
                            // On success the fetched moment is saved and the details screen is
                            // opened. Any failed result is reported with the moment-is-deleted
                            // toast.
                            if (msg.isSuccess()) {
                                MomentInfo info = msg.getData();
                                DatabaseManager.getDataTable(FunctionDb.class, MomentTable.class).saveMoment(info);
                                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(info));
                            } else {
                                AppUtils.showToast(R.string.moment_news_moment_is_deleted);
                            }
                        }
                    });
                } else {
                    MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(momentInfo));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Of the views bound here, only the avatar gets this listener. Its tag is the news item
        // set during bind, so the profile opened is that of the news item's user.
        if (v.getId() == R.id.avatar && v.getTag() != null) {
            FriendHomeUI.start(getContext(), ((MomentNews) v.getTag()).getUserId(), 0, 12,
                    getContext().getClass().getSimpleName());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View itemView, int position, long id) {
        // The row's tag is its NewsViewHolder and the avatar's tag is the bound news, so the
        // pressed item is read from the view rather than from the position.
        NewsViewHolder holder = (NewsViewHolder) itemView.getTag();

        if (holder == null) {
            return false;
        }

        final MomentNews item = (MomentNews) holder.avatarView.getTag();

        if (item == null) {
            return false;
        }

        MomentUtils.showDeleteDialog(getContext(), item, new Callback() {
            @Override
            public void onCallback(int code, int errCode, Object extra) {
                // The success toast and the refresh message are posted to the row view, which runs
                // them on the UI thread.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(R.string.common_delete_success);
                        MessageProxy.sendEmptyMessage(40200008);
                    }
                });
            }

            @Override
            public void onTimeout(int code) {
            }
        });
        // Returning true consumes the long press, so an item click does not also fire for it.
        return true;
    }

    /**
     * Caches a row's child views so that rebinding a recycled row needs no findViewById calls.
     */
    private static class NewsViewHolder {
        private RecyclingImageView avatarView;
        private TextView nameView;
        private TextView contentView;
        private TextView dateView;
        private RecyclingImageView pictureView;
        private RecordView recordView;

        public NewsViewHolder(View view) {
            avatarView = (RecyclingImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.user_name);
            contentView = (TextView) view.findViewById(R.id.content);
            dateView = (TextView) view.findViewById(R.id.commit_dt);
            pictureView = (RecyclingImageView) view.findViewById(R.id.picture);
            recordView = (RecordView) view.findViewById(R.id.record_view);
        }
    }
}
