/*
 * Uploads a group chat attachment through the parent's request and, by task id, sets the group
 * message content to the web path on success or to an empty string on failure.
 */
package message.manager.upload;

import group.chat.GroupChatManager;

import message.data.AttachmentData;
import message.data.Message2;

/**
 * 向消息界面发送信息的时候，要先对其中的附件进行上传操作
 */
public class GroupAttachmentUploadTask extends AttachmentUploadTask {

    private int taskId;

    public GroupAttachmentUploadTask(int taskId, Message2 message) {
        super(message.getDataOf(AttachmentData.class));
        this.taskId = taskId;
    }

    @Override
    protected void notifySuccess() {
        super.notifySuccess();
        GroupChatManager.setMessageContent(taskId, attachment.getWebPath());
    }

    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        GroupChatManager.setMessageContent(taskId, "");
    }
}
