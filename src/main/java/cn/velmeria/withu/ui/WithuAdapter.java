/*
 * Adapter for the ranked accompany list. Each row shows the user's position, avatar, accompany
 * time and friend mark at once. Nickname, area, gender/age and badges fill in later, when the
 * user-info query calls back into the row's ViewHolder. A tap opens ProfileAccompanyUI for that
 * user. A long press confirms and then sends a request to add the user to the blacklist. The
 * displayed list itself is left unchanged.
 */
package cn.velmeria.withu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import friend.manager.FriendManager2;

import java.util.List;

import profile.ProfileAccompanyUI;

/**
 * 伴随列表Adapter
 */
public class WithuAdapter extends BaseListAdapter<WithuInfo> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Context mContext;
    private Handler mHandler;
    private ImageOptions mAvatarDisplayOnlineOpts;

    public WithuAdapter(Context context, List<WithuInfo> list, Handler handler) {
        super(context, list);
        mContext = context;
        mHandler = handler;
        // Avatar options: rounded, with the failed-avatar drawable used both during loading and
        // after a failed load.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        mAvatarDisplayOnlineOpts = builder.build();
    }

    @Override
    public View getView(final WithuInfo item, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and kept on its tag; recycled rows reuse
        // them.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accompany, null);
            viewHolder = new ViewHolder();
            viewHolder.iconAvatar = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            viewHolder.textNickname = (TextView) convertView.findViewById(R.id.text_nickname);
            viewHolder.nicknameNo1 = (ImageView) convertView.findViewById(R.id.nickname_no1);
            viewHolder.mGenderAndAge= (TextView) convertView.findViewById(R.id.my_gender_and_age);
            viewHolder.textlocation = (TextView) convertView.findViewById(R.id.my_torvedor_location);
            viewHolder.accompanyValue = (TextView) convertView.findViewById(R.id.text_accompany_time);
            viewHolder.mFriendIcon = (ImageView) convertView.findViewById(R.id.item_accompany_friend);
            viewHolder.wealthImage = (ImageView) convertView.findViewById(R.id.accompany_wealth);
            viewHolder.onlineImage = (ImageView) convertView.findViewById(R.id.accompany_online);
            viewHolder.charmImage = (ImageView) convertView.findViewById(R.id.accompany_charm);
            viewHolder.superAccount = (ImageView)convertView.findViewById(R.id.accompany_super_account_icon);
            viewHolder.textOrder = (TextView) convertView.findViewById(R.id.text_order);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The row's user must be recorded before the query starts. The holder is the callback, and
        // getUserID tells it which user the row now shows.
        viewHolder.userId = item.getUserId();
        UserViewHelper.queryUserInfo(item.getUserId(), new WeakUserInfoCallback(viewHolder));
        AvatarOrnamentHelper.loadAvatar(item.getUserId(), viewHolder.iconAvatar, mAvatarDisplayOnlineOpts);
        // The accompany value is rendered as whole units rounded up (see
        // displayAccompanyDuration).
        displayAccompanyDuration(viewHolder.accompanyValue, item.getAccompany());
        FriendManager2.setVisibilityByFriend(viewHolder.mFriendIcon, item.getUserId());
        // The rank shown is the position plus one, so the first row reads 1.
        viewHolder.textOrder.setText(String.valueOf(position + 1));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WithuInfo item = (WithuInfo) parent.getAdapter().getItem(position);
        if (item != null) {
            ProfileAccompanyUI.start(getContext(), item.getUserId());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final WithuInfo item = (WithuInfo) parent.getAdapter().getItem(position);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(mContext);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.profile_accompany_add_black_list);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flag 1 asks for the user to be added to the blacklist, while BlackListAdapter
                // sends 0 to remove one. The row stays in this list.
                WithuRequest.setAccompanyBlackList(item.getUserId(),1);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Consuming the long press keeps onItemClick from also opening the profile.
        return true;
    }

    /**
     * Divides by 60 in floating point and rounds up. For example, 61 gives 2, 60 gives 1, 1 gives
     * 1 and 0 gives 0. The result is inserted into the profile_accompany_value_tip format string.
     */
    private void displayAccompanyDuration(TextView view, int accompanyDur) {
        int interval = (int) Math.ceil(accompanyDur / (float) 60);
        String val = String.format(getString(R.string.profile_accompany_value_tip), interval);
        view.setText(val);
    }

    /**
     * The holder caches the row's views and receives the async card and honor data for the user in
     * userId.
     */
    private class ViewHolder implements UserCardListener, UserHonorListener {
        RecyclingImageView iconAvatar;
        TextView textNickname;
        TextView mGenderAndAge;
        TextView textlocation;
        TextView accompanyValue;
        ImageView mFriendIcon;
        ImageView wealthImage;
        ImageView onlineImage;
        ImageView charmImage;
        ImageView nicknameNo1;
        ImageView superAccount;
        TextView textOrder;
        int userId;

        private void updateUserCard(UserCard card) {
            SpannableStringBuilder nickNameString = ParseIOSEmoji.getContainFaceString(getContext(), FriendManager2.getUserName(card.getUserId()), ParseIOSEmoji.EmojiType.SMALL);
            // The nickname comes from FriendManager2 with emoji rendered small, and is ellipsized
            // at a limit of 220.
            ViewHelper.setEllipsize(textNickname, nickNameString, 220);
            UserViewHelper.setGenderAgeColor(mGenderAndAge, card.getGenderType(), card.getBirthday());
            // An empty area hides the location with INVISIBLE, which keeps its space in the
            // layout. Both branches set visibility because a recycled row may still carry the
            // previous user's state.
            if (TextUtils.isEmpty(card.getArea())) {
                textlocation.setVisibility(View.INVISIBLE);
            } else {
                textlocation.setVisibility(View.VISIBLE);
                textlocation.setText(card.getArea());
            }
        }

        @Override
        public int getUserID() {
            return userId;
        }

        @Override
        public void onGetUserCard(UserCard card) {
            updateUserCard(card);
        }

        @Override
        public void onGetUserHonor(UserHonor honor) {
            UserViewHelper.setLevelBadge(onlineImage, honor.getOnlineMinutes());
            // Wealth is narrowed to int before the badge level is picked. Charm is shown together
            // with the user's gender.
            UserViewHelper.setLevelBadge(wealthImage, (int) honor.getWealth());
            UserViewHelper.setUserTag(charmImage, honor.getCharm(), honor.getGender());
            // Any non-zero super-account value shows the icon. Both branches set visibility so
            // recycled rows do not keep the previous user's icon.
            if (honor.getSuperAccount() != 0) {
                superAccount.setVisibility(View.VISIBLE);
            } else {
                superAccount.setVisibility(View.INVISIBLE);
            }
        }
    }

}
