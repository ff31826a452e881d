/*
 * Shows topics in a RecyclerView grid, each with a rounded-corner background image, a title split
 * across two text views and a reward badge. bindTopic trims surrounding # marks from the title,
 * keeps the first six characters as the title and moves the rest into a subtitle, which is hidden
 * when empty. Item clicks go to the listener field when it is not null.
 */
package moment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import moment.image.MomentImageLoader;
import moment.model.TopicInfo;

public class TopicGridAdapter extends RecyclerView.Adapter<TopicGridAdapter.TopicViewHolder> {
    private OnTopicClickListener listener;
    private Context context;
    private List<TopicInfo> topics;
    private ImageOptions options;

    public TopicGridAdapter(Context context) {
        this.context = context;
        topics = new ArrayList<>();
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        // Corners are rounded by 4dp, converted to pixels for the device density.
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 4.0F));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_topic_search);
        builder.showImageOnFail(R.drawable.default_avatar_topic_search);
        options = builder.build();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_moment_recommend_topic, parent, false);
        return new TopicViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        bindTopic(holder, topics.get(position),position);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    private void bindTopic(TopicViewHolder holder, final TopicInfo topic,int position) {
        String title = "";
        String subtitle = null;
        title = topic.getTitle();
        // A null or one-character title becomes "##", which the two strips below reduce to an
        // empty title; any title kept here has at least two characters, so one remains after the
        // first strip and the end check stays in range.
        if (title == null || title.length() < 2) {
            title = "##";
        }

        if (title.substring(0, 1).equals("#")) {
            title = title.substring(1,title.length());
        }
        if (title.substring(title.length()-1, title.length()).equals("#")) {
            title = title.substring(0, title.length() - 1);
        }

        // Example: "#summerfestival#" strips to "summerfestival", shown as title "summer" and
        // subtitle "festival"; six characters or fewer leave the subtitle null, so it is hidden.
        if (title.length() > 6){
            subtitle = title.substring(6, title.length());
            title = title.substring(0, 6);
        }

        holder.title.setText(TextUtils.isEmpty(title)?"":title);
        if (!TextUtils.isEmpty(subtitle)) {
            holder.subtitle.setText(subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        }else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Without a cover, the raw topic title is passed to the image loader as the source.
        if (TextUtils.isEmpty(topic.getCover())) {
            MomentImageLoader.loadMomentImage(topic.getTitle(), holder.background,options);
        } else {
            MomentImageLoader.loadMomentImage(topic.getCover(), holder.background,options);
        }

        // The badge shows only when the label equals the localized reward string.
        if(!TextUtils.isEmpty(topic.getLabel()) && topic.getLabel().equals(context.getString(R.string.common_reward))){
            holder.rewardIcon.setVisibility(View.VISIBLE);
        }else {
            holder.rewardIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick(topic);
                }
            }
        });
    }

    public interface OnTopicClickListener {
        void onTopicClick(TopicInfo topic);
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        RecyclingImageView background;
        ImageView rewardIcon;

        TopicViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.topic_text);
            subtitle = (TextView) convertView.findViewById(R.id.topic_two_text);
            background = (RecyclingImageView) convertView.findViewById(R.id.topic_bg);
            rewardIcon = convertView.findViewById(R.id.topic_reward_img);
        }
    }
}
