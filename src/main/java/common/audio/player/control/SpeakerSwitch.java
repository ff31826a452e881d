/*
 * Turns speaker output on or off; AudioPlayer.setSpeakerOn calls one method per change.
 */
package common.audio.player.control;

public interface SpeakerSwitch {
    void enableSpeaker();

    void disableSpeaker();
}
