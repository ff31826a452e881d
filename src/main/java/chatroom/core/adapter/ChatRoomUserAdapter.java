/*
 * Renders one row per chat-room member in a list, reusing row views through a ViewHolder stored as
 * the view's tag. getView casts each item to MemberInfo and hands it to bindUserView. bindUserView
 * picks the row background and fills in either pet imagery or the user's avatar and nickname, and
 * for users it starts a user-info query. It then calls bindRoleTags, bindMagicAnimation and
 * buildLabelText to fill the owner/seat/admin labels, the magic animation and the state line.
 * likeMode is fixed at construction; it hides the role labels and adds a like-count line. The
 * ViewHolder also receives the user-card and honor results, and its userId says which user the row
 * currently shows.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;
import chatroom.core.model.MemberInfo;
import chatroom.magic.animation.MagicAnimationLoader;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomUserAdapter extends BaseListAdapter {

    private boolean likeMode;
    private Handler handler;
    /**
     * Built once in the constructor and shared by the pet and user avatar loads: fully rounded,
     * with the default avatar shown while loading and on failure.
     */
    private ImageOptions imageOptions;
    private boolean editMode = false;

    public ChatRoomUserAdapter(Context context, List<MemberInfo> allItems, Handler handler, boolean likeMode) {
        super(context, allItems);
        this.handler = handler;
        this.likeMode = likeMode;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindUserView((MemberInfo) item, position, convertView, parent);
    }

    public View bindUserView(final MemberInfo item, int position, View convertView, ViewGroup parent) {
        // 声明一个ViewHolder
        final ViewHolder holder;
        // The row layout and its child views are looked up only when the list has no view to
        // recycle; later binds reuse the cached holder.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_chat_room_users, null);
            holder = new ViewHolder();
            holder.root = (ViewGroup) convertView.findViewById(R.id.chat_room_user_list_item_root);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.chat_room_user_list_item_avatar);
            holder.magicAnimation = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_magic_animation);
            holder.tag = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_tag);
            holder.superAccountIcon = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_super_account_icon);
            holder.wealthIcon = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_left_wealth);
            holder.onlineIcon = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_left_online);
            holder.charmIcon = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_left_charm);
            holder.nameText = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_name);
            holder.stateText = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_state);
            holder.genderAgeText = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_gender_and_age);
            holder.adminText = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_admin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The logged-in user's own row gets a distinct background; every other row gets the normal
        // one, so a recycled row never keeps the wrong background.
        if (item.getUserId() == MasterManager.getMasterId()) {
            holder.root.setBackgroundResource(R.drawable.chat_room_user_list_item_myself_bg);
        } else {
            holder.root.setBackgroundResource(R.drawable.chat_room_user_list_bg);
        }
        // Pet rows get their image and name from PetResManager. The gender/age line and the badge
        // icons are hidden because only the user-info callbacks fill them, and those are not
        // requested for pets.
        if (PetInfoCache.isPetId(item.getUserId())) {
            PetResManager.showPetImage(item.getUserId(), holder.nameText, holder.avatar, imageOptions);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.genderAgeText.setVisibility(View.GONE);
            holder.onlineIcon.setVisibility(View.GONE);
            holder.wealthIcon.setVisibility(View.GONE);
            holder.charmIcon.setVisibility(View.GONE);
            holder.superAccountIcon.setVisibility(View.GONE);
        } else {
            AvatarOrnamentHelper.loadAvatar(item.getUserId(), holder.avatar, imageOptions);
            ChatRoomHelper.bindUserNickname(item.getUserId(), holder.nameText, handler);
            // Applies ViewHelper's ellipsizing with the value 180 to whatever text
            // bindUserNickname has placed in nameText at this point.
            ViewHelper.setEllipsize(holder.nameText, holder.nameText.getText(), 180);
            // Set before the query because the holder itself is wrapped in the callback, and it
            // reports this id through getUserID. A recycled row therefore reports the user it now
            // shows.
            holder.userId = item.getUserId();
            UserViewHelper.queryUserInfo(item.getUserId(), new WeakUserInfoCallback(holder));
        }
        bindRoleTags(holder, item);
        bindMagicAnimation(holder, item);
        // The state line is shown only when buildLabelText returns non-empty text. Outside like
        // mode the text is empty, so the line is hidden.
        String stateText = buildLabelText(item);
        if (!TextUtils.isEmpty(stateText)) {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(stateText);
        } else {
            holder.stateText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Outside like mode, the room owner gets the owner label. A member who is present in a normal
     * or public room gets a seat label instead, and anyone else has the label hidden. The admin
     * label is decided separately, so one row can show both labels. In like mode both labels are
     * hidden.
     */
    private void bindRoleTags(ViewHolder holder, MemberInfo item) {
        if (!likeMode) {
            if (ChatRoomManager.getRoomInfo().getOwnerId() == item.getUserId()) {
                holder.tag.setVisibility(View.VISIBLE);
                ((GradientDrawable) holder.tag.getBackground()).setColor(Color.parseColor("#33000000"));
                // Clears any icon left on this recycled TextView, so the owner label shows text
                // only.
                holder.tag.setCompoundDrawables(null, null, null, null);
                holder.tag.setText(R.string.chat_room_member_list_owner);
            } else if (ChatRoomManager.isMemberPresent(item.getUserId()) && (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPublicRoom())) {
                holder.tag.setVisibility(View.VISIBLE);
                ((GradientDrawable) holder.tag.getBackground()).setColor(Color.parseColor("#33000000"));
                MemberInfo member = ChatRoomManager.getMember(item.getUserId());
                // getMember can return null; the seat text is written only when a member record is
                // found.
                if (member != null) {
                    // The displayed seat is one less than getUserSeat. For example, a stored seat
                    // of 3 is shown as "2".
                    holder.tag.setText(getContext().getString(R.string.chat_room_online_member_seat, String.valueOf(member.getUserSeat() - 1)));
                }
            } else {
                holder.tag.setVisibility(View.GONE);
            }
            if (ChatRoomManager.isAdmin(item.getUserId())) {
                holder.adminText.setVisibility(View.VISIBLE);
                ((GradientDrawable) holder.tag.getBackground()).setColor(Color.parseColor("#33000000"));
                holder.adminText.setCompoundDrawables(null, null, null, null);
                holder.adminText.setText(R.string.chat_room_daodao_room_manager);
            } else {
                holder.adminText.setVisibility(View.GONE);
            }
        } else {
            holder.tag.setVisibility(View.GONE);
            holder.adminText.setVisibility(View.GONE);
        }
    }

    /**
     * Collects label pieces and joins them with "|". For example, pieces "a" and "b" give "a|b", a
     * single piece has no separator, and an empty list gives "". In like mode the one piece is
     * chat_room_like_count_format applied to the member's getForbidSpeak value.
     */
    private String buildLabelText(MemberInfo item) {
        List<String> list = new ArrayList<>();
        if (likeMode) {
            list.add(String.format(getString(R.string.chat_room_like_count_format), item.getForbidSpeak()));
        }
        StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < list.size(); ++idx) {
            sb.append(list.get(idx));
            if (idx < list.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    /**
     * ChatRoomManager.getValue decides the case. With 0, the animation view is left exactly as it
     * was. With -1, the view is hidden but keeps its space. Any other value is used as a magic id:
     * it is loaded and then started.
     */
    private void bindMagicAnimation(final ViewHolder holder, MemberInfo item) {
        int value = ChatRoomManager.getValue(item.getUserId());
        switch (value) {
            case 0:
                break;
            case -1:
                holder.magicAnimation.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.magicAnimation.setVisibility(View.VISIBLE);
                MagicInfo info = new MagicInfo();
                info.setMagicId(value);
                MagicAnimationLoader.load(info, new RoomBackgroundManager.AnimationCallback() {
                    @Override
                    public void onComplete(final AnimationDrawable animationDrawable) {
                        // The loader reports through a callback, and views may only be touched on
                        // the UI thread, so setting and starting the drawable is posted there.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.magicAnimation.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                        });
                    }
                });
                break;
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    /**
     * Holds the row's child views and also acts as the user-card and honor listener, so results
     * are written straight onto this row's views.
     */
    private static class ViewHolder implements UserCardListener, UserHonorListener {

        ViewGroup root;
        RecyclingImageView avatar;
        TextView tag;
        ImageView superAccountIcon;
        ImageView wealthIcon;
        ImageView onlineIcon;
        ImageView charmIcon;
        TextView nameText;
        TextView stateText;
        ImageView magicAnimation;
        TextView genderAgeText;
        TextView adminText;
        int userId;

        @Override
        public void onGetUserCard(UserCard userCard) {
            // Fills the gender/age tag from the card's gender type and birthday.
            UserViewHelper.setGenderAgeTag(genderAgeText, userCard.getGenderType(), userCard.getBirthday());
        }

        @Override
        public void onGetUserHonor(UserHonor userHonor) {
            UserViewHelper.setLevelBadge(onlineIcon, userHonor.getOnlineMinutes());
            UserViewHelper.setUserBadge(wealthIcon, userHonor.getWealth());
            UserViewHelper.setUserTag(charmIcon, userHonor.getCharm(), userHonor.getGender());

            // Each badge is shown only if the preceding UserViewHelper call actually set a
            // drawable; otherwise it collapses with GONE.
            onlineIcon.setVisibility(onlineIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            wealthIcon.setVisibility(wealthIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            charmIcon.setVisibility(charmIcon.getDrawable() != null ? View.VISIBLE : View.GONE);

            // Any non-zero super-account value shows the icon. Zero hides it with INVISIBLE, so
            // the surrounding layout keeps its spacing.
            if (userHonor.getSuperAccount() != 0) {
                superAccountIcon.setVisibility(View.VISIBLE);
            } else {
                superAccountIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getUserID() {
            return userId;
        }
    }
}
