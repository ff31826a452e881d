/*
 * Activity hosting the single-match flow: one SingleMatchPresenter owns the shared background and
 * danmaku, and three sub-presenters handle the start page, matching and talking. Screen switches
 * arrive as numbered messages, and each handler calls into the parent or a sub-presenter fetched
 * by class. The static SingleMatchManager.matchCountSnapshot decides routing for cancel, end, back
 * key and network changes: 2 goes to the matching path, 3 to the talking path. The launch extra
 * current_page_sate selects the first page shown, and finishing the activity stops all video
 * displays.
 */
package call.singlematch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.KeyEvent;

import call.singlematch.manager.SingleMatchHelper;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.manager.SingleMatchVideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.SubPresenter;
import common.ui.UIActivity;
import common.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class SingleMatchNewUI extends UIActivity {

    @Override
    protected List createSubPresenters(Presenter parent) {
        return createSubPresenters((SingleMatchPresenter) parent);
    }

    @Override
    protected Presenter createPresenter() {
        return createPresenter2();
    }

    /**
     * Skips the launch only when the state is 2 or 3, the context is an Activity and that activity
     * is not running; any other combination, including a non-Activity context, starts this screen
     * with the state in the current_page_sate extra.
     */
    public static void start(Context context, int currentPageState) {
        if (!((currentPageState == 2 || currentPageState == 3) && context instanceof Activity &&
                !ActivityHelper.isActivityRunning((Activity) context))) {
            Intent starter = new Intent(context, SingleMatchNewUI.class);
            starter.putExtra("current_page_sate", currentPageState);
            context.startActivity(starter);
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Sub-presenters are looked up by class in these handlers, so each lookup relies on
        // createSubPresenters having added that class.
        return toList(
                //显示开始页
                newPair(40260036, new MessageHandler() {
                    @Override
                    public void handle(Message arg) {
                        onMessage(arg);
                    }

                    public void onMessage(Message msg) {
                        SingleMatchStartPresenter startPresenter = getSubPresenter(SingleMatchStartPresenter.class);
                        startPresenter.showStartPage(true);
                    }
                }),
                //结束匹配
                newPair(40260006, new MessageHandler() {
                    @Override
                    public void handle(Message arg) {
                        onMessage(arg);
                    }

                    public void onMessage(Message msg) {
                        // Snapshot 2 stops the match search and 3 resets video state; any other
                        // value just finishes.
                        if (SingleMatchManager.matchCountSnapshot == 2) {
                            SingleMatchManager.stopMatch();
                        } else if (SingleMatchManager.matchCountSnapshot == 3) {
                            SingleMatchVideoManager.resetState();
                        }
                        finish();
                    }
                }),
                //去谈话页面
                newPair(40260038, new MessageHandler() {
                    @Override
                    public void handle(Message arg) {
                        onMessage(arg);
                    }

                    public void onMessage(Message msg) {
                        AppLogger.e("jump to talking page");
                        SingleMatchPresenter matchPresenter = (SingleMatchPresenter) presenter;
                        // Danmaku is stopped on the parent presenter before the talk view starts,
                        // so tips no longer scroll during a call.
                        matchPresenter.stopDanmaku();

                        SingleMatchTalkPresenter talkPresenter = getSubPresenter(SingleMatchTalkPresenter.class);
                        talkPresenter.startTalking(true);
                    }
                }),
                //去匹配页面
                newPair(40260037, new MessageHandler() {
                    @Override
                    public void handle(Message arg) {
                        onMessage(arg);
                    }

                    public void onMessage(Message msg) {
                        SingleMatchingPresenter matchingPresenter = getSubPresenter(SingleMatchingPresenter.class);
                        matchingPresenter.showMatchingView();
                    }
                }),
                //重新开始弹幕并显示匹配页
                newPair(40260039, new MessageHandler() {
                    @Override
                    public void handle(Message arg) {
                        onMessage(arg);
                    }

                    public void onMessage(Message msg) {

                        SingleMatchPresenter matchPresenter = (SingleMatchPresenter) presenter;
                        // Restarts the tip timer from the first tip, since stopDanmaku cancelled
                        // the previous timer.
                        matchPresenter.startDanmaku();

                        SingleMatchingPresenter matchingPresenter = getSubPresenter(SingleMatchingPresenter.class);
                        matchingPresenter.showMatchingView();
                    }
                }),
                //取消匹配或挂断
                newPair(40260004, new MessageHandler() {
                    @Override
                    public void handle(Message arg) {
                        onMessage(arg);
                    }

                    public void onMessage(Message msg) {
                        // With snapshot 2 the matching presenter cancels the search; with 3 the
                        // state is set to ended before hanging up; other values do nothing.
                        if (SingleMatchManager.matchCountSnapshot == 2) {
                            SingleMatchingPresenter matchingPresenter = getSubPresenter(SingleMatchingPresenter.class);
                            matchingPresenter.cancelMatch();
                        } else if (SingleMatchManager.matchCountSnapshot == 3) {
                            SingleMatchManager.setMatchType(SingleMatchManager.STATE_ENDED);
                            SingleMatchManager.hangUp();
                        }
                    }
                })
        );
    }

    /**
     * Protected so a subclass can supply a different SingleMatchPresenter; createPresenter
     * delegates here.
     */
    protected SingleMatchPresenter createPresenter2() {
        return new SingleMatchPresenter(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_match_new_layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Video displays stop only when the activity is actually finishing, not when it merely
        // goes to the background.
        if (isFinishing()) {
            SingleMatchVideoManager.stopAllVideoDisplays();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The parent argument is not used; each sub-presenter takes this activity, and getSubPresenter
     * later finds them by class.
     */
    protected List<SubPresenter> createSubPresenters(SingleMatchPresenter presenter) {
        return new ArrayList<SubPresenter>() {{
            add(new SingleMatchStartPresenter(SingleMatchNewUI.this));
            add(new SingleMatchingPresenter(SingleMatchNewUI.this));
            add(new SingleMatchTalkPresenter(SingleMatchNewUI.this));
        }};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When request 20088 returns RESULT_OK, the image at the single-match background path is
        // uploaded; other results are ignored.
        if (requestCode == 20088 && resultCode == RESULT_OK) {
            String path = StoragePaths.getSingleMatchBgPath();
            AppLogger.i("SingleMatchNewUI photo crop :", path);
            SingleMatchHelper.uploadFile(path);
        }
    }


    @Override
    protected void setStatusBar() {
        setStatusBarDarkFont(false);
    }

    @Override
    protected void setStatusBarLowVersion() {
        initStatusBar();
    }

    @Override
    protected void onInitView() {
        // Defaults to 0, which opens the start page, when the extra is missing; only 3 enters the
        // talking view directly, using startTalking(false) where the message handler passes true.
        int currentState = getIntent().getIntExtra("current_page_sate", 0);

        if (currentState == 3) {
            SingleMatchTalkPresenter talkPresenter = getSubPresenter(SingleMatchTalkPresenter.class);
            if (talkPresenter != null) {
                talkPresenter.startTalking(false);
            }
        }
    }

    @Override
    protected void onInitData() {
        requestPermission();
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        // The talk presenter is fetched up front but only used when the snapshot is 3; any value
        // other than 2 or 3 ignores the change.
        SingleMatchTalkPresenter talkPresenter = getSubPresenter(SingleMatchTalkPresenter.class);
        if (SingleMatchManager.matchCountSnapshot == 2) {
            SingleMatchingPresenter matchingPresenter = getSubPresenter(SingleMatchingPresenter.class);
            matchingPresenter.onNetworkStateChanged(isConnected);
        } else if (SingleMatchManager.matchCountSnapshot == 3) {
            talkPresenter.updateNetState(isConnected);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed here for every snapshot value: 2 marks the state connected and
                // closes, 3 ends the call without closing, and others just close.
                switch (SingleMatchManager.matchCountSnapshot) {
                    case 2:
                        SingleMatchManager.setMatchType(SingleMatchManager.STATE_CONNECTED);
                        finish();
                        break;
                    case 3:
                        SingleMatchTalkPresenter talkPresenter = getSubPresenter(SingleMatchTalkPresenter.class);
                        talkPresenter.endTalkingCall();
                        break;
                    default:
                        finish();
                        break;
                }
                // Returning true keeps super.onKeyDown from also handling back.
                return true;
            }
        }
        // Other keys keep the default behavior.
        return super.onKeyDown(keyCode, event);
    }
}
