/*
 * Mutable status record for one task: its id and type, a status code, a time, progress and a user
 * id. toString prints every field except progress.
 */
package task.data;

public class TaskStatusInfo  {

    public TaskStatusInfo() {
    }

    /**
     * Sets only id and type, so status, time, progress and user id stay 0 until their setters run,
     * and such a record reads as status 0.
     */
    public TaskStatusInfo(int taskId, int taskType) {
        this.taskId = taskId;
        this.taskType = taskType;
    }

    /** 任务ID */
    private int taskId;

    /** 任务类型 */
    private int taskType;

    /** 任务状态 */
    private int status;

    /** 时间 */
    private int time;

    /** 任务完成进度 */
    private int progress;

    /** 用户ID */
    private int userId;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TaskStatusInfo{" +
                "mTaskID=" + taskId +
                ", mTaskType=" + taskType +
                ", mStatus=" + status +
                ", mTime=" + time +
                ", mUserId=" + userId +
                '}';
    }
}
