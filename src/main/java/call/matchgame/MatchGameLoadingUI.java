/*
 * Shows download progress for the match-game scenes a chosen theme still needs. start passes the
 * missing scene ids and the total scene count. onCreate reads them, onInitView counts the scenes
 * already present toward progress, and onInitData asks MatchGameManager to fetch the rest. Each
 * 40250035 message counts one more scene. When the count reaches the total, the screen announces
 * the scene is ready via 40250034 and closes. A 40250036 failure closes it with a toast.
 */
package call.matchgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import call.matchgame.controller.MatchGameManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;

import java.util.ArrayList;

public class MatchGameLoadingUI extends BaseActivity {
    private int[] messageIds = new int[]{
            40250034,
            40250035,
            40250036
    };

    /**
     * Starts at the number of scenes already present and rises by one per download message. It is
     * compared with totalCount for completion.
     */
    private int loadedCount;
    private int totalCount;
    private int stepSize;
    private TextView percentText;
    private TextView loadedText;
    private ProgressBar progressBar;
    private ArrayList<Integer> sceneIds = new ArrayList<>();
    private int sceneCount;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40250035:
                loadedCount++;
                // Completion is reached only by an exact match with totalCount. Only this path
                // shows 100, because stepped progress is rounded down.
                if (loadedCount == totalCount) {    // 全部加载完成
                    progressBar.setProgress(100);
                    percentText.setText(String.format(getString(R.string.match_game_loading_percent), 100));
                    loadedText.setText(R.string.match_game_loaded_text);
                    // MatchGameThemeUI reads 40250034 with the scene id in arg1 and goes on to
                    // join the match.
                    MessageProxy.sendMessage(40250034, MatchGameManager.getSceneId());
                    finish();
                } else {
                    int progress = calcProgress(loadedCount, stepSize);
                    // Progress never moves backwards, even if a recomputed value comes out lower
                    // than what is shown.
                    progress = Math.max(progress, progressBar.getProgress());
                    progressBar.setProgress(progress);
                    percentText.setText(String.format(getString(R.string.match_game_loading_percent), progress));
                }
                break;
            case 40250036:
                AppUtils.showToast("场景下载失败，请重试!");
                dismissWaitingDialog();
                finish();
                break;
            default:
        }
        return false;
    }

    public static void start(Context context, ArrayList<Integer> list, int totalCount) {
        Intent intent = new Intent(context, MatchGameLoadingUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putIntegerArrayListExtra("NeedDownloadSceneId", list);
        intent.putExtra("TotalDownloadSceneCount", totalCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sceneIds = getIntent().getIntegerArrayListExtra("NeedDownloadSceneId");
        // Falls back to 6 scenes when the extra is missing.
        totalCount = getIntent().getIntExtra("TotalDownloadSceneCount", 6);
        sceneCount = sceneIds.size();
        setContentView(R.layout.ui_match_game_loading);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        percentText = findViewById(R.id.match_game_loading_text);
        loadedText = findViewById(R.id.match_game_loaded_text);
        progressBar = findViewById(R.id.match_game_loading_progressBar);
        // Integer division, so totalCount must be positive. With 6 scenes the step is 16, and five
        // loaded scenes show 80 rather than 83. A total above 100 gives a step of 0, and progress
        // stays at 10.
        stepSize = 100 / totalCount;
        $(R.id.match_game_loading_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For example, 6 total with 2 to download gives 4 already loaded, so 4 * 16 = 64, shown as
        // 60.
        loadedCount = totalCount - sceneCount;
        int progress = calcProgress(loadedCount, stepSize);
        progressBar.setProgress(progress);
        percentText.setText(String.format(getString(R.string.match_game_loading_percent), progress));
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Downloads are requested only when scenes are missing, and the call-active flag is
        // cleared before the request.
        if (sceneIds.size() > 0) {
            MatchGameManager.setCallActive(false);
            MatchGameManager.downloadScenes(sceneIds);
        }
    }

    // rounds down to a multiple of 10, at least 10
    private int calcProgress(int loadedCount, int stepSize) {
        // Worked example: 3 loaded at step 16 gives 48, then 48 / 10 * 10 = 40. Zero loaded gives
        // 0, which is raised to 10, so the bar never starts empty.
        int progress = loadedCount * stepSize / 10 * 10;
        if (progress < 10) {
            progress = 10;
        }
        return progress;
    }
}
