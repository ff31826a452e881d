package login.flow;

public interface LoginProtocol {
    void sendPing();
    void sendAck(int ackId);
    void sendStatus(int userId, int status);
    void sendSyncState(int userId, int type, int seq, int key);
    void sendProfileUpdate(int userId, int type, int value1, int value2, int value3, int value4, String extra);
    void sendLoginToken(int userId, int clientType, String token);
    void sendLoginRecord(int userId, int clientType, String deviceId, long ts, int result);
    void sendBindAccount(int userId, int clientType, String deviceId, String token, long ts, int result);
    void sendBindAccountEx(int userId, int clientType, String deviceId, String token, long ts, int result, int extra);
    void sendVerifyCode(int type, String deviceId);
    void sendPasswordLogin(int type, String deviceId, int clientType, int extra);
    void sendAccountLogin(int type, String deviceId, int clientType, String token);
    void sendRegister(int type, String deviceId, int clientType, boolean verified);
    void sendPhoneLogin(int type, String deviceId, String clientType, int extra);
    void sendQuickLogin(int type, String deviceId, String clientType, String token);
    void disconnect();
    void sendLogout(int userId);
    void sendUpdate(int userId, int versionCode);
    void sendKick(int userId, int reason, String extra);
    void sendTokenLogin(int userId, String token, int clientType, int extra);
    void sendTokenLoginEx(int userId, String t1, int clientType, String t2);
    void sendHeartbeatAck(int userId);
    void sendReconnect(int userId, String privateKey, int bootKey, String pesOption);
}
