/*
 * Declares the callbacks for each account-server reply, covering login, registration, server
 * address, verify codes, passwords, phone binding and logout. It also declares a few outgoing
 * calls: sendVerifyCode, disconnect and sendLogout. The interface holds no state and sets no call
 * order.
 */
package login.flow;

public interface LoginProtocol {
    void onPesSessionConnected();
    void onQueryAccountEx(int result);
    void onSendAction(int result, int actionType);
    void onGetLatestVersion(int result, int versionLimit, int lastestClientVersion, int needWizard);
    /**
     * Among the login callbacks, only this one also passes a session ID and a reserved value.
     */
    void onLogin(int result, int flag, int versionLimit, int lastestClientVersion, int needWizard, int reserved, String sessionId);
    void onBindPhone(int result, int userId, String bindPhone);
    void onQueryPesAddr(int result, int userId, String pesAddr, long ip, int port);
    void onRegAccount(int result, int userId, String authKey, String pesAddr, long ip, int port);
    /**
     * Carries the same values as onRegAccount plus forbidTime.
     */
    void onRegThirdAccount(int result, int userId, String authKey, String pesAddr, long ip, int port, int forbidTime);
    void sendVerifyCode(int type, String deviceId);
    void onQueryUserIDByAccount(int result, String account, int accountType, int userId);
    void onCheckPwd(int result, String account, int accountType, String pwd);
    void onCheckAccountID(int result, String account, int accountType, boolean isLogin);
    void onCheckVerifyCode(int result, String phoneNum, String verifyCode, int requestType);
    void onForgetPasswd(int result, String phoneNum, String verifyCode, String newPasswd);
    void disconnect();
    void sendLogout(int userId);
    void onSetPasswd(int result, int userID);
    void onConfirmBindPhone(int result, int userId, String bindPhone);
    void onHasPasswd(int result, String userName, int gender, int hasPasswd);
    void onRequestVerifyCode(int result, String account, int requestType, String phoneNum);
    void onLogout(int result);
    void onRequestThirdAccountVerifyCode(int result, String account, int accountType, String phoneNum);
}
