/*
 * Runs the chat screen for conversation 10002: a pull-to-refresh message list, an action-button
 * row that swaps for a text input box, and an image previewer. Incoming events reach
 * handleMessage. They re-sort the list through refreshMessages, update pull-to-refresh, or open a
 * preview. The preview looks up cached bitmaps on Dispatcher threads and posts UI work back with
 * runOnUiThread. Outgoing text and pictures are built into Message2 objects, tagged with report
 * info, handed to MessageManager and followed by a refresh. The draft is restored in onInitView
 * and saved in onStop. The list manager and session item are released in onDestroy.
 */
package message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrSimpleProgressHeader;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

import common.model2.OfficialChat;
import common.config.OfficialChatConfig;
import common.debug.bubblemgr.DebugLogger;
import common.config.table.ConfigTableManager;
import common.ui.HeaderMode;
import common.util.StoragePaths;

import database.FunctionDb;
import database.group.MessageTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import group.image.GroupImageLoader;

import message.adapter.OfficialChatAdapter;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.list.SessionManager;
import message.manager.AnimationHelper;
import message.manager.ChatMessageListManager;
import message.manager.DraftBoxManager;
import message.manager.MessageImageUtils;
import message.manager.MessageManager;
import message.manager.MessageReporter;
import message.manager.MessageUtils;
import message.widget.OfficialActionMenu;
import message.widget.OfficialMsgInputBox;

import preview.DefaultPreviewProvider;
import preview.ImageSaver;
import preview.PreviewAnimator;
import preview.PreviewController;
import preview.PreviewProvider;
import preview.PreviewerActivity;

/**
 * The adapter's item list is the single source for preview lookups (start rect, end rect,
 * long-press save), so those only find messages currently shown in the list.
 */
public class OfficialChatUI extends PreviewerActivity implements View.OnClickListener, OnRefreshListener, OfficialMsgInputBox.InputListener, OfficialActionMenu.OnItemSelectListener {
    private PtrWithListView ptrListView;
    private ListView listView;
    private LinearLayout actionLayout;
    private TextView activityButton, torvedorButton, feedbackButton;
    private OfficialMsgInputBox inputBox;
    private OfficialChatAdapter adapter;
    private OfficialActionMenu actionMenu;
    private OfficialChatConfig config;
    /**
     * The three message codes that handleMessage switches on; registerMessages subscribes to them
     * in onInitView, so adding a case there also needs its code here.
     */
    private int[] messageIds = {40070001, 40070021, 40070016};
    /**
     * Static flag set true in onPreInitView and false in onDestroy, so it reflects whether an
     * instance of this screen is between those two calls.
     */
    public static boolean active = false;

    /**
     * Shared by the list preview, the end-rect lookup and the previewer's image loading; each use
     * calls build() on it, so options set on it later also apply to later builds.
     */
    final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();


    {
        // Instance initializer runs before any constructor body, so the builder is configured
        // before any method can call build().
        imageOptionsBuilder.isRounded(false);
        imageOptionsBuilder.isResetView(false);
        imageOptionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
    }

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * The flag travels as the "extra_open_input_box" extra and is read back in onInitData to show
     * the input box at once.
     */
    public static void start(Context context, boolean openInputBox) {
        Intent intent = new Intent(context, OfficialChatUI.class);
        intent.putExtra("extra_open_input_box", openInputBox);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Every case returns false after its work, and a null picture event also returns false, so
        // this method never reports a message as consumed.
        switch (msg.what) {
            case 40070001:
                if (msg.arg1 == 10002) refreshMessages(false);
                break;
            case 40070021:
                // For event 40070021, obj carries the refresh flag and arg2 is used as a list
                // offset, while arg1 must be 10002 for anything to happen.
                boolean isRefresh = (boolean) msg.obj;
                if (msg.arg1 == 10002) {
                    // After a non-refresh load the selection formula keeps the view near the
                    // previous content: with arg2 of 15 and one header view, 15 - 1 + 1 selects
                    // list position 15.
                    refreshMessages(isRefresh);

                    // scroll to loaded position
                    if (!isRefresh && msg.arg2 > 0)
                        listView.setSelection(msg.arg2 - 1 + listView.getHeaderViewsCount());

                    // pull-to-refresh only while older messages remain
                    ptrListView.setPullToRefreshEnabled(ChatMessageListManager.hasMore(10002));
                }
                break;
            case 40070016:
                // A picture tap event must carry the tapped RecyclingImageView, whose tag holds
                // its Message2; without a view there is nothing to animate from.
                if (msg.obj == null) return false;
                RecyclingImageView imageView = (RecyclingImageView) msg.obj;
                Message2 msgItem = (Message2) imageView.getTag();
                // The cache and message lookups run on Dispatcher's single thread rather than
                // inside the handler callback; loadPreviewImage posts the UI work back itself.
                Dispatcher.runOnSingleThread(() -> {
                    loadPreviewImage(msgItem, imageView);
                });
                break;
        }
        return false;
    }

