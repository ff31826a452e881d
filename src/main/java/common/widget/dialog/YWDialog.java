/*
 * Shows a borderless dialog made of a shared frame with an exit button and an empty content slot,
 * into which callers inflate their own layout. onCreateView keeps the root view and a weak
 * reference to the inflater, so the exit setters, addContentView and findRootViewById depend on it
 * having run; before that the exit setters do nothing. onStart makes the window transparent,
 * centred and half-dimmed. Each show path sets the static showing flag, and onDismiss clears it.
 */
package common.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ActivityHelper;

import java.lang.ref.WeakReference;

public class YWDialog extends DialogFragment {

    private View rootView;
    private WeakReference<LayoutInflater> inflaterRef;
    private FrameLayout contentContainer;
    private View.OnClickListener exitListener;
    /**
     * Static, so one value is shared by every YWDialog instance rather than tracking this dialog
     * alone.
     */
    private static boolean showing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        rootView = inflater.inflate(R.layout.ui_yw_dialog, container);
        // Kept so addContentView can later inflate caller layouts with the same inflater; the weak
        // reference does not keep it alive.
        inflaterRef = new WeakReference<>(inflater);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.dialog_content);
        // The exit button runs the caller's listener if one was set; otherwise it dismisses the
        // dialog itself.
        rootView.findViewById(R.id.common_dialog_exit).setOnClickListener(v -> onPlayClicked(v));
        return rootView;
    }

    private void onPlayClicked(View v) {
        if (exitListener != null) {
            exitListener.onClick(v);
        } else {
            // Allowing state loss avoids the exception a plain dismiss throws after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setExitVisible(boolean visible) {
        if (rootView != null && rootView.findViewById(R.id.common_dialog_exit) != null) {
            rootView.findViewById(R.id.common_dialog_exit).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setExitIcon(int res) {
        // Zero is never a valid resource id, so it means keep the current icon.
        if (res == 0) return;

        if (rootView != null && rootView.findViewById(R.id.common_dialog_exit) != null) {
            ((ImageView)rootView.findViewById(R.id.common_dialog_exit)).setImageResource(res);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null)
            return;
        // The transparent background lets only the inflated layout's own shape show, with the
        // screen behind dimmed to half.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public final View addContentView(int layoutRes) {
        // Returns null once the inflater has been collected, so callers must handle a null view.
        if (inflaterRef.get() == null) return null;
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // the container supplies default params on addView.
        View view = inflaterRef.get().inflate(layoutRes, null, false);
        contentContainer.addView(view);
        return view;
    }

    public void setExitClickListener(View.OnClickListener clickListener) {
        this.exitListener = clickListener;
    }

    public <T extends View> T findRootViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager makes this a silent no-op instead of a crash.
        if (manager == null) return;
        showing = true;
        super.show(manager, tag);
    }

    private void showFragment(FragmentActivity activity, String tag) {
        showing = true;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        // Unlike super.show, this commit is allowed after state is saved, so a late show does not
        // throw.
        ft.commitAllowingStateLoss();
    }

    public void show(FragmentActivity activity, String tag) {
        showSafely(activity, tag);
    }

    public void showSafely(FragmentActivity activity, String tag) {
        // Skips the show when the activity is missing, finishing or has no application.
        if (activity == null || activity.isFinishing() || activity.getApplication() == null) return;
        showFragment(activity, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
        // Hides the soft keyboard on dismiss, but only while the fragment is still attached to an
        // activity.
        if (getActivity() != null) ActivityHelper.defaultHideSoftInput(getActivity());
    }
}
