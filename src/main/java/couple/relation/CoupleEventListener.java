package couple.relation;

import couple.model.CoupleInfo;

/**
 * Callbacks for couple events, each with a result code where 0 means success in the handler.
 */
public interface CoupleEventListener {

    void onInviteResult(int result, int peerId);

    void onTipReceived(int result, int peerId, int time);

    void onMateResult(int result, int peerId, int confirm, int time);

    /**
     * The handler names these parameters from, isPunch and resultType, so the argument order is
     * what counts here.
     */
    void onPunchResult(int result, int peerId, int doublePunch, int time, int keyWord);

    void onCpInfoChanged(int result, int punchDays, int punchState, long intimacyValue, int loveScale, long liveness);

    void onCoupleMessage(int result, int peerId, String message, int messageType);

    void onLoveValueChanged(int result, long intimacyValue, int keyWord);

    void onCpNotice(int result, long noticeLove, String noticeName);

    void onCoupleChanged(int result, CoupleInfo couple);

    void onSpecialEvent(int result, String bindTag, long userId);

    void onRequestCancelled(int result, int peerId);

    void onMateResponse(int result, int peerId, int confirm);

    void onReleaseResult(int result, int mateId, int time, int applyStyle);

    void onBackgroundChanged(int result, int userId, String background, int time);

    void onInviteSent(int result, int mateId);

    void onBreakupResult(int result, int mateId, int leaveTime);

    /**
     * The handler treats the first argument as a keyword, not as a result code.
     */
    void onPunchRecord(int result, int punchTime, int punchDays, int punchState);

}
