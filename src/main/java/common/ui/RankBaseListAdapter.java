/*
 * Base adapter for rank lists. It inflates one row layout, caches the row's child views in an
 * ItemHolder kept as the row's tag, and leaves filling the row to a subclass's bindItem. The
 * holder also receives user card and user honor results: it updates the name, gender and age, area
 * and badge views, and reports its userId as the user it shows. Helpers format rank numbers and
 * supply rounded avatar image options and a default rank color.
 */
package common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.model.UserCardListener;
import common.model.UserHonorListener;

import java.util.List;

public abstract class RankBaseListAdapter<T> extends BaseListAdapter<T> {

	/**
	 * Built once in each constructor; avatars are rounded and show the failure drawable both while
	 * loading and on error.
	 */
	protected ImageOptions imageOptions;
	protected boolean updated = false;

	public RankBaseListAdapter(Context context) {
		super(context);
		initImageOptions();
	}

	public RankBaseListAdapter(Context context, List<T> data) {
		super(context, data);
		initImageOptions();
	}
	
	@Override
	public View getView(T data, int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A recycled row already carries its ItemHolder in its tag, so the findViewById lookups
		// run only when a new row is inflated. The new row is inflated with a null parent.
		if(convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_renlalia_rank, null);
			holder = new ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		bindItem(holder, data, position);
		return convertView;
	}
	
	protected abstract void bindItem(ItemHolder holder, T data, int position);

	public static class ItemHolder implements UserCardListener, UserHonorListener {
		/**
		 * Returned by getUserID; the constructor leaves it 0, so it names the shown user only
		 * after bindItem assigns it.
		 */
		public int userId;
		public View itemView;
		public TextView rankView;
		public RecyclingImageView avatarView;
		public TextView userNameView;
		public ImageView gradeImage;
		public ImageView wealthImage;
		public ImageView charmImage;
		public TextView genderAndAgeView;
		public TextView locationView;
		public TextView valueNumView;
		public ImageView genderV38Image;
        public LinearLayout genderAndAgeLayout;
        public TextView ageV38View;
        public TextView valueV38View;
		public TextView checkBoxView;
		public View avatarBgView;
		public RecyclingImageView avatarDecorationView;

		ItemHolder(View view) {
			itemView = view;
			rankView = (TextView) view.findViewById(R.id.rank);
			avatarView = (RecyclingImageView) view.findViewById(R.id.avatar);
			userNameView = (TextView) view.findViewById(R.id.user_name);
			gradeImage = (ImageView) view.findViewById(R.id.grade_image);
			wealthImage = (ImageView) view.findViewById(R.id.wealth_image);
			charmImage = (ImageView) view.findViewById(R.id.charm_image);
			genderAndAgeView = (TextView) view.findViewById(R.id.gender_and_age);
			locationView = (TextView) view.findViewById(R.id.location);
			valueNumView = (TextView) view.findViewById(R.id.value_num);
			genderV38Image=(ImageView) view.findViewById(R.id.iv_gender_v38);
            genderAndAgeLayout=(LinearLayout) view.findViewById(R.id.ll_gender_and_age_v38);
            ageV38View=(TextView) view.findViewById(R.id.tv_age_v38);
            valueV38View=(TextView) view.findViewById(R.id.tv_value_v38);
			checkBoxView = (TextView) view.findViewById(R.id.tv_renlalia_rank_check_box);
			avatarBgView=view.findViewById(R.id.avatar_bg);
			avatarDecorationView=(RecyclingImageView) view.findViewById(R.id.avatar_decoration);
		}

		@Override
		public void onGetUserCard(UserCard userCard) {
			// The name and gender-age views are made visible here. The area line is hidden when
			// the card has no area text, so an empty line takes no space.
			genderAndAgeView.setVisibility(View.VISIBLE);
			userNameView.setVisibility(View.VISIBLE);
			UserViewHelper.setDisplayNameEllipsize(userNameView, userCard.getUserId(),userCard, AppUtils.getContext(),128.0F);
			UserViewHelper.setGenderAgeColor(genderAndAgeView,userCard.getGenderType(),userCard.getBirthday());
			if(TextUtils.isEmpty(userCard.getArea())){
				locationView.setVisibility(View.GONE);
			}else {
				locationView.setText(userCard.getArea());
				locationView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onGetUserHonor(UserHonor honor) {
			UserViewHelper.setLevelBadge(gradeImage, honor.getOnlineMinutes());
			UserViewHelper.setUserBadge(wealthImage, honor.getWealth());
			UserViewHelper.setUserTag(charmImage, honor.getCharm(), honor.getGender());
			// Each badge stays visible only if the helper call above actually set a drawable on
			// it; a value that yields no badge removes the view from the layout.
			gradeImage.setVisibility(gradeImage.getDrawable() != null ? View.VISIBLE : View.GONE);
			wealthImage.setVisibility(wealthImage.getDrawable() != null ? View.VISIBLE : View.GONE);
			charmImage.setVisibility(charmImage.getDrawable() != null ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getUserID() {
			return userId;
		}
		
	}
	
	protected void initImageOptions() {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		imageOptions = builder.build();
	}
	
	protected void setRankText(TextView rankView, int rank) {
		String rankStr = String.valueOf(rank);
		// Values of 10000 and above are shown in units of ten thousand with two decimals. For
		// example, 12345 becomes 1.2345 and shows as 1.23万, while 9999 stays 9999.
		if(rank >= 10000) {
			rankStr = String.format("%.2f万", rank / 10000.0f);
		}
		rankView.setText(rankStr);
	}
	
	/**
	 * Returns the gold color for every item unless a subclass overrides it.
	 */
	protected int getRankColor(T data) {
		return getResources().getColor(R.color.rank_room_gold);
	}
}
