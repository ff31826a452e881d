/*
 * Shows recommended users in a RecyclerView with an avatar, a name and a checkbox each, and tracks
 * which of them are selected. setSubscribes replaces the list and selects every entry. Each
 * checkbox change then adds or removes that entry and passes the whole selection list to the
 * listener. Names come asynchronously: each holder is queried by the user id it currently shows,
 * and the card callback fills in the name and gender icon and wires the avatar click.
 */
package moment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import moment.model.IdKey;
import moment.ui.MomentNewFragment;

public class RecommentSubscribeAdapter extends RecyclerView.Adapter<RecommentSubscribeAdapter.SubscribeViewHolder> {

    private OnCheckChangedListener listener;
    /**
     * Kept a subset of subscribes with no duplicates; membership is tested with IdKey.equals.
     */
    private final List<IdKey> subscribes = new ArrayList<>();
    private final List<IdKey> selectedSubscribes = new ArrayList<>();

    private final ImageOptions options;
    private Context context;

    public RecommentSubscribeAdapter(Context context) {
        this.context = context;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);

        options = builder.build();
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public SubscribeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recomment_subscribe, parent, false);
        return new SubscribeViewHolder(itemView,context);
    }

    @Override
    public void onBindViewHolder(SubscribeViewHolder holder, int position) {
        final IdKey subscribe = subscribes.get(position);
        if (subscribe != null) {
            AvatarOrnamentHelper.loadAvatar(subscribe.getKey(), holder.avatar, options);
            // Set before the query so getUserID reports the user this holder now shows.
            holder.userId = subscribe.getKey();
            UserViewHelper.queryUserInfo(subscribe.getKey(),new WeakUserInfoCallback(holder));
            // The old listener is detached before setChecked, so restoring a recycled row's state
            // does not fire a change for the item it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (selectedSubscribes.contains(subscribe)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(subscribe, buttonView, isChecked));
        }
    }

    private void onCheckedChanged(IdKey subscribe, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Adds only entries still present in subscribes and not already selected, e.g.
            // checking the same item twice keeps one copy.
            if (!selectedSubscribes.contains(subscribe)) {
                if (subscribes.contains(subscribe)) {
                    selectedSubscribes.add(subscribe);
                }
            }
        } else {
            selectedSubscribes.remove(subscribe);
        }
        if (listener != null) {
            // The listener receives the adapter's own list object, not a copy.
            listener.onCheckChanged(selectedSubscribes);
        }
    }

    @Override
    public int getItemCount() {
        return subscribes.size();
    }

    public void setSubscribes(List<IdKey> subscribes) {
        this.subscribes.clear();
        this.subscribes.addAll(subscribes);
        this.selectedSubscribes.clear();
        // Every new entry starts selected, and the listener is not told about this initial
        // selection.
        this.selectedSubscribes.addAll(subscribes);

        notifyDataSetChanged();
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(List<IdKey> selectedSubscribes);
    }

    public static class SubscribeViewHolder extends RecyclerView.ViewHolder implements UserCardListener{

        private int userId;

        private Context context;

        private final RecyclingImageView avatar;
        private final CheckBox checkBox;
        private final TextView nameText;
        private final View avatarRoot;

        public SubscribeViewHolder(View itemView,Context context) {
            super(itemView);
            this.context = context;
            avatar = (RecyclingImageView) itemView.findViewById(R.id.avatar);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            nameText = (TextView) itemView.findViewById(R.id.user_name);
            avatarRoot = itemView.findViewById(R.id.avatar_root);
        }

        @Override
        public void onGetUserCard(UserCard userCard) {
            nameText.setVisibility(View.VISIBLE);
            UserViewHelper.setDisplayNameEllipsize(nameText,userCard.getUserId(),userCard, AppUtils.getContext(),180.0F);
            UserViewHelper.setRecommendGenderIcon(nameText, userCard.getGenderType());
            // The avatar click is wired from the arriving card, so it opens the profile of the
            // user that card describes.
            avatarRoot.setOnClickListener(v -> onAvatarClick(userCard, v));
        }

        private void onAvatarClick(UserCard userCard, View v) {
            // When hosted in FrameworkUI the source passed on is MomentNewFragment's simple name,
            // otherwise that of the hosting context's class.
            Class clz =  context instanceof FrameworkUI ? MomentNewFragment.class : context.getClass();
            FriendHomeUI.start(context,userCard.getUserId(), userCard.getGenderType() == 1 ? 3 : 4,2,clz.getSimpleName());
        }

        @Override
        public int getUserID() {
            return userId;
        }


    }
}
