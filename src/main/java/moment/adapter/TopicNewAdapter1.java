/*
 * ListView counterpart of TopicNewAdapter, built on BaseListAdapter: rows come from TopicInfo
 * items plus one trailing row that opens the full topic list. getCount adds one to the item count.
 * getItemView inflates or reuses a TopicNewListHolder. It draws the trailing row with a fixed
 * image and label, draws other rows from title and cover, and wires a click that openTopic routes
 * by position.
 */
package moment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.List;

import moment.MomentTopicListUI;
import moment.MomentTopicNewUI;
import moment.image.MomentImageLoader;
import moment.model.TopicInfo;

/**
 * 动态话题列表适配器，最后一项为“更多话题”
 */
public class TopicNewAdapter1 extends BaseListAdapter {
    private ImageOptions imageOptions;

    public TopicNewAdapter1(Context context) {
        super(context);
    }

    /**
     * Builds the rounded cover options used when rows are drawn.
     */
    public TopicNewAdapter1(Context context, List items) {
        super(context, items);
        imageOptions = buildImageOptions();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((TopicInfo) item, position, convertView, parent);
    }

    public View getItemView(final TopicInfo info, final int position, View convertView, ViewGroup parent) {
        TopicNewListHolder holder;

        // A new row is inflated without a parent and keeps its holder as the view tag; a recycled
        // row returns that holder.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_moment_topic_new, null);
            holder = new TopicNewListHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopicNewListHolder) convertView.getTag();
        }

        // A position equal to mItems.size() is the trailing row. For example, with 2 topics, rows
        // 0 and 1 show topics and row 2 shows the "more" entry.
        if (position == mItems.size()) {
            holder.topicBg.setImageResource(R.drawable.dynamic_more_topic);
            holder.contentText.setText(R.string.moment_topic_more);
        } else {
            // 话题名称
            holder.contentText.setText(info.getTitle());

            // Without a cover, the title is handed to the image loader as the image source.
            if (TextUtils.isEmpty(info.getCover())) {
                MomentImageLoader.loadMomentImage(info.getTitle(), holder.topicBg, imageOptions);
            } else {
                MomentImageLoader.loadMomentImage(info.getCover(), holder.topicBg, imageOptions);
            }
        }

        // The lambda captures the position and topic of this bind, and resetting it each time
        // keeps a recycled row from opening the topic it showed before.
        holder.container.setOnClickListener((v) -> openTopic(position, info, v));
        return convertView;
    }

    private void openTopic(int position, TopicInfo info, View v) {
        // getCount() - 1 equals mItems.size(), the same trailing row that getItemView draws.
        if (position == getCount() - 1) {
            MomentTopicListUI.start(getContext());
        } else {
            MomentTopicNewUI.startWithInfo(getContext(), info);
        }
    }

    @Override
    public int getCount() {
        // A null list still reports one row, the trailing one.
        return mItems != null ? mItems.size() + 1 : 1;
    }

    /**
     * Rounded corners of 4 dp converted to pixels, with the topic placeholder shown while loading
     * and on failure.
     */
    private ImageOptions buildImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 4.0F));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_topic_search);
        builder.showImageOnFail(R.drawable.default_avatar_topic_search);
        return builder.build();
    }

    /**
     * View cache stored in each row's tag, holding the cover, title, type label and the clickable
     * container.
     */
    static class TopicNewListHolder {
        private final RecyclingImageView topicBg;
        private final TextView contentText;
        private final TextView typeText;
        private final LinearLayout container;

        public TopicNewListHolder(View convertView) {
            topicBg = (RecyclingImageView) convertView.findViewById(R.id.topic_bg);
            contentText = (TextView) convertView.findViewById(R.id.tv_content);
            typeText = (TextView) convertView.findViewById(R.id.tv_type);
            container = (LinearLayout) convertView.findViewById(R.id.ll_bg);
        }
    }
}
