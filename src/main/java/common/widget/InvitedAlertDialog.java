/*
 * Invited-user alert dialog whose show() skips a finishing Activity and swallows show failures, as
 * the invite dialog does. Its Builder keeps the context and prepares image options once.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;

public class InvitedAlertDialog  extends YWBaseDialog {
    public InvitedAlertDialog(Context context) {
        super(context);
    }

    /**
     * Activity对象在activity中且已经销毁时不弹出dialog
     */
    @Override
    public void show() {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class Builder {

        private Context context;
        private ImageOptions imageOptions;
        private boolean enabled = false;


        public Builder(Context context) {
            this.context = context;
            // Rounded images, with the same fallback drawable shown while loading and when loading
            // fails.
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            imageOptions = builder.build();
        }

    }

}
