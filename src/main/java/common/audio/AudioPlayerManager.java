/*
 * Holds one lazily created instance per feature audio, plus a shared facade. The facade's methods
 * act on the audio of whichever provider ProviderRegistry reports available. Provider orders 2 to
 * 7 pick a specific audio, and anything else falls back to the room audio. Pause, resume and
 * release handle the room audio its own way and use the common interrupt flag on the rest. Restore
 * and its aliases hand off to AudioSessionManager.applyCurrentAudioMode. The call-state methods
 * always act on the call audio, and the mix methods go to AudioMixManager.
 */
package common.audio;

import android.media.AudioManager;

import common.access.ProviderRegistry;
import common.audio.interrupt.AudioSessionManager;
import common.audio.interrupt.CallAudio;
import common.audio.interrupt.InterruptibleAudio;
import common.audio.interrupt.MatchGameAudio;
import common.audio.interrupt.MatchGameCallAudio;
import common.audio.interrupt.MomentAudio;
import common.audio.interrupt.RandomCallAudio;
import common.audio.interrupt.RoomAudio;
import valbevo.controller.ValbeVoAudio;
import werewolf.event.WerewolfAudio;

/**
 * =============================================================================================
 * AudioPlayer 管理类
 * =============================================================================================
 */
public class AudioPlayerManager {

