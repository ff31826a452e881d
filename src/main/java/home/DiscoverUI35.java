/*
 * Builds the discover tab: it inflates the layout, wires click handlers on search, matching,
 * ValbeVo, werewolf, nearby and city entries, and fills three flippers with tip text. Taps either
 * start screens directly or ask managers to do work whose replies return as messages registered in
 * onCreateView and handled in onHandleMessage, where matchPending decides whether a reply opens a
 * match screen. onResume, onPause and onHiddenChanged all route through pauseFlippers and
 * resumeFlippers, which stop or start the banner auto-scroll, the flippers and the SVGA animation,
 * and throttle the rank refresh and the werewolf info query. resumeFlippers needs onCreateView to
 * have run first.
 */
package home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.WerewolfRequests;
import api.request.CommonWebApi;

import call.matchgame.MatchGameCallUI;
import call.matchgame.MatchGameEnterUI;
import call.matchgame.MatchGameThemeUI;
import call.matchgame.MatchGameUI;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;

import zalvira.ZalviRaUI;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import common.Defaults;
import common.access.FeatureGate;
import common.access.ProviderRegistry;
import common.config.DiscoverModuleTipsConfig;
import common.config2.ConfigKey;
import common.header.StatusBarUtils;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.svga.SvgaManager;
import common.ui.BaseFragment;
import common.util.AnalyticsEventQueue;
import common.util.LogTraceHelper;
import common.util.OperationGuard;
import common.util.StoragePaths;
import common.widget.TimerText;

import valbevo.ValbeVoEntryUI;
import valbevo.controller.ValbeVoManager;

import home.widget.DiscoverRankBannerLayout;
import home.widget.RenlaliaRankFlipper;

import moment.manager.MomentPlayRecordHelper;

import search.SearchUI;

import renlalia.RenlaliaUI;

import werewolf.WerewolfEntryUI;
import werewolf.event.WerewolfManager;
import werewolf.model.WerewolfRoomInfo;

/**
 * Discover page,功能主页
 */
public class DiscoverUI35 extends BaseFragment implements View.OnClickListener{

    /**
     * Built in onCreateView, so it is null before then; pauseFlippers and resumeFlippers check it
     * for that reason.
     */
    private DiscoverRankBannerLayout rankBanner;
	private RenlaliaRankFlipper matchGameFlipper;
	private RenlaliaRankFlipper valbeVoFlipper;
	private RenlaliaRankFlipper werewolfFlipper;
    /**
     * Compared both with getDisplayedChild and with getChildCount; a count of 1 marks a flipper
     * that holds a single tip and should not rotate.
     */
    private int initialFlipIndex = 1; // index = 1 for the second view
	private View headerView;
	private View searchFriendsLayout;
	private SVGAImageView matchGameSvga;
	private TextView matchGameSingleText;
	private TextView matchGameSingleContentText;
	private TextView matchGameMoreText;
	private TextView valbeVoText;
	private TextView werewolfText;
	private LinearLayout nearbyDivider;
	/**
	 * Stored in a field so the callback stays referenced after loadSvgaAnimation returns; each
	 * call replaces it.
	 */
	private SvgaManager.SvgaCallback svgaCallback;
    /**
     * Starts at zero, so the first resume always passes the 600000 ms check in refreshRankIfStale.
     */
    private long lastRankRefreshTime; // 记录拉取排行榜信息时间
	/**
	 * Its check() gates WerewolfRequests.queryInfo in resumeFlippers, with a 30000 ms interval.
	 */
	private Interval refreshInterval = new Interval(30 * 1000);
	
	/**
	 * Set to true only by the multi-match tap, and cleared in onCreateView and by code 40250002
	 * when the fragment is visible.
	 */
	private boolean matchPending; //随机匹配标记
	
	/**
	 * Registered in onCreateView; each of these seven codes has a case in onHandleMessage.
	 */
	private int[] handledMessageCodes = new int[] {
			40120004,
			40250002,
			40250003,
			40250038,
			40250042,
			40250041,
			40290046
	};
	
