package com.torvedor.particle;

/**
 * Channel Connect Callback
 */
public interface ChannelListener {
    // 当连接断开
    void onDisconnected();
    // 加入频道的结果返回
    void onJoinResult(int result, String channelName);
}
