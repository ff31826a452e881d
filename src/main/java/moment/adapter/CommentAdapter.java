/*
 * Shows the comments under a moment, one MomentInfo per row, each with avatar, commenter name,
 * time and text. getItemView reuses a CommentHolder from the row tag, then bindUserName and
 * bindReply fill it in. Names not known locally are fetched asynchronously. The holder's userId
 * and the content view's tag let those late results tell whether a recycled row still belongs to
 * the same comment. When a comment replies to another user, its text starts with a reply label and
 * that user's name in bold. Avatar taps go to onClick, which reads the MomentInfo stored as the
 * tapped view's tag.
 */
package moment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import common.widget.emoji.cache.EmojiTextCache;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.List;

import moment.data.MomentUtils;
import moment.model.LocationInfo;
import moment.model.MomentInfo;

/**
 * 话题下的评论列表
 */
public class CommentAdapter extends BaseListAdapter implements View.OnClickListener {

    private ImageOptions imageOptions;

    /**
     * Builds rounded avatar options with one placeholder for both loading and failure, shared by
     * every row.
     */
    public CommentAdapter(Context context, List<MomentInfo> list, boolean myComment) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((MomentInfo) item, position, convertView, parent);
    }

    public View getItemView(final MomentInfo t, final int position, View convertView, ViewGroup parent) {
        CommentHolder holder;

        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_moment_comment, null);
            holder = new CommentHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // A null item falls back to the list entry at the same position, and if that is null too,
        // the row is returned without being rebound.
        MomentInfo info = t;
        if (info == null) {
            info = (MomentInfo) getItems().get(position);
        }

        if (info != null) {
            AvatarOrnamentHelper.loadAvatar(info.getUserId(), holder.avatar, imageOptions);
            bindUserName(info, holder);
            bindReply(info, holder);
            holder.commitTime.setText(MomentUtils.formatTimeDetail(getContext(), info.getCommitTime(), true, false));
            // The comment is attached as the tag of the avatar and the name, so onClick can
            // recover it without knowing the row position.
            holder.avatar.setTag(info);
            holder.userName.setTag(info);
            holder.avatar.setOnClickListener(this);
        }
        return convertView;
    }

    /**
     * A locally known friend name is set directly. Otherwise the user is queried with a
     * WeakUserInfoCallback wrapping the holder, whose onGetUserCard later writes the name. userId
     * is set in both branches so the holder's getUserID always reports the comment currently
     * bound.
     */
    private void bindUserName(MomentInfo info, CommentHolder holder) {
        String friendName = FriendManager2.getFriendName(info.getUserId());
        if (TextUtils.isEmpty(friendName)) {
            holder.userId = info.getUserId();
            UserViewHelper.queryUserInfo(info.getUserId(), new WeakUserInfoCallback(holder), false);
        } else {
            holder.userId = info.getUserId();
            holder.userName.setText(friendName);
        }
    }

    private void bindReply(MomentInfo info, CommentHolder holder) {
        // The content view's tag is set first, so the asynchronous card callback below can compare
        // against it to detect that the row now shows another comment.
        holder.content.setTag(info);
        LocationInfo locationInfo = info.getLocation();// 被回复的用户id和昵称信息保持在此对象中
        SpannableStringBuilder ss = new SpannableStringBuilder();
        // The reply prefix is added only when the location type is non-zero and the location name
        // differs from the comment's root moment id; otherwise only the content is shown.
        if (locationInfo.getType() != 0 && !locationInfo.getName().equals(info.getRootMomentId())) {// 有被回复的用户信息
            final String replyedText = getString(R.string.moment_replyed);
            ss.append(replyedText).append(" ");
            String name = FriendManager2.getUserName(locationInfo.getType());
            if (TextUtils.isEmpty(name)) {
                if (UserCardManager.isCardCompleteById(locationInfo.getType())) {// 信息完整，直接用
                    name = UserCardManager.getUserName(locationInfo.getType());
                    int start = ss.length();
                    // For example, with label text L, name Ann and content hi, the row reads "L
                    // Ann:  hi", and only "Ann:  " gets the fixed color and bold style.
                    ss.append(name).append(":").append("  ");
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), start, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 被回复的用户名称
                    ss.setSpan(new StyleSpan(Typeface.BOLD), start, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // When the card is incomplete, the text below is first shown with just the
                    // reply label and the content, and this callback rewrites it with the name
                    // once the card arrives.
                    UserCardManager.requestCard(locationInfo.getType(), new Callback() {
                        @Override
                        public void onCallback(int requestId, int result, Object args) {
                            onCardLoaded(requestId, result, (UserCard) args);
                        }

                        @Override
                        public void onTimeout(int requestId) {

                        }

                        // This rebuilds the whole text and writes it to the holder captured now,
                        // only while the view still shows this comment.
                        public void onCardLoaded(int requestId, int result, UserCard userCard) {
                            // This is a reference comparison, so an equal but different MomentInfo
                            // instance also counts as another comment.
                            if (holder.content.getTag() != info) {
                                return;
                            }
                            // A fresh builder is used because the outer one has already been shown
                            // with the content appended.
                            SpannableStringBuilder ss = new SpannableStringBuilder();
                            ss.append(replyedText).append(" ");
                            int start = ss.length();
                            ss.append(userCard.getUserName()).append(":").append("  ");
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), start, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 被回复的用户名称
                            ss.setSpan(new StyleSpan(Typeface.BOLD), start, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            EmojiTextCache.getInstance().showText(getContext(), ss.append(info.getContent()), holder.content);
                        }
                    });
                }
            } else {
                int start = ss.length();
                ss.append(name).append(":").append("  ");
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), start, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 被回复的用户名称
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // The content always comes last, whether or not a reply prefix was built.
        EmojiTextCache.getInstance().showText(getContext(), ss.append(info.getContent()), holder.content);
    }

    /**
     * Both the avatar id and the name id open the commenter's home, but getItemView registers this
     * listener only on the avatar.
     */
    @Override
    public void onClick(View v) {
        MomentInfo info = (MomentInfo) v.getTag();
        switch (v.getId()) {
            case R.id.avatar: {
                openUserHome(info, v);
            }
            break;
            case R.id.user_name: {
                openUserHome(info, v);
            }
        }
    }

    private void openUserHome(MomentInfo info, View v) {
        // A view with no MomentInfo tag does nothing.
        if (info == null) {
            return;
        }
        FriendHomeUI.start(getContext(), info.getUserId(), 23, 12, this.getContext().getClass().getSimpleName());

    }

    /**
     * The holder also serves as the UserCardListener for the name lookup. onGetUserCard renders
     * the fetched name with emoji through the application context, and getUserID reports the id
     * last bound.
     */
    private static class CommentHolder implements UserCardListener {

        private RecyclingImageView avatar;
        private TextView userName;
        private TextView commitTime;
        private TextView content;
        private int userId;

        public CommentHolder(View convertView) {
            avatar = (RecyclingImageView) convertView.findViewById(R.id.avatar);
            userName = (TextView) convertView.findViewById(R.id.user_name);
            commitTime = (TextView) convertView.findViewById(R.id.commit_dt);
            content = (TextView) convertView.findViewById(R.id.content);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            EmojiTextCache.getInstance().showText(AppUtils.getContext(), userCard.getUserName(), userName);
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }
}
