package booter.config;

public enum ConnectionState {
    /**
     * Login succeeded and the connection works.
     */
    NORMAL,//正常状态
    OFFLINE,//离线状态
    FAILED,//登录失败
    UNREACHABLE,//连接无法建立
    SERVER_ERROR,//服务器异常
}
