/*
 * Each handler parses the json, reads fixed underscore-prefixed keys with opt getters, and
 * forwards them with the result code to one shared SessionCallback. A missing key therefore
 * arrives as 0, false or an empty string, never as null. A few handlers ignore the json and pass
 * only the result, and two answers reuse another handler's parsing. Parsing runs on the caller's
 * thread, and nothing is kept between calls.
 */
package api.cpp.response.booter;

import login.flow.LoginProtocol;
import login.flow.SessionCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks of the account calls: AppBootstrap's queued methods, regThirdAccount, login,
 * setPasswd, hasPasswd, getLatestVersion and sendAction, and the session event
 * onPesSessionConnected. Each posts through SessionCallback the message that the waiting screen
 * or flow handles; the answers of the code, password and phone calls carry back the keys of their
 * requests. A JSONException is printed, and the sender is not called.
 */
public class RegisterResponse {

    /**
     * Every handler goes through this one instance, created when the class loads.
     */
    private static LoginProtocol sILoginResponse = new SessionCallback();

    /**
     * The json is not read; only the result code goes on.
     */
    public static void onQueryAccountEx(int result, String json) {
        sILoginResponse.onQueryAccountEx(result);
    }

    /**
     * Registration answer: the user id, the auth key, and the server address as a name, a numeric
     * IP read as long, and a port, passed in that order.
     */
    public static void onRegAccount(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing _userID arrives as 0 and a missing _loginAuthKey as an empty string, so
            // the receiver sees placeholder values rather than null.
            sILoginResponse.onRegAccount(result, obj.optInt("_userID"), obj.optString("_loginAuthKey"),
                    obj.optString("_pesAddr"), obj.optLong("_pesIP"), obj.optInt("_pesPort"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password sign-in answer posts 40020003; on 1020028 the screens read "_forbidTime" as the
     * end of the ban.
     */
    public static void onRegThirdAccount(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Same keys and order as onRegAccount, plus _forbidTime, which reads 0 when the answer
            // carries no such key.
            sILoginResponse.onRegThirdAccount(result, obj.optInt("_userID"), obj.optString("_loginAuthKey"),
                    obj.optString("_pesAddr"), obj.optLong("_pesIP"), obj.optInt("_pesPort"), obj.optInt("_forbidTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The activation answer has the same layout, so it is parsed by onRegThirdAccount and reaches
     * the same callback.
     */
    public static void onActiveAccount(int result, String json) {
        onRegThirdAccount(result, json);
    }

    /**
     * The version keys are those onGetLatestVersion logs; "_flag" holds the bind flags and
     * "_sessionID" the new session id.
     */
    public static void onLogin(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The fifth argument is always 0, whatever the json holds; _needWizard reads 0 when
            // absent.
            sILoginResponse.onLogin(result, obj.optInt("_flag"), obj.optInt("_versionLimit"),
                    obj.optInt("_lastestClientVersion"), obj.optInt("_needWizard"), 0, obj.optString("_sessionID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server session is up (after setPesInfo): the sign-in goes on with the login request.
     */
    public static void onPesSessionConnected(int result, String json) {
        // No json field is read; the event carries no data onward.
        sILoginResponse.onPesSessionConnected();
    }

    /**
     * "_userID" is the user whose server the answer names, with the address keys of onRegAccount.
     */
    public static void onQueryPesAddr(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The address arrives split three ways as in onRegAccount: the name as a string, the
            // IP as a long and the port as an int.
            sILoginResponse.onQueryPesAddr(result, obj.optInt("_userID"), obj.optString("_pesAddr"),
                    obj.optLong("_pesIP"), obj.optInt("_pesPort"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The version keys are those of onLogin.
     */
    public static void onGetLatestVersion(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing version key reads as 0, the same as in onLogin.
            sILoginResponse.onGetLatestVersion(result, obj.optInt("_versionLimit"), obj.optInt("_lastestClientVersion"),
                    obj.optInt("_needWizard"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This answer is parsed exactly like the normal version check, so the callback arguments
     * cannot tell the two requests apart.
     */
    public static void onGetLatestVersionBeforeReg(int result, String json) {
        onGetLatestVersion(result, json);
    }

    /**
     * "_hasPasswd" (named after the request) is 0 when the account has no password.
     */
    public static void onHasPasswd(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // _gender and _hasPasswd read 0 when absent, and the name reads as an empty string.
            sILoginResponse.onHasPasswd(result, obj.optString("_userName"), obj.optInt("_gender"),
                    obj.optInt("_hasPasswd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "_actionType" is the action that the request sent; action 1 answered ends its resend.
     */
    public static void onSendAction(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing _actionType reads 0, which matches no resend that waits for action 1.
            sILoginResponse.onSendAction(result, obj.optInt("_actionType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCheckAccountID(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // _isLogin reads false when absent; optBoolean also accepts the strings "true" and
            // "false".
            sILoginResponse.onCheckAccountID(result, obj.optString("_account"), obj.optInt("_accountType"),
                    obj.optBoolean("_isLogin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCheckPwd(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The answer is matched to its request by account and account type; _pwd is passed on
            // as the server sent it.
            sILoginResponse.onCheckPwd(result, obj.optString("_account"), obj.optInt("_accountType"),
                    obj.optString("_pwd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone number is the account asked about and the value the code screen is opened with.
     */
    public static void onRequestVerifyCode(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            sILoginResponse.onRequestVerifyCode(result, obj.optString("_phoneNum"), obj.optInt("_requestType"),
                    obj.optString("_phoneNum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onRequestThirdAccountVerifyCode(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Unlike onRequestVerifyCode, the third-party form keys the answer by account and
            // account type and adds the phone number as a separate value.
            sILoginResponse.onRequestThirdAccountVerifyCode(result, obj.optString("_account"), obj.optInt("_accountType"),
                    obj.optString("_phoneNum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onBindPhone(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Binding answers carry the user id and the bound number, the same pair as
            // onConfirmBindPhone.
            sILoginResponse.onBindPhone(result, obj.optInt("_userID"), obj.optString("_bindPhone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCheckVerifyCode(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // _verifyCode is read as a string, so a code with leading zeros such as "0123" keeps
            // them.
            sILoginResponse.onCheckVerifyCode(result, obj.optString("_phoneNum"), obj.optString("_verifyCode"),
                    obj.optInt("_requestType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onConfirmBindPhone(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Same two keys as onBindPhone, forwarded to the confirm callback instead.
            sILoginResponse.onConfirmBindPhone(result, obj.optInt("_userID"), obj.optString("_bindPhone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onForgetPasswd(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The three values are the phone number, the code and the new password, each an empty
            // string when missing.
            sILoginResponse.onForgetPasswd(result, obj.optString("_phoneNum"), obj.optString("_verifyCode"),
                    obj.optString("_newPasswd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSetPasswd(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Only _userID is forwarded; it reads 0 when absent.
            sILoginResponse.onSetPasswd(result, obj.optInt("_userID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "_userID" is the user found for the account.
     */
    public static void onQueryUserIDByAccount(int result, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing _userID reads 0, the same value as a user id that was never set.
            sILoginResponse.onQueryUserIDByAccount(result, obj.optString("_account"), obj.optInt("_accountType"),
                    obj.optInt("_userID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
