/*
 * Runs one share flow: a subclass supplies two item lists through fresh ShareItemBuilders, a
 * canShare gate and optionally its own dialog and text. startShare first runs initShare, which
 * builds both lists, makes this presenter the listener of payloads lacking one, collects payloads
 * that want activity results and registers itself with the activity; only then is the dialog
 * configured and shown. Selecting an item registers a MessageProxy handler, checks canShare and
 * dispatches the single shared ShareMessage to the item's payload. The outcome arrives as a
 * handler message or a direct listener call, each path unregistering the handler, and release()
 * undoes both registrations.
 */
package share.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import api.request.CommonWebApi;

import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.widget.dialog.YWDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import share.DefaultShareDialog;
import share.InviteCodeProvider;
import share.OnActivityResultListener;
import share.OnShareResultListener;
import share.ShareCopyChannel;
import share.ShareListener;
import share.MomentFriendShare;
import share.item.ShareItem;
import share.item.ShareMessage;

public abstract class SharePresenter implements OnShareResultListener, ShareListener {

    /**
     * Held weakly, so getActivity() and each activityRef.get() here yield null once the activity
     * has been garbage collected.
     */
    private WeakReference<BaseActivity> activityRef;
    protected List<ShareItem> items;
    private List<ShareItem> extraItems;
    private ShareHandler handler;
    /**
     * Payloads implementing OnActivityResultListener, refilled by every initShare call from both
     * item lists in order.
     */
    private List<OnActivityResultListener> callbacks = new ArrayList<>();

    /**
     * One message per presenter: subclasses fill it (canShare receives it), and every dispatch
     * sends this same instance.
     */
    private final ShareMessage shareContent = new ShareMessage();

    public SharePresenter(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void shareNow() {
        startShare(true);
    }

    public void startShare(boolean cancelable) {
        initShare();
        final ShareView dialog = createDialog();
        dialog.setPresenter(this);
        dialog.setShareCancelable(cancelable);
        dialog.setActivity(activityRef.get());
        dialog.setItems(items);
        dialog.setExtraItems(extraItems);
        dialog.setText(getShareText());

        // Only YWDialogFragment views are shown here, through Dispatcher.runOnUiThread; any other
        // ShareView is configured but not shown by this method.
        if (dialog instanceof YWDialogFragment) {
            Dispatcher.runOnUiThread(() -> showDialog(dialog));
        }
    }

    private void showDialog(ShareView dialog) {
        ((YWDialogFragment) dialog).showSafely(activityRef.get(), "BaseSharePresenter");
    }

    protected abstract List<ShareItem> buildFirstItems(ShareItemBuilder builder);

    protected ShareView createDialog() {
        return new DefaultShareDialog();
    }

    /**
     * Both lists are replaced with empty lists when a subclass returns null, so the dialog and
     * registerCallbacks never see null. Each call rebuilds callbacks from the current items, and the
     * activity adds this presenter to its result callbacks only once, so repeated starts register
     * once.
     */
    protected void initShare() {
        handler = new ShareHandler();

        // Both builders get this presenter as their ShareListener, so payloads that take a
        // listener report straight back here.
        items = buildFirstItems(new ShareItemBuilder(activityRef.get(), this));
        extraItems = buildSecondItems(new ShareItemBuilder(activityRef.get(), this));
        if (items == null) {
            items = new ArrayList<>();
        }
        if (extraItems == null) {
            extraItems = new ArrayList<>();
        }
        callbacks.clear();
        registerCallbacks(items);
        registerCallbacks(extraItems);
        activityRef.get().addActivityResultCallback(this);
    }

    /**
     * The handler is registered before dispatch, so a result message posted while the payload runs
     * already has a receiver; if canShare returns false nothing is sent and the registration stays
     * until a result, cancel or release unregisters it.
     */
    public void onItemSelected(final ShareItem item) {
        registerHandler(40040005);
        onItemAdded(item);

        if (canShare(item, shareContent)) {
            dispatchContent(item);
        }
    }

    protected void onItemAdded(final ShareItem item) {
    }

    protected abstract boolean canShare(ShareItem item, ShareMessage shareContent);

    /**
     * ShareCopyChannel payloads take the first branch: the activity's new-intent callback is
     * pointed at the payload's handleShareResult, the thumbnail is set from the image path when
     * one exists, and the payload gets this presenter as listener. Every other payload is
     * dispatched with a null listener.
     */
    protected void dispatchContent(final ShareItem item) {
        boolean copyTargetUrl = item.getPayload() != null && item.getPayload() instanceof ShareCopyChannel;
        if (copyTargetUrl) {
            activityRef.get().setOnNewIntentCallback(new Callback() {
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    ((ShareCopyChannel) item.getPayload()).handleShareResult(data);
                }

                @Override
                public void onCallback(int requestCode, int resultCode, Object data) {
                    onActivityResult(requestCode, resultCode, (Intent) data);
                }

                @Override
                public void onTimeout(int reqcode) {

                }
            });

            if (!TextUtils.isEmpty(shareContent.getImagePath())) {
                shareContent.setThumbImage(InviteCodeProvider.resolveImageUrl(shareContent.getImagePath()));
            }
            item.getPayload().dispatch(shareContent, this);
        } else if (shareContent != null && item != null && item.getPayload() != null) {
            item.getPayload().dispatch(shareContent, null);
        }
    }

