/*
 * Shows a fixed reminder page inside the unregister flow and returns to the previous page when the
 * user leaves it. Both the header's left icon and the OK button pop the fragment back stack.
 * Popping undoes the transaction that hid the introduction page and added this one.
 */
package login;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import booter.BaseApplication;

import cn.jiubanapp.android.R;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 重要提醒
 */

public class UnregisterImportantReminderUI extends BaseFragment {
    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ui_unregister_important_reminder, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's reference watcher so it can be tracked
        // for leaks.
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    private void setupViews(View view) {
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.unregister_important_reminder_title);

        View okBtn = view.findViewById(R.id.important_reminder_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null)
                    getFragmentManager().popBackStack();
            }
        });
    }
}
