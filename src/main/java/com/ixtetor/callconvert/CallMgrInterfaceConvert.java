/*
 * Singleton that turns each call-manager operation into a JSON request whose "function" key names
 * the operation, and sends it with PpcpInterface.Request on the "callMgrInterface" channel.
 * Commands ignore the reply. Queries parse the returned string: integers through Integer.parseInt
 * with 0 as the fallback, booleans by exact comparison with "true", and the member history as a
 * JSON object. setCallDelegate stores the PpcpInterface and also installs the callback delegate in
 * CallbackListener's static fields. CallbackListener calls back into this singleton for the
 * multi-call flag and the call-log data, so the channel has to be set before any event arrives.
 */
package com.ixtetor.callconvert;

import com.obdefen.manger.CallUnit;
import com.obdefen.manger.PpcpInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallMgrInterfaceConvert implements CallMgrInterface {

    /**
     * Set only by setCallDelegate; isCallActive is the only method here that checks it for null
     * before use.
     */
    private PpcpInterface _ppcpInterface;

    /**
     * Created eagerly; with the private constructor, getInstance is the only way to reach it.
     */
    private static final CallMgrInterfaceConvert _instance = new CallMgrInterfaceConvert();

    private CallMgrInterfaceConvert() {
    }

    public static CallMgrInterfaceConvert getInstance() {
        return _instance;
    }

    @Override
    public void setCallDelegate(PpcpInterface ppcpinterface,
            CallbackInterface callbackinterface) {
        _ppcpInterface = ppcpinterface;
        CallbackListener.setDelegate(callbackinterface);
    }

    /**
     * Overload that installs an ICallbackListener; once one is set, CallbackListener forwards
     * every raw event string to it instead of the typed CallbackInterface.
     */
    public void setCallDelegate(PpcpInterface ppcpinterface,
            ICallbackListener callbacklistener) {
        _ppcpInterface = ppcpinterface;
        CallbackListener.setDelegate(callbacklistener);
    }

    @Override
    public void callOut(int nModeltype, List<CallUnit> members) {
        // Each member's toJson() value is added in list order; an empty list sends
        // "memberlist":[].
        JSONArray memberlist = new JSONArray();
        for (int i = 0; i < members.size(); i++) {
            memberlist.put(members.get(i).toJson());
        }

        JSONObject requestjson = new JSONObject();
        try {
            requestjson.put("function", "callOut");
            requestjson.put("calltype", nModeltype);
            requestjson.put("memberlist", memberlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _ppcpInterface.Request("callMgrInterface", requestjson.toString());
    }

    @Override
    public void inviteAnother(List<CallUnit> members) {
        // Builds the array body by hand: two members give "m1,m2", which is wrapped as
        // "memberlist":[m1,m2]; an empty list gives "memberlist":[].
        String josnmemberlist = "";
        for (int i = 0; i < members.size(); i++) {
            CallUnit unit = members.get(i);
            if (i == 0) {
                josnmemberlist += unit.toJson();
            } else {
                josnmemberlist += "," + unit.toJson();
            }
        }
        String requestjson = String.format(
                "{\"function\":\"inviteAnother\",\"memberlist\":[%s]}",
                josnmemberlist);
        _ppcpInterface.Request("callMgrInterface", requestjson);
    }

    @Override
    public void callAnswer() {
        // Fire-and-forget command; the reply from Request is not read.
        String requestjson = "{\"function\":\"callAnswer\"}";
        _ppcpInterface.Request("callMgrInterface", requestjson);
    }

    @Override
    public void callHangUp() {
        String requestjson = "{\"function\":\"callHangUp\"}";
        _ppcpInterface.Request("callMgrInterface", requestjson);
    }

    @Override
    public void callInBackground() {
        String requestjson = "{\"function\":\"callInBackground\"}";
        _ppcpInterface.Request("callMgrInterface", requestjson);
    }

    @Override
    public void callCleanUp() {
        String requestjson = "{\"function\":\"callCleanUp\"}";
        _ppcpInterface.Request("callMgrInterface", requestjson);
    }

    @Override
    public int getCallMemberCount() {
        String requestjson = "{\"function\":\"getCallMemberCount\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        // Falls back to 0 when the reply is not a decimal integer, e.g. "3" gives 3, while "abc"
        // or null gives 0.
        int nCallMemberCount = 0;
        try {
            nCallMemberCount = Integer.parseInt(jsonresult);
        } catch (NumberFormatException e) {
        }
        return nCallMemberCount;
    }

    @Override
    public List<CallUnit> getCallMemberHistoryList() {
        String requestjson = "{\"function\":\"getCallMemberHistoryList\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        // An empty list is returned if the reply cannot be parsed; members parsed before a failure
        // stay in the list.
        List<CallUnit> members = new ArrayList<CallUnit>();

        JSONObject resultJson = null;
        JSONArray memberArray = null;
        try {
            resultJson = new JSONObject(jsonresult);

            // The reply must be an object whose "memberlist" is an array of objects; each element
            // is cast and parsed into a fresh CallUnit.
            memberArray = (JSONArray) resultJson.get("memberlist");
            for (int i = 0; i < memberArray.length(); i++) {
                JSONObject unit = (JSONObject) memberArray.get(i);

                CallUnit callUnit = new CallUnit();

                JSONObject json = new JSONObject();
                try {
                    json.put("memberlist", unit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callUnit.parseJson(unit);

                members.add(callUnit);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        return members;
    }

    @Override
    public int getCallDirection() {
        String requestjson = "{\"function\":\"getCallDirection\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        // Same parse-or-0 rule as getCallMemberCount.
        int nCallDirection = 0;
        try {
            nCallDirection = Integer.parseInt(jsonresult);
        } catch (NumberFormatException e) {
        }
        return nCallDirection;
    }

    @Override
    public int getCallType() {
        String requestjson = "{\"function\":\"getCallType\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        int nCallType = 0;
        try {
            nCallType = Integer.parseInt(jsonresult);
        } catch (NumberFormatException e) {
        }
        return nCallType;
    }

    @Override
    public boolean isMultiCall() {
        String requestjson = "{\"function\":\"isMultiCall\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        boolean bIsMultiCall = false;
        // Only the exact reply "true" counts; "TRUE" or "1" give false.
        if (jsonresult.equals("true")) {
            bIsMultiCall = true;
        }
        return bIsMultiCall;
    }

    @Override
    public boolean isCallActive() {
        // Returns false before setCallDelegate has stored a channel, instead of sending a request.
        if (null == _ppcpInterface) {
            return false;
        }
        String requestjson = "{\"function\":\"isCallActive\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        boolean bIsCallActive = false;
        if (jsonresult.equals("true")) {
            bIsCallActive = true;
        }
        return bIsCallActive;
    }

    @Override
    public boolean isServiceCall() {
        String requestjson = "{\"function\":\"isServiceCall\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        boolean bIsServiceCall = false;
        if (jsonresult.equals("true")) {
            bIsServiceCall = true;
        }
        return bIsServiceCall;
    }

    @Override
    public int getCallDT() {
        String requestjson = "{\"function\":\"getCallDT\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        // Same parse-or-0 rule; CallbackListener.onWriteCallLog passes this value on to the call
        // log.
        int nCallDT = 0;
        try {
            nCallDT = Integer.parseInt(jsonresult);
        } catch (NumberFormatException e) {
        }
        return nCallDT;
    }

    @Override
    public int getCallDuration() {
        String requestjson = "{\"function\":\"getCallDuration\"}";
        String jsonresult = _ppcpInterface.Request("callMgrInterface",
                requestjson);
        int nCallDuration = 0;
        try {
            nCallDuration = Integer.parseInt(jsonresult);
        } catch (NumberFormatException e) {
        }
        return nCallDuration;
    }

    @Override
    public void selfInterrupted(int nInterruptState) {
        // The state is written with %d as a bare JSON number, e.g. 2 gives "interruptState":2.
        String requestjson = String.format(
                "{\"function\":\"selfInterrupted\", \"interruptState\":%d}",
                nInterruptState);
        _ppcpInterface.Request("callMgrInterface", requestjson);
    }

    @Override
    public void deleteInstance() {
        String requestjson = "{\"function\":\"deleteInstance\"}";
        _ppcpInterface.Request("callMgrInterface", requestjson);
    }

    @Override
    public void setJoinChannelParam(String joinLevel, int recordSourceType,
            int playStreamType, String eq) {
        // Built with JSONObject, so the string arguments are escaped instead of being inserted
        // verbatim as in inviteAnother.
        JSONObject requestjson = new JSONObject();
        try {
            requestjson.put("function", "setJoinChannelParam");
            requestjson.put("joinLevel", joinLevel);
            requestjson.put("recordSourceType", recordSourceType);
            requestjson.put("playStreamType", playStreamType);
            requestjson.put("eq", eq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _ppcpInterface.Request("callMgrInterface", requestjson.toString());
    }
}