    /**
     * Builds the gallery of all picture messages for 10002 and finds where the tapped one sits.
     * Only when the image cache returns a data source does it start the enter animation, with or
     * without a bitmap.
     */
    private void loadPreviewImage(Message2 msg, RecyclingImageView view) {
        List<Message2> list = MessageManager.getMessagesByPeer(10002);
        ArrayList<String> ids = new ArrayList<>();
        int index = 0;
        // Only messages with a PictureAttachmentData join the gallery. For [text, picture A, text,
        // picture B] with B tapped, ids become [A, B] and index becomes 1; if the tapped id is
        // never found, index stays 0.
        for (int i = 0, size = list.size(); i < size; i++) {
            Message2 item = list.get(i);
            if (item.getDataOf(PictureAttachmentData.class) == null) continue;
            ids.add(String.valueOf(item.getSmsId()));
            if (item.getSmsId() == msg.getSmsId()) {
                index = ids.size() - 1;
            }
        }
        // With no picture messages there is nothing to page through, so no preview opens.
        if (ids.size() == 0) return;

        DataSource<CloseableReference<CloseableImage>> dataSource = null;
        try {
            // When findCachedImage returns null, neither branch runs and no preview is shown.
            dataSource = GroupImageLoader.findCachedImage(msg, imageOptionsBuilder.build());
            if (dataSource != null) {
                CloseableReference<CloseableImage> reference = dataSource.getResult();
                if (reference != null) {
                    try {
                        Bitmap bitmap = ((CloseableBitmap) reference.get()).getUnderlyingBitmap();
                        // Lambdas need effectively final values, so the mutable index is copied
                        // into position before being captured.
                        int position = index;
                        Dispatcher.runOnUiThread(() -> {
                            showPreview(view, bitmap, position, ids);
                        });
                    } finally {
                        // The reference is closed right after the UI runnable is posted; the data
                        // source is closed separately in the outer finally, whichever branch ran.
                        CloseableReference.closeSafely(reference);
                    }
                } else {
                    // The image isn't cached yet, so the enter animation starts with a null bitmap
                    // at the same position.
                    int position = index;
                    Dispatcher.runOnUiThread(() -> {
                        showPreviewWithoutBitmap(view, position, ids);
                    });
                }
            }
        } finally {
            if (dataSource != null) {
                dataSource.close();
            }
        }
    }

    private void showPreview(RecyclingImageView view, Bitmap bitmap, int index, ArrayList<String> ids) {
        getPreviewController().startEnterAnimation(view, bitmap, index, ids);
    }

    private void showPreviewWithoutBitmap(RecyclingImageView view, int index, ArrayList<String> ids) {
        getPreviewController().startEnterAnimation(view, null, index, ids);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        active = true;
    }

