/*
 * A bottom navigation tab built from an inflated layout with an icon, a label and a badge. It also
 * holds a second "connecting" layout that can replace the normal tab bar. Callers can use the
 * nested builder, which sets the icon, text, tab model and click listener in one pass. Clicks on
 * the whole tab go through a private forwarder to the stored listener. The icon can play a short
 * press-style scale pulse.
 */
package home.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import com.transitionseverywhere.utils.FloatProperty;

import common.widget.RedCompoundView;

public class BottomTab extends RelativeLayout {
    private View.OnClickListener clickListener;
    public Space homeSpace;
    public RedCompoundView badge;
    public ImageView icon;
    public TextView text;
    /**
     * tabBar and connectLayout are alternates. setConnecting shows one of them and hides the
     * other, so at most one is visible after any call.
     */
    public RelativeLayout tabBar, connectLayout;
    public ImageView connectScan;
    private ObjectAnimator scaleAnimator;
    /**
     * This value is only stored and returned. Nothing in this class branches on it.
     */
    private int tabModel;

    public BottomTab(Context context) {
        this(context, null);
    }

    public BottomTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews runs inside the constructor, so an override runs before any subclass field
        // initializers. Subclass fields set in an override must have no initializer, or Java
        // resets them after this constructor returns.
        initViews(R.layout.bottom_tab);
    }

    public void initViews(int layoutId) {
        // Because this tab is passed as the root with attach on, the layout's children are added
        // directly to this RelativeLayout. The returned view is this tab, so the lookups below
        // search its own children.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this);
        homeSpace = (Space) view.findViewById(R.id.framework_home_space);
        icon = (ImageView) view.findViewById(R.id.framework_tabbar_icon);
        text = (TextView) view.findViewById(R.id.framework_tabbar_text);
        badge = (RedCompoundView) view.findViewById(R.id.framework_tabbar_badge);
        tabBar = (RelativeLayout) view.findViewById(R.id.framework_tabbar);
        connectLayout = (RelativeLayout) view.findViewById(R.id.framework_tabbar_connect);
        connectScan = (ImageView) view.findViewById(R.id.framework_tabbar_connect_scan);
    }

    public void setIconAndText(int iconRes, int textRes) {
        icon.setImageResource(iconRes);
        text.setText(textRes);
    }

    public void setOnTabClickListener(View.OnClickListener listener) {
        clickListener = listener;
        // The view's own click is routed through onTabClicked, which passes the clicked view (this
        // tab) to the stored listener. Calling this again replaces the listener.
        setOnClickListener(this::onTabClicked);
    }

    private void onTabClicked(View v) {
        clickListener.onClick(v);
    }

    public void setBadgeVisibility(int visibility) {
        badge.setVisibility(visibility);
    }

    /**
     * A positive count shows the number, for example 3 shows "3". Zero or a negative count shows a
     * bare red dot instead. Badge visibility is left to setBadgeVisibility.
     */
    public void setCountOrDots(int count) {
        if (count > 0) {
            badge.setCount(count);
        } else {
            badge.showRedDot();
        }
    }

    public void setTabModel(int model) {
        this.tabModel = model;
    }

    public int getTabModel() {
        return tabModel;
    }

    public void animateIcon() {
        animateScale(icon);
    }

    /**
     * true hides the tab bar and spins connectScan. false restores the tab bar and stops the spin
     * with clearAnimation.
     */
    public void setConnecting(boolean isConnecting) {
        if (isConnecting) {
            connectLayout.setVisibility(VISIBLE);
            tabBar.setVisibility(GONE);
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_connecting);
            LinearInterpolator lin = new LinearInterpolator();
            // The linear interpolator keeps the spin at a constant speed instead of the default
            // ease-in/ease-out of a view Animation.
            operatingAnim.setInterpolator(lin);
            connectScan.startAnimation(operatingAnim);
        } else {
            tabBar.setVisibility(VISIBLE);
            connectLayout.setVisibility(GONE);
            connectScan.clearAnimation();
        }
    }

    private void animateScale(final View target) {
        // The custom property writes the same value to both axes, so one animator scales the view
        // uniformly.
        scaleAnimator = ObjectAnimator.ofFloat(target,
                new FloatProperty<View>() {
                    @Override
                    @SuppressLint("Override")
                    public void setValue(View object, float value) {
                        object.setScaleX(value);
                        object.setScaleY(value);
                    }
                }, 1.0f, 0.8f);
        scaleAnimator.setDuration(200);
        // The scale goes 1.0 to 0.8 in 200 ms, then one reversed repeat takes it back to 1.0. That
        // is 400 ms in total, ending at normal size. Each call creates a new animator and stores
        // it in scaleAnimator.
        scaleAnimator.setRepeatCount(1);
        scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimator.start();
    }

    public static class BottomTabBuilder {
        private Context context;
        private int iconRes, textRes;
        private OnClickListener clickListener;
        private int tabModel;

        public BottomTabBuilder(Context context) {
            this.context = context;
        }

        public BottomTabBuilder setIconAndText(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            return this;
        }

        public BottomTabBuilder setTabModel(int tabModel) {
            this.tabModel = tabModel;
            return this;
        }

        public BottomTabBuilder setOnClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Unset fields keep their int defaults of 0 and a null listener, and these are applied to
         * the tab as they are.
         */
        public BottomTab build() {
            BottomTab tab = new BottomTab(context);
            tab.setIconAndText(iconRes, textRes);
            tab.setTabModel(tabModel);
            tab.setOnTabClickListener(clickListener);
            return tab;
        }
    }
}
