/*
 * Shows the user's blacklist as a list and handles taps on it. getView binds each row's avatar at
 * once and asks UserViewHelper for the user's card and honor data. The ViewHolder is the listener
 * that fills in the nickname, gender/age and online badge when that data arrives. A tap opens the
 * user's FriendHomeUI page. A long press asks for confirmation and then sends a request to take
 * the user off the blacklist. The list itself is changed only when BlackListUI handles the reply.
 */
package cn.velmeria.withu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuInfo;

import common.image.AvatarOrnamentHelper;
import common.model.UserCardListener;
import common.model.UserHonorListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import java.util.List;

public class BlackListAdapter extends BaseListAdapter<WithuInfo> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Context mContext;

    private Handler mHandler;

    /**
     * Avatars are drawn rounded, and the failed-avatar drawable is shown both while loading and
     * after a failed load.
     */
    private ImageOptions mAvatarDisplayOnlineOpts;

    public BlackListAdapter(Context context,List<WithuInfo> list) {
        super(context, list);
        mContext = context;

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        mAvatarDisplayOnlineOpts = builder.build();
    }
    @Override
    public View getView(final WithuInfo item, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder on the view's tag.
        // Recycled rows then skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_withu_blacklist, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.onlineView = (ImageView) convertView.findViewById(R.id.accompany_online);
            viewHolder.genderAndageView = (TextView) convertView.findViewById(R.id.my_gender_and_age);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The holder's userId must be set before the async query. The query is given the holder as
        // its listener, and getUserID reports which user the recycled row now shows.
        viewHolder.userId = item.getUserId();
        AvatarOrnamentHelper.loadAvatar(item.getUserId(), viewHolder.avatarView, mAvatarDisplayOnlineOpts);
        UserViewHelper.queryUserInfo(item.getUserId(), new WeakUserInfoCallback(viewHolder));

        return convertView;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the ListView's own adapter, so the position matches any header
        // views that adapter accounts for.
        final WithuInfo item = (WithuInfo) parent.getAdapter().getItem(position);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(mContext);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.profile_accompany_delete_black_list);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (item!= null) {
                    // Flag 0 is sent here, where WithuAdapter sends 1 to add a user. The row is
                    // not removed at this point. BlackListUI removes it when the 40030029 reply
                    // arrives with arg1 == 0.
                    WithuRequest.setAccompanyBlackList(item.getUserId(),0);
                }
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        // With outside touches ignored, the dialog closes only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WithuInfo item = (WithuInfo) parent.getAdapter().getItem(position);
        if (item != null) {
            // The cast requires an Activity context; BlackListUI builds this adapter with itself.
            // The last argument passes the caller's class simple name.
            FriendHomeUI.start((Activity) getContext(), item.getUserId(),
                    21, 2, getContext().getClass().getSimpleName());
        }
    }

    /**
     * The holder is both the row's view cache and the callback target for the user-info query. It
     * is matched to its data through getUserID.
     */
    private class ViewHolder implements UserCardListener,UserHonorListener {
        RecyclingImageView avatarView;
        TextView nickNameView;
        TextView genderAndageView;
        ImageView onlineView;
        int userId;

        @Override
        public int getUserID() {
            return userId;
        }

        @Override
        public void onGetUserCard(UserCard card) {
            // The nickname comes from FriendManager2, keyed by the card's user ID. Emoji in it are
            // rendered small before the text is ellipsized at a limit of 200.
            SpannableStringBuilder nickNameString = ParseIOSEmoji.getContainFaceString(getContext(), FriendManager2.getUserName(card.getUserId()), ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(nickNameView, nickNameString, 200);
            UserViewHelper.setGenderAgeColor(genderAndageView, card.getGenderType(), card.getBirthday());
        }

        @Override
        public void onGetUserHonor(UserHonor honor) {
            // The badge shown in onlineView is derived from the user's online minutes.
            UserViewHelper.setLevelBadge(onlineView, honor.getOnlineMinutes());
        }
    }
}
