/*
 * One selectable chat background in a list, either a solid color or an image built from a
 * ChatBackgroundConfig. The type passed to the constructor marks the kind: the factories use 1 for
 * the customize entry and 4 for the none entry, and fromConfigs uses 2. fromConfigs builds each
 * item's URLs from the config id with buildUrl. It then calls DownloadManager.refreshState, so
 * that call sees the URL and config already set.
 */
package message.data;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ApiUrls;

import message.manager.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class ChatBackgroundItem {
    private int type;
    private int index;
    private BackgroundColor background;
    private int sortIndex;
    private String url;
    /**
     * Starts unselected; only setSelected changes it.
     */
    private boolean selected = false;
    private int configId;
    private ChatBackgroundConfig config;
    private String thumbUrl;
    private String previewUrl;

    public ChatBackgroundItem(int type) {
        this.type = type;
    }

    public ChatBackgroundItem(int type, BackgroundColor color) {
        this.type = type;
        this.background = color;
    }

    public static ChatBackgroundItem createCustomized() {
        // The customize and none entries share color kind 1 and the same color string, and differ
        // only in item type and in the label read from resources.
        BackgroundColor color = new BackgroundColor(1, "#F5F5F5",
                AppUtils.getContext().getString(R.string.chat_bg_customize));
        return new ChatBackgroundItem(1, color);
    }

    public static ChatBackgroundItem createNone() {
        BackgroundColor color = new BackgroundColor(1, "#F5F5F5",
                AppUtils.getContext().getString(R.string.chat_bg_none));
        return new ChatBackgroundItem(4, color);
    }

    public static List<ChatBackgroundItem> fromConfigs(List<ChatBackgroundConfig> configs) {
        List<ChatBackgroundItem> items = new ArrayList<>();
        if (configs == null) {
            return items;
        }

        for (ChatBackgroundConfig config : configs) {
            ChatBackgroundItem item = new ChatBackgroundItem(2);
            // url and thumbUrl both use kind 1, so they hold the same string; previewUrl is left
            // null.
            item.setUrl(buildUrl(config.getConfigId(), 1));
            item.setThumbUrl(buildUrl(config.getConfigId(), 1));
            item.setConfigId(config.getConfigId());
            item.setConfig(config);
            DownloadManager.refreshState(item);
            items.add(item);
        }
        return items;
    }

    /**
     * Appends fixed path segments to the CDN base. For configId 12 and kind 1 the result is the
     * base followed by "7041/22/12/1/1/1".
     */
    public static String buildUrl(int configId, int kind) {
        return ApiUrls.getCdnBaseUrl() + "7041/22/" + configId + "/1/" + kind + "/1";
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BackgroundColor getBackground() {
        return background;
    }

    public void setBackground(BackgroundColor background) {
        this.background = background;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public ChatBackgroundConfig getConfig() {
        return config;
    }

    public void setConfig(ChatBackgroundConfig config) {
        this.config = config;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
}
