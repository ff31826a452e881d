/*
 * Drives a single-clip voice recording screen as an abstract activity: the start button asks for
 * the microphone permission and starts the AudioRecorder singleton, whose file callbacks come back
 * through RecordCallbackAdapter and move the layout between idle, recording, finished and failed
 * states. A finished clip can be replayed through AudioPlayer, whose PlayerCallback methods run a
 * countdown in the TimerText, re-recorded, or sent. The flags isRecording, isTesting,
 * recordLength, recordResultCode and filePath are shared between the click handler and these
 * callbacks. Subclasses supply the output path through getFilePath and receive the saved clip
 * through onRecordSaved, which sendRecord calls.
 */
package common.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import chatroom.record.manager.RoomRecordManager;
import com.calrovio.RecorderTypes;
import common.audio.player.AudioPlayer;
import common.audio.player.callback.PlayerCallback;
import common.audio.player.callback.WeakPlayerCallback;
import common.audio.record.AudioRecorder;
import common.model2.TextPoolEntry;
import common.config.TextPoolParser;
import common.header.StatusBarUtils;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.config.table.ConfigTableManager;
import common.widget.SoundWaveView;
import common.widget.TimerText;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public abstract class BaseRecordUI extends BaseActivity implements View.OnClickListener, PlayerCallback, TimerText.TimeChangeListener {
    private AudioPlayer audioPlayer;
    protected ImageView failureIcon;
    protected TextView introChangeView;
    private LinearLayout introChangeLayout;
    protected TextView introView;
    /**
     * Message shown in the dialog that the send button opens when the last recording ended with
     * status 1; onInitView sets a default, and subclasses can replace it through setMessageResId.
     */
    protected int messageResId;
    protected String filePath;
    protected TimerText timerView;
    /**
     * True from the player's onStart until onStop or onError; the timer click uses it to choose
     * between starting and stopping playback.
     */
    private boolean isTesting;
    private long recordStartTime;
    /**
     * Length in whole seconds of the last finished clip; it sets the playback timer's maximum and
     * gates sendRecord.
     */
    protected int recordLength;
    /**
     * Chooses whether a granted start tap starts or stops recording; onRecordingStarted sets it,
     * and onRecordStopped, onDiscard, onStop and onError clear it.
     */
    private boolean isRecording = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    protected TextView tipView;
    protected TextView tipsView;
    protected SoundWaveView waveView;
    protected TextView titleView;
    protected TextView timeView;
    protected TextView sendButton;
    protected TextView reRecordButton;
    protected ImageView startButton;
    protected TextView startTextView;
    /**
     * Status passed to the adapter's onFinish; the send button branches on it (1 opens a dialog, 0
     * redisplays the finished layout, any other value does nothing).
     */
    private int recordResultCode;
    /**
     * Cached send-button text, so resetLayout can restore it after showRecordFailed blanks the
     * button.
     */
    private String sendLabel;
    private TextView listenerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; finish() plays the matching zoomout on exit.
        overridePendingTransition(R.anim.zoomin, R.anim.fade_out);
        setContentView(R.layout.common_record_ui);
    }

    @Override
    protected void onInitView() {
        StatusBarUtils.applyStatusBarPaddingSdk23((RelativeLayout) findViewById(R.id.v5_common_header));
        findViewById(R.id.close_btn).setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.record_title);
        this.timeView = (TextView) findViewById(R.id.record_time);
        this.tipView = (TextView) findViewById(R.id.record_tip);
        this.introChangeView = (TextView) findViewById(R.id.record_intr_change);
        this.introChangeLayout = (LinearLayout)findViewById(R.id.record_intr_change_layout);
        this.introView = (TextView) findViewById(R.id.record_intr);
        this.reRecordButton = (TextView) findViewById(R.id.re_record_btn);
        this.sendButton = (TextView) findViewById(R.id.send_btn);
        this.startButton = (ImageView) findViewById(R.id.start_btn);
        this.waveView = (SoundWaveView) findViewById(R.id.record_wave);
        this.timerView = (TimerText) findViewById(R.id.test_linsten);
        this.startTextView = (TextView) findViewById(R.id.start_text);
        this.failureIcon = (ImageView) findViewById(R.id.iv_record_failed);
        this.tipsView = (TextView) findViewById(R.id.record_tips);
        this.listenerView = (TextView) findViewById(R.id.tv_listener);
        // Must be read before resetLayout, because resetLayout writes this label into the send
        // button.
        this.sendLabel = getSendLabel();
        resetLayout();
        this.reRecordButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.timerView.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.waveView.setOnClickListener(this);
        this.introChangeLayout.setOnClickListener(this);
        this.timerView.setOnTimeChangeListener(this);
        this.timerView.setFormat(1);

        // Default dialog message; a subclass can call setMessageResId after super.onInitView to
        // replace it.
        setMessageResId(R.string.record_friend_add_record_tip);
    }

    /**
     * Returns the screen to its idle state with only the start button, intro, tip and start label
     * showing. It runs at startup, one second after a failure, and when the re-record dialog is
     * cancelled.
     */
    protected void resetLayout() {
        this.reRecordButton.setVisibility(View.INVISIBLE);
        this.timerView.setVisibility(View.INVISIBLE);
        this.listenerView.setVisibility(View.INVISIBLE);
        this.waveView.setVisibility(View.GONE);
        this.sendButton.setText(this.sendLabel);
        this.sendButton.setVisibility(View.GONE);
        this.startButton.setVisibility(View.VISIBLE);
        this.introChangeView.setVisibility(View.VISIBLE);
        this.tipView.setVisibility(View.VISIBLE);
        this.introView.setVisibility(View.VISIBLE);
        this.failureIcon.setVisibility(View.GONE);
        this.titleView.setText("");
        // Each reset draws a new random intro line.
        showIntroTip();
        this.startTextView.setVisibility(View.VISIBLE);
        this.startTextView.setText(R.string.record_start_record_label);
    }

    /**
     * Takes the type-1 entries from the text-pool config table, picks one uniformly with
     * nextInt(size) (a pool of 4 gives an index from 0 to 3), and shows it in red. When the table
     * returns null, the current intro text stays.
     */
    protected void showIntroTip() {
        TextPoolParser textPoolParser = ConfigTableManager.getTable(TextPoolParser.class);
        List<TextPoolEntry> textPoolEntries = textPoolParser.getEntriesByType(1);
        if(textPoolEntries != null){
            Random random = new Random();
            SpannableString text = new SpannableString(textPoolEntries.get(random.nextInt(textPoolEntries.size())).getText());
            // The span runs from 0 to the text length, so the whole line is coloured.
            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trade_text_red)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.introView.setText(text);
        }
    }

    /**
     * Hook for the send-button text; onInitView caches the result in sendLabel.
     */
    protected String getSendLabel() {
        return getString(R.string.record_send);
    }

    @Override
    protected void onInitData() {
        // Player events come back to this activity's PlayerCallback methods through a
        // WeakPlayerCallback wrapper.
        this.audioPlayer = new AudioPlayer(this, new WeakPlayerCallback(this), null);
    }

    /**
     * Runs on the UI thread from the adapter's onStart; setting isRecording makes the next granted
     * start tap stop recording instead of starting it.
     */
    protected void onRecordingStarted() {
        this.isRecording = true;
        this.recordStartTime = System.currentTimeMillis();
        this.introView.setVisibility(View.VISIBLE);
        this.waveView.setVisibility(View.VISIBLE);
        this.waveView.start();
        this.startTextView.setVisibility(View.VISIBLE);
        this.startTextView.setText(R.string.record_start_recording_label);
        this.sendButton.setVisibility(View.GONE);
        this.timeView.setVisibility(View.VISIBLE);
        this.tipsView.setVisibility(View.VISIBLE);
        this.failureIcon.setVisibility(View.GONE);
    }

    /**
     * Stores the clip length for playback and sendRecord, and swaps the start button for the send
     * button.
     */
    protected void showRecordFinished(int seconds) {
        this.recordLength = seconds;
        this.timeView.setVisibility(View.INVISIBLE);
        this.tipsView.setVisibility(View.INVISIBLE);
        this.titleView.setText(R.string.record_finish_record_label);
        this.titleView.setVisibility(View.VISIBLE);
        this.waveView.setVisibility(View.GONE);
        this.startButton.setVisibility(View.GONE);
        this.sendButton.setVisibility(View.VISIBLE);
        this.tipView.setVisibility(View.GONE);
        this.introChangeView.setVisibility(View.GONE);
        this.introView.setVisibility(View.INVISIBLE);
        this.failureIcon.setVisibility(View.GONE);
        // onTimeChanged overwrites this label with the countdown text while playback runs.
        this.listenerView.setText(R.string.record_test);
    }

    /**
     * Shows the failure state for 1000 ms, then resetLayout brings back the idle state and the
     * cached send label.
     */
    protected void showRecordFailed() {
        this.timeView.setVisibility(View.INVISIBLE);
        this.tipsView.setVisibility(View.INVISIBLE);
        this.waveView.setVisibility(View.GONE);
        this.startButton.setVisibility(View.GONE);
        this.introChangeView.setVisibility(View.GONE);
        this.sendButton.setText("");
        this.sendButton.setVisibility(View.GONE);
        this.tipView.setVisibility(View.GONE);
        this.introView.setText(R.string.record_introduce_tips_fial);
        this.titleView.setText(R.string.record_fial_record_label);
        this.titleView.setVisibility(View.VISIBLE);
        this.failureIcon.setVisibility(View.VISIBLE);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseRecordUI.this.resetLayout();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                stopRecording();
                finish();
                return;
            // isPlaying is read before stopPlayback, which would change it. When playback was
            // active, recording restarts after 100 ms; otherwise it starts at once.
            case R.id.re_record_btn:
                boolean isPlaying = this.audioPlayer.isPlaying();
                stopPlayback();
                this.startButton.setVisibility(View.VISIBLE);
                this.sendButton.setVisibility(View.GONE);
                if (isPlaying) {
                    getHandler().postDelayed(() -> restartRecording(), 100);
                    return;
                } else {
                    startRecording();
                    return;
                }
            case R.id.record_intr_change_layout:
                showIntroTip();
                return;
            // Branches on recordResultCode from the last onFinish. Status 1 offers re-recording or
            // a cancel that resets the layout, and status 0 redisplays the finished layout using
            // the recorder's own length.
            case R.id.send_btn:
                if (this.recordResultCode == 1) {
                    AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                    builder.setTitle(R.string.common_prompt);
                    builder.setMessage(this.messageResId);
                    builder.setPositiveButton(R.string.record_re_record, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AudioPlayer audioPlayer = BaseRecordUI.this.audioPlayer;
                            audioPlayer.stop();
                            BaseRecordUI.this.startButton.setVisibility(View.VISIBLE);
                            BaseRecordUI.this.startRecording();
                        }
                    });
                    builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseRecordUI.this.resetLayout();
                        }
                    });
                    builder.create().show();
                    return;
                } else if (this.recordResultCode == 0) {
                    showRecordFinished(AudioRecorder.getInstance().getRecordLength());
                    return;
                } else {
                    return;
                }
            case R.id.start_btn:
                // Each microphone permission result is handled separately. On a grant the tap
                // starts or stops recording, then the button is disabled for 500 ms, so a second
                // tap within that time is ignored.
                PermissionHelper.getInstance().requestEachPermissions(this, this.permissions, new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {
                        if (!BaseRecordUI.this.isRecording) {
                            BaseRecordUI.this.startRecording();
                        } else {
                            // Stops only the wave and the recorder. The layout changes when
                            // onRecordStopped runs.
                            BaseRecordUI.this.stopRecordingWave();
                        }
                        BaseRecordUI.this.startButton.setEnabled(false);
                        BaseRecordUI.this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaseRecordUI.this.startButton.setEnabled(true);
                            }
                        }, 500);
                    }

                    @Override
                    public void onDenied(String permission) {
                        // The dialog's result is ignored; recording is simply not started.
                        PermissionDialogUtil.getInstance().showRationaleDialog(BaseRecordUI.this, R.string.permission_denied_dialog_record, (v1, isCancel) -> { });
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {
                    }
                });
                return;
            // Toggles test playback of the recorded file, with the same 500 ms lockout as the
            // start button.
            case R.id.test_linsten:
                if (!this.isTesting) {
                    startTestPlayback();
                } else {
                    stopPlayback();
                    this.listenerView.setText(R.string.record_test);
                }
                this.timerView.setEnabled(false);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseRecordUI.this.timerView.setEnabled(true);
                    }
                }, 500);
                return;
            default:
                return;
        }
    }

    private void restartRecording() {
        startRecording();
    }

    /**
     * Returns without saving when the network is unavailable, when no file exists at filePath, or
     * when recordLength is below 1. The format code is 1 by default and 9 for MP3, so a 5-second
     * MP3 clip reaches onRecordSaved(filePath, 5, 9).
     */
    protected void sendRecord(RecorderTypes.AudioFormat audioFormat) {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (!StorageUtil.isExists(this.filePath)) {
            return;
        }
        int fileFormat = 1;
        if (this.recordLength >= 1) {
            if (audioFormat == RecorderTypes.AudioFormat.FORMAT_MP3) {
                fileFormat = 9;
            }
            onRecordSaved(this.filePath, this.recordLength, fileFormat);
        }
    }

    /**
     * Returns the value just stored.
     */
    protected int setMessageResId(int newMessageResId) {
        this.messageResId = newMessageResId;
        return this.messageResId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground.
        this.audioPlayer.stop();
    }

    protected void stopPlayback() {
        this.audioPlayer.stop();
    }

    private void startTestPlayback() {
        // Shows the play icon until the player's onStart swaps in the stop icon.
        this.timerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_record_test_btn_selector, 0, 0);
        this.audioPlayer.play(this.filePath, 3, null);
    }

    @Override
    public void onPreparing(Object userData) {
    }

    @Override
    public void onReady(Object userData) {
    }

    /**
     * Playback has begun: the timer gets recordLength as its maximum, is reset and restarted, and
     * shows the stop icon.
     */
    @Override
    public void onStart(Object userData) {
        this.isTesting = true;
        this.timerView.setMaxDuration(this.recordLength);
        this.timerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_record_test_stop_btn_selector, 0, 0);
        this.timerView.setOrder(0);
        this.timerView.reset();
        this.timerView.resetAndStart();
    }

    @Override
    public void onPause(Object userData) {
    }

    @Override
    public void onResume(Object userData) {
    }

    /**
     * Restores the idle playback controls and clears both flags; onError does exactly the same.
     */
    @Override
    public void onStop(Object userData) {
        this.timerView.reset();
        this.timerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_record_test_btn_selector, 0, 0);
        this.isTesting = false;
        this.isRecording = false;
        this.listenerView.setText(R.string.record_test);
    }

    @Override
    public void onError(Object userData, int errorCode, int extendCode) {
        this.timerView.reset();
        this.timerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_record_test_btn_selector, 0, 0);
        this.isTesting = false;
        this.isRecording = false;
        this.listenerView.setText(R.string.record_test);
    }

    @Override
    public void onProgress(Object userData, int duration, int playPosition) {
    }

    @Override
    public void onBufferingUpdate(Object userData, int bufferingPercentage) {
    }

    /**
     * Stops only the recorder, not the wave; finish() also calls stopRecordingWave, so the close
     * button stops both.
     */
    private void stopRecording() {
        AudioRecorder.getInstance().stop();
    }

    private void stopRecordingWave() {
        if (this.waveView != null) {
            this.waveView.stop();
        }
        AudioRecorder.getInstance().stop();
    }

    /**
     * Refuses to start while the room record manager reports state 2 or 3, showing a toast
     * instead. Each start asks getFilePath for a new path and passes timeView to the adapter for
     * the seconds display.
     */
    protected void startRecording() {
        if (RoomRecordManager.getInstance().getState() == 2 || RoomRecordManager.getInstance().getState() == 3) {
            AppUtils.showToast(R.string.chat_room_recording_tips);
            return;
        }
        this.titleView.setText(R.string.record_recording_label);
        this.reRecordButton.setVisibility(View.INVISIBLE);
        this.titleView.setVisibility(View.INVISIBLE);
        this.introChangeView.setVisibility(View.VISIBLE);
        this.tipView.setVisibility(View.VISIBLE);
        this.timerView.setVisibility(View.INVISIBLE);
        this.listenerView.setVisibility(View.INVISIBLE);
        this.failureIcon.setVisibility(View.GONE);
        this.filePath = getFilePath();
        AudioRecorder.getInstance().startRecording(this.filePath, new RecordCallbackAdapter(this.timeView));
    }

    @Override
    public void onTimeChanged(String timeString) {
        this.listenerView.setText(timeString);
    }

    /**
     * A clip counts as successful only when it is longer than 1 second. The adapter passes
     * durationMs / 1000, so 1999 ms gives 1 and the failure layout, while 2000 ms gives 2 and the
     * finished layout.
     */
    protected void onRecordStopped(int seconds) {
        this.isRecording = false;
        this.introView.setVisibility(View.VISIBLE);
        this.startTextView.setVisibility(View.INVISIBLE);
        if (seconds > 1) {
            this.timerView.setVisibility(View.VISIBLE);
            this.listenerView.setVisibility(View.VISIBLE);
            this.reRecordButton.setVisibility(View.VISIBLE);
            showRecordFinished(seconds);
            return;
        }
        showRecordFailed();
    }

    /**
     * Turns the recorder's file events into screen updates, posting every UI change through
     * runOnUiThread.
     */
    private class RecordCallbackAdapter implements RecorderTypes.FileListener {
        long startMillis;
        TextView textView;
        int lastSecond;

        public RecordCallbackAdapter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onStart(String fileName) {
            AppLogger.d("dly", " onRecordStart String   " + fileName);
            this.startMillis = System.currentTimeMillis();
            this.lastSecond = 0;
            BaseRecordUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pattern writes the number as two digits followed by a double quote, so 0
                    // shows as 00" and 7 as 07".
                    DecimalFormat mSDFformat = new DecimalFormat("00\"");
                    RecordCallbackAdapter.this.textView.setText(mSDFformat.format(0L));
                    BaseRecordUI.this.onRecordingStarted();
                }
            });
        }

        @Override
        public void onEncodedFrame(String fileName, byte[] frame, int audioLevel) {
            // Whole seconds since onStart; frames that fall within the same second return early,
            // so the display updates at most once per second.
            final int seconds = (int) ((System.currentTimeMillis() - this.startMillis) / 1000);
            if (seconds == this.lastSecond) {
                return;
            }
            this.lastSecond = seconds;
            BaseRecordUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // At 60 seconds the recording is stopped, so the display never passes 59";
                    // below that, seconds % 60 equals seconds.
                    if (seconds >= 60) {
                        BaseRecordUI.this.stopRecordingWave();
                        return;
                    }
                    int mSecond = seconds % 60;
                    DecimalFormat mSDFformat = new DecimalFormat("00\"");
                    RecordCallbackAdapter.this.textView.setText(mSDFformat.format(mSecond));
                }
            });
        }

        @Override
        public void onFinish(String fileName, int durationMs, int status) {
            // Saved for the send-button branch before the UI update is posted.
            BaseRecordUI.this.recordResultCode = status;
            // Integer division drops the remainder, so 2500 ms becomes 2 seconds.
            final int seconds = durationMs / 1000;
            AppLogger.d("dly", " onRecordStop String   " + fileName + "  int  " + durationMs);
            BaseRecordUI.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseRecordUI.this.onRecordStopped(seconds);
                }
            });
        }

        @Override
        public void onDiscard(String fileName) {
            // Only clears the flag; the layout is left as it is.
            BaseRecordUI.this.isRecording = false;
        }
    }

    /**
     * Stops the wave and the recorder on every exit, even when nothing is recording, and plays the
     * zoomout animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoomout);
        stopRecordingWave();
    }

    @Override
    protected IntentFilter addBroadcastFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CALL");
        return filter;
    }

    /**
     * Only the two incoming-call reasons stop the recorder; any other reason on this action is
     * ignored.
     */
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION_CALL")) {
            String reason = intent.getStringExtra("call_reason");
            if (reason.equals("system_incoming") || reason.equals("app_incoming")) {
                AudioRecorder.getInstance().stop();
            }
        }
    }

    /**
     * The timer listener is detached before the player is released; audioPlayer is null-checked
     * because it is only created in onInitData.
     */
    @Override
    protected void onDestroy() {
        this.timerView.clearTimeChangeListener();
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Consumes no messages.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Hook for the output path; startRecording calls it before every recording.
     */
    protected String getFilePath() {
        return "";
    }

    /**
     * Hook that sendRecord calls with the path, the length in seconds and the format code; it does
     * nothing here.
     */
    protected void onRecordSaved(String filePath, int recordLength, int recordType) {
    }
}
