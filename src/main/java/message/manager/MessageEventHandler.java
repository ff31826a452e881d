/*
 * Implements MessageCallback by turning network-layer callbacks into local effects. Received
 * messages, and system messages built here, get a reach or leave time and possibly a state. They
 * are then stored through MessageManager (or through VoiceMessageCache for user 10003), and event
 * 40070001 is broadcast with the peer id through MessageProxy. Tutor and rookie callbacks build
 * Message2 objects from a RoomDetailData, using fresh local ids from MessageUtils. Scene, invite
 * and recommendation results are routed to ChatSceneManager, SessionManager or MomentManager, or
 * shown as toasts. The handler keeps no fields; all shared state lives in the static managers it
 * calls.
 */
package message.manager;

import android.content.ContentValues;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.List;

import api.request.MessageWebApi;
import common.prefs.UserSettings;
import common.util.StoragePaths;
import common.util.UserCardManager;
import database.FunctionDb;
import database.group.MessageTable;
import message.data.AttachmentData;
import message.data.CallInfo;
import message.data.Message2;
import message.data.RecommendRoomInfo;
import message.data.RoomUriData;
import message.data.ScoreData;
import message.data.TipsBoardData;
import message.data.TutorMessageData;
import message.data.RoomDetailData;
import message.data.VideoAttachmentData;
import message.chat.scene.ChatSceneInfo;
import message.chat.scene.SceneResult;
import message.list.SessionManager;
import moment.data.MomentManager;
import task.data.ApprenticeGoldPop;
import task.manager.TaskPopManager;

/**
 * 消息事件处理器
 */
public class MessageEventHandler implements MessageCallback {

    /**
     * Forwards all four values unchanged; matching the local id to the server id is left to
     * MessageManager.handleSendResult.
     */
    @Override
    public void onSendMessageResult(int resultCode, int localId, long serverId, int sendTime) {
        MessageManager.handleSendResult(resultCode, localId, serverId, sendTime);
    }

    @Override
    public void onCallRecord(CallInfo callInfo) {
        // Only call records whose receiver is the current user (MasterManager.getMasterId) are
        // passed on; any other record is dropped without effect.
        if (callInfo.getReceiverId() == MasterManager.getMasterId()) {
            MessageManager.sendPeerMessage(callInfo);
        }
    }

