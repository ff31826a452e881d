/*
 * Renders topic search results as ListView rows showing cover, name, description, label and
 * counts, and opens topics on tap. getItemView builds or reuses a SearchHolder, stores the topic
 * id, and fills the row through bindItem and its setters. It also enables an avatar click that
 * opens the topic, but only when the id is not -1. onItemClick works once this instance is set as
 * the list's item listener. Position 0 opens the editor with that topic's title filled in, and any
 * other position opens the topic page.
 */
package moment.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.BaseListAdapter;

import moment.MomentEditUI;
import moment.MomentTopicNewUI;
import moment.image.MomentImageLoader;
import moment.model.TopicInfo;

/**
 * 话题搜索结果列表的适配器
 */
public class TopicSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    private ImageOptions imageOptions;

    /**
     * Options for covers: 4 dp rounded corners converted to pixels, with the topic placeholder
     * shown while loading and on failure.
     */
    public TopicSearchAdapter(Context context) {
        super(context);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 4.0F));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_topic_search);
        builder.showImageOnFail(R.drawable.default_avatar_topic_search);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((TopicInfo) item, position, convertView, parent);
    }

    public View getItemView(final TopicInfo topicInfo, final int position, View convertView, ViewGroup parent) {
        SearchHolder holder;
        // A new row is inflated and each child view is looked up once into the holder, which is
        // kept as the view tag for reuse.
        if (convertView == null) {
            holder = new SearchHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_moment_topic_search_list, null);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.topic_icon_avatar);
            holder.roomName = (TextView) convertView.findViewById(R.id.topic_room_name);
            holder.roomDescription = (TextView) convertView.findViewById(R.id.topic_room_description);
            holder.labelTip = (TextView) convertView.findViewById(R.id.topic_label_tip);
            holder.contentNum = (TextView) convertView.findViewById(R.id.topic_content_num);
            holder.partakeNum = (TextView) convertView.findViewById(R.id.topic_partake_num);
            holder.visitNum = (TextView) convertView.findViewById(R.id.topic_visit_num);
            convertView.setTag(holder);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }
        holder.roomId = topicInfo.getTopicId();
        bindItem(holder, topicInfo);
        // The avatar is disabled first and re-enabled only for ids other than -1, so a recycled
        // row never keeps the enabled state of an earlier topic. A listener left over from before
        // stays attached, but a disabled view does not deliver clicks.
        holder.avatar.setEnabled(false);
        if (holder.roomId != -1) {
            holder.avatar.setEnabled(true);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MomentTopicNewUI.startWithInfo(getContext(), topicInfo);
                }
            });
        }
        return convertView;
    }

    private void bindItem(SearchHolder holder, TopicInfo topicInfo) {
        bindAvatar(holder, topicInfo);
        setRoomName(holder, topicInfo.getTitle());
        setRoomDescription(holder, topicInfo.getDescription());
        setLabelTip(holder, topicInfo.getLabel());
        setCounts(holder, topicInfo.getMomentNum(), topicInfo.getPartakeNum(), topicInfo.getVisitNum());
    }

    /**
     * bindItem passes the partake count in the commitTime parameter and the moment count in
     * publishCount. Each is written as a decimal string, so 12 shows as "12".
     */
    private void setCounts(SearchHolder holder, int publishCount, int commitTime, int visitNum) {
        holder.partakeNum.setText(String.valueOf(commitTime));
        holder.contentNum.setText(String.valueOf(publishCount));
    }

    private void bindAvatar(SearchHolder holder, TopicInfo info) {
        if (TextUtils.isEmpty(info.getCover())) {
            MomentImageLoader.loadMomentImage(info.getTitle(), holder.avatar, imageOptions);
        } else {
            MomentImageLoader.loadMomentImage(info.getCover(), holder.avatar, imageOptions);
        }

    }

    /**
     * Only a non-empty name is trimmed, rendered with small emoji and made visible; an empty name
     * leaves the view untouched.
     */
    private void setRoomName(SearchHolder holder, String name) {
        if (!TextUtils.isEmpty(name)) {
            name = name.trim();
            SpannableStringBuilder str = ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
            holder.roomName.setVisibility(View.VISIBLE);
            holder.roomName.setText(str);
        }
    }

    /**
     * An empty description falls back to a default string resource.
     */
    private void setRoomDescription(SearchHolder holder, String description) {
        if (!TextUtils.isEmpty(description)) {
            holder.roomDescription.setText(ParseIOSEmoji.getContainFaceString(getContext(), description, ParseIOSEmoji.EmojiType.SMALL));
        } else {
            holder.roomDescription.setText(getString(R.string.moment_room_topic_default_description));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space in the layout when no label is set.
     */
    private void setLabelTip(SearchHolder holder, String labelTip) {
        if (!TextUtils.isEmpty(labelTip)) {
            holder.labelTip.setVisibility(View.VISIBLE);
            holder.labelTip.setText(labelTip);
        } else {
            holder.labelTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is logged before use, and a null item is ignored.
        TopicInfo topicInfo = (TopicInfo) parent.getAdapter().getItem(position);
        AppLogger.i(this.getClass().getSimpleName(), String.valueOf(topicInfo));
        if (topicInfo != null) {
            // Only the first row opens the editor. For example, tapping position 0 starts
            // MomentEditUI with its title, while tapping position 2 opens that topic's page.
            openTopic(topicInfo, position == 0);
        }
    }

    private void openTopic(TopicInfo topicInfo, boolean showEdit) {
        if (showEdit) {
            MomentEditUI.start(getContext(), topicInfo.getTitle());
        } else {
            MomentTopicNewUI.startWithInfo(getContext(), topicInfo);
        }
    }

    /**
     * roomId holds the topic id, and the value -1 leaves the avatar disabled.
     */
    private static class SearchHolder {
        RecyclingImageView avatar;
        TextView roomName;
        TextView roomDescription;
        int roomId;
        TextView labelTip;
        TextView contentNum;
        TextView partakeNum;
        TextView visitNum;
    }
}
