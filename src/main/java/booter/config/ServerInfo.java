/*
 * Mutable holder for the port, host and path that CommonWebApi.getServerState returns;
 * ConnectionManager stores it and checks its port.
 */
package booter.config;

/**
 * 服务器信息
 */
public class ServerInfo {
    private int port;
    private String host;
    private String path;

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
