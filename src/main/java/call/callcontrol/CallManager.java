/*
 * Keeps the app-wide state of a voice call in one lazily built singleton and forwards dial, answer
 * and hang-up requests to CallMgrInterfaceConvert. Call-progress callbacks (onRingBack,
 * onPreStartVoice, onTalking, onRedial, onCallFault) move currentUiState, start and stop the two
 * CallTimer instances, and post numeric codes through MessageProxy for listeners to react to.
 * Members live in a list guarded by lock, and a departing member stays in it for five seconds
 * under a removal timer. Teardown runs through delayClose or close, and resetToIdle finally drops
 * the singleton so the next call starts from fresh state.
 */
package call.callcontrol;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import call.CallUI;
import call.model.CallState;
import call.model.CallTimer;
import call.model.CallTimer.TimerListener;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import api.cpp.request.AudioControl;
import api.cpp.request.ChatRoomRequest;

import booter.AppBootstrap;

import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;
import common.audio.mode.AudioModeConfig;
import common.util.NotificationHelper;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.obdefen.manger.CallUnit;

import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import call.singlematch.manager.SingleMatchManager;

import moment.MomentRecordUI;

/** Call control. */
public class CallManager {
	/**
	 * Created lazily by getInstance and set back to null by clearInstance, so each session after
	 * resetToIdle gets a new object with fresh members, timers and flags.
	 */
	private static CallManager instance;
	/**
	 * Static, so it outlives clearInstance until resetToIdle clears it; set true only at the end
	 * of onTalking and read by onPreStartVoice.
	 */
	private static boolean inCall = false;
	/**
	 * Static and written by dialWithType through setCallType; callOut always passes 0.
	 */
	private static int callType;

    /**
     * Filled by removeMember and emptied only in resetCallState.
     */
    private List<CallState> removedMembers = new ArrayList<CallState>();

	private NotificationManager notificationManager;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	private int calleeUserId;
	// 通话是否正在被重拨.
	private boolean redialing;
	// 是否已播放回铃音.
	private boolean ringBackPlayed = false;
	private boolean restoreUi;

	// 是否发生过Talking(一次).
	private boolean talkBegun = false;
	// 是否通过TA的主动断开.
	private boolean taInterrupt;

	// 是否启动过UI.
	private boolean startedUiOnce;

	// 重播的对方uid.
    private int redialUserId;
    private int uiType;

	/** UI当前状态显示CallUI在任何场景下的状态. */
	private int currentUiState;

	/**
	 * Latest talk-timer reading, stored by setTime on each talkWatch tick; formatDuration reads it
	 * as tenths of a second.
	 */
	private int talkSeconds;
	private String timeText;

	private List<CallState> members = new ArrayList<CallState>();
	/**
	 * Per-instance monitor for members and removeTimers, so it is replaced along with the instance
	 * after clearInstance.
	 */
	private Object lock = new Object();

	private boolean muted = false;
	// 是否静音(麦克风).
	private boolean silence = false;
	// 是否处于预清除状态.
	private boolean delayClosing = false;

	/**
	 * Pending five-second removal timers keyed by user id; addMember cancels an entry when the
	 * same user comes back before it fires.
	 */
	private Map<Integer, Timer> removeTimers = new HashMap<Integer, Timer>();
	/**
	 * Set by delayClose and nulled by its own task, or cancelled and nulled by close when close
	 * runs first.
	 */
	private Timer delayCloseTimer;
	private Timer netMonitorTimer;

	// 关闭UI若有延迟则此处赋值(秒), 否则为0
	private int closeDelay = 0;

	private boolean connecting;
	private String callerDisplay;

	private String faultString;

	/** 通话计时器. */
	private CallTimer timeWatch;
	private CallTimer talkWatch;