    @Override
    public void onMessageReceived(Message2 msg) {
        // A message carrying RoomUriData is additionally broadcast as event 40000042; it still
        // goes through the attachment handling and storage below.
        if (msg.getDataOf(RoomUriData.class) != null) {
            MessageProxy.sendMessage(40000042, msg);
        }
        //按附件类型设置本地存储路径
        List<AttachmentData> attachments = msg.getDataListOf(AttachmentData.class);
        // Each attachment gets a local path built from the sender id and file name. Types 1, 3 and
        // 9 also start a download immediately, types 2 and 6 only get a path, and any other type
        // is left untouched.
        for (AttachmentData attachment : attachments) {
            switch (attachment.getAttachmentType()) {
                case 1:
                    attachment.setLocalPath(StoragePaths.getChatVoiceFileWithId(msg.getUserId(), attachment.getFileName()));
                    MessageWebApi.downloadAttach(msg.getSmsId(), attachment);
                    break;
                case 2:
                    attachment.setLocalPath(StoragePaths.getChatPicFile(msg.getUserId(), attachment.getFileName()));
                    break;
                case 6:
                    // Type 6 is handled only when the object is a VideoAttachmentData, which takes
                    // two paths: the thumbnail path goes into localPath and the video file path
                    // into videoLocalPath.
                    if (attachment instanceof VideoAttachmentData) {
                        VideoAttachmentData videoAttachment = (VideoAttachmentData) attachment;
                        videoAttachment.setLocalPath(StoragePaths.getChatVideoThumbFile(msg.getUserId(), videoAttachment.getFileName()));
                        videoAttachment.setVideoLocalPath(StoragePaths.getChatVideoFile(msg.getUserId(), videoAttachment.getFileName()));
                    }
                    break;
                case 3:
                    attachment.setLocalPath(StoragePaths.getChatTextFile(msg.getUserId(), attachment.getFileName()));
                    MessageWebApi.downloadAttach(msg.getSmsId(), attachment);
                    break;
                case 9:
                    attachment.setLocalPath(StoragePaths.getChatVoiceFileWithId(msg.getUserId(), attachment.getFileName()));
                    MessageWebApi.downloadAttach(msg.getSmsId(), attachment);
                    break;
            }
        }

        // Reach time is the device clock in whole seconds cast to int, e.g. 5,250 ms becomes 5.
        msg.setReachTime((int) (System.currentTimeMillis() / 1000));
        // When ChatMessageListManager.exists is true for the sender, the state is set before
        // storing: 6 for media types 1 and 31, 4 for every other type. Otherwise the state stays
        // as Message2 holds it. The same block recurs in each method below that builds a message.
        if (ChatMessageListManager.exists(msg.getUserId())) {
            if (msg.getMediaType() != 1 && msg.getMediaType() != 31) {
                msg.setState(4);
            } else {
                msg.setState(6);
            }
        }

        // User 10000 goes to MessagePrivilegeHelper first and is stored only when
        // sendPrivilegeMessage returns false. User 10003 goes only to VoiceMessageCache, and every
        // other sender is stored directly.
        switch (msg.getUserId()) {
            case 10000:
                if (!MessagePrivilegeHelper.sendPrivilegeMessage(msg)) {
                    MessageManager.storeMessage(msg);
                }
                break;
            case 10003:
                VoiceMessageCache.saveMessage(msg);
                break;
            default:
                MessageManager.storeMessage(msg);
                break;
        }

        // This broadcast runs for every received message, including those routed to
        // VoiceMessageCache or the privilege helper.
        MessageProxy.sendMessage(40070001, msg.getUserId());
    }

    @Override
    public void onMaxReceivedMessageId(long maxPeerSeqId) {
        // The highest peer sequence id is written to UserSettings, replacing the previous value
        // without comparing the two.
        UserSettings.setMaxRecvMsgId(maxPeerSeqId);
    }

    @Override
    public void onTutorStep(int resultCode, RoomDetailData tutorNotice) {
        Message2 message = new Message2();
        // seqId comes from generateSeqId and smsId from nextLocalSeqId, so this synthesized
        // message carries local identifiers, not server ones.
        int seqId = MessageUtils.generateSeqId();
        int whoId;
        // The message is filed under the other side of the pair: if the current user is the tutor,
        // the rookie's id is used, otherwise the tutor's.
        if (tutorNotice.getTutorId() == MasterManager.getMasterId()) {
            whoId = tutorNotice.getRookieId();
        } else {
            whoId = tutorNotice.getTutorId();
        }
        int sendTime = tutorNotice.getSendTime();

        message.setMsgType(102);
        message.setSmsId(MessageUtils.nextLocalSeqId());
        message.setSeqId(seqId);
        message.setUserId(whoId);
        message.setUserName(UserCardManager.getUserName(whoId));
        // The notice carries its send time, which becomes the leave time.
        message.setLeaveTime(sendTime);

        // Only a type 6, subtype 0 notice addressed to the current user becomes a 1013 tips board;
        // onDealAccompanyInviteResult later looks up the latest 1013 message to update its level.
        if (tutorNotice.getStep() == 6 && tutorNotice.getState() == 0
                && tutorNotice.getRookieId() == MasterManager.getMasterId()) {
            message.setMediaType(1013);
            TipsBoardData tipsData = new TipsBoardData();
            tipsData.setTipsTitle(tutorNotice.getContent());
            tipsData.setTipsLevel(2);
            tipsData.setTipsType(15);
            message.addData(tipsData);
        } else {
            // Every other step and state combination becomes a media type 8 tips message of tips
            // type 11, with no level set.
            message.setMediaType(8);

            TipsBoardData tipsData = new TipsBoardData();
            tipsData.setTipsTitle(tutorNotice.getContent());
            tipsData.setTipsType(11);
            message.addData(tipsData);
        }

        if (ChatMessageListManager.exists(message.getUserId())) {
            if (message.getMediaType() != 1 && message.getMediaType() != 31) {
                message.setState(4);
            } else {
                message.setState(6);
            }
        }
        // Only state 0 notices go through MessagePrivilegeHelper, and its return value is ignored
        // here, so unlike the 10000 path in onMessageReceived the message is stored in every case.
        if (tutorNotice.getState() == 0) {
            MessagePrivilegeHelper.sendPrivilegeMessage(message);
        }
        MessageManager.storeMessage(message);

        MessageProxy.sendMessage(40070001, message.getUserId());
    }

