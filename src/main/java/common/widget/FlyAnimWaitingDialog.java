/*
 * Shows a transparent, undimmed waiting dialog with a looping frame animation and a tip text, put
 * together by the nested Builder. Builder.build inflates the content, binds the image and text
 * views, and attaches itself to the dialog. show then applies the builder's cancel flags, sets the
 * text and starts the animation before showing the window. Because startAnimation uses the views
 * bound in build, the dialog needs to come from build and not from the bare constructors.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class FlyAnimWaitingDialog extends YWBaseDialog {
    /**
     * Null for dialogs made without build, in which case show applies no flags and starts no
     * animation.
     */
    private FlyAnimWaitingDialog.Builder builder;

    public FlyAnimWaitingDialog(Context context) {
        super(context);
    }

    public FlyAnimWaitingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setBuilder(FlyAnimWaitingDialog.Builder builder) {
        this.builder = builder;

    }

    @Override
    public void show() {
        // Skips showing when the context is an Activity that is finishing, and catches any
        // exception thrown by the window show so it cannot crash the caller.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())
            return;

        if (builder != null) {
            setCancelable(builder.cancelable);
            setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
            builder.startAnimation();
        }

        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the text and cancel flags until the dialog is shown, and keeps the views found in
     * build for startAnimation.
     */
    public static class Builder {
        private ImageView animView;
        private TextView tipsText;
        private Context context;
        private CharSequence text;
        private boolean cancelable, canceledOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public FlyAnimWaitingDialog.Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public FlyAnimWaitingDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public FlyAnimWaitingDialog.Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        private void bindViews(View rootView) {
            tipsText = (TextView) rootView.findViewById(R.id.fly_tips);
            animView = (ImageView) rootView.findViewById(R.id.anim_imageview);


        }

        /**
         * The image's drawable has to be an AnimationDrawable for the cast to succeed; it is set
         * to loop instead of playing once.
         */
        public void startAnimation() {

            tipsText.setText(text);

            AnimationDrawable animationDrawable = (AnimationDrawable) animView.getDrawable();
            animationDrawable.setOneShot(false);
            animationDrawable.start();

        }

        /**
         * Inflates the layout into a dialog that uses the loading theme, with no dimming and a
         * transparent window background, so only the layout's own content is drawn.
         */
        public FlyAnimWaitingDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final FlyAnimWaitingDialog dialog = new FlyAnimWaitingDialog(context, R.style.enter_room_loading_dialog);
            View layout = inflater.inflate(R.layout.view_fly_anim_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bindViews(layout);

            dialog.setBuilder(this);
            return dialog;
        }
    }
}
