/*
 * Plays call tones and vibration. playTone maps a tone type to a raw sound resource and uses user
 * settings and the quiet period to decide whether to ring or vibrate. It then switches the audio
 * session to the "ringBack" scene, puts back mic and speaker state for an active call, and plays
 * through one shared AudioPlayer. The incoming and matchCall flags set there steer the speaker
 * route both when playback starts and in the headset listener. handleCallFault turns a call result
 * into a tone and an exit reason.
 */
package call.callcontrol;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import api.cpp.request.AudioControl;
import booter.AppBootstrap;

import common.audio.AudioDeviceUtils;
import common.audio.interrupt.AudioSessionManager;
import common.audio.mode.AudioModeConfig;
import common.audio.player.AudioPlayer;
import common.audio.player.callback.HeadsetListener;
import common.audio.player.implement.NoOpPlayerCallback;
import common.prefs.UserSettings;

import setting.manager.SettingsStore;

import call.singlematch.manager.SingleMatchManager;

public class CallTonePlayer {
	private AudioPlayer player;
	private Vibrator vibrator;
	// 是否来电.
	private boolean incoming = false;
	// 是否语音速配.
	private boolean matchCall = false;
	/**
	 * Android pattern format: wait 100 ms, then alternate 3000 ms on and 2000 ms off. playTone
	 * repeats from index 2, so after the first buzz the 2000 off / 3000 on cycle loops until
	 * stopTone cancels it.
	 */
	private static final long[] vibratePattern = new long[]{100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000}; 
	private static CallTonePlayer instance;
	public static CallTonePlayer getInstance(){
		if(instance == null){
			instance = new CallTonePlayer();
		}
		return instance;
	}
	
	public CallTonePlayer(){
		vibrator = (Vibrator)AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		player = new AudioPlayer(AppUtils.getContext(), new NoOpPlayerCallback(), null);
		player.setHeadsetListener(new HeadsetListener() {
			
			@Override
			public void onHeadsetUnplugged() {
				// Unplugging headphones during an outgoing match tone (types 15 and 16) moves it
				// to the loudspeaker; other outgoing tones keep their route.
				if(player.isPlaying() && !incoming){
					if (matchCall) {
						player.setSpeakerOn(true);
					}
				}
			}
			
			@Override
			public void onHeadsetPlugged() {
				// Plugging headphones in moves any non-incoming tone off the loudspeaker; the
				// incoming ring stays on it.
				if(player.isPlaying()){
					if(!incoming){
						player.setSpeakerOn(false);
					}
				}
			}
		});
	}
	
	/** Play the tone for a call result and return the exit reason, 0 if none. */
	public int handleCallFault(int result) {
		// The earlier tone and vibration stop first. An unlisted result plays nothing and returns
		// 0; result 5, for example, plays tone type 6 and returns 19.
		stopTone();
		switch (result) {
			case 1:
			case 2:
			case 3:
			case 10:
				playCallTone(4);
				return 3;
			case 4:
				playCallTone(9);
				return 7;
			case 5:
			case 6:
			case 1050025:
				playCallTone(6);
				return 19;
			case 7:
				playCallTone(5);
				return 24;
			case 8:
				playCallTone(7);
				return 5;
			case 11:
				playCallTone(10);
				return 23;
			case 1050018:
				playCallTone(12);
				return 9;
			case 1050019:
				playCallTone(11);
				return 7;
			case 1050020:
				playCallTone(14);
				return 9;
		}
		return 0;
	}

