/*
 * Lists topics in a RecyclerView and appends one extra entry at the end that leads to the full
 * topic list. getItemCount reports the topic count plus one. onBindViewHolder draws that last
 * position with a fixed drawable and label, and every other position with the topic's title and
 * cover image. Each bind installs a click listener that passes through openTopic, which uses the
 * same last-position rule to choose between the topic list screen and a single topic page.
 */
package moment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.List;

import moment.MomentTopicListUI;
import moment.MomentTopicNewUI;
import moment.image.MomentImageLoader;
import moment.model.TopicInfo;

public class TopicNewAdapter extends RecyclerView.Adapter<TopicNewAdapter.TopicNewHolder> {

    private Context context;
    private List<TopicInfo> items;
    private ImageOptions imageOptions;

    /**
     * Keeps the caller's list by reference and builds the image options once for all rows.
     */
    public TopicNewAdapter(Context context, List<TopicInfo> items) {
        this.context = context;
        this.items = items;
        imageOptions = buildImageOptions();
    }

    @Override
    public TopicNewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_moment_topic_new, parent, false);
        return new TopicNewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicNewHolder holder, final int position) {
        // A position equal to items.size() is the extra trailing entry. For example, with 3
        // topics, positions 0 to 2 are topics and position 3 is the "more" entry.
        if (position == items.size()) {
            holder.topicBg.setImageResource(R.drawable.dynamic_more_topic);
            holder.contentText.setText(R.string.moment_topic_more);
        } else {
            TopicInfo topicInfo = items.get(position);
            // 话题名称
            holder.contentText.setText(topicInfo.getTitle());

            // Without a cover, the title is handed to the image loader as the image source
            // instead.
            if (TextUtils.isEmpty(topicInfo.getCover())) {
                MomentImageLoader.loadMomentImage(topicInfo.getTitle(), holder.topicBg, imageOptions);
            } else {
                MomentImageLoader.loadMomentImage(topicInfo.getCover(), holder.topicBg, imageOptions);
            }
        }

        // The lambda captures the position of this bind and is replaced on every bind, so a
        // recycled holder never keeps an earlier position.
        holder.container.setOnClickListener((v) -> openTopic(position, v));
    }

    private void openTopic(int position, View v) {
        // getItemCount() - 1 equals items.size(), the same extra entry that onBindViewHolder
        // draws.
        if (position == getItemCount() - 1) {
            MomentTopicListUI.start(context);
        } else {
            MomentTopicNewUI.startWithInfo(context, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields one entry, the extra one.
        return items != null ? items.size() + 1 : 1;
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

    static class TopicNewHolder extends RecyclerView.ViewHolder {
        private final RecyclingImageView topicBg;
        private final TextView contentText;
        private final TextView typeText;
        private final LinearLayout container;

        public TopicNewHolder(View convertView) {
            super(convertView);
            topicBg = (RecyclingImageView) convertView.findViewById(R.id.topic_bg);
            contentText = (TextView) convertView.findViewById(R.id.tv_content);
            typeText = (TextView) convertView.findViewById(R.id.tv_type);
            container = (LinearLayout) convertView.findViewById(R.id.ll_bg);
        }
    }
}
