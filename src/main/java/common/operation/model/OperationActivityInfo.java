/*
 * Serializable holder for one operation activity as the web API returns it.
 * OperationActivityManager reads its id, name, image url, scene list and the two second-based
 * timing fields. The start, end and insert time strings are only stored and printed by toString.
 */
package common.operation.model;

import java.io.Serializable;
import java.util.List;

/**
 * 运营活动实体类
 */
public class OperationActivityInfo implements Serializable {

    private int operationActivityID;//运营活动ID
    private String activityStartTime;//活动开始时间
    private String activityEndTime;//活动结束时间
    /**
     * Seconds. A positive value makes the manager delay the show by that many seconds; 0 or less
     * shows it at once.
     */
    private int beginTime;//开始播放的时间
    /**
     * Seconds after an immediate show before the hide message is posted.
     */
    private int endTime;//动画结束时间
    private String activityUrl;//活动大图
    private String activityName;//活动名称
    private String insertTime;//数据插入时间
    /**
     * When this is null or empty, showIfSceneMatches never shows the activity.
     */
    private List<SceneInfo> sceneInfoList;//活动符合的场景列表

    /**
     * OperationActivityManager uses this value to build the folder the animation frame images load
     * from.
     */
    public int getActivityId() {
        return operationActivityID;
    }

    public void setActivityId(int activityId) {
        this.operationActivityID = activityId;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public List<SceneInfo> getSceneInfoList() {
        return sceneInfoList;
    }

    public void setSceneInfoList(List<SceneInfo> sceneInfoList) {
        this.sceneInfoList = sceneInfoList;
    }

    /**
     * The labels carry an m prefix that the field names lack, so log output does not match the
     * field names exactly.
     */
    @Override
    public String toString() {
        return "OperationActivityModel{" +
                "mOperationActivityID=" + operationActivityID +
                ", mActivityStartTime='" + activityStartTime + '\'' +
                ", mActivityEndTime='" + activityEndTime + '\'' +
                ", mBeginTime=" + beginTime +
                ", mEndTime=" + endTime +
                ", mActivityUrl='" + activityUrl + '\'' +
                ", mActivityName='" + activityName + '\'' +
                ", mInsertTime='" + insertTime + '\'' +
                ", mSceneInfoList=" + sceneInfoList +
                '}';
    }
}
