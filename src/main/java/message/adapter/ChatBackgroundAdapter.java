/*
 * Backs a two-column grid of chat background choices and applies the one the user taps. Items
 * arrive through setItems, and updateSelection marks the one matching the current background.
 * bindHolder draws each row by item type and wires a click that reaches applyBackground, sometimes
 * after a confirmation dialog. A color or an already downloaded image ends in finishWithResult,
 * which hands the choice back to the hosting ChatBackgroundUI and closes it. An image not yet on
 * disk starts a download instead, and its observer rebinds the row as progress arrives. The
 * context is cast to that activity, so the adapter must be created with it.
 */
package message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.cpp.request.MessageRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import common.header.ValueCallback;
import common.util.LogTraceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import message.ChatBackgroundUI;
import message.data.BackgroundColor;
import message.data.ChatBackgroundConfig;
import message.data.ChatBackgroundItem;
import message.emoji.ImageCacheManager;
import message.emoji.ImagePicker;
import message.manager.ChatSceneManager;
import message.manager.DownloadManager;

import moment.download.DownloadObserver;
import moment.download.DownloadTask;

public class ChatBackgroundAdapter extends RecyclerView.Adapter<ChatBackgroundAdapter.ChatBackgroundViewHolder> {
    /**
     * Rows in display order. setItems refills this same list in place, and the positions passed to
     * applyBackground index into it.
     */
    private List<ChatBackgroundItem> items;
    /**
     * Round-cornered drawables built once in initDrawables and shared by all bound rows: the plain
     * tile behind custom and default items, the gradient behind the download tip, and the backdrop
     * of the progress overlay.
     */
    private Drawable defaultBackground;
    private Drawable gradientDrawable;
    private Drawable placeholderBackground;
    private Context context;
    /**
     * Pixel width of one grid cell, also used to size decoded images in loadImage.
     */
    private int itemWidth;
    /**
     * Strong reference to the most recently created download observer, since the wrapper handed to
     * DownloadManager only holds it weakly.
     */
    private DownloadObserver downloadCallback;
    /**
     * Keeps every observer created by applyBackground strongly reachable while the adapter lives,
     * so an earlier download's weak wrapper does not lose its target when downloadCallback is
     * overwritten by a later download.
     */
    private final List<DownloadObserver> activeDownloadCallbacks = new ArrayList<>();
    /**
     * Border drawn over a selected row; binding an unselected row sets a null background to clear
     * it.
     */
    private Drawable selectedFrame;
    /**
     * Passed to setChatscene and used as the key into the scene status map and ImageCacheManager.
     * A value of zero or below skips the confirmation check on click.
     */
    private int backgroundId;