	/**
	 * Returns false for every code, after acting only on the codes listed in handledMessageCodes.
	 */
	@Override
	protected boolean onHandleMessage(Message msg) {
		switch (msg.what) {
			case 40120004:
				// matchPending is left true here, so a later 40250002 reply is still acted on.
				if (isVisible() && matchPending){
					MatchGameEnterUI.start(getActivity());
					dismissWaitingDialog();
				}
				break;
			case 40250002:
				// Dismissed even when hidden, so the open-ended dialog shown for 40250038 does not
				// linger.
				dismissWaitingDialog();
				if (isVisible() && matchPending) {
					matchPending = false;
					// arg1 0 opens the match game; 29 expects msg.obj to be an Integer duration
					// for the forbid dialog; any other value shows a failure toast.
					if (msg.arg1 == 0) {
						MatchGameUI.startMatchGame(getContext());
					} else {
						if(msg.arg1 == 29){
							int maxDuration = (int)msg.obj;
							showForbidDialog(getActivity(), maxDuration);
						}else{
							showToast(R.string.random_match_more_failed_tip_2);
						}
					}
				}
				break;
			case 40250003:
				// Only when the match state equals 4 does it look up the current user's member
				// record and open a call with the user returned by getLikeUser.
				if (isVisible() && MatchGameManager.getMatchState() == 4) {
					MatchGameMember likeUser = MatchGameManager.findMatchUser(MasterManager.getMasterId());
					if(likeUser != null){
						MatchGameCallUI.start(getContext(), likeUser.getLikeUser());
					}
				}
				break;
			case 40250038:
				// This dialog has no timeout; it is closed by the 40250041, 40250042 or 40250002
				// cases.
				showWaitingDialogIndefinitely(R.string.chat_room_joining);
				break;
			case 40250041:
				dismissWaitingDialog();
				MatchGameThemeUI.start(getActivity());
				break;
			case 40250042:
				AppUtils.showToast(R.string.random_match_more_failed_tip_3);
				dismissWaitingDialog();
				break;
			case 40290046:
				// Copies the room limits into UserSettings; play12Disabled is inverted into a
				// can-play flag.
				WerewolfRoomInfo info = (WerewolfRoomInfo)msg.obj;
				UserSettings.setWerewolfCanPlay12(!info.play12Disabled);
				UserSettings.setWerewolfPointLimit(info.pointLimit);
				UserSettings.setWerewolfTimeLimit(info.timeLimit);
				UserSettings.setWerewolfTimeLock(info.timeLock);
				break;
		}
		return false;
	}

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the root for the framework to attach.
		View root = inflater.inflate(R.layout.ui_discover_35, container, false);

        headerView = root.findViewById(R.id.v5_common_header);

		StatusBarUtils.applyStatusBarPaddingSdk23(headerView);

		matchGameFlipper = (RenlaliaRankFlipper) root.findViewById(R.id.flipper_match_game_more);
		valbeVoFlipper = (RenlaliaRankFlipper) root.findViewById(R.id.flipper_draw_guess_game);
		werewolfFlipper = (RenlaliaRankFlipper) root.findViewById(R.id.flipper_werewolf_game);
		matchGameSvga = root.findViewById(R.id.match_game_single_svga);
		matchGameSingleText = (TextView)root.findViewById(R.id.textView_match_game_single);
		matchGameMoreText = (TextView)root.findViewById(R.id.textView_match_game_more);
		valbeVoText = (TextView)root.findViewById(R.id.textView_draw_guess_game);
		werewolfText = (TextView)root.findViewById(R.id.textView_werewolf_game);
		matchGameSingleContentText = (TextView)root.findViewById(R.id.textView_match_game_single_content);

