/*
 * Builds an AlertDialog whose title and content area can be restyled. The constructors wrap the
 * context with ViewCompat.getLightContextThemeWrapper, except the one that takes a theme id. The
 * nested Builder holds padding, title and divider values in pixels. Its create() attaches
 * CustomOnShowListener, which reads those values from the builder once the dialog is on screen.
 * The listener finds the platform alert layout's views by resource name and applies each value
 * that is not the sentinel. Supplying a custom OnShowListener replaces that listener, so no
 * styling is applied.
 */
package cn.velmeria.lmkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.ui.ViewHelper;

@Deprecated
public class TorvedorAlertDialog extends AlertDialog {

    /**
     * Sentinel meaning leave the platform default. Colors are compared to it as plain ints, so a
     * title color of 0xFFFFFFFF, which is -1 as an int, counts as unset.
     */
    private static final int INVALID_VALUE = -1;
    
    /**
     * The caller's context goes through the light theme wrapper before AlertDialog applies its
     * theme; the themeResId constructor below passes the context unchanged.
     */
    protected TorvedorAlertDialog(Context context) {
        super(ViewCompat.getLightContextThemeWrapper(context));
    }
    
    protected TorvedorAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    
    protected TorvedorAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(ViewCompat.getLightContextThemeWrapper(context), cancelable, cancelListener);
    }
    
    
    public static class Builder extends AlertDialog.Builder {
        
        private static final float DEFAULT_PADDING_LEFT = 30f; // 标题的默认左内边距
        
        private static final float DEFAULT_PADDING_RIGHT = 30f; // 标题的默认右内边距
        
        /**
         * These defaults are in dp; init converts them to pixels once, so the fields below hold
         * pixels.
         */
        private static final float TITILE_DEFAULT_HEIGHT = 60.66f; // 标题的默认高度
        
        private static final float TITILE_DIVIDER_DEFAULT_HEIGHT = 1f; // 标题分隔线的默认高度
        
        
        /**
         * CustomOnShowListener reads these fields directly at show time rather than copying them.
         * Setter calls made after create() but before the dialog appears therefore still take
         * effect.
         */
        private int                  mPaddingLeft;
        private int                  mPaddingRigth;
        private int                  mTitleHeight;
        private int                  mTitleColor;
        private float                mTitleSize;
        private int                  mTitleDividerHeight;
        private int                  mTitleDividerColor;
        private DialogInterface.OnShowListener mOnShowListener;
        
        public Builder(Context context) {
            super(ViewCompat.getLightContextThemeWrapper(context));
            init();
        }
        
        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            init();
        }
        
        /**
         * Converts the dp defaults with ViewHelper.dp2px for the current context; at density 2 the
         * 30dp paddings become about 60 px. Title color and size start at the sentinel, so the
         * platform style is kept unless a setter changes them.
         */
        private void init() {
            mTitleDividerColor = 0xffd4d4d4;
            mTitleHeight = ViewHelper.dp2px(getContext(), TITILE_DEFAULT_HEIGHT);
            mTitleDividerHeight = ViewHelper.dp2px(getContext(), TITILE_DIVIDER_DEFAULT_HEIGHT);
            mPaddingLeft = ViewHelper.dp2px(getContext(), DEFAULT_PADDING_LEFT);
            mPaddingRigth = ViewHelper.dp2px(getContext(), DEFAULT_PADDING_RIGHT);
            mTitleColor = INVALID_VALUE;
            mTitleSize = INVALID_VALUE;
        }
        
        /**
         * Setter values are raw pixels and are used as given, with no dp conversion.
         */
        public void setPaddingLeft(int paddingLeft) {
            mPaddingLeft = paddingLeft;
        }
        
        public void setPaddingRight(int paddingRigth) {
            mPaddingRigth = paddingRigth;
        }
        
        public void setTitleHeight(int height) {
            mTitleHeight = height;
        }
        
        public void setTitleColor(int color) {
            mTitleColor = color;
        }
        
        /**
         * Passed to TextView.setTextSize(float), which reads the value as scaled pixels (sp).
         */
        public void setTitleSize(float size) {
            mTitleSize = size;
        }
        
        public void setTitleDividerColor(int color) {
            mTitleDividerColor = color;
        }
        
        public void setTitleDividerHeight(int height) {
            mTitleDividerHeight = height;
        }
        
        /**
         * When set, this listener replaces the styling listener entirely, so none of the padding,
         * title or divider values in this builder are applied.
         */
        public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            mOnShowListener = onShowListener;
        }
        
        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            // The back key cancels the dialog, but a touch outside the window does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // Only list-style dialogs have a list view here; other dialogs skip the selector
            // change.
            if (dialog.getListView() != null) {
                dialog.getListView().setSelector(R.drawable.common_list_selector);
            }
            dialog.setOnShowListener(mOnShowListener==null?new CustomOnShowListener(this):mOnShowListener);
            return dialog;
        }
    }
    
    public static class CustomOnShowListener implements DialogInterface.OnShowListener {
        private Builder mBuilder;
    
        CustomOnShowListener(Builder builder) {
            mBuilder = builder;
        }
        
        /**
         * The id strings carry both package and type ("android:id/..."), so getIdentifier is
         * called with null type and null package. Any exception is printed and null is returned,
         * so callers treat a failed lookup like an absent view.
         */
        private View findViewById(Dialog dialog, String id) {
            try {
                Context context = dialog.getContext();
                Resources res = context.getResources();
                int viewId = res.getIdentifier(id, null, null);
                return dialog.findViewById(viewId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    
        @Override
        public void onShow(DialogInterface dialog) {
            // One try block guards every step. An exception, such as a ClassCastException when
            // layout params are not LinearLayout.LayoutParams, skips all the steps after it; a
            // missing view only skips its own step.
            try {
                Dialog d = (Dialog)dialog;
                View topPanel = findViewById(d, "android:id/topPanel");
                if (topPanel != null) {
                    // Replaces only the left and right padding; top and bottom keep the platform
                    // values.
                    topPanel.setPadding(mBuilder.mPaddingLeft, topPanel.getPaddingTop(), mBuilder.mPaddingRigth, topPanel.getPaddingBottom());
                }
    
                View contentPanel = findViewById(d, "android:id/contentPanel");
                if (contentPanel != null) {
                    contentPanel.setPadding(mBuilder.mPaddingLeft, contentPanel.getPaddingTop(), mBuilder.mPaddingRigth, contentPanel.getPaddingBottom());
                }
                
                View title = findViewById(d, "android:id/title_template");
                if(title != null) {
                    // After init the height is always a real pixel value, so this runs unless a
                    // caller set -1. The params object is changed in place.
                    if (mBuilder.mTitleHeight != INVALID_VALUE) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)title.getLayoutParams();
                        lp.height = mBuilder.mTitleHeight;
                    }
                }
    
                TextView tvTitle = (TextView)findViewById(d, "android:id/alertTitle");
                if(tvTitle != null) {
                    if (mBuilder.mTitleColor != INVALID_VALUE) {
                        tvTitle.setTextColor(mBuilder.mTitleColor);
                    }
                    
                    if (mBuilder.mTitleSize != INVALID_VALUE) {
                        tvTitle.setTextSize(mBuilder.mTitleSize);
                    }
                }
    
                View titleDivider = findViewById(d, "android:id/titleDivider");
                if(titleDivider != null) {
                    if (mBuilder.mTitleDividerColor != INVALID_VALUE) {
                        titleDivider.setBackgroundColor(mBuilder.mTitleDividerColor);
                    }
                    
                    // Changed in place like the title height; with the 1dp default the divider is
                    // about 2 px tall at density 2.
                    if (mBuilder.mTitleDividerHeight != INVALID_VALUE) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)titleDivider.getLayoutParams();
                        lp.height = mBuilder.mTitleDividerHeight;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
