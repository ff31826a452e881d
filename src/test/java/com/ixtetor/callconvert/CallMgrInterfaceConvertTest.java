/*
 * Exercises the call-manager bridge in both directions. Outgoing calls are written into a fake
 * native client as a method name plus a JSON body, and its canned reply is parsed back into call
 * units or a count. Incoming events are fed into the callback listener as JSON text and recorded
 * through a dynamic proxy of the callback interface. The bridge and the listener delegate are
 * static or singleton state, so each test installs its own client or delegate before driving them.
 */
package com.ixtetor.callconvert;

import static org.junit.Assert.assertEquals;


import com.obdefen.manger.CallUnit;
import com.obdefen.manger.PpcpInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call manager bridge: calls become JSON requests, native events become typed callbacks. */
@RunWith(RobolectricTestRunner.class)
public class CallMgrInterfaceConvertTest {
    /** The native client as the bridge sees it: it records requests and answers with a set reply. */
    private static class Client extends PpcpInterface {
        /**
         * Each entry is the bridge's method and data joined by one space, so a test splits at the
         * first space.
         */
        final List<String> requests = new ArrayList<>();
        /**
         * Every Request call returns this value, so a test sets it before the call whose parse it
         * checks.
         */
        String reply = "";

        @Override
        public String Request(String method, String data) {
            requests.add(method + " " + data);
            return reply;
        }
    }

    private static CallUnit unit(int userId, int state) {
        CallUnit unit = new CallUnit();
        unit.setUserID(userId);
        unit.setState(state);
        unit.setBegintime(100);
        return unit;
    }

    @Test
    public void callOutSendsTheMembersAndHistoryRepliesAreParsedBack() throws Exception {
        Client client = new Client();
        CallMgrInterfaceConvert calls = CallMgrInterfaceConvert.getInstance();
        // The null callback is cast so that the compiler picks the overload that takes a
        // CallbackInterface.
        calls.setCallDelegate(client, (CallbackInterface) null);

        calls.callOut(2, Arrays.asList(unit(11, 1), unit(12, 3)));
        String request = client.requests.get(0);
        // The method name comes before the first space, and the JSON body follows it.
        assertEquals("callMgrInterface", request.substring(0, request.indexOf(' ')));
        JSONObject json = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals("callOut", json.getString("function"));
        assertEquals(2, json.getInt("calltype"));
        assertEquals(12, json.getJSONArray("memberlist").getJSONObject(1).getInt("userid"));

        // The reply carries one member serialized with toJson, so reading it back must restore
        // userid 21, state 4 and the begin time of 100 set by unit().
        client.reply = "{\"memberlist\":[" + unit(21, 4).toJson() + "]}";
        List<CallUnit> history = calls.getCallMemberHistoryList();
        assertEquals(1, history.size());
        assertEquals(21, history.get(0).getUserID());
        assertEquals(4, history.get(0).getState());
        assertEquals(100, history.get(0).getBegintime());

        // A bare number is read as the member count, and a reply with no number, such as "{}",
        // gives 0.
        client.reply = "3";
        assertEquals(3, calls.getCallMemberCount());
        client.reply = "{}";
        assertEquals(0, calls.getCallMemberCount());
    }

    @Test
    public void eventsReachTheCallbackWithTheirParsedValues() {
        List<String> calls = new ArrayList<>();
        // The proxy records the method name with either the userid of a CallUnit first argument or
        // the whole argument array. Methods with no arguments arrive with null args and record an
        // empty string.
        CallbackInterface callback = (CallbackInterface) Proxy.newProxyInstance(
                CallbackInterface.class.getClassLoader(), new Class<?>[]{CallbackInterface.class},
                (proxy, method, args) -> {
                    Object arg = args == null ? "" : args[0] instanceof CallUnit
                            ? ((CallUnit) args[0]).getUserID() : Arrays.toString(args);
                    calls.add(method.getName() + " " + arg);
                    // A proxy that returned null for a primitive boolean result would throw on
                    // unboxing, so boolean methods get false.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // The delegate is cleared through the other overload before the proxy is installed.
        CallbackListener.setDelegate((ICallbackListener) null);
        CallbackListener.setDelegate(callback);
        CallbackListener listener = new CallbackListener();

        listener.onCallOut("{\"calltype\":1,\"multicall\":0}");
        listener.onCallEnd("{\"membercount\":2}");
        // An end event with no membercount reaches no callback, so only one onCallEnd appears in
        // the expected list.
        listener.onCallEnd("{}");
        // The ringback carries two members, but the callback gets a single CallUnit, the one with
        // userid 31.
        listener.onRingback("{\"memberlist\":[" + unit(31, 1).toJson() + "," + unit(32, 1).toJson() + "]}");

        assertEquals(Arrays.asList("onCallOut [1, 0]", "onCallEnd [2]", "onRingback 31"), calls);
    }
}
