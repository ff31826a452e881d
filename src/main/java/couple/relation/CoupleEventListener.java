/*
 * Declares the callbacks for couple requests and for notifications pushed from the partner's side,
 * each taking a result code first; CoupleEventHandler implements it. Several names differ from the
 * handler's (peerId against cpId, for example), so values are matched by position only.
 */
package couple.relation;

import couple.model.CoupleInfo;

public interface CoupleEventListener {

    void onApplyCouple(int result, int peerId);

    void onNotifyApplyCouple(int result, int peerId, int time);

    void onNotifyDealCoupleApply(int result, int peerId, int confirm, int time);

    void onNotifyClockCouple(int result, int peerId, int doublePunch, int time, int keyWord);

    void onClockCouple(int result, int punchDays, int punchState, long intimacyValue, int loveScale, long liveness);

    void onNotifyPraiseCouple(int result, int peerId, String message, int messageType);

    void onPraiseCouple(int result, long intimacyValue, int keyWord);

    void onSetCoupleBackground(int result, long noticeLove, String noticeName);

    void onQueryCouple(int result, CoupleInfo couple);

    void onSetCoupleName(int result, String bindTag, long userId);

    void onGetCoupleShow(int result, int peerId);

    void onDealCoupleApply(int result, int peerId, int confirm);

    void onNotifyDelCouple(int result, int mateId, int time, int applyStyle);

    void onNotifySetCoupleBackground(int result, int userId, String background, int time);

    void onSetCoupleShow(int result, int mateId);

    void onDelCouple(int result, int mateId, int leaveTime);

    /**
     * Named result here, but the handler calls it keyWord and forwards it as the broadcast result.
     */
    void onQueryCoupleAccompanyFrequency(int result, int punchTime, int punchDays, int punchState);

}
