/*
 * Shows the last screen of the unregister flow, which has only a titled header and handles no
 * messages. Its back button empties the fragment back stack and finishes the host activity.
 */
package login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import booter.BaseApplication;

import cn.jiubanapp.android.R;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 注销账号 提交申请完成
 */

public class UnregisterApplyCompleteUI extends BaseFragment {
    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_unregister_apply_complete, parent, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHeaderLeftButtonClick(View header) {
        if (getFragmentManager() != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the verify screen
            // does not reappear before the activity closes.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    private void initViews(View view) {
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.unregister_title);
    }
}