	/**
	 * Builds both stopwatches, then makes sure an audio adapter exists, creating one with -1 when
	 * none is set. Its sampling rate, record source, stream type and equalizer value become the
	 * join-channel parameters, with the numbers passed as strings.
	 */
	@SuppressLint("UseSparseArrays")
	private CallManager() {
		resetStopWatches();
		notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		AudioAdapter audioAdapter = AudioModeConfig.getAudioAdapter();

		if (audioAdapter == null){
			AudioModeConfig.createAdapter(-1);
			audioAdapter = AudioModeConfig.getAudioAdapter();
		}

		CallMgrInterfaceConvert.getInstance().setJoinChannelParam(String.valueOf(audioAdapter.getAudioConfig().getSamplingRates()),
				audioAdapter.getAudioConfig().getRecordSourceType(), audioAdapter.getAudioConfig().getStreamType(),
				String.valueOf(audioAdapter.getAudioConfig().getEqualizerValue()));
	}

	/**
	 * Whether a call is up or being set up: the call has members.
	 */
	public static boolean isCalling() {
		// True only when an instance exists and its member list is non-empty; unlike getInstance
		// it never creates the singleton.
		return instance != null && instance.getMembers() != null && !instance.getMembers().isEmpty();
	}

	/**
	 * Hangs up the current call.
	 */
	public static void endCall() {
		getInstance().hangup();
	}

