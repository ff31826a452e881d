/*
 * Events the video service reports back: preview and remote video size changes and upload bitrate
 * in bits per second.
 */
package cn.velmeria.common.torvedor.pinterf;

/**
 * [video server callback to user]
 */
public interface VideoEventCallbackWrapper {
    void onPreviewUISizeReset(int previewUIWidth, int previewUIHeight);
    void onRemoteVideoSizeReset(int videoWidth, int videoHeight);
    void onVideoChatNetworkState(int uploadBitrateInBps);
}