    /**
     * Each field is filled once by its getter below and then kept; nothing in this class sets one
     * back to null.
     */
    private static RoomAudio routerAudio;
    private static CallAudio callAudio;
    private static MatchGameAudio matchAudio;
    private static MatchGameCallAudio focusAudio;
    private static RandomCallAudio headsetAudio;
    private static MomentAudio toneAudio;
    private static WerewolfAudio werewolfAudio;
    private static ValbeVoAudio valbeVoAudio;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the class
     * lock, stops a thread that waited on the lock from building a second instance. Every getter
     * below repeats this pattern.
     */
    public static RoomAudio getRouterAudio() {
        if(routerAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(routerAudio == null) {
                    routerAudio = new RoomAudio();
                }
            }
        }
        return routerAudio;
    }

    public static CallAudio getCallAudio() {
        if(callAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(callAudio == null) {
                    callAudio = new CallAudio();
                }
            }
        }
        return callAudio;
    }

    public static MatchGameAudio getMatchAudio() {
        if(matchAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(matchAudio == null) {
                    matchAudio = new MatchGameAudio();
                }
            }
        }
        return matchAudio;
    }

    public static MatchGameCallAudio getFocusAudio() {
        if(focusAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(focusAudio == null) {
                    focusAudio = new MatchGameCallAudio();
                }
            }
        }
        return focusAudio;
    }

    public static RandomCallAudio getHeadsetAudio() {
        if(headsetAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(headsetAudio == null) {
                    headsetAudio = new RandomCallAudio();
                }
            }
        }
        return headsetAudio;
    }

    public static MomentAudio getToneAudio() {
        if(toneAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(toneAudio == null) {
                    toneAudio = new MomentAudio();
                }
            }
        }
        return toneAudio;
    }

    public static WerewolfAudio getWerewolfAudio() {
        if(werewolfAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(werewolfAudio == null) {
                    werewolfAudio = new WerewolfAudio();
                }
            }
        }
        return werewolfAudio;
    }

    public static ValbeVoAudio getValbeVoAudio() {
        if(valbeVoAudio == null) {
            synchronized(AudioPlayerManager.class) {
                if(valbeVoAudio == null) {
                    valbeVoAudio = new ValbeVoAudio();
                }
            }
        }
        return valbeVoAudio;
    }

    /**
     * Created when the class loads; the facade has no fields of its own, so all state lives in the
     * static audio fields and the audios themselves.
     */
    private static final AudioPlayerManager instance = new AudioPlayerManager();

    /**
     * The shared instance: its methods act on the audio of the active provider (see current()),
     * on the room audio, the call audio or the room's audio mix.
     */
    public static AudioPlayerManager getInstance() {
        return instance;
    }

    /**
     * The audio of the active provider, by the same orders as
     * AudioSessionManager.applyCurrentAudioMode; the room audio when there is none.
     */
    private InterruptibleAudio current() {
        ProviderRegistry.Provider audio = ProviderRegistry.findAvailableProvider();
        if (audio == null || !audio.isAvailable()) {
            return getRouterAudio();
        }
        // For example, order 6 returns the call audio. Orders 0 and 1 reach the default and use
        // the room audio.
        switch (audio.getOrder()) {
            case 2: return getWerewolfAudio();
            case 3: return getValbeVoAudio();
            case 4: return getHeadsetAudio();
            case 5: return getMatchAudio();
            case 6: return getCallAudio();
            case 7: return getFocusAudio();
            default: return getRouterAudio();
        }
    }

    /**
     * Initialises only the room audio, whichever provider is active.
     */
    public void init(boolean speakerOn, AudioManager audioManager) {
        getRouterAudio().init(speakerOn, audioManager);
    }

    public boolean isInterrupted() {
        return current().isInterrupted();
    }

    /**
     * The room audio keeps its own interrupt (sent to the room); the others the common one.
     */
    public void pause() {
        InterruptibleAudio audio = current();
        if (audio instanceof RoomAudio) {
            ((RoomAudio) audio).interruptForCall();
        } else {
            audio.setInterrupted(true);
        }
    }

    /**
     * Clears the interrupt and applies the active provider's route again.
     */
    public void resume() {
        InterruptibleAudio audio = current();
        if (audio instanceof RoomAudio) {
            ((RoomAudio) audio).resumeFromCall();
        } else {
            // setInterrupted(false) calls no hook, unlike setInterrupted(true), so the route comes
            // back only through restore below.
            audio.setInterrupted(false);
        }
        // restore does nothing when no provider is available, so in that case resume only clears
        // the room audio's interrupt.
        restore();
    }

    /**
     * Muting is the same as pause and unmuting the same as resume, including the route restore.
     */
    public void setMuted(boolean muted) {
        if (muted) {
            pause();
        } else {
            resume();
        }
    }

    public void restore() {
        AudioSessionManager.getInstance().applyCurrentAudioMode();
    }

    public void refresh() { restore(); }

    public void onUiResume() { restore(); }

    public void onActivityResume() { restore(); }

    public void startMedia() { restore(); }

    /**
     * Gives up the audio focus of the active provider.
     */
    public void stop() {
        current().stopPlaying();
    }

    public void stopPlaying() { stop(); }

    public void stopPlayback() { stop(); }

    public void stopMedia() { stop(); }

    public void stopMusic() { stop(); }

    public void pauseMusic() { pause(); }

    /**
     * The room audio resets itself; any other audio drops its interrupt and its focus.
     */
    public void release() {
        InterruptibleAudio audio = current();
        if (audio instanceof RoomAudio) {
            ((RoomAudio) audio).release();
        } else {
            // The interrupt is cleared before focus is abandoned, so the audio ends up neither
            // interrupted nor holding focus.
            audio.setInterrupted(false);
            audio.stopPlaying();
        }
    }

    /**
     * For audios using the InterruptibleAudio version, this forces the route through
     * AudioSessionManager even with a headset or Bluetooth connected.
     */
    public void setSpeakerOn(boolean on) {
        current().setSpeakerOn(on);
    }

    public boolean isSpeakerOn() {
        return current().isSpeakerOn();
    }

    public void setEnabled(boolean enabled) { setSpeakerOn(enabled); }

    public boolean isEnabled() { return isSpeakerOn(); }

    /* The call's audio through the call's states. */
    public void onCallStarting() {
        // Starting and talking both re-apply the call route. That re-requests focus at priority 0
        // and sends a pending interrupt end.
        getCallAudio().applyCallRoute();
    }

    public void onCallTalking() {
        getCallAudio().applyCallRoute();
    }

    /**
     * Both end states clear the call audio's own interrupt flag, turn the speaker off and then
     * abandon focus.
     */
    public void onCallIdle() {
        getCallAudio().stopCallAudio();
        getCallAudio().stopPlaying();
    }

    public void onCallFinished() {
        getCallAudio().finishCallAudio();
        getCallAudio().stopPlaying();
    }

    /* The room's audio mix. */
    public boolean isPlaying() {
        // Reports whether the room audio mix is enabled, not whether anything is actually playing.
        return AudioMixManager.getInstance().isEnabled();
    }

    public boolean isAudioMixEnabled() { return isPlaying(); }

    public void toggle() {
        AudioMixManager.getInstance().toggle();
    }

    /**
     * True when no provider is available or the available one has order 0 or 1. It is static so
     * that AudioSessionManager can call it when deciding whether to bring the speaker back after a
     * disconnect.
     */
    public static boolean isPhoneIdle() {
        ProviderRegistry.Provider audio = ProviderRegistry.findAvailableProvider();
        return audio == null || !audio.isAvailable() || audio.getOrder() == 1 || audio.getOrder() == 0;
    }
}