    @Override
    protected PreviewProvider createPreviewProvider() {
        return new DefaultPreviewProvider(this) {
            // One Rect reused by getStartRect, so each call returns the same object with fresh
            // bounds; callers must read it before the next call.
            private Rect tempRect = new Rect();

            @Override
            public PreviewController.RectProvider getRectProvider() {
                return new PreviewController.RectProvider() {
                    @Override
                    public Rect getStartRect(String id) {
                        // Finds the list row whose view is tagged with the matching message and
                        // captures its bounds as the animation start; returns null when the id
                        // isn't in the adapter.
                        for (Message2 msg : (java.util.List<Message2>) adapter.getItems()) {
                            if (String.valueOf(msg.getSmsId()).equals(id)) {
                                PreviewAnimator.captureViewBounds(listView.findViewWithTag(msg), tempRect);
                                return tempRect;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Rect getEndRect(String id) {
                        for (Message2 msg : (java.util.List<Message2>) adapter.getItems()) {
                            if (String.valueOf(msg.getSmsId()).equals(id)) {
                                // The end rect is the cached bitmap's own size at the origin, e.g.
                                // a 640x480 bitmap gives Rect(0, 0, 640, 480); null when the
                                // message isn't listed or the image isn't cached.
                                DataSource<CloseableReference<CloseableImage>> dataSource = GroupImageLoader.findCachedImage(msg, imageOptionsBuilder.build());
                                if (dataSource != null) {
                                    CloseableReference<CloseableImage> reference = null;
                                    try {
                                        reference = dataSource.getResult();
                                        if (reference != null) {
                                            Bitmap bitmap = ((CloseableBitmap) reference.get()).getUnderlyingBitmap();
                                            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        }
                                    } finally {
                                        // The reference and data source are closed in finally, so
                                        // they are released even when the method returns the rect
                                        // from inside the try.
                                        if (reference != null)
                                            reference.close();
                                        dataSource.close();
                                    }
                                }
                            }
                        }
                        return null;
                    }
                };
            }

            @Override
            public void loadImage(String id, View view, Runnable onLoadFinished) {
                // Gallery ids are smsIds written with String.valueOf, so they parse back to long
                // here; a non-numeric id would throw NumberFormatException.
                long longId = Long.valueOf(id);
                Dispatcher.runOnDBSingleThread(() -> {
                    loadImageById(longId, onLoadFinished, view);
                });
            }

            private void loadImageById(long id, Runnable onLoadFinished, View view) {
                // The database read runs on Dispatcher's DB single thread; only the display step
                // goes back to the UI thread.
                Message2 msg = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).getMessageBySmsId(id);
                if (msg == null) {
                    // When no message has this smsId, onLoadFinished still runs, on the DB thread,
                    // so the previewer is not left waiting.
                    onLoadFinished.run();
                    return;
                }
                Dispatcher.runOnUiThread(() -> {
                    loadImageFromMessage(msg, view, onLoadFinished);
                });
            }

            private void loadImageFromMessage(Message2 msg, View view, Runnable onLoadFinished) {
                PictureAttachmentData data = msg.getDataOf(PictureAttachmentData.class);
                // The load-end callback goes on the shared builder before build(), so the built
                // options report the size; updateSize then resizes the PhotoDraweeView and signals
                // completion.
                imageOptionsBuilder.onLoadEnd(new PreviewController.WeakLoadEndListener((position, w, h) -> updateSize(view, onLoadFinished, position, w, h)));
                GroupImageLoader.displayAttachmentWithFallback(data, (RecyclingImageView) view, imageOptionsBuilder.build());
            }

            // Expects the preview view to be a PhotoDraweeView, since it casts before calling
            // update with the loaded width and height.
            private void updateSize(View view, Runnable onLoadFinished, int position, int w, int h) {
                ((PhotoDraweeView) view).update(w, h);
                onLoadFinished.run();
            }

            @Override
            public PreviewController.PreviewListener getListener() {
                return new PreviewController.NoOpPreviewListener() {
                    @Override
                    public boolean onItemLongPress(String id) {
                        // Long press saves the picture behind the matching message and returns
                        // true to consume the press; it returns false if the message is missing,
                        // has no picture, or has no attachment path.
                        for (Message2 msg : (java.util.List<Message2>) adapter.getItems()) {
                            if (String.valueOf(msg.getSmsId()).equals(id)) {
                                PictureAttachmentData data = msg.getDataOf(PictureAttachmentData.class);
                                if (data != null) {
                                    String path = GroupImageLoader.getAttachmentPath(data);
                                    if (!TextUtils.isEmpty(path)) {
                                        ImageSaver.saveImage(path, OfficialChatUI.this.getContext(), data.getPictureType());
                                        return true;
                                    }
                                }
                            }
                        }
                        return false;
                    }
                };
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_official_chat);
        // The list manager for 10002 is created here and released in onDestroy; refreshMessages
        // and onPullToRefresh read from and load into it.
        ChatMessageListManager.create(10002);
        MessageManager.clearChatHistory(10002);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        inputBox = (OfficialMsgInputBox) findViewById(R.id.message_input_box);
        inputBox.setInputListener(this);
        ptrListView = (PtrWithListView) findViewById(R.id.list_message);
        // Load-more, empty and loading views are off; older history comes only through the
        // pull-down header, whose progress view is also the pull UI handler.
        ptrListView.setLoadMoreEnabled(false);
        ptrListView.setEmptyViewEnabled(false);
        ptrListView.setLoadingViewEnabled(false);
        PtrSimpleProgressHeader header = new PtrSimpleProgressHeader(this);
        ptrListView.setPtrHeaderView(header);
        ptrListView.setPtrUIHandler(header);

        initHeaderBar();
        initActionButtons();

        // The adapter starts empty and is filled only by refreshMessages, which replaces its whole
        // item list each time.
        adapter = new OfficialChatAdapter(this, new ArrayList<>());
        ptrListView.setOnRefreshListener(this);
        listView = ptrListView.getListView();
        listView.setAdapter(adapter);
        registerMessages(messageIds);

        /*刷新UI，设置草稿*/
        if (DraftBoxManager.showDraft(inputBox.editText, 3, 10002)) {
            // A restored draft means the user was typing, so the input box replaces the action row
            // at once without the animation used by showInputBox.
            actionLayout.setVisibility(View.GONE);
            inputBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onInitData() {
        // Reporting runs on the common thread and is skipped while a report is in progress or no
        // network is available.
        if (getIntent().getBooleanExtra("extra_open_input_box", false)) showInputBox();
        // send report
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DebugLogger.logRuntimeMemory();
                if (!MessageReporter.isReporting() && NetworkHelper.isAvailable(OfficialChatUI.this)) {
                    MessageReporter.sendReport(OfficialChatUI.this);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the input box shows, a touch-down whose screen Y falls strictly inside the list's
        // span closes the keyboard. If the list spans Y 200 to 1400, a tap at 900 hides it and a
        // tap at 1450 doesn't; the event is dispatched either way.
        if (inputBox.getVisibility() == View.VISIBLE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int[] values = new int[2];
                ptrListView.getLocationOnScreen(values);
                if (ev.getRawY() > values[1] && ev.getRawY() < values[1] + ptrListView.getHeight()) {
                    ActivityHelper.hideSoftInput(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initActionButtons() {
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        actionLayout.setDividerDrawable(new ColorDrawable(0xAAAAAA));
        activityButton = (TextView) findViewById(R.id.activity);
        torvedorButton = (TextView) findViewById(R.id.torvedor);
        feedbackButton = (TextView) findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(this);
        activityButton.setOnClickListener(this);
        torvedorButton.setOnClickListener(this);
        loadConfig();
    }

    private void initHeaderBar() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleTextView().setText(R.string.friends_torvedor_official);
        getHeader().getRightTextView().setText(R.string.common_clear);
        // Clear stays disabled until refreshMessages finds at least one message.
        getHeader().getRightTextView().setEnabled(false);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // Only the OK button acts: it clears the official entry and re-reads the list; cancel has
        // no listener.
        DialogUtil.showCustomTextDialog(this, getString(R.string.common_prompt), getString(R.string.message_clear_local_messages_tip), getString(R.string.common_ok), getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionManager.clearOfficialEntry();
                refreshMessages(false);
            }
        }, null);
    }

    private void refreshMessages(boolean isRefresh) {
        // Auto-scroll happens on a refresh or when the user is already near the end. With 20 rows
        // and last visible position 18, 18 > 17 scrolls; at 17 it doesn't.
        boolean scrollToBottom = isRefresh || listView.getLastVisiblePosition() > listView.getCount() - 3;
        List<Message2> messages = ChatMessageListManager.getMessages(10002);
        getHeader().getRightTextView().setEnabled(!messages.isEmpty());

        // sort
        Collections.sort(messages, new Comparator<Message2>() {
            @Override
            public int compare(Message2 lhs, Message2 rhs) {
                if (lhs.getLeaveTime() > rhs.getLeaveTime()) return 1;
                else if (lhs.getLeaveTime() < rhs.getLeaveTime()) return -1;
                return 0;
            }
        });
        // The adapter list is cleared and refilled rather than replaced, so the adapter keeps its
        // own list object.
        adapter.getItems().clear();
        adapter.getItems().addAll(messages);
        adapter.notifyDataSetChanged();

        // Ends any running pull-to-refresh animation, passing whether the list is now empty.
        ptrListView.onRefreshComplete(adapter.isEmpty());
        if (scrollToBottom) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private void loadConfig() {
        config = ConfigTableManager.getTable(OfficialChatConfig.class);
    }

    @Override
    public void onTextSent(String content) {
        // Whitespace-only input is rejected with a toast; otherwise the trimmed text is what gets
        // sent.
        if (TextUtils.isEmpty(content.toString().trim())) {
            showToast(R.string.message_toast_content_empty);
            return;
        }
        String text = content.toString().trim();
        final Message2 message = new Message2();

        // Long text goes out as media type 3 with its body saved to a file named by the current
        // milliseconds; the message is sent from the save callback, so nothing is sent if that
        // callback never fires.
        if (MessageImageUtils.isLongText(text)) {
            String fileName = String.valueOf(System.currentTimeMillis());
            String path = StoragePaths.getChatTextFile(10002, fileName);
            MessageImageUtils.saveTextToFile(text, path, new MessageImageUtils.TextSaveCallback() {
                @Override
                public void onSaved(String fileName, String path, String text) {
                    message.setMediaType(3);
                    LongTextAttachmentData data = new LongTextAttachmentData();
                    data.setText(text);
                    data.setFileName(fileName);
                    data.setLocalPath(path);
                    message.addData(data);

                    sendMessage(message, true);
                }
            });
        } else {
            // Short text is sent as media type 0 with a TextData; both text paths clear the input
            // after sending.
            message.setMediaType(0);
            message.addData(new TextData(content.toString().trim()));
            sendMessage(message, true);
        }
    }

    @Override
    public void onMediaSent(String picPath, int type) {
        // Sends a picture only after compression succeeds. The compressed file is copied to the
        // large-picture path and deleted, then a thumbnail is made from the copy. The message is
        // media type 2 with the thumbnail path and the original path as file name.
        MessageImageUtils.compressPhoto(picPath, new MessageImageUtils.ImageCompleteCallback() {
            @Override
            public void onCompleted(String originPath, String fixedPath) {
                // Handle failure
                if (TextUtils.isEmpty(fixedPath)) {
                    // An empty fixedPath marks a failed decode, so no files are moved and no
                    // message is sent.
                    showToast(R.string.message_decode_failed);
                    return;
                }

                // Move large picture
                String largePicPath = StoragePaths.getChatPicLargeFile(10002, originPath);
                StorageUtil.copy(fixedPath, largePicPath);
                StorageUtil.deleteFile(fixedPath);

                // Make thumbnail
                String thumbnailPath = StoragePaths.getChatPicFile(10002, originPath);
                int pictureType = MessageImageUtils.saveThumbnail(largePicPath, thumbnailPath);

                final Message2 message = new Message2();
                message.setMediaType(2);
                PictureAttachmentData attachmentData = new PictureAttachmentData();
                attachmentData.setPictureType(pictureType);
                attachmentData.setLocalPath(thumbnailPath);
                attachmentData.setFileName(originPath);
                message.addData(attachmentData);
                // Picture sends use the one-argument form, so the text in the input box is kept.
                sendMessage(message);
            }

        });
    }

    private void sendMessage(Message2 message) {
        sendMessage(message, false);
    }

    /**
     * The input clear and refresh are posted to the activity handler, so they run as a later
     * handler message, after the send call has returned, whatever thread called.
     */
    private void sendMessage(Message2 message, boolean clearInput) {
        // Each outgoing message carries report info as a ProfileData item.
        message.addData(MessageReporter.buildReportInfo());
        MessageManager.sendMessage(10002, message);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (clearInput) inputBox.editText.setText("");
                refreshMessages(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the setup from onPreInitView and onCreate: the static flag, the list manager for
        // 10002 and its session item.
        active = false;
        ChatMessageListManager.release(10002, true);
        SessionManager.clearMessageItem(10002);
    }

    @Override
    public void onBackClick() {

    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity:
                showMenu(v, 1);
                break;
            case R.id.torvedor:
                showMenu(v, 2);
                break;
            case R.id.feedback:
                showInputBox();
                // send report
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLogger.logRuntimeMemory();
                        if (!MessageReporter.isReporting() && NetworkHelper.isAvailable(OfficialChatUI.this)) {
                            MessageReporter.sendReport(OfficialChatUI.this);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The input box sees every result first; request 110 with RESULT_OK only shows the
        // forwarded toast and skips super.
        inputBox.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            showToast(R.string.message_forwarded_toast);
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // dismiss menu
        if (actionMenu != null && actionMenu.isShowing()) {
            // Any key, not just back, closes an open action menu and is consumed.
            actionMenu.dismiss();
            actionMenu = null;
            return true;
        }

        // Back then goes to the previewer first, so an open preview closes before the activity
        // handles back.
        if (keyCode == KeyEvent.KEYCODE_BACK && getPreviewController().handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showInputBox() {
        actionLayout.startAnimation(AnimationHelper.createEnterAnimation());
        inputBox.startAnimation(AnimationHelper.createExitAnimation());
        // Visibility swaps 300 ms later, after the row's and box's animations have started.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionLayout.setVisibility(View.GONE);
                inputBox.setVisibility(View.VISIBLE);
            }
        }, 300L);
    }

    private void showMenu(View v, int whichType) {
        // Chats are grouped by type, 1 for the activity button and 2 for the other; a tap while
        // the menu is open only closes it.
        if (config.getChats() != null) {
            if (actionMenu != null && actionMenu.isShowing()) {
                actionMenu.dismiss();
                actionMenu = null;
                return;
            }

            List<OfficialChat> chats = config.getChats().get(whichType);
            // A single chat is dispatched at once with no menu; a null or empty group does
            // nothing.
            if (chats != null && chats.size() == 1) {
                onItemSelected(chats.get(0));
            } else if (chats != null && chats.size() > 1) {
                actionMenu = new OfficialActionMenu(getContext(), chats, v.getWidth());
                // Both menu buttons are disabled while the popup shows and re-enabled 200 ms after
                // it closes.
                actionMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activityButton != null) activityButton.setEnabled(true);
                                if (torvedorButton != null) torvedorButton.setEnabled(true);
                            }
                        }, 200);
                    }
                });
                actionMenu.showAt(v);
                actionMenu.setOnSelectListener(this);
                activityButton.setEnabled(false);
                torvedorButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onItemSelected(final OfficialChat chat) {
        // The chat's system message is dispatched after a 1000 ms delay.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageUtils.dispatchSystemMessage(chat);
            }
        }, 1000);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (inputBox != null) {
            // The draft text is read on the calling thread, and only the string goes to the common
            // thread for saving; onInitView restores it with the same keys 3 and 10002.
            final String draftText = inputBox.editText.getText().toString();
            Dispatcher.runOnCommonThread(() -> {
                saveDraftText(draftText);
            });
        }
    }

    private static void saveDraftText(String text) {
        DraftBoxManager.saveDraft(3, 10002, text);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Loaded older messages come back as event 40070021, whose handler refreshes the list and
        // re-enables pull only while hasMore is true.
        ChatMessageListManager.loadMore(10002);
    }
}
