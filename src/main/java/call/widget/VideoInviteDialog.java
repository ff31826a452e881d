/*
 * Asks the user how to answer a video invite: with clear video, with blurred video, or by closing.
 * Each choice calls the matching InviteListener method and then dismisses the dialog. Once its
 * view is created, the dialog is registered with MessageProxy for one message code and dismisses
 * itself when that code arrives. onDismiss unregisters it and clears the static showing flag that
 * showSafely set.
 */
package call.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.dialog.YWDialog;

import java.lang.ref.WeakReference;

public class VideoInviteDialog extends YWDialog implements MessageListener {

    /**
     * Static, so it tracks whether any invite dialog is up, not one particular instance. It is set
     * in showSafely and cleared in onDismiss.
     */
    private static boolean showing = false;

    public static boolean isShowing() {
        return showing;
    }


    private InviteListener listener;

    private WeakHandler messageHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // If no content view comes back, no click listeners are wired. The exit icon, the
        // non-cancelable setting and the message registration still apply.
        View contentView = addContentView(R.layout.ui_single_match_invite_video_dialog);

        if (contentView != null) {
            ImageView clearVideoView = (ImageView) contentView.findViewById(R.id.image_view_clear_video);
            ImageView bluVideoView = (ImageView) contentView.findViewById(R.id.image_view_blur_video);

            super.setExitClickListener(view -> onCloseClick(view));
            clearVideoView.setOnClickListener(view -> onClearVideoClick(view));
            bluVideoView.setOnClickListener(view -> onPlayClicked(view));
        }
        setExitIcon(R.drawable.single_match_video__invite_close);
        // Back presses and outside touches do not close the dialog, so the user has to pick one of
        // the three actions.
        setCancelable(false);
        messageHandler = new WeakHandler(this);
        // Paired with the unregister in onDismiss; handleMessage answers the same code by
        // dismissing.
        MessageProxy.register(40260050, messageHandler);
        return v;
    }

    private void onCloseClick(View view) {
        if (listener != null) {
            listener.onClose();
        }
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    private void onClearVideoClick(View view) {
        if (listener != null) {
            listener.onClearVideo();
        }

        dismissAllowingStateLoss();
    }

    private void onPlayClicked(View view) {
        if (listener != null) {
            listener.onBlurVideo();
        }

        dismissAllowingStateLoss();
    }


    @Override
    public void onStart() {
        super.onStart();

        // The window is configured in onStart, once the dialog and its window exist: transparent
        // background, 270 dp wide, dimmed by half behind, and centered.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = ViewHelper.dp2px(getContext(), 270);
            attrs.dimAmount = 0.5f;
            attrs.gravity = Gravity.CENTER;
            window.setAttributes(attrs);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
        MessageProxy.unregister(40260050,messageHandler);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 40260050:
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setListener(InviteListener listener) {
        // Held directly so the choice callbacks reach the caller for as long as the dialog
        // lives.
        this.listener = listener;
    }

    @Override
    public void showSafely(FragmentActivity activity, String tag) {
        // Skips showing for a finishing or detached activity, so showing is not left true for a
        // dialog that never appeared.
        if (activity == null || activity.isFinishing() || activity.getApplication() == null) {//守护这个showing的状态
            return;
        }
        super.showSafely(activity, tag);
        showing = true;
    }

    public interface InviteListener {
        void onClearVideo();

        void onBlurVideo();

        void onClose();
    }

    /**
     * Holds the listener through a WeakReference, so wrapping it does not keep it alive. Each
     * callback is forwarded while the referent still exists and is dropped once it has been
     * collected.
     */
    private static class WeakInviteListener implements InviteListener {
        private WeakReference<InviteListener> listenerRef;

        public WeakInviteListener(InviteListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onClearVideo() {
            InviteListener listener = listenerRef.get();
            if (listener != null) {
                listener.onClearVideo();
            }
        }

        @Override
        public void onBlurVideo() {
            InviteListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBlurVideo();
            }
        }

        @Override
        public void onClose() {
            InviteListener listener = listenerRef.get();
            if (listener != null) {
                listener.onClose();
            }
        }
    }

}