    /**
     * The shortening runs on a common thread and this method returns at once, so getTargetUrl()
     * read right after may still give the long URL.
     */
    public void resolveShareUrl(final ShareMessage shareContent) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                String url = CommonWebApi.shortenUrl(shareContent.getTargetUrl());
                shareContent.setTargetUrl(url);
            }
        });
    }

    public ShareMessage getShareData() {
        return shareContent;
    }

    protected abstract List<ShareItem> buildSecondItems(ShareItemBuilder builder);

    public BaseActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Every registered payload receives every result except request 5523, which goes only to
     * MomentFriendShare payloads.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results reach payloads in list order, first-list payloads before second-list ones.
        for (final OnActivityResultListener cb : callbacks) {
            // request 5523 is only passed to the friend share
            if (requestCode != 5523) {
                cb.onActivityResult(requestCode, resultCode, data);
            } else {
                if (cb instanceof MomentFriendShare) {
                    cb.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public final void onShareResult(final int channel, final int code, final Object data) {
        AppLogger.i("sharetag", "share onComplete");
        unregisterHandler();
        onResult(channel, code, data);
    }

    public void onPrepareShareData() {
    }

    public void onResult(final int channel, final int code, final Object data) {
        showResultToast(channel, code, data);
    }

    /**
     * Example: code 0 on channel 6 shows the success toast and logs the WeChat-friends event; code
     * 0 on channel 1 or 11 logs an event without a toast; any non-zero code shows the failure
     * toast unless the channel is 1. Channels without a branch, such as 13, get only the toast.
     */
    public void showResultToast(final int channel, final int code, final Object data) {
        if (code == 0) {
            if (channel != 1 && channel != 11) {
                AppUtils.showToast(R.string.share_toast_success);
            }

            if (channel == 1) {
                StatsHelper.onShareEvent(AppUtils.getContext(), "分享语音动态到语玩好友");
            } else if (channel == 11) {
                StatsHelper.onShareEvent(AppUtils.getContext(), "分享语音动态到语玩动态");
            } else if (channel == 5) {
                StatsHelper.onShareEvent(AppUtils.getContext(), "分享语音动态到QQ好友");
            } else if (channel == 6) {
                StatsHelper.onShareEvent(AppUtils.getContext(), "分享语音动态到微信好友");
            } else if (channel == 7) {
                StatsHelper.onShareEvent(AppUtils.getContext(), "分享语音动态到微信朋友圈");
            } else if (channel == 8) {
                StatsHelper.onShareEvent(AppUtils.getContext(), "分享语音动态到QQ空间");
            } else if (channel == 9) {
                StatsHelper.onShareEvent(AppUtils.getContext(), "分享语音动态到新浪微博");
            }
        } else {
            if (channel != 1) {
                AppUtils.showToast(R.string.share_toast_failed);
            }
        }
    }

    /**
     * Remembers each id it registers so unregister() can hand the same ids back to MessageProxy;
     * nothing removes ids from the set, so each unregister passes every id seen so far.
     */
    private class ShareHandler extends Handler {

        Set<Integer> msgIds = new HashSet<>();

        public void register(final int... msgIds) {
            for (final int msgId : msgIds) {
                this.msgIds.add(msgId);
            }
            MessageProxy.register(msgIds, this, true);
        }

        public void unregister() {
            // MessageProxy.unregister takes an int[], so the boxed set is copied into one, i
            // tracking the slot.
            final int[] msgs = new int[this.msgIds.size()];

            int i = 0;
            for (final Iterator<Integer> iterator = this.msgIds.iterator(); iterator.hasNext(); ++i) {
                msgs[i] = iterator.next();
            }
            MessageProxy.unregister(msgs, this);
        }

        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            SharePresenter.this.handleShareMessage(message);
        }
    }

    @Override
    public void onShareCancelled() {
        AppLogger.i("sharetag", "share onCancel");
        unregisterHandler();
    }

    @Override
    public void onShareFailed() {
        AppLogger.i("sharetag", "share onError");
        unregisterHandler();
        AppUtils.showToast(R.string.share_toast_failed);
    }

    /**
     * Only the id registered in onItemSelected is handled: arg1 -2 means failure, -1 cancel and 0
     * success with arg2 as the channel; other arg1 values are ignored. Example: arg1 0, arg2 7
     * calls onShareResult(7, 0, obj), which unregisters and shows the success toast.
     */
    protected void handleShareMessage(final Message msg) {
        if (msg.what == 40040005) {
            switch (msg.arg1) {
                case -2:
                    SharePresenter.this.onShareFailed();
                    break;
                case -1:
                    SharePresenter.this.onShareCancelled();
                    break;
                case 0:
                    SharePresenter.this.onShareResult(msg.arg2, 0, msg.obj);
                    break;
            }
        }
    }

    private void registerCallbacks(final List<ShareItem> shareItems) {
        if (shareItems != null) {
            for (final ShareItem item : shareItems) {
                // Every item must have a payload, since getPayload() is dereferenced without a
                // check; a listener already set on a payload is kept.
                if (item.getPayload().getShareListener() == null) {
                    item.getPayload().setShareListener(this);
                }
                if (item.getPayload() instanceof OnActivityResultListener) {
                    callbacks.add((OnActivityResultListener) item.getPayload());
                }
            }
        }
    }


    public void unregisterHandler() {
        // Does nothing before the first initShare, when no handler exists yet.
        if (handler != null) {
            handler.unregister();
        }
    }

    public void registerHandler(final int... msgIds) {
        if (handler != null) {
            handler.register(msgIds);
        }
    }

    /**
     * Call this when the flow ends, since initShare added this presenter to the activity's result
     * callbacks; any exception, such as from a null activity, is printed rather than thrown.
     */
    public void release() {
        try {
            if (handler != null) {
                handler.unregister();
            }
            getActivity().removeActivityResultCallback(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to ShareView.setText by startShare; subclasses override it to put text in the dialog.
     */
    protected String getShareText() {
        return "";
    }

}
