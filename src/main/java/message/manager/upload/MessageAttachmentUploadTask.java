/*
 * Uploads a message attachment through the parent's request and, by task id, passes the web path
 * to MessageManager.updateAttachContent on success or an empty string on failure.
 */
package message.manager.upload;

import message.data.AttachmentData;
import message.data.Message2;
import message.manager.MessageManager;

/**
 * 向消息界面发送信息的时候，要先对其中的附件进行上传操作
 */
public class MessageAttachmentUploadTask extends AttachmentUploadTask {
    private int taskId;

    public MessageAttachmentUploadTask(int taskId, Message2 message) {
        super(message.getDataOf(AttachmentData.class));
        this.taskId = taskId;
    }

    @Override
    protected void notifySuccess() {
        super.notifySuccess();
        MessageManager.updateAttachContent(taskId, attachment.getWebPath());
    }

    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        MessageManager.updateAttachContent(taskId, "");
    }
}
