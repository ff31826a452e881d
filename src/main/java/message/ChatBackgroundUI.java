/*
 * Shows a two-column grid of chat backgrounds for the user id passed in jump_user_id. The list is
 * fetched from MessageWebApi and prefixed with a customised entry and a none entry. The cached
 * background for that user, unless it is kind 3, becomes the initial selection and is pushed into
 * the adapter after every load. The API callback switches to the UI thread before it touches the
 * adapter or the error header. The header is added to the container on failure and offers a
 * reload. Message 40060025 supplies a string payload that is wrapped as a kind-2 background and
 * passed to the adapter as the final result.
 */
package message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MessageWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrErrorHeader;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import message.adapter.ChatBackgroundAdapter;
import message.emoji.ImageCacheManager;
import message.emoji.ImagePicker;
import message.manager.ChatSceneManager;
import message.data.BackgroundColor;
import message.data.ChatBackgroundConfig;
import message.data.ChatBackgroundItem;

public class ChatBackgroundUI extends BaseActivity {
    /**
     * Registered in onPreInitView; handleMessage acts only on 40060025.
     */
    private int[] messageIds = {
            40060025
    };

    private PtrErrorHeader errorHeader;
    private RecyclerView recyclerView;
    private ChatBackgroundAdapter adapter;
    private FrameLayout container;
    private int jumpUserId;
    /**
     * Initial selection; stays null when nothing is cached for the user or the cached background
     * is kind 3.
     */
    private BackgroundColor selectedBackground;

    /**
     * Static launcher; a null context is silently ignored. The id is read back in onPreInitView,
     * with 0 as the default.
     */
    public static void start(Context context, int jumpUserId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ChatBackgroundUI.class);
        intent.putExtra("jump_user_id", jumpUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.onSelectResult(this, requestCode, resultCode, data);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40060025) {
            // When sceneLoaded was set, the flag is cleared and the adapter's
            // submitBackgroundChoice runs before the kind-2 result built from msg.obj is handed to
            // finishWithResult.
            if (ChatSceneManager.isSceneLoaded()) {
                ChatSceneManager.setSceneLoaded(false);
                adapter.submitBackgroundChoice();
            }
            BackgroundColor backgroundColor = new BackgroundColor(2, (String) msg.obj);
            adapter.finishWithResult(backgroundColor);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_background);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
        jumpUserId = getIntent().getIntExtra("jump_user_id", 0);
        BackgroundColor background = ImageCacheManager.getMessage(jumpUserId);
        if (background != null && background.getKind() != 3) {
            selectedBackground = background;
        }
    }

    @Override
    protected void onInitView() {
        recyclerView = findViewById(R.id.chat_background_list);
        container = findViewById(R.id.fl_container);

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(getString(R.string.background_selector_title));

        setupGrid();

        errorHeader = new PtrErrorHeader(getContext());
        // Reload retries the request only when showNetworkUnavailableIfNeed returns false;
        // otherwise nothing is fetched.
        errorHeader.setOnReloadClickListener(() -> {
            if (!showNetworkUnavailableIfNeed()) {
                loadBackgrounds();
            }
        });
    }

    private void setupGrid() {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        final int smallSpace = ViewHelper.dp2px(getContext(), 8);
        final int largeSpace = ViewHelper.dp2px(getContext(), 14);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every cell gets 8dp on each side and below, then its outer edge widens to 14dp.
                // Even layout positions in the left column widen on the left, odd ones on the
                // right. For example, position 3 gets left 8dp and right 14dp.
                outRect.right = smallSpace;
                outRect.left = smallSpace;
                outRect.bottom = smallSpace;

                int position = parent.getChildLayoutPosition(view);
                if (position % 2 == 0) {
                    outRect.left = largeSpace;
                } else {
                    outRect.right = largeSpace;
                }

            }
        });
    }

    @Override
    protected void onInitData() {
        adapter = new ChatBackgroundAdapter(this);
        adapter.setBackgroundId(jumpUserId);
        recyclerView.setAdapter(adapter);

        // The waiting dialog is dismissed in the load callback on both success and failure; later
        // reloads never show it again.
        showWaitingDialog(getString(R.string.ptr_end_refreshing_label));
        loadBackgrounds();
    }

    private void loadBackgrounds() {
        MessageWebApi.getChatBackgroundList(new CompletionCallback<List<ChatBackgroundConfig>>() {
            @Override
            public void onCompleted(final ApiResult2<List<ChatBackgroundConfig>> apiResult2) {
                // The callback thread is not relied on: adapter and views are touched only inside
                // this UI-thread runnable.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        if (apiResult2.isSuccess()) {
                            List<ChatBackgroundConfig> configs = apiResult2.getData();
                            List<ChatBackgroundItem> items = new ArrayList<>();
                            // The fixed entries come first, customised and then none, followed by
                            // the server items. If the server yields no usable items, setItems is
                            // skipped and the error header appears, so the two fixed entries are
                            // never shown alone.
                            items.add(ChatBackgroundItem.createCustomized());
                            items.add(ChatBackgroundItem.createNone());

                            List<ChatBackgroundItem> few = ChatBackgroundItem.fromConfigs(configs);
                            if (few != null && few.size() > 0) {
                                items.addAll(few);
                                adapter.setItems(items);
                                showErrorView(false);
                            } else {
                                showErrorView(true);
                            }
                        } else {
                            showErrorView(true);
                        }
                        // The saved selection is reapplied after every outcome, including errors.
                        adapter.updateSelection(selectedBackground);
                    }
                });
            }
        });
    }

    /**
     * The header is always stopped and removed first, so repeated calls never attach it twice;
     * with show set to true it is re-added and its animation restarted.
     */
    private void showErrorView(boolean show) {
        errorHeader.stopErrorAnim();
        container.removeView(errorHeader);
        if (!show) return;
        container.addView(errorHeader);
        errorHeader.startErrorAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The error animation is stopped here as well, since the header may still be attached when
        // the screen closes.
        errorHeader.stopErrorAnim();
    }
}
