/*
 * Typed callback contract for call events. CallbackListener calls these methods only when no
 * ICallbackListener is installed, after it has extracted the values from each event's JSON.
 */
package com.ixtetor.callconvert;

import com.obdefen.manger.CallUnit;

import java.util.List;

import org.json.JSONArray;

public interface CallbackInterface {
    void onTalkBegin();

    void onCallIn();

    void onCallOut(int calltype, int multisession);

    void onCallAccept();

    void onCallEnd(int membercount);

    void onRingback(CallUnit member);

    void onCallUnitLeave(CallUnit member);

    void onCallUnitStateChanged(CallUnit member);

    void onNewCallUnit(CallUnit member);

    void onCallFault(CallUnit member, int membercount, boolean multisession);

    /**
     * The boolean results of this method and onBackgroundMode are returned by CallbackListener to
     * whoever raised the event.
     */
    boolean onPreCallIn();

    boolean onBackgroundMode(CallUnit member);

    void onPreStartVoice();

    /**
     * CallbackListener fills these arguments from four separate queries on
     * CallMgrInterfaceConvert, not from the event payload.
     */
    void onWriteCallLog(List<CallUnit> members, int callDirection, int DT,
            int duration);

    void onCallCleanUpDone();

    void onWaitToTalk();

    void onInviteAnother();

    void onUserInterrupted(int calltype, int multisession);

    void onCallServiceFault();
    
    void onCallAudioDeviceError(int calltype);

    void onUserNetworkBad(int calltype);
    
    /**
     * Receives the "speakingList" array exactly as parsed, without converting it to CallUnit
     * objects.
     */
    void onCallMemberSpeaking(JSONArray speakinglist);
}
