/*
 * Alternative SpeakerSwitch that sets a named mode string on the shared AudioSessionManager
 * instead of calling setSpeaker; it keeps no state of its own.
 */
package common.audio.player.implement;

import common.audio.interrupt.AudioSessionManager;
import common.audio.player.control.SpeakerSwitch;

public class EngineSpeakerSwitch implements SpeakerSwitch {

    public EngineSpeakerSwitch() {

    }

    @Override
    public void enableSpeaker() {
        AudioSessionManager.getInstance().setMode("speakerOn");
    }

    @Override
    public void disableSpeaker() {
        AudioSessionManager.getInstance().setMode("speakerOff");
    }

}
