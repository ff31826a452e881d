/*
 * Runs the interactive preset test on its own AudioAdapter, separate from the shared one in
 * AudioModeConfig. It loads one bundled preset, starts an audio loop through AudioControl and lets
 * the UI switch the speaker. Per-case results are kept in two six-slot arrays and uploaded
 * together. Expected order: resetCases, then setSelectedCase, then startTest, then setSpeakerOn or
 * resetRoute. setCaseResult writes to the slot of the current selected case. audioModeApplied
 * tracks whether the loop and routing are active, so teardown runs once per started test.
 */
package common.audio.mode;

import android.content.Intent;

import api.request.AudioConfigApi;
import api.cpp.request.AudioControl;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import common.ui.BaseActivity;

import java.io.InputStream;

public class AudioModeManager {

    /**
     * Created on the first getInstance call and shared by the selector and test screens.
     */
    private static AudioModeManager instance;

    public static AudioModeManager getInstance(){
        if (instance == null){
            synchronized (AudioModeManager.class){
                if (instance == null){
                    instance = new AudioModeManager();
                }
            }
        }
        return instance;
    }

    // 测试用的AudioAdapter，进入选择界面时重新创建
    private AudioAdapter audioAdapter;

    // 统计用数组
    private int[] caseTypes = new int[6];
    /**
     * Indexed by case id like caseTypes; the UI selects 1–5, so slot 0 is written only if a result
     * is set while selectedCase is still 0.
     */
    private String[] caseReasons = new String[]{"","","","","",""};
    // 标记当前配置参数是否生效
    private boolean audioModeApplied = false;
    private int selectedCase = 0;

    public AudioModeManager(){

    }

    public void resetCases(BaseActivity activity){
        // A fresh adapter is built each time the selector opens, with 6 passed as its mode.
        // Setting a slot to -1 marks that case as untested, which uploadResults checks.
        audioAdapter = new AudioAdapter(activity.getApplicationContext(), 6);
        caseTypes[0] = -1;
        caseTypes[1] = -1;
        caseTypes[2] = -1;
        caseTypes[3] = -1;
        caseTypes[4] = -1;
        caseTypes[5] = -1;

        caseReasons[0] = "";
        caseReasons[1] = "";
        caseReasons[2] = "";
        caseReasons[3] = "";
        caseReasons[4] = "";
        caseReasons[5] = "";
    }

    public void setSelectedCase(int selectedCase){
        this.selectedCase = selectedCase;
    }

    public int getSelectedCase(){
        return selectedCase;
    }

    public void setCaseResult(int resultCode, String resultMessage){
        // selectedCase must lie in 0–5, or the array write throws.
        caseTypes[selectedCase] = resultCode;
        caseReasons[selectedCase] = resultMessage;
    }

    public void startTest(final BaseActivity host) {
        // The preset stream is opened on the calling thread and read by the adapter on the worker
        // thread.
        final InputStream stream = AudioModeConfig.PresetStreamLoader.openPresetStream(host, selectedCase);
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                // A previous test's loop is stopped and its routing reset before the new preset is
                // loaded.
                if (audioModeApplied){
                    AudioControl.stopLoop();
                    audioAdapter.setRightMode("reset");
                    audioModeApplied = false;
                }

                // Only after a successful parse does it open the test screen, set "processIncall",
                // start the loop with the config's record source, stream type and sampling rate,
                // then set "afterVoice" and "speakerOff". The test therefore starts with the
                // speaker off, which matches AudioModeTestUI's initial speakerOn of false.
                if (audioAdapter.initData(stream)) {
                    host.startActivity(new Intent(host, AudioModeTestUI.class));
                    audioAdapter.setRightMode("processIncall");
                    AudioControl.startLoop(audioAdapter.getAudioConfig().getRecordSourceType(), audioAdapter.getAudioConfig().getStreamType(), String.valueOf(audioAdapter.getAudioConfig().getSamplingRates()));
                    audioAdapter.setRightMode("afterVoice");
                    audioAdapter.setRightMode("speakerOff");
                    AudioControl.setSpeakerOn(false);
                    audioModeApplied = true;
                } else {
                    host.showToast(R.string.audio_mode_set_failed);
                }
            }
        });
    }

    /**
     * Keeps the adapter's mode and AudioControl's speaker state in step.
     */
    public void setSpeakerOn(boolean isSpeakerOn){
        if (isSpeakerOn){
            audioAdapter.setRightMode("speakerOn");
        } else {
            audioAdapter.setRightMode("speakerOff");
        }
        AudioControl.setSpeakerOn(isSpeakerOn);
    }

    public void resetRoute(BaseActivity activity){
        // Does nothing when no test is active, so it can be called from the destroy, back and save
        // paths.
        if (audioModeApplied){
            AudioControl.stopLoop();
            audioAdapter.setRightMode("reset");
            audioModeApplied = false;
        }
    }

    public void uploadResults(BaseActivity activity){
        boolean selected = false;
        // Uploads only if at least one slot is not -1. For example, if the selector is opened and
        // closed without any result being set, all slots stay -1 and the method returns here.
        for(int i = 0; i < caseTypes.length; i++){
            if (caseTypes[i] != -1){
                selected = true;
                break;
            }
        }
        if (!selected){
            return;
        }
        if (!NetworkHelper.isAvailable(activity)){
            return;
        }
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                // The arrays are read when the runnable runs on the HTTP thread, so results set
                // before then are included.
                AudioConfigApi.uploadAudioModeResult(
                        caseTypes[0], caseReasons[0],
                        caseTypes[1], caseReasons[1],
                        caseTypes[2], caseReasons[2],
                        caseTypes[3], caseReasons[3],
                        caseTypes[4], caseReasons[4],
                        caseTypes[5], caseReasons[5]);
            }
        });
    }

    public String getCaseName(BaseActivity activity, int caseId){
        // Any id outside 1–5, including 0, gets the default name.
        String caseName = activity.getString(R.string.audio_mode_case_default);
        switch (caseId) {
            case 1:
                caseName = activity.getString(R.string.audio_mode_case_1);
                break;
            case 2:
                caseName = activity.getString(R.string.audio_mode_case_2);
                break;
            case 3:
                caseName = activity.getString(R.string.audio_mode_case_3);
                break;
            case 4:
                caseName = activity.getString(R.string.audio_mode_case_4);
                break;
            case 5:
                caseName = activity.getString(R.string.audio_mode_case_5);
                break;
        }
        return caseName;
    }

}
