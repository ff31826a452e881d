/*
 * Uploads the local voice file of one chat message, then completes that voice message through
 * MessageManager. The constructor registers a WeakHandler with MessageProxy for two message ids.
 * checkAndUpload leads to uploadVoice, which runs one Mp3UploadTask through UploadManager; its
 * callbacks route to onUploadSuccess, onUploadFailed and setUploadProgress. On success, a message
 * with TextData completes at once with its text. Otherwise completion with empty text is posted
 * 1500 ms later, unless a cancel message naming the same file removes it first. The handler stays
 * registered with MessageProxy until stopListening runs, which in this class only the cancel
 * message triggers.
 */
package message.manager;

import android.os.Handler;
import android.os.Message;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;
import message.data.Message2;
import message.data.TextData;
import message.data.VoiceExtraData;
import message.manager.upload.Mp3UploadTask;
import message.manager.upload.UploadBase;
import moment.upload.UploadCallback;
import moment.upload.UploadManager;
import moment.upload.UploadTask;

/**
 * 语音文件上传
 */
public class MessageFileUploader extends UploadBase implements MessageListener {
    /**
     * The voice message being uploaded; its VoiceExtraData supplies the local path, file name and
     * web path used by every step.
     */
    private Message2 chatMessage;
    /**
     * WeakHandler built in the constructor; it is both the MessageProxy registration target and
     * the queue for the delayed completion timer.
     */
    private Handler handler;
    /**40720001：定时更新语音地址，40720002：取消定时*/
    private int[] messageIds = new int[]{
            40720001, 40720002
    };

    public MessageFileUploader(Message2 chatMessage) {
        super();
        this.chatMessage = chatMessage;
        handler = new WeakHandler(this);
        // From construction on, MessageProxy delivers both ids to this handler; stopListening
        // undoes this with the same array and handler.
        MessageProxy.register(messageIds, handler);
    }


    /**检查文件，文件存在就上传*/
    @Override
    public void checkAndUpload() {
        // Only the existence of the local file is checked here. uploadVoice() checks it again
        // before building the task.
        VoiceExtraData extraData = chatMessage.getDataOf(VoiceExtraData.class);
        String messageFilePath = extraData.getLocalPath();//文件路径
        // A missing file only shows a toast here; no failure callback runs on this path.
        if (StorageUtil.isExists(messageFilePath)) {//文件在
            uploadVoice();
        } else {
            AppUtils.showToast(R.string.moment_record_not_exists);
        }
    }



    @Override
    protected void onUploadFailed() {
        super.onUploadFailed();
        // After the base class failure handling, MessageManager is told about the message by its
        // local path alone.
        MessageManager.updateVoiceMessageState(chatMessage.getDataOf(VoiceExtraData.class).getLocalPath());
    }

    @Override
    protected void onUploadStarted(String filePath) {
    }


    /**上传文件成功的回调*/
    @Override
    protected void onUploadSuccess() {
        super.onUploadSuccess();
        VoiceExtraData extraData = chatMessage.getDataOf(VoiceExtraData.class);//语音额外数据
        TextData textData = chatMessage.getDataOf(TextData.class);
        AppLogger.d("ccccc", "upload file" + extraData.getFileName() + " Success");
        // With TextData present, completion is immediate with the typed text; otherwise a timer
        // message completes it 1500 ms later with empty text, and a cancel message carrying the
        // same file name within that window removes it.
        if (textData != null) {//已输入文字
            AppLogger.d("ccccc", "upload realSendMp3VoiceMessage  file="+extraData.getFileName());
            //上传完成后需设置语音信息：本地路径，远程路径，语音中文字
            MessageManager.completeVoiceMessage(extraData.getLocalPath(), extraData.getWebPath(), textData.getText());
        } else {
            AppLogger.d("ccccc", "upload timer  file="+extraData.getFileName());
            // Message.obtain(handler) targets the WeakHandler, so after the delay handleMessage
            // receives extraData as obj under the timer id.
            Message m = Message.obtain(handler);
            m.what = 40720001;
            m.obj = extraData;
            handler.sendMessageDelayed(m, 1500);
        }
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40720001:
                VoiceExtraData extraData = (VoiceExtraData) msg.obj;
                if (extraData != null) {
                    AppLogger.d("ccccc", "upload start TIMER,FileName" + extraData.getFileName());
                    // Completes with empty text, the deferred counterpart of the immediate
                    // completion in onUploadSuccess.
                    MessageManager.completeVoiceMessage(extraData.getLocalPath(), extraData.getWebPath(), "");
                }
                break;
            case 40720002:
                String fileName = (String) msg.obj;
                VoiceExtraData getExtraData = chatMessage.getDataOf(VoiceExtraData.class);
                // Only a cancel for this uploader's own file name counts; obj must be a String
                // file name, since equals is called on it.
                if (getExtraData != null && fileName.equals(getExtraData.getFileName())) {
                    AppLogger.d("ccccc", "upload  cancel TIMER,getFileName" + getExtraData.getFileName());
                    // Removing the pending timer before unregistering means no empty-text
                    // completion follows for this file.
                    handler.removeMessages(40720001);
                    stopListening();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onFileFinished(String fileUrl) {
        super.onFileFinished(fileUrl);
    }

    /**设置上传进度*/
    private void setUploadProgress(int i) {
        // Stores the upload percent from onProgress in the voice data through setSampleRate.
        chatMessage.getDataOf(VoiceExtraData.class).setSampleRate(i);
    }

    public void stopListening() {
        // After this, MessageProxy no longer delivers either id here; a timer already posted to
        // the handler still fires unless removed.
        MessageProxy.unregister(messageIds, handler);
    }

    /**开始上传*/
    private void uploadVoice() {
        final VoiceExtraData voiceExtraData = chatMessage.getDataOf(VoiceExtraData.class);
        // A missing file at this point reports failure through onUploadFailed, unlike
        // checkAndUpload, which only shows a toast.
        if (StorageUtil.isExists(voiceExtraData.getLocalPath())) {
            List<UploadTask> tasks = new ArrayList<>();
            Mp3UploadTask item = new Mp3UploadTask(voiceExtraData);
            tasks.add(item);//构造一个上传片数据for VoiceExtraData
            if (tasks.size() > 0) {
                UploadManager uploadManager = new UploadManager();
                uploadManager.setCallback(new UploadCallback() {
                    @Override
                    public void onAllDone() {
                        AppLogger.d("uploadMessageFile", "upload message Voice success ");
                        // onUploadSuccess runs before onFileFinished with an empty URL, so message
                        // completion or its timer is set up before the base class file-finished
                        // handling.
                        onUploadSuccess();//上传成功
                        onFileFinished("");
                    }

                    @Override
                    public void onError() {
                        AppLogger.e("uploadMessageFile", "upload message Voice failed ");
                        // Clearing the web path first leaves the voice data without a remote path
                        // when failure handling runs.
                        voiceExtraData.setWebPath("");
                        onUploadFailed();//上传失败
                    }

                    @Override
                    public void onProgress(String id, int percent) {
                        AppLogger.d("uploadMessageFile", "upload message Voice progress change percent: " + percent);
                       setUploadProgress(percent);
                    }

                    @Override
                    public <T> void onResult(String id, T data) {

                    }
                });
                // beforeUpload is called before startUpload, so any callback from the manager
                // follows it.
                beforeUpload();
                uploadManager.startUpload(tasks);
                AppLogger.d("uploadMessageFile", "start Voice file upload");
            }
        } else {
            onUploadFailed();
            AppLogger.e("uploadMessageFile", voiceExtraData.getLocalPath() + "not exists");
        }
    }
}
