/*
 * Renders one ornament as a grid cell. bindOrnament sizes the top area by ornament type and labels
 * it with the type on position 0 or a new mark on other positions. It then fills the price or
 * unlock condition from the get type, sets a free badge, and loads the picture. The constructors
 * build rounded-corner image options before inflating and finding the views, and bindOrnament
 * relies on both. On the automobile-type cells, a tap on the review text sends a message with the
 * ornament's id and type.
 */
package ornament.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.config2.ConfigKey;

import ornament.model.Ornament;
import ornament.model2.OrnamentPriority;
import ornament.manager.OrnamentFlyDisplay;

import privilege.imagecache.PrivilegeImageLoader;

public class OrnamentItemView extends RelativeLayout implements View.OnClickListener{
	private Context context;
	private RecyclingImageView imageView,goldIcon;
	private ImageOptions imageOptions;
	private TextView nameText,newTypeText,priceText,reviewText;
	private RelativeLayout topLayout;
	private RelativeLayout conditionLayout;
	private ImageView newIcon;
	/**
	 * Set by setIOrnament or bindOrnament. loadImage and the review listener read it, so it must
	 * be set before either runs.
	 */
	private Ornament ornament;

	/**
	 * Only stores the ornament; no view is updated until bindOrnament runs.
	 */
	public void setIOrnament(Ornament ornament) {
		this.ornament = ornament;
	}

	public OrnamentItemView(Context context) {
		super(context);
		this.context = context;
		initImageOptions();
		initViews();
	}

