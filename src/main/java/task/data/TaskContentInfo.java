/*
 * Bundles a task's detail, progress record and status so lists can pass them as one item. Any part
 * may be null, and TaskDonePop shows a task with a null progress record by name only.
 */
package task.data;

import common.model2.TaskDetail;

public class TaskContentInfo {

    private TaskDetail taskDetail;

    /**
     * Exposed as getTaskSpecialInfo and setTaskSpecialInfo rather than under the field's own name.
     */
    private TaskProgress2 specialInfo;

    private TaskStatusInfo statusInfo;

    public TaskDetail getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(TaskDetail task) {
        this.taskDetail = task;
    }

    public TaskProgress2 getTaskSpecialInfo() {
        return specialInfo;
    }

    public void setTaskSpecialInfo(TaskProgress2 taskSpecialInfo) {
        this.specialInfo = taskSpecialInfo;
    }

    public TaskStatusInfo getTaskStatusInfo() {
        return statusInfo;
    }

    public void setTaskStatusInfo(TaskStatusInfo taskStatusInfo) {
        this.statusInfo = taskStatusInfo;
    }

    @Override
    public String toString() {
        return "TaskContentInfo{" +
                "mTaskDetail=" + taskDetail +
                ", mTaskSpecialInfo=" + specialInfo +
                ", mTaskStatusInfo=" + statusInfo +
                '}';
    }
}
