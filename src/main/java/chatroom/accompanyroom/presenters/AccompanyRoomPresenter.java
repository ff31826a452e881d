package chatroom.accompanyroom.presenters;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chatroom.accompanyroom.AccompanyRoomUI;
import chatroom.accompanyroom.adapter.AccompanyMsgAdapter;
import chatroom.accompanyroom.widget.AccompanyMessageView;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.widget.ChatRoomUserActionDialog;
import chatroom.daodao.image.DaodaoImages;
import chatroom.daodao.callback.DaodaoMessageManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;

import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;
import common.ui.Presenter;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.widget.YWInterceptRecyclerView;
import common.widget.SpaceItemDecoration;

import group.image.GroupImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.BadgeData;
import message.data.TextData2;

import preview.DefaultPreviewProvider;
import preview.ImageSaver;
import preview.PreviewController;
import preview.PreviewAnimator;
import preview.PreviewProvider;
import preview.fresco.FrescoPreviewOpener;

public class AccompanyRoomPresenter extends Presenter<AccompanyRoomUI> implements AccompanyMessageView.DialogStateListener {
    private List<BadgeData> pendingMessages = new ArrayList<>();
    private Runnable refreshRunnable;
    private AccompanyMsgAdapter adapter;
    private YWInterceptRecyclerView recyclerView;
    private int unreadCount = 0;
    private TextView newMsgRemind;
    final ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
    public FrescoPreviewOpener previewOpener;
    private RecyclingImageView altAvatar;
    private View altLayout;
    private ImageOptions altAvatarOptions;
    private boolean autoScroll = true;
    private int lastItemCount;

    public AccompanyRoomPresenter(AccompanyRoomUI ui) {
        super(ui);
        optionsBuilder.isRounded(false);
        optionsBuilder.isResetView(false);
        optionsBuilder.setAutoPlayAnimations(true);
        optionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);

        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                adapter.addMessages(pendingMessages);
                adapter.notifyDataSetChanged();
                boolean mIsSendMessage = true;
                for (Message2 message2 : pendingMessages) {
                    if (message2 != null) {
                        mIsSendMessage &= message2.getIoType() == 0;
                    }
                }
                int lastVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int currentLastPosition;
                if (lastVisiblePosition == -1) {
                    currentLastPosition = adapter.getItemCount() - 1;
                } else {
                    currentLastPosition = lastVisiblePosition + pendingMessages.size();
                }

                // always scroll to the end when user send message.
                if (currentLastPosition != adapter.getItemCount() - 1 && !mIsSendMessage) {
                    if (currentLastPosition != adapter.getItemCount() - 1) {
                        unreadCount = unreadCount + pendingMessages.size();
                        if (unreadCount > 10) {
                            newMsgRemind.setVisibility(View.GONE);
                            unreadCount = 0;
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        } else {
                            newMsgRemind.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }

                if (adapter.trimOldMessages()) {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }

                pendingMessages.clear();
            }
        };

