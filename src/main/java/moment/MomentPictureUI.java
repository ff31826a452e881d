/*
 * Shows a moment's pictures in a full-screen ViewPager opened from a thumbnail, with a
 * shared-element transition on M and above and a zoom animation below. start packs the attachment,
 * moment, master id, screen rectangles and transition name into the intent, and keeps the source
 * layout and exit listener in static fields. onPreInitView reads the extras, onInitData builds the
 * adapter and indicator dots, and onPageSelected keeps the dots and the current attachment in
 * step. Back presses and the registered message both run notifyExitListener, then
 * exitWithTransition, which moves the transition name onto the visible page.
 */
package moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;

import common.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import moment.adapter.MomentPictureAdapter;
import moment.data.MomentManager;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.widget.ContentImageBaseLayout;

/**
 * Full-screen pager showing the pictures of a moment.
 */
public class MomentPictureUI extends BaseActivity implements ViewPager.OnPageChangeListener {

    private MomentPictureAdapter adapter;

    private MomentInfo momentInfo;
    private int masterId;
    private ViewPager viewPager;
    private ViewGroup pointLayout;
    private ImageView[] pointViews;
    private List<Rect> screenLocations;
    private ColorDrawable background;
    private boolean hasScreenLocations = false;
    /**
     * Read from the intent in onInitData; while it is null, exiting never takes the shared-element
     * path.
     */
    private String transitionName = null;
    private AttachInfo attachInfo;
    /**
     * Time in System.currentTimeMillis milliseconds of the last back press that started an exit;
     * repeats within 300 ms of it are dropped.
     */
    private long lastBackTime = 0;

    /**
     * Toggled on each configuration change; while set, finishing skips the shared element transition.
     */
    private boolean finishing = false;
    private View rootView;

