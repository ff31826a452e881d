package message.manager;

import java.util.List;

import message.data.CallInfo;
import message.data.Message2;
import message.data.RecommendRoomInfo;
import message.data.RoomDetailData;

/**
 * The meaning of each callback's parameters is set by the code that fires it. The names only show
 * how many ints each one carries and of what kind.
 */
public interface MessageCallback {
    void onCountChanged(int i);

    void onPairChanged(int i, int i2);

    void onTripleChanged(int i, int i2, int i3);

    void onQuadChanged(int i, int i2, int i3, int i4);

    void onQuintChanged(int i, int i2, int i3, int i4, int i5);

    void onTimedChanged(int i, int i2, int i3, int i4, long j);

    void onListChanged(int i, int i2, int i3, int i4, List<RecommendRoomInfo> list);

    void onTimeUpdated(int i, int i2, long j, int i3);

    void onTextUpdated(int i, int i2, String str, int i3);

    void onNamedChanged(int i, String str, int i2, int i3, int i4);

    void onTargetChanged(int i, RoomDetailData roomDetailData);

    void onIdChanged(long j);

    void onMessageReceived(Message2 message2);

    void onSourceChanged(CallInfo callInfo);

    void onTargetRemoved(int i, RoomDetailData roomDetailData);

    void onPairRemoved(int i, int i2);

    void onTripleRemoved(int i, int i2, int i3);

    void onTargetSent(int i, RoomDetailData roomDetailData);

    void onTripleSent(int i, int i2, int i3);

    void onTargetRead(int i, RoomDetailData roomDetailData);
}