        recyclerView = (YWInterceptRecyclerView) findView(R.id.msg_recycler_view);
        newMsgRemind = (TextView) findView(R.id.new_msg_remind);
        adapter = new AccompanyMsgAdapter(ui.getContext());
        adapter.setDialogStateListener(this);
        recyclerView.addItemDecoration(new SpaceItemDecoration(ViewHelper.dp2px(getContext(), 4), 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);
        refreshMessages(true);
        newMsgRemind.setOnClickListener(this::scrollToLatest);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (lastPosition == adapter.getItemCount() - 1) {
                    MessageProxy.sendEmptyMessage(40120412);
                }

            }
        });

        previewOpener = new FrescoPreviewOpener(createPreviewProvider());
        previewOpener.setListener(this::clearChildFocus);

        altLayout = findView(R.id.layout_alt);
        altAvatar = (RecyclingImageView) findView(R.id.alt_avatar);
        ImageOptions.Builder options = new ImageOptions.Builder();
        options.isRounded(true);
        options.RoundedType(ImageOptions.RoundedType.Full);
        options.showImageOnLoading(R.drawable.default_avatar_failed);
        options.showImageOnFail(R.drawable.default_avatar_failed);
        altAvatarOptions = options.build();
    }

    protected PreviewController getPreviewController() {
        return previewOpener;
    }

    private void scrollToLatest(View view) {

        if (adapter.getItemCount() > 0) {
            newMsgRemind.setVisibility(View.GONE);
            unreadCount = 0;
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void clearChildFocus(boolean chatView) {
        if (chatView) {
            if (getContainer().getView() != null) {
                getContainer().getView().clearFocus();
            }
        } else {
            if (getContainer().getView() != null) {
                getContainer().getView().clearFocus();
            }
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.add(40120281, this::onShowPrompt)
                .add(40120273, this::onNoPeopleEnter)
                .add(40120293, this::onRoomChanged)
                .add(40120411, this::onPendingMessage)
                .add(40120417, this::onRefreshAll)
                .add(40120412, this::onResetRemind)
                .add(40070016, this::onPictureEvent)
                .add(40120200, this::onAltShow)
                .add(40120308, AccompanyRoomPresenter::onAdminRoleChanged)
                .getMessages();
    }

    private void onShowPrompt(Message message) {
        showPrompt();
    }

    private void onNoPeopleEnter(Message message) {
        checkNoPeopleEnter();
    }

    private void onRoomChanged(Message message) {
        ChatRoomUserActionDialog.showUserAction(getContext(), ChatRoomManager.getRoomInfo().getOwnerId());
    }

    private void onPendingMessage(Message message) {
        addPendingMessage((BadgeData) message.obj);
    }

    private void onRefreshAll(Message message) {
        refreshMessages(true);
    }

    private void onResetRemind(Message message) {
        resetNewMsgRemind();
    }

    private void onPictureEvent(Message message) {
        onPictureTap(message);
    }

    private void onAltShow(Message message) {
        showAltLayout(DaodaoMessageManager.getLastMessage());
    }

    private static void onAdminRoleChanged(Message message) {
        ChatRoomManager.setAdminRole(message.arg1);
    }

    private void showAltLayout(BadgeData message) {
        if (message == null) {
            return;
        }

        altLayout.setVisibility(View.VISIBLE);
        altLayout.setOnClickListener((view) -> onAltClick(message, view));
        AvatarOrnamentHelper.loadAvatar(message.getUserId(), altAvatar, altAvatarOptions);
    }

    private void onAltClick(BadgeData message, View view) {
        int pos = indexOfMessage(message, adapter.getMessages());
        if (pos > -1) {
            recyclerView.scrollToPosition(pos);
        }
        hideAltLayout();
    }

    private int indexOfMessage(Message2 mesage, List<BadgeData> messages) {
        if (mesage == null) {
            return -1;
        }
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (mesage.equals(messages.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void hideAltLayout() {
        altLayout.setVisibility(View.GONE);
        DaodaoMessageManager.clearLastMessage();
    }

    private void resetNewMsgRemind() {
        unreadCount = 0;
        newMsgRemind.setVisibility(View.GONE);
    }

    void addPendingMessage(BadgeData message) {
        if (message == null) {
            return;
        }

        pendingMessages.add(message);
        getHandler().removeCallbacks(refreshRunnable);
        getHandler().postDelayed(refreshRunnable, 300);
    }

    void showPrompt() {
        String announcement = RoomUIManager.getAnnouncement();
        if ("".equals(announcement)) {
            return;
        }

        getContainer().showAlert(getContainer().getString(R.string.common_prompt), announcement, getContainer().getString(R.string.common_i_known));
        RoomUIManager.setAnnouncement("");
    }

    private void refreshMessages(boolean scroll) {
        Queue<BadgeData> messages = DaodaoMessageManager.getCurrentQueue();
        adapter.clear();
        if (messages != null) {
            adapter.addMessages(messages);
        }
        adapter.notifyDataSetChanged();
        if (scroll) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    void checkNoPeopleEnter() {
        if (RoomUIManager.isIdleFlag() && UserSettings.isOpenChatRoomOnPeopleEnter()) {
            getContainer().showToast(R.string.common_chatroom_no_people_enter);
            RoomUIManager.setIdleFlag(false);
        }
    }

    private void onPictureTap(Message message) {
        if (message.obj == null) {
            return;
        }

        RecyclingImageView imageView = (RecyclingImageView) message.obj;
        Message2 message2 = (Message2) imageView.getTag();

        Dispatcher.runOnSingleThread(() -> loadPreviewTarget(message2, imageView));
    }

    private void loadPreviewTarget(Message2 message, RecyclingImageView imageView) {
        List<BadgeData> pictureList = new ArrayList<>();
        for (BadgeData m : adapter.getMessages()) {
            if (m.getMsgType() == 2 || m.getMsgType() == 27) {
                pictureList.add(m);
            }
        }
        int index = 0;
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0, size = pictureList.size(); i < size; ++i) {
            Message2 message2_jpg = (Message2) pictureList.get(i);
            urls.add(String.valueOf(message2_jpg.getSeqId()));
            if (message2_jpg.getSeqId() == message.getSeqId()) {
                index = i;
            }
        }
        if (urls.size() == 0) {
            return;
        }

        int finalIndex = index;
        Dispatcher.runOnUiThread(() -> openPreview(message, imageView, finalIndex, urls));
    }

    private void openPreview(Message2 msg, RecyclingImageView imageView, int index, ArrayList urls) {
        DataSource<CloseableReference<CloseableImage>> request = null;

        try {
            request = DaodaoImages.fetchCachedImage(msg, optionsBuilder.build());

            if (request != null) {
                CloseableReference<CloseableImage> imageResult = request.getResult();
                if (imageResult != null) {
                    try {
                        CloseableImage image = imageResult.get();
                        Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) image).getUnderlyingBitmap();
                        getPreviewController().startEnterAnimation(imageView, bitmap, index, urls);
                    } finally {
                        CloseableReference.closeSafely(imageResult);
                    }
                } else {
                    getPreviewController().startEnterAnimation(imageView, null, index, urls);
                }
            } else {
                getPreviewController().startEnterAnimation(imageView, null, index, urls);
            }
        } finally {
            if (request != null) {
                request.close();
            }
        }
    }

    protected PreviewProvider createPreviewProvider() {
        return new DefaultPreviewProvider(getContainer().getActivity()) {
            @Override
            public PreviewController.RectProvider getRectProvider() {
                return new PreviewController.RectProvider() {
                    @Override
                    public Rect getStartRect(String url) {
                        for (Message2 message : adapter.getMessages()) {
                            if (String.valueOf(message.getSeqId()).equals(url)) {
                                View view = recyclerView.findViewWithTag(message);

                                Rect rect = new Rect();
                                PreviewAnimator.captureViewBoundsWithOffset(view, rect, new Point(0,
                                        (ViewHelper.dp2px(AccompanyRoomPresenter.this.getContainer().getContext(), -24))));
                                return rect;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Rect getEndRect(String url) {
                        for (Message2 message : adapter.getMessages()) {
                            if (String.valueOf(message.getSeqId()).equals(url)) {
                                DataSource<CloseableReference<CloseableImage>> request
                                        = DaodaoImages.fetchCachedImage(message, optionsBuilder.build());

                                if (request != null) {
                                    CloseableReference<CloseableImage> imageResult = null;
                                    try {
                                        imageResult = request.getResult();
                                        if (imageResult != null) {
                                            CloseableImage image = imageResult.get();
                                            Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) image).getUnderlyingBitmap();
                                            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        }
                                    } finally {
                                        if (imageResult != null) {
                                            imageResult.close();
                                        }
                                        if (request != null) {
                                            request.close();
                                        }
                                    }
                                }
                            }

                        }

                        return null;
                    }
                };
            }

            @Override
            public void loadImage(String url, View view, Runnable runnable) {
                final long messageId = Long.valueOf(url);
                Dispatcher.runOnDBSingleThread(() -> loadImageById(messageId, view, runnable));
            }

            private void loadImageById(long id, View view, Runnable runnable) {
                Message2 message = DaodaoMessageManager.findBySeqId(id);
                if (message == null) {
                    return;
                }

                Dispatcher.runOnUiThread(() -> loadImageForMessage(view, runnable, message));
            }

            private void loadImageForMessage(View view, Runnable runnable, Message2 message) {
                optionsBuilder.onLoadEnd(new PreviewController.WeakLoadEndListener((result, w, h) -> updatePhotoSize(view, runnable, result, w, h)));
                if (message.getMsgType() == 29) {
                    GroupImageLoader.displayInputImage(message.getDataOf(TextData2.class), (RecyclingImageView) view, optionsBuilder.build());
                } else {
                    DaodaoImages.showImageWithFallback(message.getDataOf(PictureAttachmentData.class), (RecyclingImageView) view, optionsBuilder.build());
                }
            }

            private static void updatePhotoSize(View view, Runnable runnable, int result, int w, int h) {
                PhotoDraweeView photoDraweeView = (PhotoDraweeView) view;
                photoDraweeView.update(w, h);
                runnable.run();
            }

            @Override
            public PreviewController.PreviewListener getPreviewListener() {
                return new PreviewController.NoOpPreviewListener() {
                    @Override
                    public boolean onItemLongPress(String url) {
                        for (Message2 message : adapter.getMessages()) {
                            if (String.valueOf(message.getSeqId()).equals(url)) {
                                String path;
                                int saveType;

                                if (message.getMsgType() == 29) {
                                    TextData2 textData = message.getDataOf(TextData2.class);
                                    path = GroupImageLoader.getInputImagePath(textData);
                                    saveType = textData.getTextColor() == 1 ? 8 : 2;
                                } else {
                                    PictureAttachmentData data = message.getDataOf(PictureAttachmentData.class);
                                    path = DaodaoImages.getCachePath(data);
                                    saveType = data.getPictureType();
                                }

                                if (!TextUtils.isEmpty(path)) {
                                    ImageSaver.saveImage(path, AccompanyRoomPresenter.this.getContext(), saveType);
                                    return true;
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
    public void onStateChanged(boolean shown) {
        autoScroll = !shown;
        if (shown) {
            lastItemCount = adapter.getItemCount();
        } else if (adapter.getItemCount() - lastItemCount < 3) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

}
