/*
 * Shows reward entries (RewardInfo) as rows of a BaseListAdapter list, and opens the rewarding
 * user's home screen when a row is tapped. Row views are reused through a tag-stored holder. Each
 * bind records the row's user id in the holder, then requests that user's card asynchronously. The
 * avatar, time, name and gender/age are all set from the card callback, on the UI thread, and only
 * when the card's id still matches the holder's id, so nothing in the row changes until the card
 * arrives.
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
import moment.model.RewardInfo;

public class RecommendUserAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Rounded avatars that show the same default image while loading and on failure.
     */
    private ImageOptions avatarOptions;

    public RecommendUserAdapter(Context context, List list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items that are not RewardInfo are ignored. The context is cast to Activity before the
        // home screen is started.
        if (parent.getAdapter().getItem(position) instanceof RewardInfo) {
            RewardInfo user = (RewardInfo) parent.getAdapter().getItem(position);
            FriendHomeUI.start((Activity) getContext(), user.getUserId(), 23, 12, getContext().getClass().getSimpleName());
        }
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        return createItemView((RewardInfo) data, position, convertView, parent);
    }

    public View createItemView(RewardInfo user, int position, View convertView, ViewGroup parent) {
        RecommendUserViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row gets its layout params from the list rather than
            // the layout root.
            convertView = getLayoutInflater().inflate(R.layout.item_moment_commend, null);
            holder = new RecommendUserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendUserViewHolder) convertView.getTag();
        }
        // Written before the request so the callback can tell whether the holder has since been
        // reused for another user.
        holder.userId = user.getUserId();

        UserCardManager.requestCardWithOptions(user.getUserId(), new Callback() {
            @Override
            public void onCallback(int requestId, int type, Object data) {
                onCardLoaded(requestId, type, (UserCard) data);
            }

            @Override
            public void onTimeout(int requestId) {

            }

            public void onCardLoaded(int requestId, int type, UserCard card) {
                // Results of type -1 are dropped. The id test discards late cards: if a row bound
                // for user 5 is reused for user 8, a card for 5 that arrives later fails the 5 ==
                // 8 test and is not applied.
                if (type != -1) {
                    if (holder.userId == card.getUserId())
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindUser(card, user, holder);
                            }
                        });
                }
            }
        }, false, false);
        return convertView;
    }

    /**
     * Card type 2 hides the name and gender/age. Otherwise the name prefers FriendManager2's
     * friend name, falls back to the card's name when that is empty, and is parsed for emoji.
     */
    private void bindUser(UserCard card, RewardInfo user, RecommendUserViewHolder holder) {
        AvatarOrnamentHelper.loadAvatar(user.getUserId(), holder.avatar, avatarOptions);
        holder.timeText.setText(MomentUtils.formatTimeDetail(getContext(), user.getCommitTime(), false, false));
        if (card.getCardType() != 2) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.genderAgeText.setVisibility(View.VISIBLE);
            String frindName = FriendManager2.getFriendName(user.getUserId());
            String finalName;
            if (TextUtils.isEmpty(frindName)) {
                finalName = card.getUserName();
            } else {
                finalName = frindName;
            }
            holder.nameText.setText(ParseIOSEmoji.getContainFaceString(getContext(), finalName, ParseIOSEmoji.EmojiType.SMALL));
            UserViewHelper.setGenderAgeColor(holder.genderAgeText, card.getGenderType(), card.getBirthday());
        } else {
            holder.nameText.setVisibility(View.GONE);
            holder.genderAgeText.setVisibility(View.GONE);
        }
    }

    private static class RecommendUserViewHolder {
        private RecyclingImageView avatar;
        private TextView nameText;
        private TextView timeText;
        private TextView genderAgeText;
        /**
         * Id of the user the row was last bound to. It is compared against each incoming card.
         */
        int userId;

        public RecommendUserViewHolder(View view) {
            avatar = view.findViewById(R.id.avatar);
            nameText = view.findViewById(R.id.user_name);
            timeText = view.findViewById(R.id.commit_dt);
            genderAgeText = view.findViewById(R.id.gender_and_age);
        }

    }
}