	/**
	 * Double-checked locking: the outer check keeps later calls cheap, and the second check under
	 * the class lock stops two threads from both constructing.
	 */
	public static CallManager getInstance(){
		if (instance==null){
			synchronized (CallManager.class){
				if (instance==null){
					log("CallManager.getInstance(), singleton new instance");
					instance = new CallManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Order matters: sleepScreen and setCallerDisplay act on the current instance before
	 * clearInstance drops it. A getInstance call after the clear would build a new, empty object.
	 */
	public static void resetToIdle(){
		inCall = false;
		CallManager.postMessageCode(8007);
		Intent intent = new Intent("ACTION_CALL");
		intent.putExtra("call_reason","app_idle");
		LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
		AudioPlayerManager.getInstance().onCallIdle();
		CallManager.getInstance().sleepScreen();
		CallManager.getInstance().setCallerDisplay(null);
		CallManager.getInstance().clearInstance();
	}

	public void clearInstance(){
		if (instance!=null) {
			synchronized (CallManager.class) {
				if (instance!=null) {
					log("CallManager.clear(), singleton assign null");
					instance = null;
				}
			}
		}
	}

	/** 设置扬声器. */
	private void setSpeakerphone(boolean on){
		AudioPlayerManager.getInstance().setSpeakerOn(on);
	}

	/** 静音切换. */
	public void toggleSilence(){
		log("CallManager.toggleSilence()");
		// Flipped here and pushed to AudioControl at once; ensureSilence later reapplies the same
		// flag after audio scene changes.
		silence = !silence;
		AudioControl.setMicPaused(silence);
	}

	public boolean isSilence() {
		log("CallManager.isSilence():"+ silence);
		return silence;
	}

	/** 切换扬声器. */
	public void toggleSpeaker(){
		log("CallManager.toggleSpeakerOn()");
		boolean wasSpeakerOn = AudioPlayerManager.getInstance().isSpeakerOn();
		AudioPlayerManager.getInstance().setSpeakerOn(!wasSpeakerOn);
	}

	public boolean isSpeakerOn(){
		return AudioPlayerManager.getInstance().isSpeakerOn();
	}

	public boolean isRedial(){
		log("CallManager.isRedial():"+redialing);
		// A redial counts only when the flag is set and the stored peer id is not 10000;
		// setRedial(false, 0) clears both.
		return redialing && redialUserId != 10000;
	}

	public boolean isPreCleanup(){
		log("CallManager.isPreCleanup():"+delayClosing);
		return delayClosing;
	}

	/**
	 * Set call state is redial.
	 * @param isRedial 是否重播
	 * @param redialUserID 重播的对方uid
	 */
	public void setRedial(boolean isRedial, int redialUserID){
		log("CallManager.setIsRedial(), isRedial:"+isRedial +
				" redialUserID:"+redialUserID);
		this.redialing = isRedial;
		this.redialUserId = redialUserID;
	}

	/** Set the currently dialing UID. */
	public void setCalleeUserId(int userId){
		log("CallManager.setCalleeUserID():"+userId);
		this.calleeUserId = userId;
	}

	/** Get the currently dialing UID. */
	public int getCalleeUserId(){
		log("CallManager.getCalleeUserID():"+calleeUserId);
		return calleeUserId;
	}

	/** Indicate that the call should be cleared with a delay when closing the corresponding UI. */
	public void setCloseDelay(int delayClose){
		log("CallManager.setCloseDelay():" +delayClose);
		// Read as seconds by delayClose, which waits 1000*closeDelay ms before close;
		// resetCallState puts it back to 0.
		closeDelay = delayClose;
	}

	/** 当前是否处于连接中. */
	public boolean isConnecting(){
		return connecting;
	}

	/** 设置是否处于连接中. */
	public void setConnecting(boolean isConnecting){
		this.connecting = isConnecting;
	}

	/** Indicates whether the caller has actively disconnected. */
	public void setTaInterrupt(boolean taInterrupt) {
		log("CallManager.setTaInterrupt():"+taInterrupt);
		this.taInterrupt = taInterrupt;
	}

	/** Indicates whether the caller has actively disconnected. */
	public boolean isTaInterrupt() {
		log("CallManager.isTaInterrupt():"+taInterrupt);
		return taInterrupt;
	}

	/** Set whether the UI is being restored. */
	public void setRestoreUi(boolean restoreUI){
		log("CallManager.setIsRestoreUI():"+restoreUI);
		this.restoreUi = restoreUI;
	}

	/** Whether talking has begun at least once. */
	public boolean hasTalkBeginOnce(){
		log("CallManager.hasTalkBeginOnce():"+talkBegun);
		return talkBegun;
	}

	/** 设置开启过UI. */
	public void setStartedUiOnce(boolean startedUiOnce){
		log("CallManager.setHasStartedUIOnce():"+startedUiOnce);
		this.startedUiOnce = startedUiOnce;
	}

	public List<CallState> getMembers() {
		log("CallManager.getMembers()");
		return members;
	}

	/** 已经移除的成员(退出中/已退出). */
	public List<CallState> getRemovedMembers() {
		return removedMembers;
	}

	public CallState getFirstMember(){
		log("CallManager.getFirstMember()");
		// Returns null both for a null list and for an empty one, and isBlacklist relies on that
		// null.
		synchronized (lock) {
			if (members != null) {
				return members.size() > 0 ? members.get(0) : null;
			}else {
				return null;
			}
		}
	}

	public String getFaultString(){
		log("CallManager.getFaultString():" +faultString);
		return faultString;
	}

	public int getCurrentUiState() {
		log("CallManager.getCurrentUIState():"+currentUiState);
		return currentUiState;
	}

	public void setCurrentUiState(int currentUiState) {
		log("CallManager.setCurrentUIState():"+currentUiState);
		this.currentUiState = currentUiState;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setTime(String timeText, int seconds){
		this.timeText = timeText;
		this.talkSeconds = seconds;
	}

	public String getTimeText(){
		return timeText;
	}

	public int getTalkSeconds(){
		return talkSeconds;
	}

	/** 显示主叫 */
	public String getCallerDisplay(){
		return callerDisplay;
	}

	/** 显示主叫 */
	public void setCallerDisplay(String caller){
		this.callerDisplay = caller;
	}

	/** Add member info, cancelling its pending removal. */
	public void addMember(final CallState member){
		log("CallManager.addMember(), member:"+member.toString());
		synchronized (lock) {
			// Cancelling the timer and dropping the old entry means a user who leaves and rejoins
			// within five seconds appears once, with the new state, rather than twice.
			// removeMemberByUid takes lock again, which Java monitors allow.
			if (removeTimers.containsKey(member.getUserId())) {
				removeTimers.get(member.getUserId()).cancel();
				removeMemberByUid(member.getUserId());
			}
			members.add(member);
		}
		CallManager.postMessageCode(8001);
	}

	/** Delete member info after a delay. */
	public void removeMember(final CallState member){
		// The member stays in members for five seconds, with its new state applied at once by
		// updateMemberState, and is recorded in removedMembers. When the timer fires it removes
		// the member and posts 8001.
		log("CallManager.removeMember(), uid:"+member.getUserId() +" add remove timer");
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				log("CallManager.removeMember(), 5s delay run()");
				removeMemberByUid(member.getUserId());
				CallManager.postMessageCode(8001);
			}
		}, 5 * 1000);
		synchronized (lock) {
			// Stored under lock so that addMember and cancelDelayRemoveTimers can find and cancel
			// this timer before it fires.
			removeTimers.put(member.getUserId(), timer);
			removedMembers.add(member);
		}
		updateMemberState(member.getUserId(), member.getState());
	}

	/** Delete member info. */
	public void removeMemberByUid(int uid){
		log("CallManager.remove(), uid:"+uid);
		// The loop runs under lock; the break after remove keeps the iterator from
		// touching the modified list.
		synchronized (lock) {
			for(CallState member : members){
				if (member.getUserId() == uid) {
					members.remove(member);
					removeTimers.remove(uid);
					break;
				}
			}
		}
	}

	/**
	 * The first call creates both CallTimers with their listeners; later calls only stop and reset
	 * them, so each instance attaches its listeners once.
	 */
	private void resetStopWatches(){
		log("CallManager.resetStopWatch()");
		if(timeWatch == null){
			timeWatch = new CallTimer();
			timeWatch.setListener(new TimerListener(){
				@Override
				public void onTick(String timeText, int seconds) {
					Message msg = Message.obtain();
					// Ring-phase tick: code 8003 carries only the formatted text.
					msg.what = 8003;
					msg.obj = timeText;
					postMessage(msg);
				}
			});
		}else{
			timeWatch.stop();
			timeWatch.reset();
		}

		if (talkWatch==null){
			talkWatch = new CallTimer();
			talkWatch.setListener(new TimerListener(){
				@Override
				public void onTick(String timeText, int seconds) {
					Message msg = Message.obtain();
					msg.what = 8004;
					msg.obj = timeText;
					msg.arg1 = seconds;
                    // Stored first so sendNotification and getTalkSeconds see the current value.
                    // The notification is refreshed only after more than 10 units pass: with
                    // lastNotifiedSecond at 0 it updates at 11, then at 22.
                    setTime(timeText, seconds);
					if (talkSeconds - lastNotifiedSecond > 10) {
						NotificationHelper.updateCallDuration(formatDuration(talkSeconds));
						lastNotifiedSecond = talkSeconds;
					}
					postMessage(msg);
				}
			});
		}else{
			talkWatch.stop();
			talkWatch.reset();
		}
	}

    /**
     * Last talkSeconds value pushed to the call notification; starts at 0 with each new instance.
     */
    private int lastNotifiedSecond;



	/** Make a call. */
	public void callOut(List<Integer> peerUserIds){
		dialWithType(0, peerUserIds);
	}

	/** Make a call and specify the call type. */
	private void dialWithType(int callType, List<Integer> peerUserIds){
		if (peerUserIds==null){
			return;
		}

		log("CallManager.callOut(), callType:" +callType +
				" uids:" +peerUserIds.toString());

		// Cleared so isPreCleanup reports false once a new call is dialed.
		delayClosing = false;
		setCallType(callType);
		CallMgrInterfaceConvert.getInstance().callOut(callType, toCallUnits(peerUserIds));
	}

	public static void setCallType(int type) {
		log("setCallType()--------callType::"+type);
		callType = type;
	}

	public static int getCallType(){
		return callType;
	}

	/** Clear the call state and redial the last callee. */
	public void resetCallState(){
		// Stops any tone and clears both member lists and the UI state before dialing again.
		CallTonePlayer.getInstance().stopTone();
		closeDelay = 0;
		ringBackPlayed = false;
		members.clear();
		removedMembers.clear();
        // Copied before setRedial(false, 0) wipes the field; the saved id is then dialed on its
        // own as call type 0.
        int redialUserID = redialUserId;
		setRedial(false, 0);
		currentUiState = 0;
        List<Integer> memberUids = new ArrayList<Integer>();
		memberUids.add(redialUserID);
		callOut(memberUids);
	}

	private List<CallUnit> toCallUnits(List<Integer> userIds) {
		List<CallUnit> callUnits = new ArrayList<CallUnit>();
		for (int userId : userIds){
			CallUnit callUnit = new CallUnit();
			callUnit.setUserID(userId);
			callUnits.add(callUnit);
		}
		return callUnits;
	}

	/** 挂断通话. */
	public void hangup(){
		log("CallManager.hangup()");
		CallMgrInterfaceConvert.getInstance().callHangUp();
	}

	/**
	 * Sends the same callHangUp as hangup; only the log line differs.
	 */
	public void refuse(){
		log("CallManager.refuse()");
		CallMgrInterfaceConvert.getInstance().callHangUp();
	}

	/** 接听 */
	public void accept(){
		log("CallManager.accept()");
		// UI state 2 is set before the answer request goes out.
		currentUiState = 2;
		CallMgrInterfaceConvert.getInstance().callAnswer();
	}

	/** 打开通话UI */
	public void startActivity(int uiType) {
		log("CallManager.startActivity()");
		startCallUi(uiType, 0);
	}

	public void restoreActivity(){
		log("CallManager.restoreActivity()");
		// Reopens CallUI with the uiType saved by the last startCallUi and start type 1, where
		// startActivity passes 0.
		AppUtils.getContext().startActivity(createCallUiIntent(uiType, 1));
	}

	/** 启动通话相关活动页面 */
	public void startCallUi(int uiType, int startType){
		this.uiType = uiType;
		AppUtils.getContext().startActivity(createCallUiIntent(uiType, startType));
	}

	/** 通话相关UI intent */
	private Intent createCallUiIntent(int uiType, int startType){
		Intent intent = new Intent(AppUtils.getContext(), CallUI.class);
		// NEW_TASK is needed when starting from the application context. CLEAR_TOP closes
		// activities above an existing CallUI instead of adding a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PPCallUI.UIType", uiType);
		intent.putExtra("PPCallUI.StartType",startType);
		return intent;
	}

	/** 回铃音开始, 只处理一次. */
	public void onRingBack(){
		log("CallManager.onRingBack()");

		// ringBackPlayed limits this to once per call: tone type 3, code 8005, the ring timer and
		// UI state 1. onPreStartVoice also sets the flag, so a ring-back that arrives after voice
		// has started is ignored.
		if (!ringBackPlayed){
			ringBackPlayed = true;

			CallTonePlayer.getInstance().playCallTone(3);

			CallManager.postMessageCode(8005);
			timeWatch.start();
			currentUiState = 1;
		}
	}

	/** 语音即将开始. */
	public void onPreStartVoice(){
		log("CallManager.onPreStartVoice()");
		ringBackPlayed = true;
		// 停止播放
		if (!inCall) {
			CallTonePlayer.getInstance().stopTone();
			CallTonePlayer.getInstance().vibrate();
		}
		AudioSessionManager.getInstance().applyScene("processIncall");
		getInstance().ensureSilence();
	}

	/** 开始通话. */
	public void onTalking(){
		log("CallManager.onTalking()");
		talkBegun = true;
		AudioPlayerManager.getInstance().onCallTalking();
		AudioSessionManager.getInstance().applyScene("afterVoice");
		ensureSilence();
		ensureSpeakerOn();
		startNetMonitor();
        sendNotification(false);
		// The ring timer stops and resets before talkWatch starts, so only one CallTimer ticks.
		// inCall is set last, after code 8006.
		timeWatch.stop();
		timeWatch.reset();
		talkWatch.start();
		currentUiState = 3;
		CallManager.postMessageCode(8006);
		inCall = true;
	}

	/** 发出重播通知. */
	public void onRedial(){
		log("CallManager.onRedial()");
		// Both timers go back to zero before code 8008 is posted, and the UI state becomes 4.
		resetStopWatches();
		CallManager.postMessageCode(8008);
		currentUiState = 4;
	}

	/** 按 setCloseDelay() 设置的秒数延迟关闭. */
	public void delayClose(){
		log("CallManager.delayClose(), delay:" +closeDelay);
		// Set before the wait so isPreCleanup is true for the whole delay. A closeDelay of 0 runs
		// close on the timer thread with no wait; 3 waits 3000 ms.
		delayClosing = true;
		resetStopWatches();
		delayCloseTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				log("CallManager.delayClose run()");
				// Nulled before close so that close's task does not try to cancel the timer whose
				// task is already running.
				delayCloseTimer = null;
				close();
			}
		};
		delayCloseTimer.schedule(task, 1000*closeDelay);
	}

