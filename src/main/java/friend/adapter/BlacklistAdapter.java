/*
 * Backs a list of blocked users. Each row shows a Friend's avatar, emoji-rendered name, gender/age
 * badge and area. A tap opens that user's home screen, and a long press offers one action that
 * asks the server to take the user off the blacklist. Rows are recycled through a view holder kept
 * in the row view's tag, so each bind sets all four views again from the Friend and the UserCard
 * that UserCardManager.requestCard returns.
 */
package friend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import api.cpp.request.Friends;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;

import java.util.List;

public class BlacklistAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{


	/**
	 * Shared by all rows: a rounded avatar that shows the failure drawable both while loading and
	 * on error.
	 */
	private ImageOptions avatarOptions;
	

	public BlacklistAdapter(Context context, List<?> list) {
		super(context, list);

		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		avatarOptions = builder.build();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(Object data, int pos, View view, ViewGroup p) {
		// The list must hold only Friend objects; any other element fails this cast with a
		// ClassCastException.
		return bindView((Friend) data, pos, view, p);
	}

	@SuppressLint("InflateParams")
	public View bindView(Friend friend, int pos, View view, ViewGroup p) {
		View convertView;
		BlacklistViewHolder holder;
		// A new row inflates the layout and caches its child views in the holder through setTag. A
		// recycled row gets its holder back through getTag, so findViewById runs only once per row
		// view.
		if(view == null){
			holder = new BlacklistViewHolder(getContext(), friend.getUserId());
			// The layout is inflated with no parent, so the root's layout params are not resolved
			// against p.
			convertView = getLayoutInflater().inflate(R.layout.item_blacklist, null);
			holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.text_nickname);
			holder.genderAgeView = (TextView) convertView.findViewById(R.id.my_gender_and_age);
			holder.locationView = (TextView) convertView.findViewById(R.id.my_torvedor_location);

			convertView.setTag(holder);
		}else{
			convertView = view;
			holder = (BlacklistViewHolder) convertView.getTag();
		}
		
		// The holder moves between positions, so its user id must be reset to the current row
		// here; the constructor's id only covers the first bind.
		holder.userId = friend.getUserId();
		AvatarOrnamentHelper.loadAvatar(friend.getUserId(), holder.avatarView, avatarOptions);
		UserCardManager.setUserNameWithEmoji(friend.getUserId(), holder.nicknameView, ParseIOSEmoji.EmojiType.SMALL);
		// The returned card is dereferenced at once, so a null card would throw here.
		UserCard card = UserCardManager.requestCard(friend.getUserId(), null);
		UserViewHelper.setGenderAgeColor(holder.genderAgeView, card.getGenderType(), card.getBirthday());
		// INVISIBLE keeps the location view's space in the layout when a user has no area, rather
		// than collapsing it.
		if(TextUtils.isEmpty(card.getArea())){
			holder.locationView.setVisibility(View.INVISIBLE);
		}else{
			holder.locationView.setVisibility(View.VISIBLE);
			holder.locationView.setText(card.getArea());
		}

		
		return convertView;
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend friend = (Friend) getItem(position);
        if(friend != null){
            // The context is cast to Activity, so the adapter must be created with an Activity
            // context. The last argument passes the host class's simple name.
            FriendHomeUI.start((Activity) getContext(), friend.getUserId(), 16, 2,getContext().getClass().getSimpleName());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Friend friend = (Friend) getItem(position);
        // The menu has a single entry, so the click listener does not look at which.
        String[] items = new String[]{getContext().getString(R.string.blacklist_del)};

        AlertDialog dialog = new AlertDialogEx.Builder(getContext()).setTitle(R.string.common_prompt).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Connectivity is checked when the entry is chosen, not when the dialog opens.
                // When offline, only a toast is shown and no request is sent.
                if(!NetworkHelper.isAvailable(getContext())){
                    AppUtils.showToast(R.string.common_network_unavailable);
                    return;
                }
                // Only the request is sent here; the adapter's list is not changed.
                Friends.deleteBlackList(friend.getUserId());
            }
        }).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Returning true consumes the long press, so the item's click is not fired as well.
        return true;
    }

    /**
     * Caches a row's child views and the user id it shows. As a Callback<UserCard>, a delivered
     * card re-renders the nickname, and timeouts are ignored.
     */
    private static class BlacklistViewHolder implements Callback<UserCard>{
		Context context;
		int userId;

		RecyclingImageView avatarView;
		TextView nicknameView;
		TextView genderAgeView;
		TextView locationView;

		BlacklistViewHolder(Context context, int userId){
			this.context = context;
			this.userId = userId;
		}

		@Override
		public void onCallback(int requestId, int resultCode, UserCard result) {
			onCardLoaded(requestId, resultCode, result);
		}

		@Override
		public void onTimeout(int requestId) {

		}



		/**
		 * The view update is posted through runOnUiThread, and the context must be a BaseActivity
		 * or the cast fails. userId is read when the runnable runs, so a holder recycled in the
		 * meantime shows its newest row's name.
		 */
		public void onCardLoaded(int requestId, int resultCode, UserCard result) {
			((BaseActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserCardManager.setUserNameWithEmoji(userId, nicknameView, ParseIOSEmoji.EmojiType.SMALL);
                }
            });
		}
	}



}
