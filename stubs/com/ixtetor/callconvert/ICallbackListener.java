// Stand-in for the raw-JSON call event listener of the native PPCP client library (not available
// here); CallbackListener implements it and relays each event.
package com.ixtetor.callconvert;

public interface ICallbackListener {
    void onTalkBegin(String requestjson);

    void onCallIn(String requestjson);

    void onCallOut(String requestjson);

    void onCallAccept(String requestjson);

    void onCallEnd(String requestjson);

    void onRingback(String requestjson);

    void onCallUnitLeave(String requestjson);

    void onCallUnitStateChanged(String requestjson);

    void onNewCallUnit(String requestjson);

    void onCallFault(String requestjson);

    boolean onPreCallIn(String requestjson);

    void onCallServiceFault(String requestjson);

    void onInviteAnother(String requestjson);

    boolean onBackgroundMode(String requestjson);

    void onPreStartVoice(String requestjson);

    void onWriteCallLog(String requestjson);

    void onCallCleanUpDone(String requestjson);

    void onWaitToTalk(String requestjson);

    void onUserInterrupted(String requestjson);

    void onUserNetworkBad(String requestjson);

    void onCallAudioDeviceError(String requestjson);

    void onCallMemberSpeaking(String requestjson);
}