	/** 关闭通话. */
	public void close(){
		log("CallManager.close()");

		// The cleanup steps run inside a task handed to CallSyncTask, not on the caller's thread;
		// callCleanUp comes last, after the timers and the notification are gone.
		CallSyncTask.submit(new Runnable() {
			@Override
			public void run() {

				if (delayCloseTimer!=null) {
					delayCloseTimer.cancel();
					delayCloseTimer = null;
				}

				redialing = false;
				removeNotification();
				cancelDelayRemoveTimers();
				resetStopWatches();
				CallMgrInterfaceConvert.getInstance().callCleanUp();
			}
		});

	}

	/** 取消延时移除成员的计时器. */
	private void cancelDelayRemoveTimers(){
		log("CallManager.cancelDelayRemoveTimer()");
		// Cancels every pending five-second removal, so the members those timers would have
		// removed stay in the list.
		for (Map.Entry<Integer, Timer> entry : removeTimers.entrySet()) {
			Timer timer = entry.getValue();
			if (timer!=null){
				timer.cancel();
			}
		}
	}

	public void onCallFault(int reason) {
		CallManager.log("CallManager.onCallFault");
		// The reason text is stored before code 8010 goes out, so a handler can read it through
		// getFaultString.
		faultString = CallViewHelper.getExitReasonText(reason);
		postMessageCode(8010);
	}