    @Override
    public void onTutorTaskStart(int resultCode, RoomDetailData tutorNotice) {
        Message2 message = new Message2();
        int seqId = MessageUtils.generateSeqId();
        // The conversation is always the rookie's, and the leave time is the local clock rather
        // than the notice's send time.
        int whoId = tutorNotice.getRookieId();

        message.setMsgType(102);
        message.setSmsId(MessageUtils.nextLocalSeqId());
        message.setSeqId(seqId);
        message.setUserId(whoId);
        message.setUserName(UserCardManager.getUserName(whoId));
        message.setLeaveTime((int) (System.currentTimeMillis() / 1000));

        // One TutorMessageData is filled whatever the step, but it is attached only for steps 1 to
        // 5; its content is set to an empty string.
        TutorMessageData tutor = new TutorMessageData();
        tutor.setSubType(tutorNotice.getStep());
        tutor.setReceiverId(tutorNotice.getRookieId());
        tutor.setTutorUid(tutorNotice.getTutorId());
        tutor.setFootText(tutorNotice.getFooter());
        tutor.setExtraInfo(tutorNotice.getExInfo());
        tutor.setContent("");
        tutor.setTasks(tutorNotice.getTasks());

        // Steps 1 to 5 map to media types 1002, 1006, 1007, 1008 and 1009. Any other step,
        // including 0 or negatives, falls back to a type 8 tips message of tips type 11 titled
        // with the notice content.
        switch (tutorNotice.getStep()) {
            case 1:
                message.setMediaType(1002);
                message.addData(tutor);
                break;
            case 2:
                message.setMediaType(1006);
                message.addData(tutor);
                break;
            case 3:
                message.setMediaType(1007);
                message.addData(tutor);
                break;
            case 4:
                message.setMediaType(1008);
                message.addData(tutor);
                break;
            case 5:
                message.setMediaType(1009);
                message.addData(tutor);
                break;
            default:
                message.setMediaType(8);

                TipsBoardData tipsData = new TipsBoardData();
                tipsData.setTipsTitle(tutorNotice.getContent());
                tipsData.setTipsType(11);
                message.addData(tipsData);
                break;
        }

        if (ChatMessageListManager.exists(message.getUserId())) {
            if (message.getMediaType() != 1 && message.getMediaType() != 31) {
                message.setState(4);
            } else {
                message.setState(6);
            }
        }

        // Unlike onTutorStep and onRookieTaskStart, nothing here passes through
        // MessagePrivilegeHelper.
        MessageManager.storeMessage(message);

        MessageProxy.sendMessage(40070001, message.getUserId());
    }

    @Override
    public void onTutorTaskEnd(int resultCode, RoomDetailData tutorNotice) {
        // No chat message is stored; the gold amount and content are queued as an
        // ApprenticeGoldPop for TaskPopManager to show.
        TaskPopManager.enqueuePop(new ApprenticeGoldPop(tutorNotice.getGold(), tutorNotice.getContent()));
    }

