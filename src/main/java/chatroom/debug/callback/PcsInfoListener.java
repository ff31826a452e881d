package chatroom.debug.callback;

public interface PcsInfoListener {

    void onPcsInfoUpdated(String ip, int port, int rtpPort);

}
