/*
 * Serializable data holder for one topic: its id, title, label and description, visit, moment and
 * participant counts, recommend flag, insert time string, cover and theme URL. One constructor is
 * empty and one fills only the title, description and id; everything else is set through setters.
 */
package moment.model;

import java.io.Serializable;

public class TopicInfo implements Serializable {

    private int topicId; // 话题id
    /**
     * flag, like recommend, has a setter but no getter here, so outside code can read it only from
     * a serialized copy.
     */
    private int flag;
    private String title; // 话题名称
    private String label; // 标签属性
    private String description; // 明细
    private int visitNum; // 浏览数
    private int momentNum; // 相关动态数
    private int partakeNum; // 参与人数
    private int recommend; // 是否推荐
    private String insertDt; // 时间
    private String cover;
    private String themeUrl; // 主题背景

    public TopicInfo() {
    }

    /**
     * The parameters map to title, description and topicId, leaving the counts at 0 and the other
     * strings null.
     */
    public TopicInfo(String topicName, String describe, int topicID) {
        title = topicName;
        description = describe;
        topicId = topicID;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public int getMomentNum() {
        return momentNum;
    }

    public void setMomentNum(int momentNum) {
        this.momentNum = momentNum;
    }

    public int getPartakeNum() {
        return partakeNum;
    }

    public void setPartakeNum(int partakeNum) {
        this.partakeNum = partakeNum;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(String insertDt) {
        this.insertDt = insertDt;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

    public void setThemeUrl(String themeUrl) {
        this.themeUrl = themeUrl;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // The keys use m-prefixed names that differ from the field names, and flag and cover are
        // omitted. A null title shows as 'null' in quotes, while a null label shows unquoted.
        return "TopicInfo{" +
                "mTopicID=" + topicId +
                ", mTitle='" + title + '\'' +
                ", mLabel=" + label +
                ", mDescription='" + description + '\'' +
                ", mVisitNum=" + visitNum +
                ", mMomentNum=" + momentNum +
                ", mPartakeNum=" + partakeNum +
                ", mIsRecommend=" + recommend +
                ", mInsertDt='" + insertDt + '\'' +
                ", mThemeUrl='" + themeUrl + '\'' +
                '}';
    }
}
