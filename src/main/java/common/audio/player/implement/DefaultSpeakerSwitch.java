/*
 * Both AudioPlayer constructors install this speaker switch. It toggles the speaker by calling
 * setSpeaker on the shared AudioSessionManager singleton with the requested flag and false, so the
 * state it changes lives in that singleton, not in this object.
 */
package common.audio.player.implement;

import android.content.Context;
import android.media.AudioManager;

import common.audio.interrupt.AudioSessionManager;
import common.audio.player.control.SpeakerSwitch;

public class DefaultSpeakerSwitch implements SpeakerSwitch {

    private AudioManager audioManager;

    public DefaultSpeakerSwitch(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void enableSpeaker() {
        AudioSessionManager.getInstance().setSpeaker(true, false);
    }

    @Override
    public void disableSpeaker() {
        AudioSessionManager.getInstance().setSpeaker(false, false);
    }

}
