/*
 * Lists chat scenes in a two-column grid: a default scene followed by those returned by
 * ChatSceneManager.loadSceneList. A tapped scene is applied through MessageRequest.setChatscene
 * using ChatSceneManager's scene id. A scene that is neither type 0 nor downloaded is first
 * fetched via ChatSceneManager.downloadScene, with progress drawn on its cell. Two callbacks,
 * stored in ChatSceneManager's local and remote resource maps under this class's simple name, post
 * download state and progress back onto this screen's handler; onDestroy removes them. Every
 * update searches the adapter's scene list by scene id.
 */
package message;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import api.cpp.request.MessageRequest;
import api.request.ApiResult2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.header.ValueCallback;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import message.adapter.SceneAdapter;
import message.manager.ChatSceneManager;
import message.chat.scene.ChatSceneInfo;

import moment.download.DownloadObserver;
import moment.download.DownloadTask;

public class ChatSceneUI extends BaseActivity {

    private RecyclerView recyclerView;
    private SceneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_scene_ui);
        // initViews must run first, because setupAdapter attaches the adapter to the recyclerView
        // created there.
        initViews();
        setupAdapter();
    }

    private void initViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(getString(R.string.message_chat_scene));

        // 显示资源列表
        recyclerView = $(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        final int smallSpace = ViewHelper.dp2px(getContext(), 8);
        final int largeSpace = ViewHelper.dp2px(getContext(), 14);
        // Same spacing as the background grid: 8dp all round, with 14dp on the outer edge of each
        // column.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = smallSpace;
                outRect.left = smallSpace;
                outRect.bottom = smallSpace;
                int position = parent.getChildLayoutPosition(view);
                if (position % 2 == 0) {
                    outRect.left = largeSpace;
                }else{
                    outRect.right = largeSpace;
                }
            }
        });
    }

    /**
     * Updates the first scene whose id matches and redraws only that cell; no match changes
     * nothing. Nothing happens before the adapter exists.
     */
    private void updateSceneState(int sceneId, int state) {
        if (adapter == null) return;
        List<ChatSceneInfo> scenes = adapter.getScenes();
        for (int i = 0; i < scenes.size(); i++) {
            ChatSceneInfo sceneInfo = scenes.get(i);
            if (sceneInfo.getId() == sceneId) {
                sceneInfo.setDownloaded(state);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Same lookup as updateSceneState, but stores download progress instead of state.
     */
    private void updateSceneProgress(int sceneId, int progress) {
        if (adapter == null) return;
        List<ChatSceneInfo> scenes = adapter.getScenes();
        for (int i = 0; i < scenes.size(); i++) {
            ChatSceneInfo sceneInfo = scenes.get(i);
            if (sceneInfo.getId() == sceneId) {
                sceneInfo.setProgress(progress);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void setupAdapter() {
        adapter = new SceneAdapter();

        int screenWidth = ScreenHelper.getWidth(getContext());
        int space = ViewHelper.dp2px(getContext(), 30);
        // Each image gets half the screen width minus 30dp in total; for example, a 1080px screen
        // where 30dp equals 90px gives (1080 - 90) / 2 = 495px, with integer division.
        int sceneWidth = (screenWidth - space) / 2;

        adapter.setImageWidth(sceneWidth);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((position, scene) -> onSceneClick(position, scene));

        // Both callbacks are registered before the list loads. The local map carries state updates
        // and the remote map carries progress; each one defers its work to the handler.
        ChatSceneManager.getLocalResources().put(ChatSceneUI.class.getSimpleName(), (ValueCallback) value -> postStateUpdate(value));
        ChatSceneManager.getRemoteResources().put(ChatSceneUI.class.getSimpleName(), (ValueCallback) value -> postProgressUpdate(value));

        showWaitingDialog(R.string.common_loading_data);
        // The waiting dialog shown above is dismissed in showScenes on the UI thread.
        ChatSceneManager.loadSceneList(response -> onSceneListLoaded(response), true);
    }

    private void onSceneClick(final int position, final ChatSceneInfo scene) {
        // The checks run in order: network first, then type-2 scenes require an active couple
        // scene.
        if (!NetworkHelper.isAvailable(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        if (scene.getType() == 2 && !ChatSceneManager.isCoupleSceneActive()) {
            AppUtils.showToast(R.string.message_chat_cp_scene_tip);
            return;
        }

        // Type 0 scenes and scenes already marked downloaded are applied at once and the screen
        // closes; any other scene starts a download and the screen stays open.
        if (scene.getType() == 0 || scene.getDownloaded() == 1) {
            MessageRequest.setChatscene(ChatSceneManager.getSceneId(), scene.getId());
            finish();
        } else {
            boolean begin = ChatSceneManager.downloadScene(scene, new DownloadObserver() {
                @Override
                public void onNext(DownloadTask value) {
                    // Each progress emission goes through the same throttle as onSubscribe.
                    this.onSubscribe(value);
                }

                @Override
                public void onSubscribe(DownloadTask task) {
                    super.onSubscribe(task);
                    long curTimestamp = System.currentTimeMillis();
                    long progress = task.getDownloadedBytes();
                    long total = task.getTotalBytes();
                    // The cell is refreshed at most once per 100ms, and always on the final byte.
                    // For example, 512 of 2048 bytes gives per = 25.0, which is stored as progress
                    // 25.
                    if (curTimestamp - task.getTimestamp() > 100 || progress == total) {
                        task.setTimestamp(curTimestamp);
                        float per = progress * 100.0f / total;
                        AppLogger.i("scene download p:" + progress + ",t:" + total + ",per:" + per);
                        scene.setProgress((int) per);
                        // While the screen is alive the cell is redrawn directly; once it is
                        // finishing, the scene is handed to the callback in the remote resource
                        // map.
                        if (!isFinishing()) {
                            adapter.notifyItemChanged(position);
                        } else {
                            if (ChatSceneManager.getLocalResources().containsKey(ChatSceneUI.class.getSimpleName())) {
                                ChatSceneManager.getRemoteResources().get(ChatSceneUI.class.getSimpleName())
                                        .call(scene);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Errors may arrive off the UI thread, so the redraw is posted there and
                    // skipped if the screen is finishing.
                    Dispatcher.runOnUiThread(() -> notifyItemChangedAt(position));
                }

                private void notifyItemChangedAt(int position) {
                    if (!isFinishing()) {
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onComplete() {
                    if (!isFinishing()) {
                        adapter.notifyItemChanged(position);
                    } else {
                        if (ChatSceneManager.getLocalResources().containsKey(ChatSceneUI.class.getSimpleName())) {
                            ChatSceneManager.getLocalResources().get(ChatSceneUI.class.getSimpleName())
                                    .call(scene);
                        }
                    }
                }

            });
            // When downloadScene returns true, the cell is redrawn once immediately, before any
            // progress arrives.
            if (begin) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    private void postStateUpdate(Object value) {
        // Called from the download callbacks; the actual update is deferred to BaseActivity's
        // handler.
        getHandler().post(() -> handleStateUpdate(value));
    }

    private void handleStateUpdate(Object value) {
        // Values that are not ChatSceneInfo are ignored.
        if (value instanceof ChatSceneInfo) {
            ChatSceneInfo sceneInfo = (ChatSceneInfo) value;
            updateSceneState(sceneInfo.getId(), sceneInfo.getDownloaded());
        }
    }

    private void postProgressUpdate(Object value) {
        getHandler().post(() -> handleProgressUpdate(value));
    }

    private void handleProgressUpdate(Object value) {
        if (value instanceof ChatSceneInfo) {
            ChatSceneInfo sceneInfo = (ChatSceneInfo) value;
            updateSceneProgress(sceneInfo.getId(), sceneInfo.getProgress());
        }
    }

    private void onSceneListLoaded(ApiResult2 response) {
        List<ChatSceneInfo> allScenes = new ArrayList<>();
        // The default scene always comes first, so even a failed request leaves one entry to show.
        allScenes.add(ChatSceneManager.createDefaultScene());
        if (response.isSuccess()) {
            allScenes.addAll((Collection<ChatSceneInfo>) response.getData());
        }
        // The response may arrive off the UI thread; the adapter is filled, and the waiting dialog
        // dismissed, only on the UI thread.
        Dispatcher.runOnUiThread(() -> showScenes(allScenes));
    }

    private void showScenes(List<ChatSceneInfo> allScenes) {
        dismissWaitingDialog();
        adapter.setScenes(allScenes);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解绑数据监听
        ChatSceneManager.getLocalResources().remove(ChatSceneUI.class.getSimpleName());
        ChatSceneManager.getRemoteResources().remove(ChatSceneUI.class.getSimpleName());
    }
}
