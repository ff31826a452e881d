/*
 * Starts attachment uploads for messages and keeps the running tasks in a static map keyed by task
 * id until each one finishes. startUpload picks a task class from the message type, while
 * startVideoUpload and startMessageFileUpload build their own kinds. Each attaches a callback that
 * removes the entry on response or failure, and a failure also sets the message state to 3.
 * getTask lets callers look up a task while it is still registered.
 */
package message.manager.upload;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import message.data.Message2;
import message.data.TeamRankData;
import message.data.VideoAttachmentData;
import message.manager.MessageFileUploader;

/**
 * 上传附件管理
 */
public class AttachmentUploadManager {

    /**
     * Shared by all calls. Putting an id that is already present replaces the earlier task, and
     * removing an absent id does nothing.
     */
    private static SparseArray<AttachmentUploadTask> tasks = new SparseArray<>();

    /**
     * Returns false and registers nothing when createTask has no task for the message type.
     * Otherwise the task is stored before startUpload, so getTask can find it as soon as the
     * upload begins.
     */
    public static boolean startUpload(int taskId, Message2 message, int messageType) {
        AttachmentUploadTask task = createTask(taskId, message, messageType);
        if (task == null) {
            return false;
        } else {
            tasks.put(taskId, task);
        }
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onResponse(String response) {
                removeTask(taskId);
            }

            @Override
            public void onFailure() {
                AppLogger.e("devtag", "DAttachmentUploadManager startUpload onError");
                removeTask(taskId);
                message.setState(3);
                if (message instanceof TeamRankData) {

                }

            }
        });
        task.startUpload();
        return true;
    }

    /**
     * Unlike startUpload, this does no type check and always returns true.
     */
    public static boolean startVideoUpload(int taskId, Message2 message, int messageType) {
        VideoMessageUploadTask task = new VideoMessageUploadTask(taskId,
                message.getDataOf(VideoAttachmentData.class));
        tasks.put(taskId, task);
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onResponse(String response) {
                removeTask(taskId);
            }

            @Override
            public void onFailure() {
                AppLogger.e("devtag", "DAttachmentUploadManager startUploadVideo onError");
                removeTask(taskId);
                message.setState(3);
            }
        });
        task.startUpload();
        return true;
    }

    /**
     * Returns true at once. The task is only created and registered when the posted runnable runs
     * on the UI thread, so getTask returns null until then.
     */
    public static boolean startMessageFileUpload(int taskId, Message2 message) {
        Dispatcher.runOnUiThread(() -> startFileUploadTask(message, taskId));
        return true;
    }


    private static void startFileUploadTask(Message2 message, int taskId) {
        MessageFileUploader task = new MessageFileUploader(message);
        tasks.put(taskId, task);
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onResponse(String response) {
                removeTask(taskId);
            }

            @Override
            public void onFailure() {
                AppLogger.e("devtag", "DAttachmentUploadManager startUploadVideo onError");
                removeTask(taskId);
                message.setState(3);
            }
        });
        task.startUpload();
    }

    public static AttachmentUploadTask getTask(int taskId) {
        return tasks.get(taskId);
    }

    public static void removeTask(int taskId) {
        tasks.remove(taskId);
    }

    /**
     * Maps 2, 3 and 4 to the chatroom, group and message task classes; any other value yields
     * null.
     */
    private static AttachmentUploadTask createTask(int taskId, Message2 message, int messageType) {
        AttachmentUploadTask task = null;
        switch (messageType) {
            case 2:
                task = new ChatroomAttachmentUploadTask(taskId, message);
                break;
            case 3:
                task = new GroupAttachmentUploadTask(taskId, message);
                break;
            case 4:
                task = new MessageAttachmentUploadTask(taskId, message);
                break;
            default:
                break;
        }
        return task;
    }
}
