/*
 * Static entry for attachment uploads. It passes the task id, message and type to
 * AttachmentUploadManager.startUpload and returns its boolean result unchanged.
 */
package message.manager.upload;

import message.data.Message2;

/**
 * Starts the attachment upload of a message; the message type picks the upload target (2 chat
 * room, 3 group, 4 private message).
 */
public class UploadManager {

    public static boolean uploadMessage(int taskId, Message2 message, int messageType) {
        return AttachmentUploadManager.startUpload(taskId, message, messageType);
    }
}