		FrameLayout rankContainer = (FrameLayout) root.findViewById(R.id.layout_discover_rank_container);
		// The banner is built in code rather than in the layout, given this fragment as its second
		// argument, and added to the container.
		rankBanner = new DiscoverRankBannerLayout(getContext(), this);
		rankContainer.addView(rankBanner);

		root.findViewById(R.id.discover_search_icon).setOnClickListener(this);
		root.findViewById(R.id.layout_match_game_single).setOnClickListener(this);
		root.findViewById(R.id.layout_match_game_more).setOnClickListener(this);
		root.findViewById(R.id.layout_draw_guess_game).setOnClickListener(this);
		root.findViewById(R.id.layout_werewolf_game).setOnClickListener(this);
		root.findViewById(R.id.layout_people_nearby).setOnClickListener(this);
		root.findViewById(R.id.layout_city).setOnClickListener(this);
		
		searchFriendsLayout = root.findViewById(R.id.layout_searching_for_friends);
		searchFriendsLayout.setOnClickListener(this);
		
		nearbyDivider = (LinearLayout) root.findViewById(R.id.ll_nearby_divider);

		// Reset here because the view can be recreated while the fragment instance is reused.
		matchPending = false; //随机匹配未在进行中
		// Messages reach onHandleMessage only after this registration.
		registerMessages(handledMessageCodes);

		// The asset name is also the file name under the storage path that loadSvgaAnimation
		// copies it to.
		loadSvgaAnimation(matchGameSvga, "discover_match_game_single_motion.svga");
		bindTitleTexts();

		//Setup flipper views.
		fillRankFlipper(1, matchGameFlipper);
		// Feature ids 1, 2 and 3 match the ones bindTitleTexts uses for the same three entries.
		fillRankFlipper(2, valbeVoFlipper);
		fillRankFlipper(3, werewolfFlipper);
		
