/*
 * Receives plug and unplug events relayed by AudioPlayer's headset receiver.
 */
package common.audio.player.callback;

public interface HeadsetListener {
    void onHeadsetPlugged();
    void onHeadsetUnplugged();
}
