package chatroom.core.manager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.config.table.ConfigTableManager;
import common.model2.Label;
import common.config.TopicLabelParser;
import common.prefs.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic tag utilities
 */
public class TopicTagUtils {

    /**
     * @return configured topic tags that are not selected
     */
    public static List<Label> getVisibleTopicTags() {
        // Returns an empty list when the topic label table is not loaded.
        List<Label> topicLables = new ArrayList<>();
        TopicLabelParser topicLabelParser = ConfigTableManager.getTable(TopicLabelParser.class);
        if (topicLabelParser == null) {
            return topicLables;
        }
        for (Label label : topicLabelParser.getLabels()) {
            if (!label.isSelected()) {
                topicLables.add(label);
            }
        }
        return topicLables;
    }


    /**
     * @return topic tags of the configuration file
     */
    public static List<Label> getAllTopicTags() {
        TopicLabelParser topicLabelParser = ConfigTableManager.getTable(TopicLabelParser.class);
        // Like getVisibleTopicTags, returns an empty list when the table is not loaded.
        if (topicLabelParser == null) {
            return new ArrayList<>();
        }
        return topicLabelParser.getLabels();
    }

    public static Label findTopicTagById(int labelId) {
        List<Label> alllabels = getAllTopicTags();
        if (alllabels == null) {
            return null;
        }
        for (int i = 0; i < alllabels.size(); i++) {
            Label label = alllabels.get(i);
            if (label == null) {
                continue;
            }
            if (label.getId() == labelId) {
                // Returns the first non-null label whose id matches; null if there is none or the
                // label list is null.
                return alllabels.get(i);
            }
        }
        return null;
    }
    /**
     * @return topic tags which are saved in user preferences, plus an "add" entry while fewer than 6
     */
    public static List<Label> getSavedTopicTags() {
        String customTag = UserSettings.getRoomCustomTag();
        // Tags are stored as one string with each tag followed by ";", for example "a;b;". Empty
        // pieces are skipped.
        String[] splits = customTag.split(";");
        List<Label> topicLables = new ArrayList<>();
        if (splits.length > 0) {
            for (String tag : splits) {
                if (!"".equals(tag)) {
                    topicLables.add(new Label(0, tag, 0, 0));
                }
            }
        }
        // The placeholder "添加标签" is appended as an add entry only while fewer than 6 saved tags
        // exist.
        if (topicLables.size() < 6) {
            topicLables.add(new Label(0, "添加标签", 0, 0));
        }
        return topicLables;
    }

    /*
    add topic tag to save
    @param  tag
     */
    public static void addCustomTag(String tag) {
        if ("".equals(tag)) {
            return;
        }

        boolean canAdd = true;
        String customTag = UserSettings.getRoomCustomTag();
        String[] splits = customTag.split(";");

        // An exact duplicate shows a toast and is rejected.
        if (splits != null && splits.length > 0) {
            for (String existdTag : splits) {
                if (existdTag.equals(tag)) {
                    AppUtils.showToast(R.string.room_topic_add_custom_tag_already);
                    canAdd = false;
                    break;
                }
            }
        }
        //已有标签大于6个时不能再添加
        if (splits != null && splits.length > 6) {
            AppUtils.showToast(R.string.room_topic_add_custom_tag_max);
            canAdd = false;
        }

        if (canAdd) {
            // Appends with the trailing ";" so the stored string stays in split-ready form.
            UserSettings.setRoomCustomTag(customTag + tag + ";");
        }
    }

   /*
    delete topic tag from save
    @param  tag
     */
    public static void removeCustomTag(String tag) {
        if ("".equals(tag)) {
            return;
        }
        String customTag = UserSettings.getRoomCustomTag();
        // rebuild from whole tags so that a tag ending with the removed one stays intact
        StringBuilder builder = new StringBuilder();
        for (String existdTag : customTag.split(";")) {
            // Drops empty pieces and every exact match of tag, then rewrites the string with
            // trailing separators.
            if (!"".equals(existdTag) && !existdTag.equals(tag)) {
                builder.append(existdTag).append(";");
            }
        }
        UserSettings.setRoomCustomTag(builder.toString());
    }
}