		return root;
	}

    /**
     * Stops the target if needed, makes sure the asset exists on storage, then loads it through
     * SvgaManager; on success the drawable is set on the target, on failure the target is stopped.
     */
    private void loadSvgaAnimation(SVGAImageView target, String fileName) {
        if (target.a()) {
            target.d();
        }
        String filePath = StoragePaths.getAccompanyRoomSvgaFile(fileName);
        // The copy from assets/svga happens only when the file is missing, so later loads reuse
        // the stored copy.
        if (!StorageUtil.isExists(filePath)) {
            StorageUtil.copyAsset(AppUtils.getContext().getAssets(),
                    "svga/" + fileName, filePath);
        }

        svgaCallback = new SvgaManager.SvgaCallback() {
            @Override
            public void onLoaded(SVGADrawable drawable) {
                target.setImageDrawable(drawable);
                target.b();
            }

            @Override
            public void onFailed() {
                target.d();
            }
        };
        SvgaManager.getInstance().loadAnimation(filePath, svgaCallback);
    }

	/**
	 * Each title uses the configured module name when it is non-empty, since TextUtils.isEmpty is
	 * true for both null and "", and falls back to a string resource otherwise.
	 */
	private void bindTitleTexts() {
		String tipMatch = DiscoverModuleTipsConfig.getModuleName(1);
		if (!TextUtils.isEmpty(tipMatch)){
			matchGameMoreText.setText(tipMatch);
		} else {
			matchGameMoreText.setText(getText(R.string.discover_match_game));
		}
		String tipDraw = DiscoverModuleTipsConfig.getModuleName(2);
		if (!TextUtils.isEmpty(tipDraw)){
			valbeVoText.setText(tipDraw);
		} else {
			valbeVoText.setText(getText(R.string.discover_draw_guess));
		}
		String tipWere = DiscoverModuleTipsConfig.getModuleName(3);
		if (!TextUtils.isEmpty(tipWere)){
			werewolfText.setText(tipWere);
		} else {
			werewolfText.setText(getText(R.string.discover_werewolf));
		}
		matchGameSingleContentText.setText(getText(R.string.discover_secret_tree_hole_content));
	}

	/**
	 * Adds one centered white 11sp TextView per configured tip, or a single default TextView when
	 * there are none.
	 */
	private void fillRankFlipper(int feature, RenlaliaRankFlipper flipper) {
		SparseArray<String> contents = DiscoverModuleTipsConfig.getTips(feature);
		int len = contents.size();
		if (contents != null && len > 0) {
			// Reads keys 0 to len-1, so the tips are expected under consecutive keys from 0; for
			// keys {0,1,2} three views are added, and a missing key gives a view with null text.
			for (int i = 0; i < len; i++) {
				TextView view = new TextView(getContext());
				view.setTextColor(getResources().getColor(R.color.white));
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				view.setText(contents.get(i));
				view.setIncludeFontPadding(false);
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				p.gravity = Gravity.CENTER;
				flipper.addView(view, p);
			}
		} else {
			TextView view = new TextView(getContext());
			view.setTextColor(getResources().getColor(R.color.white));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			// A feature outside 1 to 3 leaves the view without text.
			switch (feature) {
				case 1:
					view.setText(getText(R.string.discover_match_game_content));
					break;
				case 2:
					view.setText(getText(R.string.discover_draw_guess_content));
					break;
				case 3:
					view.setText(getText(R.string.discover_werewolf_content));
					break;
				default: break;
			}
			view.setIncludeFontPadding(false);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			flipper.addView(view, p);

			// If the flipper sits on index 1, it steps back one child so that the child before it
			// is shown.
			if (flipper.getDisplayedChild() == initialFlipIndex) {
				flipper.showPrevious();
			}

			// A single default tip stays still rather than rotating.
			flipper.stopFlipping();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.discover_search_icon:
			SearchUI.start(getActivity(), 1);
			break;

		case R.id.layout_match_game_single:
			// RECORD_AUDIO must be granted before any single-match routing runs.
			PermissionHelper.getInstance().requestPermissionsForFragment(
					DiscoverUI35.this,
					recordAudioPermissions,
					new PermissionResultListener() {
						@Override
						public void onGranted(String permission) {
							AnalyticsEventQueue.addEvent(4);
							// The checks run in order and the first one that holds wins: an active
							// call reopens with mode 3, a running match reopens with mode 2, and
							// only when nothing blocks does it start a new one with mode 1.
							if(!showNetworkUnavailableIfNeed()) {
								if (SingleMatchManager.isInCall()) {
									SingleMatchNewUI.start(getActivity(), 3);
								} else if (MatchGameManager.isSupported()) {
									AppUtils.showToast(R.string.common_toast_random_match_not_operate);
								} else if (!FeatureGate.getInstance().canUseGenderFeature()) {
									// The number read from config, or Defaults.Limits.initial, is
									// formatted into the rookie tip.
									int singleMatchGetInto = ConfigKey.getInt(ConfigKey.SINGLE_MATCH_GET_INTO, Defaults.Limits.initial);
									showToast(String.format(getString(R.string.single_match_rookie_tips), singleMatchGetInto));
								} else if (ValbeVoManager.isReady()) {
									AppUtils.showToastInCenter(R.string.draw_guess_in_room_tips);
								} else if (WerewolfManager.isJoining()) {
									AppUtils.showToastInCenter(R.string.werewolf_in_room_tips);
								} else if (SingleMatchManager.isMatching()) {
									SingleMatchNewUI.start(getActivity(), 2);
								} else if (!OperationGuard.isCallingBlocked() && !ChatRoomManager.checkSingleMatch(getContext())) {
									SingleMatchNewUI.start(getContext(), 1);
								}
							}
						}

						@Override
						public void onDenied(String permission) {
							PermissionDialogUtil.getInstance().showRationaleDialog(getActivity(), R.string.permission_denied_dialog_record, null);
						}

						// Left empty, so nothing is shown when the rationale is needed.
						@Override
						public void onRationaleNeeded(String permission) {

						}
					}
			);

			break;
			
		case R.id.layout_match_game_more:
			MomentPlayRecordHelper.resetPlayback();
			AnalyticsEventQueue.addEvent(3);
			// Set before dispatching so the reply messages are acted on in onHandleMessage.
			matchPending = true;
			// The network check and provider lookup run on the common thread instead of the click
			// thread.
			Dispatcher.runOnCommonThread(new Runnable() {
				@Override
				public void run() {
					if(!showNetworkUnavailableIfNeed() && getActivity() != null) {
						ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
						// Only an available provider whose order is 5 opens the match game UI
						// directly; otherwise the scene list is loaded.
						if (provider != null && provider.isAvailable() && provider.getOrder() == 5) {
							MatchGameManager.openMatchGameUI();
						} else {
							MatchGameManager.loadSceneList();
						}
					}
				}
			});
			break;

		case R.id.layout_draw_guess_game:
			AnalyticsEventQueue.addEvent(2);
			// When ValbeVoManager reports ready, its game UI is reopened instead of launching the
			// entry screen.
			if (ValbeVoManager.isReady()) {
				ValbeVoManager.showGameUi();
			} else {
				ValbeVoEntryUI.launch(getActivity());
			}
			break;
		case R.id.layout_werewolf_game:
			AnalyticsEventQueue.addEvent(1);
			// If a werewolf join is in progress, the game UI is reopened instead of starting the
			// entry screen.
			if (WerewolfManager.isJoining()) {
				WerewolfManager.openGameUI();
			} else {
				WerewolfEntryUI.start(getActivity(), 0);
			}
			break;
		case R.id.layout_people_nearby:
		    AnalyticsEventQueue.addEvent(11);
			// The same id 11 goes to both the local event queue and the remote click log.
			CommonWebApi.uploadClickLog(11, null);
			LogTraceHelper.logTraceTemp(24);
			RenlaliaUI.start(getActivity());
			break;
			
		case R.id.layout_city:
			// The city entry passes 1 as the last argument, while the friend-search entry below
			// passes 0.
			ZalviRaUI.start(getActivity(), 1, 1);
			break;
		
		case R.id.layout_searching_for_friends:
		    AnalyticsEventQueue.addEvent(12);
			CommonWebApi.uploadClickLog(12, null);
			ZalviRaUI.start(getActivity(), 1, 0);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsHelper.onFragmentResume(this);
		// A hidden fragment keeps its flippers paused; onHiddenChanged resumes them when it is
		// shown.
		if (!isHidden()) {
			resumeFlippers();
		}
	}
	
	/**
	 * Refreshes at most once per 600000 ms (10 minutes): with the last refresh at 0, a call at
	 * 700000 refreshes, while a call 300000 ms after that is skipped.
	 */
	private void refreshRankIfStale() {
        // Wall-clock milliseconds, compared with the time stored at the last refresh.
        long uptime = System.currentTimeMillis();
        if (uptime - lastRankRefreshTime > 600000L) {
            lastRankRefreshTime = uptime;
            refreshRankData();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		StatsHelper.onFragmentPause(this);
		if (!isHidden()) {
			pauseFlippers();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding also stops the SVGA animation, which resumeFlippers restarts.
		if (hidden) {
			if (matchGameSvga != null && matchGameSvga.a()) {
				matchGameSvga.d();
			}
			pauseFlippers();
		} else {
			resumeFlippers();
		}
	}
	
	/**
	 * Stops both the rank banner and the three tip flippers; the banner is null-checked because it
	 * exists only after onCreateView.
	 */
	public void pauseFlippers() {
		if(rankBanner!=null){
			rankBanner.stopAutoScroll();
		}
		stopFlippers();
	}

	/**
	 * Dereferences matchGameSvga and headerView without null checks, so it must run only after
	 * onCreateView.
	 */
	public void resumeFlippers() {		
		refreshRankIfStale();
		if (!matchGameSvga.a()) {
			matchGameSvga.b();
		}
		headerView.setFocusable(true);
		if(rankBanner!=null){
			rankBanner.startAutoScroll();
		}
		startFlippers();
		// The werewolf info query runs at most once per 30000 ms interval, however often the tab
		// is resumed.
		if (refreshInterval.check()) {
			WerewolfRequests.queryInfo();
		}
	}

	private void refreshRankData() {
	}

	private void startFlippers() {
		//Do not start flipper if view does't created.
		if (matchGameFlipper == null || valbeVoFlipper == null || werewolfFlipper == null) {
			return;
		}

		// The first flips are staggered, later ones run every 9 seconds
		if (matchGameFlipper.getChildCount() == initialFlipIndex) {
			// With exactly one child there is nothing to rotate, so the flipper steps back and
			// stays stopped.
			matchGameFlipper.showPrevious();
			matchGameFlipper.stopFlipping();
		} else {
			// The first flips land at 3 s, 6 s and 9 s for the three flippers, so they do not
			// change together.
			matchGameFlipper.setFlipInterval(3000);
			matchGameFlipper.startFlipping();
			matchGameFlipper.setFlipInterval(9000);
		}
		if (valbeVoFlipper.getChildCount() == initialFlipIndex) {
			valbeVoFlipper.showPrevious();
			valbeVoFlipper.stopFlipping();
		} else {
			valbeVoFlipper.setFlipInterval(6000);
			valbeVoFlipper.startFlipping();
			valbeVoFlipper.setFlipInterval(9000);
		}
		if (werewolfFlipper.getChildCount() == initialFlipIndex) {
			werewolfFlipper.showPrevious();
			werewolfFlipper.stopFlipping();
		} else {
			werewolfFlipper.setFlipInterval(9000);
			werewolfFlipper.startFlipping();
		}
	}

	/**
	 * Stops only flippers that exist and are flipping, so it is safe to call before the view is
	 * created.
	 */
	private void stopFlippers() {
		if (matchGameFlipper != null && matchGameFlipper.isFlipping()) {
			matchGameFlipper.stopFlipping();
		}
		if (valbeVoFlipper != null && valbeVoFlipper.isFlipping()) {
			valbeVoFlipper.stopFlipping();
		}
		if (werewolfFlipper != null && werewolfFlipper.isFlipping()) {
			werewolfFlipper.stopFlipping();
		}
	}
	
	//	多人匹配被禁止时的提示框
    private void showForbidDialog(Activity activity, int maxDuration) {
        // Returns without a dialog when the activity is no longer running.
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        // Inflated with a light theme wrapper so the dialog content uses light styling whatever
        // the activity theme is.
        View view = View.inflate(ViewCompat.getLightContextThemeWrapper(activity), R.layout.view_sys_forbid_dialog, null);
        TextView txtTips = (TextView) view.findViewById(R.id.tip);
        txtTips.setText(R.string.random_match_more_forbidden_tip);
        final TimerText timerText = (TimerText) view.findViewById(torvedor.base.R.id.time);
        {
            timerText.setOrder(0);// 必须顺序
            timerText.setFormat(3);
            timerText.setPrefixSuffix(activity.getString(R.string.chat_room_in_sys_blacklist_time_out), "");
            // A duration of zero or less hides the countdown and shows only the tip.
            if (maxDuration > 0) {
                timerText.setMaxDuration(maxDuration);
            } else {
                timerText.setVisibility(View.GONE);
            }
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setView(view);
        builder.setPositiveButton(R.string.common_i_known, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Stopping, then starting, restarts the countdown each time the dialog is shown,
                // so it counts from when it becomes visible.
                timerText.stopTimer();
                timerText.startTimer();
            }
        });
        alertDialog.show();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the animation when the fragment is destroyed, matching the stop done in
		// onHiddenChanged.
		if (matchGameSvga != null && matchGameSvga.a()) {
			matchGameSvga.d();
		}
	}
    
    /**
     * Set as the fragment is constructed, so it is ready before the single-match tap requests it.
     */
    private String[] recordAudioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
}
