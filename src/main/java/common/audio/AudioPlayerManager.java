package common.audio;

import common.access.ProviderRegistry;
import common.audio.interrupt.CallAudio;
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
     * One lazily built instance per kind. Field and getter names do not match the types: focus
     * holds MatchGameCallAudio, headset holds RandomCallAudio and tone holds MomentAudio.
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
     * Every getter below follows this pattern. The second null check inside the class lock keeps
     * two racing threads from each building an instance.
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
     * True when there is no provider, it is unavailable, or its order is 0 or 1.
     * AudioSessionManager.applyCurrentAudioMode maps order 1 to the RoomAudio owner, so that owner
     * also counts as idle.
     */
    public static boolean isPhoneIdle() {
        ProviderRegistry.Provider audio = ProviderRegistry.findAvailableProvider();
        return audio == null || !audio.isAvailable() || audio.getOrder() == 1 || audio.getOrder() == 0;
    }
}
