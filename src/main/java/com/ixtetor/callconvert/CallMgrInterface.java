/*
 * Operations for controlling a call and reading its state: registering the request channel and
 * callback delegate, placing, answering, hanging up and cleaning up calls, and querying members,
 * direction, type and timing. CallMgrInterfaceConvert implements each operation as a JSON request
 * sent through a PpcpInterface.
 */
package com.ixtetor.callconvert;

import com.obdefen.manger.CallUnit;
import com.obdefen.manger.PpcpInterface;

import java.util.List;

/**
 * @ClassName: CallMgrInterface
 * @Description: CallMgr通过此接口使用PPCP和调用API
 * 
 */

public interface CallMgrInterface {

    /**
     * In CallMgrInterfaceConvert this stores the PpcpInterface that every later request goes
     * through, so it has to be called first.
     */
    public void setCallDelegate(PpcpInterface ppcpinterface, CallbackInterface callbackinterface);

    public void callOut(int nModeltype, List<CallUnit> members);

    public void inviteAnother(List<CallUnit> members);

    public void callAnswer();

    public void callHangUp();

    public void callInBackground();

    public void callCleanUp();

    public int getCallMemberCount();

    public List<CallUnit> getCallMemberHistoryList();

    public int getCallDirection();

    public int getCallType();

    public boolean isMultiCall();

    public boolean isCallActive();

    public boolean isServiceCall();

    public int getCallDT();

    public int getCallDuration();

    public void selfInterrupted(int nInterruptState);

    public void deleteInstance();

    public void setJoinChannelParam(String joinLevel, int recordSourceType,
            int playStreamType, String eq);
}