	public OrnamentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initImageOptions();
		initViews();
	}

	private void initImageOptions(){
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);//是否需要裁剪成圆角
		builder.RoundedType(ImageOptions.RoundedType.Corner);//哪种圆角
		// The 4.5dp radius is converted to pixels for the current screen density.
		builder.RoundedRadius(ViewHelper.dp2px(context,4.5f));
		imageOptions = builder.build();

	}

	public void initViews(){
		LayoutInflater.from(context).inflate(R.layout.item_ornament_view,this);
		imageView = (RecyclingImageView) findViewById(R.id.img_ornament_pic);
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		goldIcon = (RecyclingImageView) findViewById(R.id.img_gold_icon_item);
		nameText = (TextView) findViewById(R.id.tv_name); //名称
		newTypeText = (TextView) findViewById(R.id.tv_new_type); //道具类型
		priceText = (TextView) findViewById(R.id.text_price_gold); // 道具价格
		conditionLayout = (RelativeLayout) findViewById(R.id.layout_ornament_condition);
		newIcon = (ImageView) findViewById(R.id.iv_new);//new标志
		reviewText = (TextView) findViewById(R.id.review_anim);//点评

		setOnClickListener(this);
	}

	public void bindOrnament(final Ornament ornament, int position){
		if (ornament == null) {
			return;
		}
		this.ornament = ornament;
		// 类型4占半屏宽,类型10000高90dp,其余高120dp
		int height;
		if(ornament.getOrnamentType() == 4){
			// Half of the display width minus 8dp of side margins. If the screen is 1080 px and
			// 8dp comes to 24 px, the height is (1080 - 24) / 2 = 528.
			int width = ViewHelper.getDefaultDisplayWidth(context) - ViewHelper.dp2px(context,4*2);
			height = width / 2;
		}else if(ornament.getOrnamentType() == 10000){
			height = ViewHelper.dp2px(context,90);
		}else {
			height = ViewHelper.dp2px(context,120);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		int margin = ViewHelper.dp2px(context,4);
		// The same 4dp margin goes on all four sides of the top area.
		layoutParams.setMargins(margin,margin,margin,margin);
		topLayout.setLayoutParams(layoutParams);

		if(position == 0){//第一个子view
			// Types other than these five leave the label's text unchanged, though the label is
			// still made visible.
			switch (ornament.getOrnamentType()){
				case 1:
					newTypeText.setText(context.getString(R.string.headwear));
					break;
				case 2:
					newTypeText.setText(context.getString(R.string.pendant));
					break;
				case 3:
					newTypeText.setText(context.getString(R.string.homepage));
					break;
				case 4:
					newTypeText.setText(context.getString(R.string.auto));

					break;
				case 10000:
					newTypeText.setText(context.getString(R.string.bubble));

					break;

			}
			newTypeText.setVisibility(View.VISIBLE);
		}

		// Selection follows whether the ornament is equipped.
		this.setSelected(this.ornament.isEquipped2());
		nameText.setText(this.ornament.getDesc());
		if(this.ornament.isNew()&&position!=0){//第一个子view显示类型,不显示new
			newIcon.setVisibility(View.VISIBLE);
		}else {
			newIcon.setVisibility(View.GONE);
		}

		if(this.ornament.getOrnamentType() == 4&&position!=0){
			reviewText.setVisibility(VISIBLE);
			// The listener reads this.ornament when clicked, so a view rebound to another ornament
			// sends the newer id and type.
			reviewText.setOnClickListener(new OnSingleClickListener(1000) {
				@Override
				public void onSingleClick(View view) {
					MessageProxy.sendMessage(40300015,OrnamentItemView.this.ornament.getOrnamentId(),
							OrnamentItemView.this.ornament.getOrnamentType(),"ornament != null");
				}
			});
		}else {
			reviewText.setVisibility(GONE);
		}

		conditionLayout.setVisibility(VISIBLE);
		switch (this.ornament.getGetType()){
			case 1:
				// Each privilege replaces the price text with setText before appending, so only
				// the last privilege's price remains. A sortKey of 0 appends the pay_value string;
				// otherwise pay_valeu is formatted with the sortKey. For example, tieBreaker 100
				// and sortKey 30 give "100" followed by pay_valeu filled with "30".
				for (int i=0;i<this.ornament.getPrivileges().size();i++){
					OrnamentPriority ornamentPriority = this.ornament.getPrivileges().get(i);
					if(ornamentPriority.sortKey == 0){
						priceText.setText(String.valueOf(ornamentPriority.tieBreaker));
						String pay_value = context.getString(R.string.pay_value);
						priceText.append(pay_value);
					}else {
						priceText.setText(String.valueOf(ornamentPriority.tieBreaker));
						String pay_valeu = context.getString(R.string.pay_valeu);
						pay_valeu = String.format(pay_valeu,String.valueOf(ornamentPriority.sortKey));
						priceText.append(pay_valeu);
					}
				}
				goldIcon.setBackgroundResource(R.drawable.icon_shop_coin);
				goldIcon.setVisibility(View.VISIBLE);
				priceText.setVisibility(View.VISIBLE);
				findViewById(R.id.text_get_type).setVisibility(View.GONE);
				break;
			default:
				findViewById(R.id.text_get_type).setVisibility(VISIBLE);
				if(this.ornament.getGetType()==3){
					// An empty name hides the price and icon and shows only the condition label; a
					// non-empty name is shown as the price beside a lock icon. Types 2, 3 and 4
					// differ only in the label string.
					if("".equals(ornament.getName())){
						priceText.setVisibility(View.GONE);
						goldIcon.setVisibility(View.GONE);
						((TextView)findViewById(R.id.text_get_type)).setText(context.getString(R.string.wealth_level));
					}else {
						priceText.setText(ornament.getName());
						goldIcon.setBackgroundResource(R.drawable.press_lock);
						((TextView)findViewById(R.id.text_get_type)).setText(context.getString(R.string.wealth_level));
					}
				}else if(this.ornament.getGetType()==2){
					if("".equals(ornament.getName())){
						priceText.setVisibility(View.GONE);
						goldIcon.setVisibility(View.GONE);
						((TextView)findViewById(R.id.text_get_type)).setText(context.getString(R.string.online_level));

					}else {
						priceText.setText(ornament.getName());
						goldIcon.setBackgroundResource(R.drawable.press_lock);
						((TextView)findViewById(R.id.text_get_type)).setText(context.getString(R.string.online_level));
					}
				}else if(this.ornament.getGetType()==4){
					if("".equals(ornament.getName())){
						priceText.setVisibility(View.GONE);
						goldIcon.setVisibility(View.GONE);
						((TextView)findViewById(R.id.text_get_type)).setText(context.getString(R.string.activity_level));

					}else {
						priceText.setText(ornament.getName());
						goldIcon.setBackgroundResource(R.drawable.press_lock);
						((TextView)findViewById(R.id.text_get_type)).setText(context.getString(R.string.activity_level));
					}
				}else if(this.ornament.getGetType()==0){
					// Get type 0 hides the condition label. Other unlisted types show it with
					// whatever text it already had.
					findViewById(R.id.text_get_type).setVisibility(GONE);
				}
				break;
		}

		TextView available_state = (TextView) findViewById(R.id.text_available_state);
		// The badge shows only for gold purchases (get type 1) whose display type is at or below
		// the configured limit, which defaults to 200.
		if(this.ornament.getDisplayType()<= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)&&this.ornament.getGetType() == 1){
			available_state.setVisibility(VISIBLE);
		}else {
			available_state.setVisibility(GONE);
		}
		loadImage();
	}

	private void loadImage() {
		// Type 10000 is cropped and loaded through PrivilegeImageLoader with the rounded options.
		// Every other type is centred inside its bounds and loaded through OrnamentFlyDisplay
		// without those options.
		if(ornament.getOrnamentType() == 10000){
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			PrivilegeImageLoader.displayIcon(ornament.getOrnamentId(),imageView,imageOptions);
		}else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			OrnamentFlyDisplay.showFlyImage(ornament.getOrnamentId(),imageView);
		}
	}

	@Override
	public void onClick(View v) {

	}
}
