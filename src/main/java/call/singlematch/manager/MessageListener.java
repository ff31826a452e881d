/*
 * Declares the callbacks through which single-match events reach a listener. Every method returns
 * void and receives plain ints or strings plus, for some, a payload: video capture or display
 * info, a list of impression models, a Message2 or a SparseIntArray. An implementer must supply
 * all of them, including ones it ignores.
 */
package call.singlematch.manager;

import android.util.SparseIntArray;

import chatroom.video.info.VideoCaptureInfo;
import chatroom.video.info.VideoDisplayInfo;

import call.singlematch.b.ImpressionModel;

import java.util.List;

import message.data.Message2;

public interface MessageListener {
    void notifyUpdate(int thumbnail);

    void notifyRemove(int id, int total);

    void notifyChange(int id, int value, int version);

    void notifyDelete(int id, int item, int source, int match);

    /**
     * Pairs a sequence id and user id with the capture info of that user's video.
     */
    void notifyVideo(int seqId, int userId, VideoCaptureInfo captureInfo);

    void notifyText(int seqId, int userId, String content);

    /**
     * Delivers impression models as a List, tagged with two ints.
     */
    void notifyList(int groupId, int quality, List<ImpressionModel> points);

    void notifyEvent(int deviceId, VideoDisplayInfo displayInfo);

    void notifyName(int id, String name);

    void notifyMessage(int messageId, Message2 message);

    /**
     * SparseIntArray maps int keys to int values without boxing.
     */
    void notifyCounts(SparseIntArray mediaType);

    void notifyRemoved(int itemId);

    void notifyLabel(int magazineId, String tag);

    void notifyMessageAdded(int messageId, Message2 message);

    void notifyAdd(int value, int seqId);

    void notifyStatus(int status, int version, String buildTime);

    void notifyReplace(int seqId, int mode, int year);

    void notifyFlag(int flag);

    void notifyLevel(int view, int location);

    void notifyOrder(int senderId, int seqId, int contactId);

    void notifyClear(int seqId);

    void notifyProgress(int seqId, int contactId);

    void notifyBatch(int seqId, int emoteId, int messageId);

    void notifyStart(int sourceId);

    void notifyStop(int seqId, int contactId);

    void notifyTimeout(int messageId, int seqId, int contactId);

    void notifyPause(int seqId);

    void notifyResume(int messageId, int contactId);

    void notifyScore(int seqId);

    void notifyRank(int itemId, int contactId);

    void notifyCount(int messageId, int state);

    void notifyState(int seqId, int contactId);

    void notifyTruth(int seqId, int contactId);

    void notifyGift(int seqId, int contactId);

    void notifyVote(int successes, int contactId);
}
