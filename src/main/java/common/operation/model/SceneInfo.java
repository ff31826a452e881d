/*
 * Serializable record of one scene that an operation activity applies to. Only the scene id is
 * read back, by OperationActivityManager when it matches a screen's scene.
 */
package common.operation.model;

import java.io.Serializable;

/**
 * 运营活动场景信息
 */
public class SceneInfo implements Serializable {

    private int operationActivityID;//运营活动ID
    private int operationSceneID;//场景ID
    private String operationSceneName;//运营活动场景名称
    private String insertTime;//数据插入时间戳

    public void setActivityId(int activityId) {
        this.operationActivityID = activityId;
    }

    /**
     * Compared with the sceneId argument of showIfSceneMatches; any single equal entry counts as a
     * match.
     */
    public int getSceneId() {
        return operationSceneID;
    }

    public void setSceneId(int sceneId) {
        this.operationSceneID = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.operationSceneName = sceneName;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public String toString() {
        return "SceneInfo{" +
                "mActivityId=" + operationActivityID +
                ", mSceneId=" + operationSceneID +
                ", mSceneName='" + operationSceneName + '\'' +
                ", mInsertTime='" + insertTime + '\'' +
                '}';
    }
}
