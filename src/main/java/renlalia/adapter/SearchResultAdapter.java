/*
 * Renders each row of a label search result. A row first shows the cached avatar, the adapter's
 * label tag in its category colour, and the friend name, falling back to the numeric id. A user
 * card is then requested, and when it arrives for the same user, binding is posted to the handler
 * to fill in gender and age, area and signature. The holder keeps the user id it last showed, so a
 * recycled row is not rebound for the same user and a late card for a user who has scrolled away
 * is dropped. setLabel must be called before any row is bound, since every base bind reads the
 * label.
 */
package renlalia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;
import friend.manager.FriendManager2;
import profile.helper.LabelManager;
import profile.label2.LabelTag;
import renlalia.model.Renlalia;

public class SearchResultAdapter extends BaseListAdapter{
	private Handler handler;
	/**
	 * Rounded avatar options that show the failed-avatar drawable both while loading and after a
	 * failure.
	 */
	private ImageOptions imageOptions;
	private LabelTag label;
	
	public SearchResultAdapter(Context context, Handler handler){
		super(context);
		// bindUserCard changes views, so card results are handed to this handler's thread instead
		// of running on whatever thread delivers the callback.
		this.handler = handler;
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		imageOptions = builder.build();
		builder.isGrayscale(true);
	}
	
	@Override
	public View getView(Object data, int position, View convertView, ViewGroup parent) {
		return getItemView((Renlalia)data, position, convertView, parent);
	}
	
	public View getItemView(Renlalia renlalia, int position, View convertView, ViewGroup parent){
		SearchViewHolder holder;
		SearchViewHolder target;
		if(convertView == null){
			convertView = getLayoutInflater().inflate(R.layout.item_renlalia_search_label, null);
			holder = new SearchViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (SearchViewHolder) convertView.getTag();
		}
		// A newly created holder starts with userId 0, so its first bind always runs for a
		// non-zero id. A recycled holder that already shows this user keeps its fields.
		if(holder.userId != renlalia.getUserId()){
			bindViewHolder(renlalia, holder);
		}
		holder.userId = renlalia.getUserId();
		target = holder;
		
		// The card is requested each time the row is shown, even when the base bind was skipped,
		// so card fields are refreshed on every getView.
		UserCardManager.requestCardWithOptions(renlalia.getUserId(), new Callback() {
			@Override
			public void onTimeout(int reqId) {
			}
			
			@Override
			public void onCallback(int reqId, int result, Object response) {
				onCardLoaded(reqId, result, (UserCard)response);
			}
			
			public void onCardLoaded(int reqId, int result, final UserCard card){
				// The holder may have been recycled for another user meanwhile
				if(card == null || target.userId != card.getUserId()){
					return;
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						bindUserCard(target, card);
					}
				});
			}
		}, false, true);
		
		return convertView;
	}
	
	public void setLabel(LabelTag label){
		this.label = label;
	}
	
	/**
	 * Hides sex and age, location and signature so that values left over from the row's previous
	 * user stay hidden until this user's card arrives.
	 */
	private void bindViewHolder(Renlalia renlalia, SearchViewHolder holder){
		AvatarOrnamentHelper.loadAvatar(renlalia.getUserId(), holder.avatar, imageOptions);
		holder.labelView.setText(label.getLabelTag());
		holder.labelView.setTextColor(LabelManager.getLabelColor(label.getCategoryTag()));
		// The label background is cast to GradientDrawable, so the layout must give the label a
		// shape drawable. Its stroke becomes a 0.5 dp border in the category colour.
		GradientDrawable drawable = (GradientDrawable) holder.labelView.getBackground();
		drawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), LabelManager.getLabelColor(label.getCategoryTag()));
		String userName = FriendManager2.getUserName(renlalia.getUserId());
		if(TextUtils.isEmpty(userName)){
			userName = String.valueOf(renlalia.getUserId());
		}
		SpannableStringBuilder userNameText = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
		ViewHelper.setEllipsize(holder.nickname, userNameText, 150.0f);
		holder.sexAndAge.setVisibility(View.GONE);
		holder.location.setVisibility(View.GONE);
		holder.signature.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the nickname again from the friend name without the id fallback, then fills in gender
	 * and birthday. Area is shown only when it is non-empty.
	 */
	private void bindUserCard(SearchViewHolder holder, UserCard card){
		String nickname = FriendManager2.getUserName(card.getUserId());
		SpannableStringBuilder nicknameText = ParseIOSEmoji.getContainFaceString(getContext(), nickname, ParseIOSEmoji.EmojiType.SMALL);
		ViewHelper.setEllipsize(holder.nickname, nicknameText, 150.0f);
		
		UserViewHelper.setGenderAndBirthday(holder.sexAndAge, card.getGenderType(), card.getBirthday());
		
		String area = card.getArea();
		if(TextUtils.isEmpty(area)){
			holder.location.setVisibility(View.GONE);
		}else{
			holder.location.setVisibility(View.VISIBLE);
			holder.location.setText(area);
		}
		
		String signature = card.getSignature();
		SpannableStringBuilder signatureText = ParseIOSEmoji.getContainFaceString(getContext(), signature, ParseIOSEmoji.EmojiType.SMALL);
		if(TextUtils.isEmpty(signatureText)){
			// An empty signature is made INVISIBLE, which keeps its space. An empty location is
			// made GONE instead.
			holder.signature.setVisibility(View.INVISIBLE);
		}else{
			holder.signature.setVisibility(View.VISIBLE);
			ViewHelper.setEllipsize(holder.signature, signatureText, 226.7f);
		}
	}
	
	public static class SearchViewHolder{
		public RecyclingImageView avatar;
		public TextView nickname;
		public TextView sexAndAge;
		public TextView signature;
		public TextView location;
		public TextView labelView;
		
		/**
		 * Id of the user this holder was last bound to, compared against incoming cards.
		 */
		public int userId;
		
		public SearchViewHolder(View convertView){
			avatar = (RecyclingImageView) convertView.findViewById(R.id.query_avatar);
			nickname = (TextView) convertView.findViewById(R.id.query_nickname);
			sexAndAge = (TextView) convertView.findViewById(R.id.query_sex_and_age);
			signature = (TextView) convertView.findViewById(R.id.query_signature);
			location = (TextView) convertView.findViewById(R.id.query_location);
			labelView = (TextView) convertView.findViewById(R.id.query_label);
		}
	}
}