    public ChatBackgroundAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        initItemWidth();
        initDrawables();
    }

    public void setBackgroundId(int id) {
        this.backgroundId = id;
    }

    private void initDrawables() {
        int cornerRadius = ViewHelper.dp2px(context, 6);
        int startColor = Color.parseColor("#b3ff8968");
        int endColor = Color.parseColor("#b3ff4486");
        gradientDrawable = ShapeDrawableUtils.getRoundCornerGradualchangeDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor}, 0, 0, cornerRadius, cornerRadius);

        int defaultColor = context.getResources().getColor(R.color.v5_ui_background_color);
        defaultBackground = ShapeDrawableUtils.getRoundCornerDrawable(defaultColor, ViewHelper.dp2px(context, 6));

        int transparentColor = context.getResources().getColor(R.color.scene_downloading_transparent);
        placeholderBackground = ShapeDrawableUtils.getRoundCornerDrawable(transparentColor, ViewHelper.dp2px(context, 6));

        selectedFrame = ShapeDrawableUtils.getRoundCornerFrameDrawable(0, Color.parseColor("#ff8968"),
                ViewHelper.dp2px(context, 4), ViewHelper.dp2px(context, 6));
    }

    private void initItemWidth() {
        int screenWidth = ScreenHelper.getWidth(context);
        int totalPadding = ViewHelper.dp2px(context, 30);
        // Two columns share the screen width minus 30dp of padding. For example, a 1080px screen
        // at density 3 loses 90px, leaving (1080 - 90) / 2 = 495px per cell.
        itemWidth = (screenWidth - totalPadding) / 2;
    }

    /**
     * The old items are cleared first, so passing null leaves the list empty. In that case the
     * grid is notified and shows no rows.
     */
    public void setItems(List<ChatBackgroundItem> backgroundItems) {
        items.clear();
        
        if (backgroundItems == null) {
            notifyDataSetChanged();
            return;
        }
        
        if (backgroundItems.size() > 0) {
            items.addAll(backgroundItems);
        }
        
        notifyDataSetChanged();
    }

    /**
     * Clears every row's selected flag, then selects rows whose background has the same kind and
     * an equal color string, and redraws the grid. A null argument returns before any flag is
     * touched, so the old selection stays. Rows without a background and custom rows (type 1)
     * always end unselected, and several rows can be selected if they share kind and color.
     */
    public void updateSelection(BackgroundColor backgroundColor) {
        if (backgroundColor == null) {
            return;
        }

        for (ChatBackgroundItem item : items) {
            item.setSelected(false);
            BackgroundColor bg = item.getBackground();
            if (bg == null) {
                continue;
            }

            if (bg.getKind() != backgroundColor.getKind()) {
                continue;
            }

            if (item.getType() == 1) {
                continue;
            }

            if (backgroundColor.getColor().equals(bg.getColor())) {
                item.setSelected(true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Inflates one cell without attaching it to the parent. onCreateViewHolder delegates here, and
     * viewType is ignored.
     */
    public ChatBackgroundViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_chat_background, parent, false);
        return new ChatBackgroundViewHolder(view);
    }

    /**
     * Draws one row and installs its click handler. Holders are recycled, so every bind first
     * resets the tip and overlay backgrounds, the placeholder and tip visibility, and the
     * selection frame. The per-type branch then sets what that type needs. Types 1, 3 and 4 hide
     * the overlay and leave the image invisible so it keeps its space. Type 2 manages both itself.
     * An unknown type gets only the reset and the click handler.
     */
    public void bindHolder(ChatBackgroundViewHolder holder, int position) {
        ChatBackgroundItem item = items.get(position);
        holder.tipLayout.setBackground(gradientDrawable);
        holder.downloadingLayout.setBackground(placeholderBackground);
        holder.placeholderImage.setVisibility(View.GONE);
        holder.tipLayout.setVisibility(View.GONE);

        if (item.isSelected()) {
            holder.selectView.setBackground(selectedFrame);
        } else {
            holder.selectView.setBackground(null);
        }

        switch (item.getType()) {
            case 1:
                holder.downloadingLayout.setVisibility(View.GONE);
                holder.image.setVisibility(View.INVISIBLE);
                bindCustomizeItem(item, holder);
                break;
            case 2:
                bindDownloadItem(item, holder);
                break;
            case 3:
                holder.downloadingLayout.setVisibility(View.GONE);
                holder.image.setVisibility(View.INVISIBLE);
                bindColorItem(item, holder);
                break;
            case 4:
                holder.downloadingLayout.setVisibility(View.GONE);
                holder.image.setVisibility(View.INVISIBLE);
                bindDefaultItem(item, holder);
                break;
        }

        // The click path depends on whether the scene status map holds a positive value for
        // backgroundId. If it does, an image not yet downloaded (type 2, index other than 3)
        // starts its download at once, and every other row asks for confirmation and then applies
        // with submission. Otherwise, or when backgroundId is not positive, the row is applied
        // without submitting.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgroundId > 0) {
                    // 检查该回合的聊天背景是否已通知更换
                    boolean isAlreadyNotify = false;
                    Map<Integer, Integer> statusMap = ChatSceneManager.getSceneStatusMap();
                    if (statusMap.containsKey(backgroundId)) {
                        // A missing key leaves isAlreadyNotify false, the same as a stored value
                        // of zero.
                        isAlreadyNotify = statusMap.get(backgroundId) > 0;
                    }
                    if (isAlreadyNotify) {
                        if (item.getType() == 2 && item.getIndex() != 3) {
                            applyBackground(position, false);
                        } else {
                            showSetPictureDialog(position);
                        }
                        return;
                    }
                }
                applyBackground(position, false); // 未设置过背景的回合，先应用背景，不提交接口
            }
        });
    }

    /**
     * Shows the custom-picture icon on the plain tile. The item must carry a background, because
     * its name becomes the title.
     */
    private void bindCustomizeItem(ChatBackgroundItem item, ChatBackgroundViewHolder holder) {
        holder.background.setBackground(defaultBackground);
        holder.placeholderImage.setImageResource(R.drawable.chat_background_customize);
        holder.placeholderImage.setVisibility(View.VISIBLE);
        holder.titleText.setText(item.getBackground().getName());
    }

    /**
     * Same layout as the custom row, but with the no-scene icon.
     */
    private void bindDefaultItem(ChatBackgroundItem item, ChatBackgroundViewHolder holder) {
        holder.background.setBackground(defaultBackground);
        holder.placeholderImage.setImageResource(R.drawable.icon_scene_no);
        holder.placeholderImage.setVisibility(View.VISIBLE);
        holder.titleText.setText(item.getBackground().getName());
    }

    /**
     * Draws an image item in one of three states read from its index: 1 shows the download tip, 2
     * shows the tip plus the progress overlay, and 3 hides the overlay and keeps the tip hidden
     * from the reset. Any other index shows the tip and leaves the overlay as the recycled holder
     * had it. The config must be non-null because its name is the title.
     */
    private void bindDownloadItem(ChatBackgroundItem item, ChatBackgroundViewHolder holder) {
        int index = item.getIndex();
        
        if (index != 3) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            if (index == 1) { // 未下载
                holder.downloadingLayout.setVisibility(View.GONE);
                holder.tipText.setText(holder.itemView.getContext().getResources().getString(R.string.common_download));
            } else if (index == 2) { // 下载中
                holder.downloadingLayout.setVisibility(View.VISIBLE);
                // sortIndex holds the percentage written by the download observer. For example, 25
                // gives a quarter-full bar and the text "25%".
                holder.progressBar.setProgress(item.getSortIndex());
                holder.progressText.setText(item.getSortIndex() + "%");
            }
        } else {
            holder.downloadingLayout.setVisibility(View.GONE); // 已下载
        }

        ChatBackgroundConfig config = item.getConfig();
        holder.titleText.setText(config.getBackgroundName());
        holder.image.setVisibility(View.VISIBLE);
        // Each progress tick rebinds the row through notifyItemChanged, so once progress is above
        // zero the image is not requested again. At 0% it still loads.
        if (index == 2 && item.getSortIndex() > 0) { // 下载中，不更新图片
            return;
        }
        loadImage(holder.image, item.getUrl());
    }

    /**
     * Fills the tile with the item's color string parsed as an Android color. With no background,
     * the row keeps only the reset from bindHolder, plus whatever title and tile the recycled
     * holder last showed.
     */
    private void bindColorItem(ChatBackgroundItem item, ChatBackgroundViewHolder holder) {
        BackgroundColor bg = item.getBackground();
        if (bg == null) {
            return;
        }

        holder.titleText.setText(bg.getName());
        Drawable drawable = ShapeDrawableUtils.getRoundCornerDrawable(Color.parseColor(bg.getColor()),
                ViewHelper.dp2px(context, 6));
        holder.background.setBackground(drawable);
    }

    /**
     * Requests the image decoded at cell size. An itemWidth of 495 gives 495 by 658, since 495 *
     * 1.33 = 658.35 is truncated. Passing the view's current controller lets Fresco reuse it when
     * a recycled row loads a new URL.
     */
    private void loadImage(final SimpleDraweeView simpleDraweeView, String imageUrl) {
        if (simpleDraweeView == null)
            return;

        int width = itemWidth;
        int height = (int) (itemWidth * 1.33f);

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).
                setResizeOptions(new ResizeOptions(width, height)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(simpleDraweeView.getController()).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Only the OK button applies the row, and with submission. Cancel just closes the dialog.
     */
    private void showSetPictureDialog(final int position) {
        new AlertDialogEx.Builder(context).setMessage(R.string.message_chat_scene_tip_set_pic).
                setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        applyBackground(position, true);
                    }
                }).setNegativeButton(R.string.common_cancel, null).create().show();
    }

    /**
     * Acts on the row at position according to its type. Color rows and downloaded image rows end
     * in finishWithResult, which closes the activity. The custom row opens the picker instead. An
     * image not yet on disk starts a download, or shows a toast when offline. With submitChoice
     * true, colors and downloaded images also call submitBackgroundChoice, and the custom row
     * marks the scene loaded.
     */
    private void applyBackground(final int position, boolean submitChoice) {
        ChatBackgroundItem item = items.get(position);
        switch (item.getType()) {
            case 1:
                // 自定义背景
                LogTraceHelper.logTraceTemp(19);
                if (submitChoice) {
                    ChatSceneManager.setSceneLoaded(true);
                }
                // The context must be an Activity for the picker to open from it.
                ImagePicker.openPicker((Activity) context);
                break;
            case 2:
                // 下载背景
                final ChatBackgroundItem bgItem = items.get(position);
                // A downloaded image is returned as a kind-2 BackgroundColor holding the local
                // file path derived from the config id.
                if (bgItem.getIndex() == 3) { // 已下载
                    LogTraceHelper.logTraceTemp(20);
                    if (submitChoice) {
                        submitBackgroundChoice(); // 提交接口
                    }
                    // Only this row's flag is set and the others are not cleared, because the
                    // activity closes right after.
                    bgItem.setSelected(true);
                    notifyItemChanged(position);
                    finishWithResult(new BackgroundColor(2, DownloadManager.toLocalPath(DownloadManager.bgFileKey(bgItem.getConfigId()))));
                    break;
                }

                // The observers below capture this activity to decide whether to rebind rows
                // directly or hand progress to a cached callback.
                final ChatBackgroundUI chatUi = (ChatBackgroundUI) context;
                if (!NetworkHelper.isAvailable(context)) {
                    AppUtils.showToast(R.string.common_network_unavailable);
                    break;
                }

                // 字段持有强引用，包装类只持有弱引用
                downloadCallback = new DownloadObserver() {
                    @Override
                    public void onNext(DownloadTask downloadTask) {
                        super.onNext(downloadTask);
                        long currentTime = System.currentTimeMillis();
                        long prog = downloadTask.getDownloadedBytes();
                        long total = downloadTask.getTotalBytes();
                        // Progress is pushed only when more than 100 ms have passed since the
                        // task's last push, but the final tick, where downloaded equals total,
                        // always passes. For example, 512 of 2048 bytes gives per 25.0 and
                        // sortIndex 25.
                        if (currentTime - downloadTask.getTimestamp() > 100 || prog == total) {
                            downloadTask.setTimestamp(currentTime);
                            float per = prog * 100f / total;
                            AppLogger.i("chat bg download p:" + prog + ",t:" + total + ",per:" + per);

                            bgItem.setSortIndex((int) per);
                            // While the activity runs, the row is rebound on the UI thread.
                            // Otherwise the item goes to the callback cached under the activity's
                            // simple class name, if one is registered.
                            if (ActivityHelper.isActivityRunning(chatUi)) {
                                Dispatcher.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(position);
                                    }
                                });
                            } else {
                                if (DownloadManager.getDownloadCache().containsKey(ChatBackgroundUI.class.getSimpleName())) {
                                    DownloadManager.getLocalCache().get(ChatBackgroundUI.class.getSimpleName()).call(bgItem);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // A failure only redraws the row with whatever state the item holds, and
                        // nothing is redrawn once the activity has stopped running.
                        Dispatcher.runOnUiThread(() -> {
                            if (ActivityHelper.isActivityRunning(chatUi)) {
                                notifyItemChanged(position);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Once the activity is finishing or destroyed, completion goes to the
                        // cached callback instead of this adapter's rows.
                        if (chatUi.isFinishing() || chatUi.isDestroyed()) {
                            if (DownloadManager.getDownloadCache().containsKey(ChatBackgroundUI.class.getSimpleName())) {
                                ValueCallback callback = DownloadManager.getDownloadCache().get(ChatBackgroundUI.class.getSimpleName());
                                callback.call(bgItem);
                            }
                        } else {
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    }
                };
                activeDownloadCallbacks.add(downloadCallback);

                // The row is redrawn only when downloadBackground returns true. The wrapper
                // forwards events only while the observer above is still reachable.
                if (DownloadManager.downloadBackground(bgItem, new DownloadCallbackWrapper(downloadCallback))) {
                    notifyItemChanged(position);
                }
                break;
            case 3:
            case 4:
                // 预设颜色
                if (item.getType() == 4) {
                    LogTraceHelper.logTraceTemp(18);
                }
                if (submitChoice) {
                    submitBackgroundChoice();
                }
                item.setSelected(true);
                notifyItemChanged(position);
                finishWithResult(item.getBackground());
                break;
        }
    }

    /**
     * 提交背景设置
     */
    public void submitBackgroundChoice() {
        // Sends backgroundId with a second argument of zero. Within this adapter, it is reached
        // only after the confirmation dialog.
        MessageRequest.setChatscene(backgroundId, 0);
    }

    /**
     * 设置背景
     */
    public void finishWithResult(BackgroundColor backgroundColor) {
        // A non-null choice is set as the activity result under "extra_background", posted through
        // MessageProxy and saved for backgroundId. With null, none of that happens. In both cases
        // an empty message is sent and the activity finishes, so the context must be a
        // ChatBackgroundUI.
        ChatBackgroundUI chatUi = (ChatBackgroundUI) context;
        if (backgroundColor != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_background", backgroundColor);
            chatUi.setResult(Activity.RESULT_OK, intent);
            MessageProxy.sendMessage(40500007, backgroundColor);

            ImageCacheManager.saveMessage(backgroundId, backgroundColor);
        }
        MessageProxy.sendEmptyMessage(40500003);
        chatUi.finish();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ChatBackgroundViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ChatBackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the views of one grid cell once per inflated layout. bindHolder rewrites the fields
     * it uses on every bind.
     */
    static class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {
        public View background;
        public View selectView;
        public SimpleDraweeView image;
        public View tipLayout;
        public TextView tipText;
        public TextView titleText;
        public View downloadingLayout;
        public TextView progressText;
        public ProgressBar progressBar;
        public SimpleDraweeView placeholderImage;

        public ChatBackgroundViewHolder(View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.item_bg);
            selectView = itemView.findViewById(R.id.item_bg_select);
            image = (SimpleDraweeView) itemView.findViewById(R.id.item_img);
            tipText = (TextView) itemView.findViewById(R.id.item_img_tip_lay_text);
            tipLayout = itemView.findViewById(R.id.item_img_tip_lay);
            titleText = (TextView) itemView.findViewById(R.id.item_title);
            downloadingLayout = itemView.findViewById(R.id.item_downloadIng_lay);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_downloadIng_progress);
            progressText = (TextView) itemView.findViewById(R.id.item_downloadIng_progress_txt);
            placeholderImage = (SimpleDraweeView) itemView.findViewById(R.id.item_img_placeholder);
        }
    }

    /**
     * Forwards each Rx download event to an observer held only weakly. DownloadManager keeping
     * this wrapper therefore does not keep the anonymous observer, and through it the adapter and
     * activity, alive. Once the observer is collected, later events are dropped silently.
     */
    private static class DownloadCallbackWrapper extends DownloadObserver {
        WeakReference<DownloadObserver> callbackRef;

        public DownloadCallbackWrapper(DownloadObserver callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable start) {
            DownloadObserver callback = callbackRef.get();
            if (callback != null) {
                callback.onSubscribe(start);
            }
        }

        @Override
        public void onNext(DownloadTask downloadTask) {
            DownloadObserver callback = callbackRef.get();
            if (callback != null) {
                callback.onNext(downloadTask);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            DownloadObserver callback = callbackRef.get();
            if (callback != null) {
                callback.onError(throwable);
            }

        }

        @Override
        public void onComplete() {
            DownloadObserver callback = callbackRef.get();
            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}
