/*
 * Fills the cells of a grid of Renlalia users. getView casts each item and passes it to
 * getItemView, which inflates a cell once, caches its views in a GridViewHolder kept as the view's
 * tag, and hands both to bindData. bindData loads the avatar and then runs the age, location,
 * in-room-mark and badge steps in turn. Avatar options are built once in the constructor. The
 * sourceType given at construction decides whether a cell shows a distance or an area, and the
 * location, mark and badge steps set those views' visibility on every bind so a recycled cell
 * drops the previous user's state.
 */
package renlalia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;

import common.config.table.ConfigTableManager;
import common.image.AvatarOrnamentHelper;
import common.config.CharmLevelConfig;
import common.config.LevelConfig;
import common.model2.CharmLevel;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import java.util.List;

import renlalia.manager.RenlaliaStatus;
import renlalia.list.NearbyRenlaliaCache;
import renlalia.model.Renlalia;

/**
 * 附近的人展示GridView列表Adapter
 */
public class GridAdapter extends BaseListAdapter {

    /**
     * Rounded avatar options, built in the constructor; bindData picks this one for gender 1.
     */
    private ImageOptions maleOptions;
    /**
     * Avatar options used for every gender value other than 1.
     */
    private ImageOptions femaleOptions;
    private LevelConfig configService;

    /**
     * Compared with the nearby cache's loader id on each bind to choose between distance and area
     * text.
     */
    private int sourceType;

    /**
     * Caches the cell's child views so findViewById runs only when a cell is first inflated.
     */
    private static class GridViewHolder {
        RecyclingImageView avatarView;
        TextView locationView;
        TextView ageView;
        ImageView charmImage;
        ImageView wealthImage;
        ImageView lastOnlineImage;
        ImageView inRoomMarkImage;
    }

    public GridAdapter(Context context, List<Renlalia> dataList, int sourceType) {
        super(context, dataList);

        // Corner rounding with a 4dp radius, converted to pixels with the adapter's context at
        // construction time; the same drawable shows while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 4));
        maleOptions = builder.build();

        // A fresh builder, so femaleOptions is a separate object from maleOptions.
        builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 4));
        femaleOptions = builder.build();

        configService = ConfigTableManager.getTable(LevelConfig.class);

        this.sourceType = sourceType;
    }

    public View getItemView(Renlalia data, int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // 初始化View和holder
        if (convertView == null) {
            // Inflated with no parent, so layout params on the layout's root element are not
            // applied.
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_gridex, null, false);
            holder = new GridViewHolder();
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.renlalia_avatar);
            holder.charmImage = (ImageView) convertView.findViewById(R.id.charm_image);
            holder.lastOnlineImage = (ImageView) convertView.findViewById(R.id.last_online_image);
            holder.wealthImage = (ImageView) convertView.findViewById(R.id.wealth_image);
            holder.locationView = (TextView) convertView.findViewById(R.id.renlalia_location);
            holder.ageView = (TextView) convertView.findViewById(R.id.renlalia_age);
            holder.inRoomMarkImage = (ImageView) convertView.findViewById(R.id.renlalia_in_room_mark);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // With null data the view is returned unbound, so a recycled cell still shows whatever it
        // held before.
        if (data != null) {
            bindData(holder, data);
        }
        return convertView;
    }

    private void bindData(GridViewHolder holder, Renlalia data) {
        // Only gender 1 selects maleOptions; any other value, including unknown ones, falls to
        // femaleOptions.
        boolean isMale = data.getGender() == 1;
        AvatarOrnamentHelper.loadAvatar(data.getUserId(), holder.avatarView, isMale ? maleOptions : femaleOptions);

        bindAge(holder, data);
        bindLocation(holder, data);
        bindInRoomMark(holder, data);
        bindAvatarAndBadges(holder, data);
    }

    private void bindAge(GridViewHolder holder, Renlalia data) {
        // An empty, non-numeric or null birthday string leaves age at 0.
        int age = 0;
        try {
            age = DateUtil.birthdayToAge(Integer.valueOf(data.getBirthday()));
        } catch (NumberFormatException e) {
            age = 0;
        }
        // A parse failure or a computed age below 1 is shown as 1, so a bad birthday displays "1"
        // rather than "0".
        if (age < 1) {
            age = 1;
        }
        holder.ageView.setText(String.valueOf(age));

        // Gender 1 gets the male icon and color; every other value gets the female ones, so both
        // the icon and the text color are overwritten on each bind.
        if (data.getGender() == 1) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.renlalia_gender_male_icon);
            // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
            // first or the icon has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.ageView.setCompoundDrawables(drawable, null, null, null);
            holder.ageView.setTextColor(getContext().getResources().getColor(R.color.gender_male_color));
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.renlalia_gender_female_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.ageView.setCompoundDrawables(drawable, null, null, null);
            holder.ageView.setTextColor(getContext().getResources().getColor(R.color.gender_female_color));
        }
    }

    private void bindLocation(GridViewHolder holder, Renlalia data) {
        // 附近列表显示距离，其他列表显示地区
        String area = "";
        // For the nearby list, the float from getCalleeRate is truncated to int before formatting,
        // e.g. 1234.9 becomes 1234; any other source shows the user's area string.
        if (sourceType == NearbyRenlaliaCache.getInstance().getLoaderId()) {
            area = RenlaliaStatus.formatDistance((int) data.getCalleeRate());
        } else {
            area = data.getArea();
        }
        // A null or empty result hides the text view instead of leaving an empty gap.
        if (TextUtils.isEmpty(area)) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(area);
        }
    }

    private void bindInRoomMark(GridViewHolder holder, Renlalia data) {
        // 在房间内标识
        if (data.getCallState() == 3) {
            holder.inRoomMarkImage.setVisibility(View.VISIBLE);
        } else {
            holder.inRoomMarkImage.setVisibility(View.GONE);
        }
    }

    private void bindAvatarAndBadges(GridViewHolder holder, Renlalia data) {
        // All three badges start visible and are hidden again at the end if no drawable was set.
        holder.charmImage.setVisibility(View.VISIBLE);
        holder.lastOnlineImage.setVisibility(View.VISIBLE);
        holder.wealthImage.setVisibility(View.VISIBLE);

        // The level table is looked up on every bind; if it is null, the charm image is left as it
        // was before setUserTag runs.
        CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
        if (charmLevelConfig != null) {
            CharmLevel level = charmLevelConfig.findLevelByCoins(data.getCharm());
            // Only a level of 13 or higher gets the level icon, e.g. level 12 clears the image; a
            // missing level also clears it.
            if (level != null && level.getLevel() >= 13) {
                charmLevelConfig.setLevelIcon(holder.charmImage, data.getCharm());
            } else {
                holder.charmImage.setImageDrawable(null);
            }
        }
        // setUserTag writes to the same charm view that the level step just set.
        UserViewHelper.setUserBadge(holder.wealthImage, data.getWealth());
        UserViewHelper.setUserTag(holder.charmImage, data.getCharm(), data.getGender());

        // Visibility is taken from whether a drawable ended up on each view, so a badge with no
        // image takes no space.
        holder.lastOnlineImage.setVisibility(holder.lastOnlineImage.getDrawable() != null ? View.VISIBLE : View.GONE);
        holder.wealthImage.setVisibility(holder.wealthImage.getDrawable() != null ? View.VISIBLE : View.GONE);
        holder.charmImage.setVisibility(holder.charmImage.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Items must be Renlalia instances; anything else throws ClassCastException here.
        return getItemView((Renlalia) item, position, convertView, parent);
    }
}