	/** call this method to play tone, and it will loop the tone if necessary.
	 * @param type tone type
	 */
	public void playCallTone(int type){
		playTone(type,true);
	}
	/** call this method to play tone, and true represents it will loop the tone if necessary.
	 * @param type tone type
	 * @param loop if need looping play tone 
	 */
	public void playTone(int type, boolean loop){
		// One tone at a time: the previous one stops even for an unknown type, which then returns
		// before any audio scene change.
		stopTone();

		Context context = AppUtils.getContext();
		// 是否播放铃声
		boolean playSystemRingtone = true;
		// 是否振动
		boolean playVibrate = false;
		// 铃声资源
		int rid = R.raw.call_not_connect;
		// Cleared on each call so the flags describe only the tone now playing; types 1, 15 and 16
		// set them again.
		incoming = false;
		matchCall = false;
		switch (type) {
			// For the incoming ring, sound and vibration each need the device check, the user's
			// switch, and a time outside the quiet period.
			case 1:
				// 开启提醒且不在免打扰时段
				playSystemRingtone = AudioDeviceUtils.canPlayRingtone(context) &&
						UserSettings.isMsgRemind() && !SettingsStore.isInPeriod(UserSettings.getQuietStartTime(), UserSettings.getQuietEndTime());
				// 开启振动且不在免打扰时段
				playVibrate = AudioDeviceUtils.canVibrate(context) &&
						UserSettings.isMsgVibrate() && !SettingsStore.isInPeriod(UserSettings.getQuietStartTime(), UserSettings.getQuietEndTime());
				incoming = true;
				rid = R.raw.call_incoming;
				break;
			case 2:
			case 3:
				rid = R.raw.call_ringback;
				break;
			// Types 9 and 10 keep the default call_not_connect resource.
			case 9:
			case 10:
				break;
			case 4:
				rid = R.raw.call_interrupt;
				break;
			case 5:
				rid = R.raw.call_timeout;
				break;
			case 6:
			case 14:
				rid = R.raw.call_busy;
				break;
			case 8:
				rid = R.raw.call_talk_begin;
				break;
			// Match tones ignore the message-remind switch and never vibrate; only device ability
			// and the quiet period decide.
			case 16:
				playSystemRingtone = AudioDeviceUtils.canPlayRingtone(context) &&
						!SettingsStore.isInPeriod(UserSettings.getQuietStartTime(), UserSettings.getQuietEndTime());
				matchCall = true;
				rid = R.raw.call_single_match_begin_talk;
				break;
			case 12:
				rid = R.raw.call_coin_not_enough;
				break;
			case 13:
				rid = R.raw.call_coin_not_enought_auto_hangup;
				break;
			case 7:
			case 11:
				rid = R.raw.call_disable_call;
				break;
			case 15:
				playSystemRingtone = AudioDeviceUtils.canPlayRingtone(context) &&
						!SettingsStore.isInPeriod(UserSettings.getQuietStartTime(), UserSettings.getQuietEndTime());
				matchCall = true;
				rid = R.raw.call_random_match;
				break;
			default:
				return;
		}

		AudioSessionManager.getInstance().applyScene("ringBack");
		// For a call already up, the scene switch is followed by restoring mic pause and speaker
		// state, from SingleMatchManager for call type 3 or from CallManager for type 0.
		if(AppBootstrap.isWorkerStarted() && CallMgrInterfaceConvert.getInstance().isCallActive()){
			if(CallMgrInterfaceConvert.getInstance().getCallType() == 3){
				RandomMatchState.setAudioEnabled(SingleMatchManager.isAudioPlaying());
				AudioControl.setMicPaused(SingleMatchManager.isSilence());
			}else if(CallMgrInterfaceConvert.getInstance().getCallType() == 0){
				CallManager.getInstance().ensureSpeakerOn();
				CallManager.getInstance().ensureSilence();
			}
		}

		if (playSystemRingtone) {
			startPlayback(context, rid, loop, incoming, matchCall);
		}

		if (playVibrate) {
			vibrator.vibrate(vibratePattern, 2);
		}
	}
	


	/** 停止播放拨号音. */
	public void stopTone() {
		player.stop();
        vibrator.cancel();
	}

	/** 短振动. */
	public void vibrate() {
		vibrator.vibrate(200);
	}

	private void startPlayback(Context context, int rid, boolean loop, boolean incoming, boolean matchCall){
		Uri callMsg = Uri.parse("android.resource://" + context.getPackageName() + "/"+ rid);
		int ringStreamType = AudioModeConfig.getAudioAdapter().getAudioConfig().getRingStreamType();
		player.play(callMsg, ringStreamType, loop, null);

		// && binds tighter than ||. An incoming ring always goes to the loudspeaker, and a match
		// tone goes there only if the speaker is off. A match tone with the speaker already on
		// keeps it, and every other tone is forced off the speaker.
		if (incoming || matchCall && !player.isSpeakerOn()) {
			// 来电或速配提示音外放
			player.setSpeakerOn(true);
		} else if (!matchCall) {
			player.setSpeakerOn(false);
		}
	}
}
