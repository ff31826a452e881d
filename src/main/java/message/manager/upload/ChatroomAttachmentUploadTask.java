/*
 * Uploads a chat room message's attachment and writes the resulting web path back to that room
 * message by task id. Picture attachments swap the inherited URL for a room upload URL and take
 * the server's file name as their web path. Other attachments keep the parent's URL and read the
 * path field. Success sends the web path to DaodaoMessageManager, and failure sends an empty
 * string.
 */
package message.manager.upload;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import chatroom.daodao.callback.DaodaoMessageManager;

import common.ApiUrls;
import common.util.VersionManager;

import java.net.URLEncoder;

import message.data.AttachmentData;
import message.data.BadgeData;
import message.data.Message2;
import message.data.PictureAttachmentData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向聊天窗口发送信息的时候，要先对其中的附件进行上传操作
 */


public class ChatroomAttachmentUploadTask extends AttachmentUploadTask {
    /**
     * Key passed to DaodaoMessageManager so the update lands on the message that started this
     * upload.
     */
    private int taskId;
    private Message2 message;

    public ChatroomAttachmentUploadTask(int taskId, Message2 message) {
        super(message.getDataOf(AttachmentData.class));
        this.taskId = taskId;
        this.message = message;
        // Runs after message is assigned because buildRoomUrl reads it. The URL built by the super
        // constructor is replaced.
        if (message.getDataOf(AttachmentData.class) instanceof PictureAttachmentData)
            setUrl(buildRoomUrl());
    }

    /**
     * room_id comes from casting the message to BadgeData. Any exception here, including a failed
     * cast, makes the result an empty string, which then becomes the task's URL.
     */
    private String buildRoomUrl() {
        String uploadUrl = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 4035);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("session_id", MasterManager.getSessionId());
            jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
            jsonObject.put("c_type", 1);
            jsonObject.put("client_version", VersionManager.getMinVersionCode());
            jsonObject.put("file_type", attachment.getAttachmentType());
            jsonObject.put("task_id", 1);
            jsonObject.put("room_id", ((BadgeData) message).getLevel());
            uploadUrl = ApiUrls.getBlogFilePackUrl()
                    + "json="
                    + URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadUrl;
    }

    @Override
    protected void parseResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getInt("code") == 0) {
                // For pictures, a reply {"code":0,"file_name":"f"} sets both the file name and the
                // web path to f.
                if (message.getDataOf(AttachmentData.class) instanceof PictureAttachmentData) {
                    attachment.setFileName(obj.optString("file_name"));
                    attachment.setWebPath(attachment.getFileName());
                } else {
                    attachment.setWebPath(obj.optString("path"));
                }
                notifySuccess();
            } else if (callback != null) {
                notifyFailure();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    @Override
    protected void notifySuccess() {
        super.notifySuccess();
        DaodaoMessageManager.updateContent(taskId, attachment.getWebPath());
    }

    @Override
    protected void notifyFailure() {
        super.notifyFailure();
        DaodaoMessageManager.updateContent(taskId, "");
    }
}
