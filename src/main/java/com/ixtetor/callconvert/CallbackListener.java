/*
 * Receives call events as JSON strings and dispatches them to one of two static delegates, both
 * set through CallMgrInterfaceConvert.setCallDelegate. Each handler first checks for an
 * ICallbackListener and, if one is set, forwards the raw string to it and stops. Otherwise it
 * extracts typed values and calls CallbackInterface: member events take the first entry of
 * "memberlist", and other events read integer keys such as "calltype", "multicall" or
 * "membercount". onCallFault and onWriteCallLog also query the CallMgrInterfaceConvert singleton
 * synchronously for data that is not in the event. A JSON parse failure prints the trace and skips
 * the typed call.
 */
package com.ixtetor.callconvert;

import com.obdefen.manger.CallUnit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackListener implements ICallbackListener {
    /**
     * Both delegates are static, so every instance shares them; setting one never clears the
     * other, so an installed ICallbackListener takes precedence for all events.
     */
    private static CallbackInterface _callbackInterface;
    private static ICallbackListener _callbackListener;

    public static void setDelegate(CallbackInterface callbackinterface) {
        _callbackInterface = callbackinterface;
    }

    public static void setDelegate(ICallbackListener callbacklistener) {
        _callbackListener = callbacklistener;
    }

    /**
     * Parses only element 0 of "memberlist": for [{A},{B}] only A is returned. On any parse
     * failure a blank CallUnit is returned, and the callers still deliver it.
     */
    private CallUnit getMemberList(String requestjson) {
        JSONObject resultJson = null;
        JSONArray memberArray = null;
        CallUnit member = new CallUnit();
        try {
            resultJson = new JSONObject(requestjson);
            memberArray = (JSONArray) resultJson.get("memberlist");
            JSONObject unit = (JSONObject) memberArray.get(0);
            member.parseJson(unit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return member;
    }

    @Override
    public void onTalkBegin(String requestjson) {
        // Listener-first check repeated in every handler: the raw JSON goes to _callbackListener
        // and the typed path is skipped.
        if (null != _callbackListener) {
            _callbackListener.onTalkBegin(requestjson);
            return;
        }
        _callbackInterface.onTalkBegin();
    }

    @Override
    public void onCallIn(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallIn(requestjson);
            return;
        }
        _callbackInterface.onCallIn();
    }

    @Override
    public void onCallOut(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallOut(requestjson);
            return;
        }
        JSONObject resultjson = null;
        try {
            resultjson = new JSONObject(requestjson);
            // Both "calltype" and "multicall" must be integers; if either is missing, getInt
            // throws and onCallOut is not delivered.
            int calltype = resultjson.getInt("calltype");
            int multisession = resultjson.getInt("multicall");
            _callbackInterface.onCallOut(calltype, multisession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallAccept(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallAccept(requestjson);
            return;
        }
        _callbackInterface.onCallAccept();
    }

    @Override
    public void onCallEnd(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallEnd(requestjson);
            return;
        }
        JSONObject resultjson = null;
        try {
            resultjson = new JSONObject(requestjson);
            // The only value read for the call end; a missing "membercount" suppresses the
            // callback.
            int membercount = resultjson.getInt("membercount");
            _callbackInterface.onCallEnd(membercount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRingback(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onRingback(requestjson);
            return;
        }
        // Unlike the integer-based handlers, the member is always delivered, even if parsing
        // failed.
        CallUnit member = getMemberList(requestjson);
        _callbackInterface.onRingback(member);
    }

    @Override
    public void onCallUnitLeave(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallUnitLeave(requestjson);
            return;
        }
        CallUnit member = getMemberList(requestjson);
        _callbackInterface.onCallUnitLeave(member);
    }

    @Override
    public void onCallUnitStateChanged(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallUnitStateChanged(requestjson);
            return;
        }
        CallUnit member = getMemberList(requestjson);
        _callbackInterface.onCallUnitStateChanged(member);
    }

    @Override
    public void onNewCallUnit(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onNewCallUnit(requestjson);
            return;
        }
        CallUnit member = getMemberList(requestjson);
        _callbackInterface.onNewCallUnit(member);
    }

    @Override
    public void onCallFault(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallFault(requestjson);
            return;
        }
        // The member is parsed before the count; the multi-call flag does not come from the event
        // but from a separate isMultiCall request, so it reflects the manager's state at dispatch
        // time.
        CallUnit member = getMemberList(requestjson);
        JSONObject resultjson = null;
        try {
            resultjson = new JSONObject(requestjson);
            int membercount = resultjson.getInt("membercount");
            boolean bIsMultiCall = CallMgrInterfaceConvert.getInstance()
                    .isMultiCall();
            _callbackInterface.onCallFault(member, membercount, bIsMultiCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreCallIn(String requestjson) {
        if (null != _callbackListener) {
            // Returns whatever the chosen delegate decides, so the caller sees the listener's
            // answer whenever one is installed.
            return _callbackListener.onPreCallIn(requestjson);
        }
        return _callbackInterface.onPreCallIn();
    }

    @Override
    public void onCallServiceFault(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallServiceFault(requestjson);
            return;
        }
        _callbackInterface.onCallServiceFault();
    }

    @Override
    public void onInviteAnother(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onInviteAnother(requestjson);
            return;
        }
        _callbackInterface.onInviteAnother();
    }

    @Override
    public boolean onBackgroundMode(String requestjson) {
        if (null != _callbackListener) {
            return _callbackListener.onBackgroundMode(requestjson);
        }
        // Parses the first member as the other member events do and returns the delegate's boolean
        // unchanged.
        CallUnit member = getMemberList(requestjson);
        return _callbackInterface.onBackgroundMode(member);
    }

    @Override
    public void onPreStartVoice(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onPreStartVoice(requestjson);
            return;
        }
        _callbackInterface.onPreStartVoice();
    }

    @Override
    public void onWriteCallLog(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onWriteCallLog(requestjson);
            return;
        }
        // The call log is assembled from four requests on the singleton; on this path the event
        // string itself is never read.
        List<CallUnit> members = CallMgrInterfaceConvert.getInstance()
                .getCallMemberHistoryList();
        int nCallDirection = CallMgrInterfaceConvert.getInstance()
                .getCallDirection();
        int nCallDT = CallMgrInterfaceConvert.getInstance().getCallDT();
        int nCallDuration = CallMgrInterfaceConvert.getInstance()
                .getCallDuration();
        _callbackInterface.onWriteCallLog(members, nCallDirection, nCallDT,
                nCallDuration);
    }

    @Override
    public void onCallCleanUpDone(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallCleanUpDone(requestjson);
            return;
        }
        _callbackInterface.onCallCleanUpDone();
    }

    @Override
    public void onWaitToTalk(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onWaitToTalk(requestjson);
            return;
        }
        _callbackInterface.onWaitToTalk();
    }

    @Override
    public void onUserInterrupted(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onUserInterrupted(requestjson);
            return;
        }
        JSONObject resultjson = null;
        try {
            resultjson = new JSONObject(requestjson);
            int calltype = resultjson.getInt("calltype");
            int multisession = resultjson.getInt("multicall");
            _callbackInterface.onUserInterrupted(calltype, multisession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserNetworkBad(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onUserNetworkBad(requestjson);
            return;
        }
    	JSONObject resultjson = null;
        try {
			resultjson = new JSONObject(requestjson);
			// Only "calltype" is read here, and a missing key suppresses the callback.
			int calltype = resultjson.getInt("calltype");
			_callbackInterface.onUserNetworkBad(calltype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCallAudioDeviceError(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallAudioDeviceError(requestjson);
            return;
        }
    	JSONObject resultjson = null;
        try {
			resultjson = new JSONObject(requestjson);
			// Same single-key extraction as onUserNetworkBad.
			int calltype = resultjson.getInt("calltype");
			_callbackInterface.onCallAudioDeviceError(calltype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCallMemberSpeaking(String requestjson) {
        if (null != _callbackListener) {
            _callbackListener.onCallMemberSpeaking(requestjson);
            return;
        }
        JSONObject resultjson = null;
        JSONArray speakingList = null;
        try {
			resultjson = new JSONObject(requestjson);
			// This key is "speakingList" in camel case, unlike the lower-case keys the other
			// handlers read; the array is passed on without conversion.
			speakingList = resultjson.getJSONArray("speakingList");
			_callbackInterface.onCallMemberSpeaking(speakingList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
