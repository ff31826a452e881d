/*
 * Calls a client uses to drive video relaying. The capture-only call takes camera choice and
 * encoding size, frame rate and bitrate plus stream, session and user identifiers. The
 * display-only call needs only the identifiers and the parent layout. Both report events through
 * VideoEventCallbackWrapper, and stopVideoChat ends the session.
 */
package cn.velmeria.common.torvedor.pinterf;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * [video server exposed interfaces]
 */
public interface IVideoService {
    void hello(Context context);
    void startRelayingVideoCaptureOnly(Context context,
                                       RelativeLayout parent,
                                       boolean frontCamera,
                                       int encodeVideoWidth,
                                       int encodeVideoHeight,
                                       int encodeVideoFps,
                                       int encodeVideoBitrate,
                                       String streamId,
                                       int sessionId,
                                       int userId,
                                       int relayProtocol,
                                       VideoEventCallbackWrapper videoEventCallback);
    void startRelayingVideoDisplayOnly(Context context,
                                       RelativeLayout parent,
                                       String streamId,
                                       int sessionId,
                                       int userId,
                                       VideoEventCallbackWrapper videoEventCallback);
    void stopVideoChat(Context context);
}