    @Override
    public void onRookieTaskStart(int resultCode, RoomDetailData tutorNotice) {
        Message2 message = new Message2();
        int seqId = MessageUtils.generateSeqId();
        // The conversation is the tutor's, the reverse of onTutorTaskStart.
        int whoId = tutorNotice.getTutorId();

        message.setMsgType(102);
        message.setSmsId(MessageUtils.nextLocalSeqId());
        message.setSeqId(seqId);
        message.setUserId(whoId);
        message.setUserName(UserCardManager.getUserName(whoId));
        message.setLeaveTime((int) (System.currentTimeMillis() / 1000));

        message.setMediaType(1012);
        TutorMessageData tutor = new TutorMessageData();
        String currentTitle;
        // The title comes from the current user's card. Gender type 1 picks
        // apprentice_brother_fate; any other value picks apprentice_sister_fate.
        if (UserCardManager.getMasterCard().getGenderType() == 1) {
            currentTitle = AppUtils.getContext().getString(R.string.apprentice_brother_fate);
        } else {
            currentTitle = AppUtils.getContext().getString(R.string.apprentice_sister_fate);
        }

        tutor.setTitle(currentTitle);
        tutor.setTutorUid(tutorNotice.getTutorId());
        tutor.setContent(tutorNotice.getContent());
        tutor.setFootText(tutorNotice.getFooter());

        message.addData(tutor);
        if (ChatMessageListManager.exists(message.getUserId())) {
            if (message.getMediaType() != 1 && message.getMediaType() != 31) {
                message.setState(4);
            } else {
                message.setState(6);
            }
        }

        // The privilege call's result is ignored; the message is stored either way.
        MessagePrivilegeHelper.sendPrivilegeMessage(message);
        MessageManager.storeMessage(message);

        MessageProxy.sendMessage(40070001, message.getUserId());
    }

    @Override
    public void onAddAccompanyInviteResult(int errorCode, int pairUid) {
        // Codes 1020050 and 0 each have their own toast; every other code, including unknown ones,
        // shows invitation_had_others.
        if (errorCode == 1020050) {
            AppUtils.showToast(R.string.invitation_had_yours);
        } else if (errorCode == 0) {
            AppUtils.showToast(R.string.invitation_add_invitation_ok);
        } else {
            AppUtils.showToast(R.string.invitation_had_others);
        }
    }

    @Override
    public void onRecommendRoomList(int resultCode, int listType, int version, int count, List<RecommendRoomInfo> recommendRoomInfos) {
        // listType 1 caches the list in SessionManager, and listType 2 hands the same list to
        // MomentManager. Any other type is dropped silently.
        if (listType == 1) {
            SessionManager.cacheGroupList(resultCode, version, count, recommendRoomInfos);
        } else if (listType == 2) {
            MomentManager.onRecommendMomentsLoaded(resultCode,version,count,recommendRoomInfos);
        }
    }

    @Override
    public void onSayHelloResult(int result) {
        MessageProxy.sendMessage(40070028, result);
    }