	/** 黑名单判断. */
	public boolean isBlacklist() {
		log("CallManager.isBlacklist()");
		CallState member = getFirstMember();
		// With no member there is no one to check, and the method returns true.
		if (member == null) {
			return true;
		}
		return FriendManager2.isSpecialFriend(member.getUserId());
	}

	/** 更新成员状态. */
	public void updateMemberState(int uid, int state) {
		log("CallManager.updateMemberState(), uid:"+uid+" state:"+state);
		synchronized (lock) {
			// Only the first member with this uid is updated, and 8002 is posted only on a match,
			// so an unknown uid changes nothing.
			for(CallState member : members){
				if(member.getUserId() == uid){
					member.setState(state);
					CallManager.postMessageCode(8002);
					break;
				}
			}
		}
	}

	/** 启动IP网络监测计时器. */
	public void startNetMonitor() {
		log("CallManager.startNetMonitor()");
		// Polls at once and then every five seconds, posting 8009 with AudioControl.getNetState()
		// in arg1 until stopNetMonitor cancels it.
		netMonitorTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 8009;
				msg.arg1 = AudioControl.getNetState();
				postMessage(msg);
			}
		};
		netMonitorTimer.schedule(task, 0, 5 * 1000);
	}
	

	
	/** 关闭IP网络监测计时器. */
	public void stopNetMonitor() {
		log("CallManager.stopNetMonitor()");
		if (netMonitorTimer != null) {
			netMonitorTimer.cancel();
			netMonitorTimer = null;
		}
	}

	public void wakeUpScreen(boolean isCallIn) {
		log("CallManager.wakeUpScreen(), isCallIn:"+isCallIn);
		// For an incoming call the incoming-call notification is shown before the locks are taken
		// and cancelled after.
		if (isCallIn){
			NotificationHelper.showIncomingCallNotification();
		}
		// The locks are acquired only while the fields are null, so repeated calls do not stack
		// them; sleepScreen hands both to the helpers for release.
		if (wakeLock == null){
			wakeLock = PowerHelper.screenOn(AppUtils.getContext(), "CallManager.WakeLock");
		}
		if (wifiLock == null){
			wifiLock = NetworkHelper.acquireWifiLock(AppUtils.getContext(), "CallManager.WifiLock");
		}
		if (isCallIn){
			NotificationHelper.cancelCallNotification();
		}
	}

	public void sleepScreen(){
		log("CallManager.sleepScreen()");
		NetworkHelper.releaseWifiLock(wifiLock);
		PowerHelper.screenOff(wakeLock);
	}

	public void ensureSpeakerOn(){
		log("CallManager.ensureSpeakerOn()");
		// Reads the current speaker state and writes the same value back through
		// AudioPlayerManager.
		boolean ret = isSpeakerOn();
		setSpeakerphone(ret);
	}

	public void ensureSilence(){
		log("CallManager.ensureSilence()"+silence);
		AudioControl.setMicPaused(silence);
	}

	public static void postMessageCode(int code){
		MessageProxy.sendEmptyMessage(code);
	}

	public void postMessage(Message msg){
		// Only what, arg1, arg2 and obj are forwarded.
		MessageProxy.sendMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
	}

	public void sendNotification(boolean isNetChanged){
		// Needs at least one member; the first member's uid goes into the notification with the
		// current talk time.
		if (members.size() <= 0) {
			return;
		}
		log("CallManager.sendNotification()");
		String tickerText = AppUtils.getContext().getString(R.string.call_restore);
		NotificationHelper.showTalkingCallNotification(uiType, members.get(0).getUserId(), tickerText, formatDuration(talkSeconds), isNetChanged);
	}

	public static void removeNotification(){
		log("CallManager.removeNotification()");
		NotificationHelper.cancelCallNotification();
	}

	public static void log(String log){
		AppLogger.e("CallModule", log, false);
	}

	/** time 以 1/10 秒计. */
	private static String formatDuration(int time) {
		// Input is in tenths of a second. 754 gives sec 75 and 1'15"; 605 gives 1'00" because
		// seconds under 10 get a leading 0; 90 gives just 9".
		int sec = time / 10;
		String t = (sec / 60 > 0 ? (sec / 60) + "\'" + (sec % 60 < 10 ? "0" + (sec % 60) : (sec % 60)) : sec) + "\"";
		return t;
	}

	public static boolean canCallIn(){
		boolean isSystemCalling = PhoneHelper.isSystemCalling(AppUtils.getContext());
		boolean isVoiceStateIdle = ChatRoomRequest.isVoiceStateIdle();
		boolean isJoiningChatRoom = ChatRoomManager.isLiveMode();
		boolean singleMatchIsInCall=SingleMatchManager.isInCall();
		boolean isSingleMatchInCall = (SingleMatchManager.isMatching());
		boolean isRecording = MomentRecordUI.isActive;
		// An incoming call is allowed only when every check passes: no system phone call, voice
		// state idle, no live mode, no single-match call or matching, and no moment recording.
		boolean canCall = !isSystemCalling && isVoiceStateIdle && !isJoiningChatRoom && !singleMatchIsInCall && !isRecording && !isSingleMatchInCall;
		log("CallManager.canCallIn():" + canCall + ", isVoiceStateIdle:" + isVoiceStateIdle + ", isJoiningChatRoom:" + isJoiningChatRoom + ", isRecording:" + isRecording);
		return canCall;
	}

	public static boolean isCallActive() {
		// Before the app worker starts it returns false without calling CallMgrInterfaceConvert.
		if (!AppBootstrap.isWorkerStarted()) {
			return false;
		}
		return CallMgrInterfaceConvert.getInstance().isCallActive();
	}

	public static boolean isInCall() {
		return inCall;
	}

	private int ringMode;
	private int ringVolume;
	private int ringtoneState;

	public void setRingVolume(int ringVolume) {
		this.ringVolume = ringVolume;
	}

	public void setRingMode(int ringMode) {
		this.ringMode = ringMode;
	}

	public void setRingtoneState(int ringtoneState) {
		this.ringtoneState = ringtoneState;
	}

	/** 安全挂断电话 */
	public static void securelyHangup() {
		log("CallManager.securelyHangup()");
		CallSyncTask.submit(new Runnable() {
			@Override
			public void run() {
				log("CallManager.securelyHangup() task run");
				// The check is made when the queued task runs, so a call that ended in the
				// meantime is not hung up again.
				if (CallManager.isCallActive()) {
					CallManager.getInstance().hangup();
				}
			}
		});
	}
}
