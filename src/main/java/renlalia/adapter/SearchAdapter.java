/*
 * Shows search results as Renlalia rows and opens a user's home page when a row is clicked.
 * getView casts each item and passes it to getItemView, which reuses or builds a SearchViewHolder
 * and fills the avatar, the name with the current keyword, age, area and signature. The keyword is
 * stored by setKeyword and read on every bind, so it must be set before rows are drawn. The same
 * object serves as the list's OnItemClickListener and must be registered separately.
 */
package renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;

import friend.FriendHomeUI;

import java.util.List;

import renlalia.RenlaliaSearchUI;
import renlalia.model.Renlalia;

/**
 * 查询结果使用Adapter
 */

public class SearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    /**
     * A single rounded option set, built once, used for every avatar regardless of gender.
     */
    private ImageOptions avatarOptions;
    /**
     * Passed to the name formatter on every bind; it stays null until setKeyword is called.
     */
    private String keyword;

    public SearchAdapter(Context context, List dataList) {
        super(context, dataList);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        builder.isGrayscale(true);
    }

    public View getItemView(Renlalia data, int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        {
            if (convertView == null) {
                // Inflated with no parent, so layout params on the layout's root element are not
                // applied.
                convertView = getLayoutInflater().inflate(R.layout.item_renlalia_search, null);
                holder = new SearchViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }
        }
        // 设置头像
        AvatarOrnamentHelper.loadAvatar(data.getUserId(), holder.avatarView, avatarOptions);
        // 设置名字
        String queriedUserName = UserViewHelper.getDisplayName(data.getUserId(), (UserCard) null);
        // Only an exactly empty display name is replaced by the name from the search data.
        queriedUserName = "".equals(queriedUserName) ? data.getUserName() : queriedUserName;
        // The keyword is passed in with the name, so rows bound before setKeyword get a null
        // keyword.
        SpannableStringBuilder nameBuilder = ParseIOSEmoji.getContainFaceColorString(getContext(),
                queriedUserName, keyword, ParseIOSEmoji.EmojiType.SMALL);
        float nameMaxWidth = 200;
        ViewHelper.setEllipsize(holder.nicknameView, nameBuilder, nameMaxWidth);
        // 设置年龄
        try {
            UserViewHelper.setGenderAgeColor(holder.sexAndAgeView, data.getGender(), Integer.valueOf(data.getBirthday()));
        } catch (NumberFormatException e) {
            holder.sexAndAgeView.setVisibility(View.GONE);
        }
        // 设置地址
        if (TextUtils.isEmpty(data.getArea())) {
            holder.locationTextView.setVisibility(View.GONE);
        } else {
            holder.locationTextView.setVisibility(View.VISIBLE);
            holder.locationTextView.setText(data.getArea());
        }
        // 设置签名
        SpannableStringBuilder signBuilder = ParseIOSEmoji.getContainFaceString(getContext(),
                data.getSignature(), ParseIOSEmoji.EmojiType.SMALL);
        float signMaxWidth = 226.7f;
        // INVISIBLE rather than GONE keeps the signature's space, so rows with and without a
        // signature keep the same layout.
        if (TextUtils.isEmpty(signBuilder)) {
            holder.signatureView.setVisibility(View.INVISIBLE);
        } else {
            holder.signatureView.setVisibility(View.VISIBLE);
            ViewHelper.setEllipsize(holder.signatureView, signBuilder, signMaxWidth);
        }
        // 设置在线模式
        holder.onlineStateView.setVisibility(View.GONE);
        // The online-state and network views are hidden on every bind, so these rows never show
        // them.
        holder.networkTypeView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((Renlalia) item, position, convertView, parent);
    }

    /**
     * Affects only rows bound after the call; call notifyDataSetChanged to refresh rows already
     * shown.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list's own adapter, so a position that includes header rows
        // is resolved by that adapter.
        Renlalia renlalia = (Renlalia) parent.getAdapter().getItem(position);
        // A null item is ignored; otherwise the context must be an Activity, or the cast throws
        // ClassCastException.
        if (renlalia != null) {
            // 跳转个人主页
            FriendHomeUI.start((Activity) getContext(), renlalia.getUserId(),
                    16, 2, RenlaliaSearchUI.class.getSimpleName());

        }
    }

    /**
     * Looks up all row views once in its constructor from the inflated item view.
     */
    public static class SearchViewHolder {
        // 头像
        public RecyclingImageView avatarView;
        // 昵称
        public TextView nicknameView;
        // 年龄
        public TextView sexAndAgeView;
        // 签名
        public TextView signatureView;
        // 网络标识
        public ImageView networkTypeView;
        // 房间标识
        public ImageView chatRoomTypeView;
        // 在线状态标识
        public View onlineStateView;
        // 位置
        public TextView locationTextView;

        public SearchViewHolder(View itemView) {
            avatarView = (RecyclingImageView) itemView.findViewById(R.id.query_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.query_nickname);
            sexAndAgeView = (TextView) itemView.findViewById(R.id.query_sex_and_age);
            networkTypeView = (ImageView) itemView.findViewById(R.id.query_network_type);
            onlineStateView = itemView.findViewById(R.id.query_online_state);
            signatureView = (TextView) itemView.findViewById(R.id.query_signature);
            locationTextView = (TextView) itemView.findViewById(R.id.query_location);
            chatRoomTypeView = (ImageView) itemView.findViewById(R.id.query_icon_chat_room_type);
        }
    }
}