    @Override
    public void onSetChatSceneResult(int replyCode, int targetId, int sceneId, int action) {
        // Only a zero reply acts on the action value. Codes 1040006 and 1040003 show their own
        // toasts, and any other nonzero code does nothing.
        if (replyCode == 0) {
            if (action == 1) {
                ChatSceneManager.handleFriendDeleted(targetId);
            } else if (action == 2) {
                ChatSceneManager.deleteCoupleScene(targetId);
            } else if (action == 0) {
                ChatSceneInfo defaultSceneInfo;
                // With action 0, sceneId 0 builds a default scene and any other id is looked up.
                // Event 40070019 is sent only when this yields a non-null scene.
                if (sceneId == 0) {
                    defaultSceneInfo = ChatSceneManager.createDefaultScene();
                } else {
                    defaultSceneInfo = ChatSceneManager.findSceneById(sceneId);
                }
                if (defaultSceneInfo != null) {
                    MessageProxy.sendMessage(40070019, targetId, defaultSceneInfo);
                }
            } else if (action == 3) {
                // The false flag here, against true in onChatSceneIdNotified, is the only
                // difference between the two action-3 paths.
                ChatSceneManager.cancelSceneByBlack(targetId, false);
            }
        } else if (replyCode == 1040006) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.cancel_scene_fail_by_black));
        } else if (replyCode == 1040003) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.cancel_scene_fail_by_be_black));
        }
    }

    @Override
    public void onQueryChatSceneResult(int errorCode, int pairUid, int taskCount) {
        // A nonzero error code is ignored without any feedback.
        if (errorCode == 0) {
            MessageProxy.sendMessage(40070301, pairUid, taskCount);
        }
    }

    @Override
    public void onChatSceneIdNotified(int replyCode, String replyMessage, int targetId, int sceneId, int action) {
        // A nonzero transport reply stops here. After that, the SceneResult built from
        // replyMessage carries its own result code, which picks between the two branches below.
        if (replyCode != 0) {
            return;
        }
        SceneResult sceneResult = new SceneResult(replyMessage,targetId, sceneId, action);
        if (sceneResult.getResultCode() == 0) {
            // Result code 0 maps actions 1 to 3 as onSetChatSceneResult does. Action 0 instead
            // posts a cancel tip carrying the raw replyMessage.
            if (sceneResult.getAction() == 0) {
                ChatSceneManager.sendSceneCancelTip(targetId, replyMessage);
            } else if (sceneResult.getAction() == 1) {
                ChatSceneManager.handleFriendDeleted(targetId);
            } else if (sceneResult.getAction() == 2) {
                ChatSceneManager.deleteCoupleScene(targetId);
            } else if (sceneResult.getAction() == 3) {
                ChatSceneManager.cancelSceneByBlack(targetId, true);
            }
        } else {
            // For a nonzero result code, when ChatMessageListManager.exists is false for the
            // target, the scene is saved for it. The scene list is loaded first if the scene is
            // unknown. That load runs through a callback, so saveSceneToStore may run after the
            // visibility flag and broadcast below.
            if (!ChatMessageListManager.exists(targetId)) {
                final ChatSceneInfo chatSceneInfo = ChatSceneManager.findSceneById(sceneId);
                if (chatSceneInfo == null) {
                    ChatSceneManager.loadSceneList(result -> {
                        // findSceneById is checked again after the reload because the list may
                        // still lack the id; nothing is saved if the load fails or the id is
                        // absent.
                        if (result.isSuccess() && ChatSceneManager.findSceneById(sceneId) != null) {
                            ChatSceneManager.saveSceneToStore(ChatSceneManager.findSceneById(sceneId), targetId);
                        }
                    }, true);
                } else {
                    ChatSceneManager.saveSceneToStore(chatSceneInfo, targetId);
                }
            }
            ChatSceneManager.setSceneVisible(true);
            MessageProxy.sendMessage(40070302, sceneResult);
        }
    }


    @Override
    public void onChatSceneActionNotified(int errorCode, int targetId, int playSound, int pairUid, int action) {
        if (errorCode == 0) {
            // Both the broadcast and the scene animation message use pairUid, not targetId.
            MessageProxy.sendMessage(40070303, pairUid, playSound, action);
            MessageManager.sendSceneAnimationMessage(pairUid, 1, action, playSound);
        }
    }

    @Override
    public void onDealAccompanyInviteResult(int pairUid, int pariId, int level) {
        // The event is broadcast with all three values before the stored tips board is touched.
        MessageProxy.sendMessage(40070026, pairUid, pariId, level);

        MessageTable messageTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
        // pariId selects the latest media type 1013 message, the tips board created in
        // onTutorStep. Its level is rewritten, and the whole data JSON replaces the stored row
        // matched by seqId. If there is no such message or it has no TipsBoardData, only the toast
        // switch below runs.
        Message2 message = messageTable.getLatestMediaType1013Message(pariId);
        if (message != null) {
            TipsBoardData tipsBoardData = message.getDataOf(TipsBoardData.class);
            if (tipsBoardData != null) {
                tipsBoardData.setTipsLevel(level);
                ContentValues updateValues = new ContentValues();
                updateValues.put("data", message.toJsonData());
                messageTable.updateBySeqId(message.getSeqId(), updateValues);
            }
        }

        // A value of 0 shows no toast, and 1020051 and 1020063 have their own toasts. Any other
        // value shows invitation_add_invitation_fail.
        switch (pairUid) {
            case 0:
                break;
            case 1020051:
                AppUtils.showToast(R.string.invitation_agree_fail);
                break;
            case 1020063:
                AppUtils.showToast(R.string.invitation_prentice_max_count);
                break;
            default:
                AppUtils.showToast(R.string.invitation_add_invitation_fail);
                break;
        }
    }

    @Override
    public void onGiveUpRookieResult(int replyCode, int pairId) {
        // On success a local type 8 tips message with the task-fail string is stored in the pair's
        // conversation, followed by event 40070001 and a bare event 40140048. A nonzero reply only
        // shows a toast.
        if (replyCode == 0) {
            Message2 temMsg = new Message2();
            temMsg.setSmsId(MessageUtils.nextLocalSeqId());
            temMsg.setSeqId(MessageUtils.generateSeqId());
            temMsg.setMediaType(8);
            temMsg.setUserId(pairId);
            temMsg.setLeaveTime((int) (System.currentTimeMillis() / 1000));

            TipsBoardData boardData = new TipsBoardData();
            boardData.setTipsTitle(AppUtils.getContext().getString(R.string.invitation_apprentice_task_fail));
            temMsg.addData(boardData);

            if (ChatMessageListManager.exists(temMsg.getUserId())) {
                if (temMsg.getMediaType() != 1 && temMsg.getMediaType() != 31) {
                    temMsg.setState(4);
                } else {
                    temMsg.setState(6);
                }
            }

            MessagePrivilegeHelper.sendPrivilegeMessage(temMsg);
            MessageManager.storeMessage(temMsg);
            MessageProxy.sendMessage(40070001, temMsg.getUserId());
            MessageProxy.sendMessage(40140048);
        } else {
            AppUtils.showToast(R.string.invitation_give_up_rookie_terminator);
        }
    }

    @Override
    public void onTutorGiveUpNotified(int errorCode, int pairUid, int pairId) {
        if (errorCode == 0) {
            Message2 temMsg = new Message2();
            temMsg.setSmsId(MessageUtils.nextLocalSeqId());
            temMsg.setSeqId(MessageUtils.generateSeqId());
            temMsg.setMediaType(8);
            temMsg.setUserId(pairUid);
            temMsg.setLeaveTime(pairId);

            TipsBoardData boardData = new TipsBoardData();
            // Tips type 16 carries a title, the highlighted content text, and the resolved
            // highlight color stored through setTipsCount.
            boardData.setTipsType(16);

            boardData.setTipsTitle(AppUtils.getContext().getString(R.string.invitation_give_up_task_tips));
            boardData.setTipsContent(AppUtils.getContext().getString(R.string.invitation_give_up_task_high_light_tips));
            int color = AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight);
            boardData.setTipsCount(color);
            temMsg.addData(boardData);

            if (ChatMessageListManager.exists(temMsg.getUserId())) {
                if (temMsg.getMediaType() != 1 && temMsg.getMediaType() != 31) {
                    temMsg.setState(4);
                } else {
                    temMsg.setState(6);
                }
            }

            MessagePrivilegeHelper.sendPrivilegeMessage(temMsg);

            MessageManager.storeMessage(temMsg);
            MessageProxy.sendMessage(40070001, temMsg.getUserId());
        }
    }

    @Override
    public void onCardPraiseNotified(int resultCode, int count, String content, int tag) {
        // Only success builds a ScoreData with weight 0 and hands it to SessionManager; failures
        // are dropped.
        if (resultCode == 0) {
            ScoreData scoreData = new ScoreData();
            scoreData.setWeight(0);
            scoreData.setCount(count);
            scoreData.setTitle(content);
            scoreData.setExtra(tag);
            SessionManager.onNotifyEvent(scoreData);
        }
    }

    /**
     * All arguments are ignored; this callback has no effect.
     */
    @Override
    public void onReadNotificationResult(int errorCode, int uriNo1, int uriNo2, int tag, long timestamp) {

    }
}