    /**
     * The context is cast to Activity for startActivityForResult with request code 1000. The
     * transition view's own transition name is stored in the extras, set as that view's tag and
     * used as the shared-element name of the scene animation.
     */
    public static void start(@NonNull Context context, @NonNull AttachInfo attachInfo, @Nullable MomentInfo momentInfo, int masterId, @Nullable ArrayList<Rect> screenLocations
            , @NonNull View transitionView, @Nullable ContentImageBaseLayout sharedLayout, @Nullable ExitListener exitListener) {
        final Intent intent = new Intent(context, MomentPictureUI.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("attach_info", attachInfo);
        bundle.putSerializable("moment_info", momentInfo);
        bundle.putInt("master_id", masterId);
        bundle.putParcelableArrayList("screen_location", screenLocations);

        final String transitionName = ViewCompat.getTransitionName(transitionView);
        bundle.putString("transitionName", transitionName);
        intent.putExtras(bundle);

        //noinspection ConstantConditions
        transitionView.setTag(transitionName);

        // Only a weak reference to the source layout is held, so this static field does not keep
        // the previous screen reachable; exitWithTransition clears it after use.
        sharedLayoutRef = new WeakReference<>(sharedLayout);
        ((Activity) context).startActivityForResult(intent, 1000,
                ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) context),
                        transitionView, transitionName).toBundle());
        // The moment is recorded as viewed through MomentManager right after the launch is
        // requested.
        MomentManager.viewMoment(momentInfo);
        // Static, so each start call replaces the listener for every instance of this screen.
        MomentPictureUI.exitListener = exitListener;
    }

    private static WeakReference<ContentImageBaseLayout> sharedLayoutRef;
    private static ExitListener exitListener;

    @Override
    protected void setStatusBar() {
        setStatusBarDarkFont(false);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The registered message closes the viewer the same way a back press does: listener
            // first, then the exit animation.
            case 40200006:
                notifyExitListener();
                exitWithTransition();
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView install the
        // content, which is why this block comes first; the enter transition then waits until
        // startPostponedEnterTransition is called on this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            supportPostponeEnterTransition();
        } else {
            // below M use the zoom animation
            overridePendingTransition(R.anim.zoomin, R.anim.hold);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_picture);

        // Subscribes this activity to the message that handleMessage reacts to.
        registerMessages(40200006);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // One inflated transition serves both entering and returning, so the picture animates
            // back along the same path.
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.thumb_transition);
            getWindow().setSharedElementEnterTransition(transition);
            getWindow().setSharedElementExitTransition(transition);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above the window is switched back to opaque after creation.
            restoreOpaque(this);
        }
    }

    /**
     * Invokes the hidden Activity.convertFromTranslucent through reflection; any failure,
     * including the method not existing, is swallowed and the window is left as it was.
     */
    private void restoreOpaque(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
        }
    }

    /**
     * The listener is only called on O and above, and only if start set it; a null static listener
     * is skipped.
     */
    private void notifyExitListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && exitListener != null) {
            exitListener.onExit();
        }
    }

    @Override
    protected void onPreInitView() {
        // The attachment marks which picture was tapped; onInitData matches it against the
        // adapter's items.
        attachInfo = (AttachInfo) getIntent().getSerializableExtra("attach_info");
        momentInfo = (MomentInfo) getIntent().getSerializableExtra("moment_info");
        if (momentInfo != null) {
            // If the intent has no master_id, the moment's own user id is used, and either value
            // is pushed into the global master through MasterManager.
            masterId = getIntent().getIntExtra("master_id", momentInfo.getUserId());
            MasterManager.getMaster().setUserId(masterId);
        } else {
            // finish only schedules the close; the rest of this method still runs, and onInitData
            // checks momentInfo again before using it.
            finish();
        }
        screenLocations = getIntent().getParcelableArrayListExtra("screen_location");
        background = new ColorDrawable(Color.BLACK);
        // An empty list counts the same as a missing one.
        if (screenLocations != null && screenLocations.size() > 0) {
            hasScreenLocations = true;
        } else {
            hasScreenLocations = false;
        }
    }

    @Override
    protected void onInitView() {
        // The black ColorDrawable created in onPreInitView becomes the root background, so that
        // method must run first.
        rootView = findViewById(R.id.root_layout);
        rootView.setBackground(background);
        viewPager = (ViewPager) findViewById(R.id.picture_view_pager);
        pointLayout = (ViewGroup) findViewById(R.id.layout_pager_point);

        viewPager.setOnPageChangeListener(this);
        viewPager.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onInitData() {
        if (momentInfo == null) {
            finish();
            return;
        }

        // Offline only triggers a toast; the pager is still built from momentInfo.
        if (!NetworkHelper.isConnected(getContext())) {
            showToast(R.string.common_network_unavailable);
        }

        // This name goes to the adapter now and onto the visible page when exiting.
        transitionName = getIntent().getStringExtra("transitionName");

        adapter = new MomentPictureAdapter(this, momentInfo, transitionName);
        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.VISIBLE);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // indexOf relies on AttachInfo equality with the adapter's items; the found index both
        // opens the pager on the tapped picture and picks the highlighted dot.
        int attachInfoIndex = adapter.getItems().indexOf(attachInfo);
        viewPager.setCurrentItem(attachInfoIndex);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnLoading(R.drawable.moment_default_pic);
        builder.showImageOnFail(R.drawable.moment_default_pic);
        builder.setAutoPlayAnimations(true);
        builder.onLoadEnd(MomentPictureUI::logLoadEnd);

        buildPageIndicator(attachInfoIndex);
    }

    /**
     * Logs only the result code; the other two arguments are ignored.
     */
    private static void logLoadEnd(int result, int arg1, int arg2) {
        AppLogger.i("view_image", "onLoadEnd result: " + result);
    }

    private void buildPageIndicator(int currentItem) {
        //创建底部圆点提示
        int imageCount = adapter.getItems().size();

        // With fewer than two images no dots are built and pointViews stays null, which makes
        // onPageSelected return early.
        if (imageCount < 2)
            return;
        pointLayout.removeAllViews();
        pointViews = new ImageView[imageCount];

        for (int i = 0; i < imageCount; i++) {
            pointViews[i] = new ImageView(getContext());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every dot but the first gets a 14-pixel left gap; three images give gaps before the
            // second and third dots only.
            if (i != 0)
                lp.leftMargin = 14;
            pointViews[i].setLayoutParams(lp);

            // Only the dot at currentItem is orange; with three images and currentItem 1 the row
            // reads gray, orange, gray.
            pointViews[i].setBackgroundResource(i == currentItem ? R.drawable.shape_emoji_view_point_orange : R.drawable.shape_emoji_view_point_gry);
            pointLayout.addView(pointViews[i]);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Returns when there are no dots or the index is past the last one, so the array is never
        // overrun.
        if (pointViews == null || pointViews.length <= i)
            return;
        attachInfo = adapter.getItem(i);

        // Every dot is repainted so the previously selected one goes back to gray; the loop bound
        // is the adapter size, which pointViews was built from.
        for (int j = 0; j < adapter.getItems().size(); j++) {
            pointViews[j].setBackgroundResource(i == j ? R.drawable.shape_emoji_view_point_orange : R.drawable.shape_emoji_view_point_gry);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // A press within 300 ms of the last handled one returns false without calling
                    // super and starts no second exit; presses at 1000 and 1200 ms close the
                    // viewer once.
                    if (System.currentTimeMillis() - lastBackTime < 300) {
                        return false;
                    } else {
                        notifyExitListener();
                        lastBackTime = System.currentTimeMillis();
                        exitWithTransition();
                        return true;
                    }
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出来
     */
    private void exitWithTransition() {
        // The shared-element return needs M and a transition name; otherwise the activity simply
        // fades out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && transitionName != null) {
            final int exitIndex = viewPager.getCurrentItem();

            // The current page is found by a tag equal to its position, boxed as an Integer.
            View sharedView = viewPager.findViewWithTag(exitIndex);
            // Moving the transition name onto the visible page makes the return animation start
            // from the picture now shown rather than the one first opened.
            sharedView.setTransitionName(transitionName);

            if (sharedLayoutRef != null && sharedLayoutRef.get() != null) {
                // The source layout gets the page index being exited from before the transition
                // runs, and the reference is then cleared so it is used once.
                sharedLayoutRef.get().setExitTransitionName(exitIndex);
                sharedLayoutRef.clear();
            }

            // A page that is not visible cannot take part in the animation, so that case falls
            // back to the fade.
            final boolean inWindow = sharedView.getVisibility() == View.VISIBLE;

            if (inWindow && getWindow() != null) {
                finishAfterTransition();
            } else {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        if (finishing) {
            finish();
        } else {
            super.supportFinishAfterTransition();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // One change sets the flag and a second clears it; rotating twice restores the
        // shared-element finish.
        finishing = !finishing;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown to clear input manager fields that point back to this
        // activity.
        hideSoftInput(this);
    }

    /**
     * Walks the fields declared directly on the InputMethodManager's runtime class, not its
     * superclasses, and nulls each one holding a View whose context is the very same object as the
     * given one. A null context or a missing service returns early; a failure on one field is
     * printed and the loop moves on.
     */
    public static void hideSoftInput(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (imm == null) {
            return;
        }

        Field[] declaredFields = imm.getClass().getDeclaredFields();

        for (Field field : declaredFields) {
            try {
                // Private fields need setAccessible before get and set will work on them.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                Object obj = field.get(imm);

                if (obj != null && obj instanceof View) {
                    View v = (View) obj;
                    // This is an identity comparison, so a view whose context merely wraps this
                    // one is left alone.
                    if (v.getContext() == context) {
                        // 被InputMethodManager持有引用的context是想要目标销毁的
                        field.set(imm, null); // 置空，破坏掉path to gc节点
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public interface ExitListener {
        void onExit();
    }
}
