/*
 * Feeds a ListView with the users who liked a moment, one MomentUserInfo per row, and opens a
 * user's home page when a row is tapped. getView casts each item and hands it to getItemView.
 * getItemView reuses the row's CommendHolder, records the row's user id in it, and asks
 * UserCardManager for that user's card. When the card arrives, the callback checks that the id
 * still matches and then posts bindUser to the UI thread, which fills in the avatar, time, name
 * and gender/age. onItemClick acts only when this instance is set as the list's item click
 * listener.
 */
package moment.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.List;

import moment.data.MomentUtils;
import moment.model.MomentUserInfo;

/**
 * 话题下点赞的用户列表
 */
public class CommendAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {


    /**
     * Avatar options are built once in the constructor and shared by every row: rounded, with the
     * same placeholder drawable while loading and on failure.
     */
    private ImageOptions imageOptions;

    /**
     * Items must be MomentUserInfo, because getView casts each one without a check.
     */
    public CommendAdapter(Context context, List items) {
        super(context, items);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((MomentUserInfo) item, position, convertView, parent);
    }

    public View getItemView(final MomentUserInfo t, final int position, View convertView, ViewGroup parent) {
        CommendHolder holder;

        // A new row is inflated without a parent and keeps its holder as the view tag, and a
        // recycled row gives that same holder back from its tag.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_moment_commend, null);
            holder = new CommendHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommendHolder) convertView.getTag();
        }

        // The id is written before the request, so a late callback for the user this recycled row
        // showed before can be recognised and dropped.
        holder.userId = t.getUserId();
        final CommendHolder finalHolder = holder;
        // Nothing is drawn here; the row keeps whatever it last showed until the card callback
        // binds it.
        UserCardManager.requestCardWithOptions(t.getUserId(), new Callback() {
            @Override
            public void onCallback(int requestId, int result, Object args) {
                onCardLoaded(requestId, result, (UserCard) args);
            }

            public void onCardLoaded(int requestId, int result, UserCard card) {
                // 列表项复用后只绑定仍属于该项的用户
                if (result != -1 && finalHolder.userId == card.getUserId()) {
                    // Binding is posted through Dispatcher to the UI thread, because views may
                    // only be touched there, and the callback's thread is not assumed.
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindUser(card, t, finalHolder);
                        }
                    });
                }
            }

            @Override
            public void onTimeout(int requestId) {

            }
        }, false, false);

        return convertView;
    }

    private void bindUser(UserCard userCard, MomentUserInfo t, CommendHolder holder) {
        AvatarOrnamentHelper.loadAvatar(t.getUserId(), holder.avatar, imageOptions);
        holder.commitTime.setText(MomentUtils.formatTimeDetail(getContext(), t.getCommitTime(), false, false));
        // Cards of type 2 hide the name and gender/age views, and every other type shows them.
        // Both branches set visibility explicitly because the row view is recycled.
        if (userCard.getCardType() != 2) {
            holder.userName.setVisibility(View.VISIBLE);
            holder.genderAndAge.setVisibility(View.VISIBLE);
            // A friend name from FriendManager2 takes precedence, and the card's user name is used
            // when it is null or empty.
            String name = FriendManager2.getFriendName(t.getUserId());
            name = TextUtils.isEmpty(name) ? userCard.getUserName() : name;
            holder.userName.setText(ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL));
            UserViewHelper.setGenderAgeColor(holder.genderAndAge, userCard.getGenderType(), userCard.getBirthday());
        } else {
            holder.userName.setVisibility(View.GONE);
            holder.genderAndAge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof MomentUserInfo) {
            MomentUserInfo info = (MomentUserInfo) parent.getAdapter().getItem(position);
            // Only MomentUserInfo items open a home page. The cast of getContext() to Activity
            // requires that the adapter was built with an Activity. The context's class simple
            // name is passed along with the fixed values 23 and 12.
            FriendHomeUI.start((Activity) getContext(), info.getUserId(), 23, 12, this.getContext().getClass().getSimpleName());
        }
    }


    /**
     * Per-row view cache kept in the row's tag; userId marks which user the row currently belongs
     * to.
     */
    private static class CommendHolder {
        private RecyclingImageView avatar;
        private TextView userName;
        private TextView commitTime;
        private TextView genderAndAge;
        int userId;

        public CommendHolder(View convertView) {
            avatar = (RecyclingImageView) convertView.findViewById(R.id.avatar);
            userName = (TextView) convertView.findViewById(R.id.user_name);
            commitTime = (TextView) convertView.findViewById(R.id.commit_dt);
            genderAndAge = (TextView) convertView.findViewById(R.id.gender_and_age);
        }
    }

}
