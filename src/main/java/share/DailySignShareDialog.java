/*
 * Centred dialog that shows a daily sign-in card image with a single row of share targets,
 * following the ShareView contract that a SharePresenter drives. The caller sets the activity,
 * presenter, image URL and items before showing. onStart then styles the window, binds the adapter
 * built by setItems to the layout's share row and loads the card. Tapping an entry is forwarded to
 * the presenter. The dialog closes through its close button, or when MessageProxy delivers the
 * registered message id to a weakly held handler.
 */
package share;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.signin.manager.SignInManager;

import common.image3.ImageDisplay;
import common.ui.BaseActivity;
import common.widget.dialog.YWDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import share.base.SharePresenter;
import share.base.ShareView;
import share.item.ShareItem;

public class DailySignShareDialog extends YWDialogFragment implements ShareRecycleViewAdapter.ItemClickListener, ShareView {

    private BaseActivity activity;
    private SharePresenter controller;
    private RecyclingImageView cardImage;
    private String imageUrl;
    private ShareRecycleViewAdapter shareAdapter;
    private Handler messageHandler;

    protected View rootView;

    @Override
    public void setItems(List<ShareItem> items) {
        // A null list is treated as empty, so the adapter is still created and bindShareView can
        // attach it.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (null == shareAdapter) {
            // Built with the activity passed to setActivity, so that call must come first.
            shareAdapter = new ShareRecycleViewAdapter(activity);
        }
        shareAdapter.addItems(items);
    }

    @Override
    public void setExtraItems(List<ShareItem> items) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageHandler = new DialogMessageHandler(this);
        // Registered on every view creation; both dismiss paths unregister it with the same id.
        MessageProxy.register(40090023, messageHandler);
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        rootView = inflater.inflate(R.layout.daily_sign_share, container, false);
        rootView.findViewById(R.id.daily_sign_card_close).setOnClickListener(view -> DailySignShareDialog.this.onCloseClick(view));
        cardImage = (RecyclingImageView) rootView.findViewById(R.id.daily_sign_card);
        return rootView;
    }

    private void onCloseClick(View view) {
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setShareCancelable(boolean useDefaultStyle) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the sign-in reward is still pending, the dialog closes itself as soon as it starts
        // and skips window setup and binding.
        if (SignInManager.sIsSignRewardWaiting) {
            DailySignShareDialog.this.dismissAllowingStateLoss();
            return;
        }
        setCancelable(true);
        Window window = getDialog().getWindow();
        setCancelable(isCancelable());
        // Back presses and outside touches do not close this dialog, leaving the close button and
        // the proxied message as the ways out.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            wlp.dimAmount = 0.2F;
            window.setWindowAnimations(R.style.share_dialog_anim);
            window.setAttributes(wlp);
        }
        bindShareView();
    }

    private void bindShareView() {
        // Both early returns also skip loading the card image. The adapter is attached only if
        // setItems has already run.
        if (rootView == null) {
            return;
        }

        RecyclerView shareRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_share);

        if (shareRecycler == null) {
            return;
        }

        shareRecycler.setVisibility(View.VISIBLE);

        if (shareAdapter != null) {
            shareAdapter.setRecyclerView(shareRecycler);
            // The listener goes on after setRecyclerView because that call replaces the inner
            // adapter that holds it.
            shareAdapter.setItemClickListener(this);
        }

        loadCardImage();
    }

    /**
     * 加载图片
     */
    private void loadCardImage() {
        try {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(false);
            // The same placeholder is shown while loading and on failure. Any exception from the
            // image call is printed rather than thrown, so a bad URL leaves the dialog open.
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            ImageOptions imageOptions = builder.build();
            ImageDisplay.display(null, cardImage, imageUrl, imageOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position, ShareItem item) {
        controller.onItemSelected(item);
    }

    @Override
    public void setText(String title) {

    }


    @Override
    public void setPresenter(SharePresenter presenter) {
        controller = presenter;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only this path releases the presenter. dismissAllowingStateLoss, used by the close
        // button and the message handler, unregisters the handler without releasing it.
        controller.release();
        if (messageHandler != null) {
            MessageProxy.unregister(40090023, messageHandler);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (messageHandler != null) {
            MessageProxy.unregister(40090023, messageHandler);
        }
    }

    static class DialogMessageHandler extends Handler {
        /**
         * Held weakly so a registered handler does not keep a closed dialog alive.
         */
        WeakReference<DailySignShareDialog> dialogRef;

        public DialogMessageHandler(DailySignShareDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40090023:
                    if (dialogRef.get() != null) {
                        dialogRef.get().dismissAllowingStateLoss();
                    }
                    break;
            }
        }
    }

    private ResumeListener resumeListener;

    @Override
    public void onResume() {
        super.onResume();
        if (resumeListener != null) {
            // Called on every resume, with this dialog, when a listener has been set.
            resumeListener.onResumed(this);
        }
    }

    public void setResumeListener(ResumeListener listener) {
        resumeListener = listener;
    }

    public interface ResumeListener {

        void onResumed(DailySignShareDialog dialog);
    }
}
