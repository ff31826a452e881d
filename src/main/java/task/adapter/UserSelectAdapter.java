/*
 * Lists users by id, each with a name, an avatar, a friend marker and a checkbox, and tracks which
 * ids are checked. Every id starts selected. updateUserIds keeps the choices for ids that stay,
 * drops ids that leave and selects ids that were not in the previous list. Names come from
 * asynchronous card requests, whose results are posted to the UI thread and applied only while the
 * holder still shows the same user. Checkbox changes update the selected set and notify an
 * optional Callback<Boolean>; tapping an avatar or a row opens that user's home page.
 */
package task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.DateUtil;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private List<Integer> userIds;
    private Context context;
    private ImageOptions avatarOptions;
    /**
     * The ids currently checked; getSelectedIds hands out this same set.
     */
    private Set<Integer> selectedIds = new HashSet<>();
    /**
     * The ids in the current list; updateUserIds uses it to tell newcomers from ids already
     * present.
     */
    private Set<Integer> shownIds = new HashSet<>();

    private Callback<Boolean> selectionCallback;

    /**
     * The list must not be null, because addAll on it would throw. Both sets start with every id,
     * so every user starts checked.
     */
    public UserSelectAdapter(Context context, List<Integer> userIds) {
        this.context = context;
        this.userIds = userIds;
        selectedIds.addAll(userIds);
        shownIds.addAll(userIds);
        ImageOptions.Builder avatarBuilder = new ImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_failed)
                .showImageOnFail(R.drawable.default_avatar_failed).isRounded(true).RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = avatarBuilder.build();
    }

    @Override
    public int getCount() {
        return this.userIds == null ? 0 : this.userIds.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        return this.userIds != null && position >= 0 && position < this.userIds.size() ? this.userIds.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final View view;
        final UserViewHolder viewHolder;
        // Child views are looked up only on inflation; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            viewHolder = new UserViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_limit_task, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_username);
            viewHolder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.text_user_avatar);
            viewHolder.friendStateIcon = (ImageView) convertView.findViewById(R.id.icon_friend_state);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.icon_friend_select);
            convertView.setTag(viewHolder);
            view = convertView;
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
            view = convertView;
        }

        // A card request is started every time a row is bound, and the holder remembers which user
        // it now shows.
        final int userId = this.userIds.get(position);
        viewHolder.userId = userId;
            UserCardManager.requestCardWithOptions(userId, new Callback<UserCard>() {

                @Override
                public void onCallback(int thread, int code, final UserCard card) {
                    Dispatcher.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A result code of -1 falls back to showing the bare user id. The
                            // callback posts to the UI thread and skips a holder that has since
                            // been reused for a different row.
                            if (viewHolder.userId != userId) {
                                return;
                            }
                            if (code != -1) {
                                // bindUserCard ignores a null card, so a success code with no card
                                // leaves the name view as the holder last showed it.
                                bindUserCard(viewHolder, card);
                            } else {
                                bindUserId(viewHolder, userId);
                            }
                        }
                    });

                }

                @Override
                public void onTimeout(int thread) {
                    Dispatcher.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (viewHolder.userId != userId) {
                                return;
                            }
                            bindUserId(viewHolder, userId);
                        }
                    });

                }
            }, false, false);

        // A new listener is attached on every bind. It reads the id through getItem at click time
        // and opens nothing for id 0; the context must be a BaseActivity, or the cast throws.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int userId = (int) getItem(position);
                if (userId == 0) {
                    return;
                }
                FriendHomeUI.start((BaseActivity) context, userId, 20,2,context.getClass().getSimpleName());
            }
        });

        // The avatar loads right away by id, independent of the card request.
        AvatarOrnamentHelper.loadAvatar(userId, viewHolder.avatarView, avatarOptions);
        // 复用视图时先解除监听，避免改动上一个用户的选中状态
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The box is restored from selectedIds while no listener is attached, so this setChecked
        // does not reach onCheckedChanged.
        if (selectedIds.contains(userId)){
            viewHolder.checkBox.setChecked(true);
        }else {
            viewHolder.checkBox.setChecked(false);
        }
        // The tag carries the user id that onCheckedChanged reads back.
        viewHolder.checkBox.setTag(userId);
        viewHolder.checkBox.setOnCheckedChangeListener(this);
        return view;
    }

    /**
     * The new list is held by reference and must not be null. Example: the previous list is
     * [1,2,3] with 2 unchecked, and the new list is [2,3,4]. Then 1 leaves both sets, 2 stays
     * unchecked, 3 stays checked, and 4 joins shownIds and becomes selected.
     */
    public void updateUserIds(List<Integer> userIds){
        this.userIds = userIds;
        // Ids that are new or come back are selected again by default. Ids dropped from the list
        // leave the selected set.
        selectedIds.retainAll(userIds);
        shownIds.retainAll(userIds);
        for (Integer id : userIds) {
            if (shownIds.add(id)) {
                selectedIds.add(id);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The name is set plainly, then UserViewHelper ellipsizes it at width 180 and adds the gender
     * icon. The friend marker shows only for users FriendManager2 reports as normal friends.
     */
    private void bindUserCard(UserViewHolder holder, UserCard card) {
        if (card == null) {
            return;
        }

        holder.nameView.setText(card.getUserName());
        UserViewHelper.setDisplayNameEllipsize(holder.nameView, card.getUserId(), card, AppUtils.getContext(), 180);
        UserViewHelper.setRecommendGenderIcon(holder.nameView, card.getGenderType());
        DateUtil.birthdayToAge(card.getBirthday());
        if (FriendManager2.isNormalFriend(card.getUserId())) {
            holder.friendStateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendStateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The fallback name is the user id as decimal text.
     */
    private void bindUserId(UserViewHolder holder, int userId) {
        holder.nameView.setText(userId + "");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id 0 is skipped, so no home page opens for it.
        int userId = (int) parent.getAdapter().getItem(position);
        if (userId == 0) {
            return;
        }
        FriendHomeUI.start((BaseActivity) context, userId, 20,2,context.getClass().getSimpleName());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in getView gives the id of the row whose box changed.
        int userId = (int) buttonView.getTag();
        if (isChecked){
            selectedIds.add(userId);
        }else {
            selectedIds.remove(userId);
        }
        // The callback gets only the new checked state, with zeros for thread and code; the full
        // set is available from getSelectedIds.
        if (selectionCallback!=null) {
            selectionCallback.onCallback(0,0,isChecked);
        }
    }

    /**
     * Returns the live set, not a copy; later checkbox changes and updateUserIds change it in
     * place.
     */
    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * userId records which user the holder is bound to, so late card callbacks can detect that the
     * holder was reused.
     */
    private static class UserViewHolder {

        TextView nameView;
        RecyclingImageView avatarView;
        CheckBox checkBox;
        private ImageView friendStateIcon;
        int userId;
    }

    /**
     * Called on every checkbox change; may be left null.
     */
    public void setSelectionCallback(Callback<Boolean> selectionCallback) {
        this.selectionCallback = selectionCallback;
    }
}
