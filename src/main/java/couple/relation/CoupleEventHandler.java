/*
 * Implements CoupleEventListener by turning each couple result into app-side effects: a
 * MessageProxy broadcast with a numeric id and the result data, toasts, tip messages saved to the
 * chat with the partner, and updates to CoupleState. Several methods broadcast first for any
 * result, while most writes happen only when the result is 0. Tip messages are built by
 * CoupleMessageFactory and stored by CoupleMessageSender. When a pairing is made or ended, the
 * partner id in CoupleState is set or cleared and the friend list is requested again.
 */
package couple.relation;

import api.cpp.request.Friends;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.UserSettings;
import common.util.UserCardManager;

import couple.model.CoupleCheckinResult;
import couple.model.CoupleDaysInfo;
import couple.model.CoupleInfo;
import couple.model.CoupleMessageContent;
import couple.model.IdNamePair;
import couple.model.NameTimePair;

public class CoupleEventHandler implements CoupleEventListener {

    /**
     * The broadcast goes out for any result. The success toast and the sent-invite tip show for 0
     * and also for 1040001 and 1040011, so those codes are treated like a sent invite; the tip
     * takes the current time (-1), media type 1201 and notifies.
     */
    @Override
    public void onApplyCouple(int result, int cpId) {
        MessageProxy.sendMessage(40710004, result, cpId);
        if (result == 0
                || result == 1040001
                || result == 1040011) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.cp_invite_success));
            CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                    new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_invite_message_had_send)),
                    -1, 1201, true));
        }
    }

    /**
     * On success the invite card from createMessage is stored, stamped with the time given.
     */
    @Override
    public void onNotifyApplyCouple(int result, int cpId, int time) {
        if (result == 0) {
            CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createMessage(cpId, time));
        }
    }

    /**
     * On success the stored invite cards and the session get the new status before the broadcast.
     * Flag 1 saves a paired tip, broadcasts, sets the partner id and refreshes friends; flag 0
     * saves a refusal tip; any other flag stops after the broadcast. Each failure code listed has
     * its own toast, and any other failure shows nothing.
     */
    @Override
    public void onDealCoupleApply(int result, int cpId, int acceptFlag) {
        if (result == 0) {
            CoupleMessageSender.updateMessageStatus(cpId, acceptFlag);
            MessageProxy.sendMessage(40710013, cpId, acceptFlag);
            if (acceptFlag == 1) {
                CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                        new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_mate_success),
                                AppUtils.getContext().getString(R.string.cp_punch),
                                AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight)),
                        -1, 1201, true));
                MessageProxy.sendMessage(40070306, cpId);
                CoupleState.setCurrentCpId(true, cpId);
                Friends.getFriendList();
            } else if (acceptFlag == 0) {
                // This overload uses the current time and the default media type 1201.
                CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                        new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_you_refuse)), true));
            }
        } else if (result == 1040001) {
            AppUtils.showToast(R.string.cp_you_had);
        } else if (result == 1020054) {
            AppUtils.showToast(R.string.cp_you_clicked);
        } else if (result == 1040011) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.cp_have_cp));
        } else if (result == 1020056) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.cp_invite_out_of_time));
        }
    }

    /**
     * The partner's answer to an invite. Unlike onDealCoupleApply, this does not call
     * updateMessageStatus, stamps tips with the given server time, and broadcasts only on
     * acceptance, after the tip is saved. The refusal tip passes false, so it is stored with
     * ioType 1.
     */
    @Override
    public void onNotifyDealCoupleApply(int result, int cpId, int acceptFlag, int time) {
        if (result == 0) {
            if (acceptFlag == 1) {
                CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                        new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_mate_success),
                                AppUtils.getContext().getString(R.string.cp_punch),
                                AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight)),
                        time, 1201, true));
                MessageProxy.sendMessage(40070306, cpId);
                MessageProxy.sendMessage(40710013, cpId, acceptFlag);
                CoupleState.setCurrentCpId(true, cpId);
                Friends.getFriendList();
            } else if (acceptFlag == 0){
                CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                        new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_refuse_you)),
                        time, false));
            }
        }
    }

    /**
     * The broadcast goes out for any result. On success the toast shows only when leaveTime is 0;
     * the tip itself always uses the current time. The partner id is cleared, friends reloaded and
     * the master user's dialog-shown flag reset.
     */
    @Override
    public void onDelCouple(int result, int cpId, int leaveTime) {
        MessageProxy.sendMessage(40710007, result, cpId);
        if (result == 0) {
            if (leaveTime == 0) {
                AppUtils.showToast(R.string.cp_release_success);
            }
            CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                    new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_release_you)),
                    -1, 1201, false));
            CoupleState.setCurrentCpId(false, 0);
            Friends.getFriendList();
            UserSettings.setCpSetDialogShown(MasterManager.getMasterId(), false);

            // The release broadcast is posted to the common thread, whereas onNotifyDelCouple
            // sends the same id inline.
            Dispatcher.runOnCommonThread(() -> postCoupleRelease(cpId));
        }
    }

    private static void postCoupleRelease(int cpId) {
        MessageProxy.sendMessage(40070305, cpId);
    }

    /**
     * Same clean-up as onDelCouple for a release started by the partner, with no toast and the tip
     * stamped with the given time; style is not read.
     */
    @Override
    public void onNotifyDelCouple(int result, int cpId, int time, int style) {
        MessageProxy.sendMessage(40710014, result, cpId);
        if (result == 0) {
            CoupleState.setCurrentCpId(false, 0);
            Friends.getFriendList();
            CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                    new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_release_you)),
                    time, 1201, false));
            UserSettings.setCpSetDialogShown(MasterManager.getMasterId(), false);
            MessageProxy.sendMessage(40070305, cpId);
        }
    }

    @Override
    public void onGetCoupleShow(int result, int cpId) {
        MessageProxy.sendMessage(40710003, result, cpId);
    }

    @Override
    public void onSetCoupleShow(int result, int cpId) {
        MessageProxy.sendMessage(40710002, result, cpId);
    }

    /**
     * The broadcast goes out for any result. The couple is stored only when the query succeeded,
     * the record's user is the master user and its cp id is nonzero; otherwise CoupleState is left
     * as it was, not cleared.
     */
    @Override
    public void onQueryCouple(int result, CoupleInfo couple) {
        MessageProxy.sendMessage(40710001, result, couple);
        if (result == 0 && couple.getUserId() == MasterManager.getMasterId()
                && couple.getCpId() != 0) {
            CoupleState.setCurrentCouple(true, couple);
        }
    }

    /**
     * Only a successful praise is broadcast, carrying cpId and the new value rather than the
     * result code.
     */
    @Override
    public void onPraiseCouple(int result, long value, int cpId) {
        if (result == 0) {
            MessageProxy.sendMessage(40710009, cpId, value);
        }
    }

    /**
     * Notifications caused by the master user are skipped; others become a ScoreData handed to the
     * session manager instead of a stored chat message.
     */
    @Override
    public void onNotifyPraiseCouple(int result, int from, String name, int giftId) {
        if (result == 0) {
            if (from != MasterManager.getMasterId()) {
                CoupleMessageSender.sendSystemMessage(CoupleMessageFactory.createTextMessage(from, name, giftId));
            }
        }
    }

    /**
     * Broadcast for any result, with the five values packed into one CoupleCheckinResult.
     */
    @Override
    public void onClockCouple(int result, int keyWord, int punchTime, long friendliness, int msgType, long liveness) {
        MessageProxy.sendMessage(40710010, result,
                new CoupleCheckinResult(keyWord, punchTime, friendliness, msgType, liveness));
    }

    @Override
    public void onSetCoupleBackground(int result, long masterId, String name) {
        MessageProxy.sendMessage(40710008, result, new IdNamePair(masterId, name));
    }

    /**
     * Actions by the master user are skipped. isPunch 1 picks the waiting-for-you text and any
     * other value the punched-too text; both tips use the given time and do not notify.
     */
    @Override
    public void onNotifyClockCouple(int result, int from, int isPunch, int time, int resultType) {
        if (result == 0) {
            if (from != MasterManager.getMasterId()) {
                CoupleMessageSender.saveAndNotify(isPunch == 1 ? CoupleMessageFactory.createTipMessage(from,
                        new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_i_punch_success_waiting_for_you),
                                AppUtils.getContext().getString(R.string.cp_punch),
                                AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight)),
                        time, false) : CoupleMessageFactory.createTipMessage(from,
                        new CoupleMessageContent(AppUtils.getContext().getString(R.string.cp_i_punch_success_too),
                                AppUtils.getContext().getString(R.string.cp_punch),
                                AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight)),
                        time, false));
            }
        }
    }

    /**
     * The first parameter is sent in the broadcast's result slot; the other three are wrapped in
     * CoupleDaysInfo.
     */
    @Override
    public void onQueryCoupleAccompanyFrequency(int keyWord, int punchTime, int days, int msgType) {
        MessageProxy.sendMessage(40710006, keyWord,
                new CoupleDaysInfo(punchTime, days, msgType));
    }

    @Override
    public void onNotifySetCoupleBackground(int result, int cpId, String background, int time) {
        if (result == 0) {
            // The partner's card supplies the user name formatted into the tip text.
            UserCard userCard = UserCardManager.getCard(cpId);
            CoupleMessageSender.saveAndNotify(CoupleMessageFactory.createTipMessage(cpId,
                    new CoupleMessageContent(String.format(AppUtils.getContext().getResources()
                            .getString(R.string.cp_cp_background_changed), userCard.getUserName())),
                    time, false));
            MessageProxy.sendMessage(40710012, cpId, background);
        }
    }

    @Override
    public void onSetCoupleName(int result, String eventId, long time) {
        MessageProxy.sendMessage(40710015, result,
                new NameTimePair(eventId, time));
    }

}
