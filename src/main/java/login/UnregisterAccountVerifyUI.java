/*
 * Asks the user to re-authorize the latest saved account before an unregister request is sent. The
 * button starts the login flow that matches the account's kind, and either of two registered
 * messages then triggers the cancelUserAudit web call. The callback reaches handleApplyResult only
 * while the fragment is active. Success swaps in the completion fragment on the back stack;
 * failure shows a toast and disables the button when the error code is -101. Third-party login
 * results reach the LoginManager2 helper through onActivityResult.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import api.request.ApiResult2;
import api.request.CommonWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import booter.BaseApplication;

import common.model.ContactInfo;
import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.HeaderMode;

import login.flow.LoginManager;
import login.flow.LoginManager2;

/**
 * 注销账号验证
 */

public class UnregisterAccountVerifyUI extends BaseFragment {
    private Button accreditButton;
    private LoginManager2 verifyHelper;
    private ContactInfo currentAccount;

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // Both ids lead to the same request; the waiting dialog is closed through the host
            // activity only when one is attached.
            case 40010004:
            case 40020007:
                if (getBaseActivity() != null) {
                    getBaseActivity().dismissWaitingDialog();
                }
                requestUnregister();
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(new int[]{40020007, 40010004});
        // currentAccount may be null, and then the button does nothing.
        currentAccount = LoginManager.getLatestAccount();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws.
        verifyHelper = new LoginManager2((BaseActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_unregister_account_verify, parent, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHeaderLeftButtonClick(View header) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    private void initViews(View view) {
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.unregister_account_verify_title);

        accreditButton = (Button) view.findViewById(R.id.accredit_btn);
        accreditButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (verifyHelper != null && currentAccount != null) {
                    // Kinds 2, 1, 3 and 7 start QQ, WeChat, Weibo and account login; any other
                    // kind does nothing.
                    if (currentAccount.getKind() == 2) {
                        verifyHelper.startQqLogin();
                    } else if (currentAccount.getKind() == 1) {
                        verifyHelper.startWechatLogin();
                    } else if (currentAccount.getKind() == 3) {
                        verifyHelper.startWeiboLogin();
                    } else if (currentAccount.getKind() == 7) {
                        verifyHelper.startAccountLogin();
                    }
                }
            }
        });
    }

    /**
     * Hides this fragment and adds the new one into unregister_container on the back stack, so
     * popping the stack shows this fragment again.
     */
    private void showFragment(BaseFragment fragment) {
        if (getFragmentManager() != null && fragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(this);
            ft.add(R.id.unregister_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void requestUnregister() {
        CommonWebApi.cancelUserAudit(MasterManager.getMasterId(), this::onCheckResult);
    }

    private void onCheckResult(ApiResult2 data) {
        runIfActive(() -> handleApplyResult(data));
    }

    private void handleApplyResult(ApiResult2 data) {
        if (data.isSuccess()) {
            showFragment(new UnregisterApplyCompleteUI());
        } else {
            // The code stays -1 when the result has no data; only -101 disables the button, and it
            // stays disabled for this view.
            int errorcode = -1;
            if (data.getData() != null) {
                errorcode = (int) data.getData();
            }
            if (errorcode == -101) {
                accreditButton.setEnabled(false);
                showToast(R.string.unregister_submit_apply_repetition);
            } else {
                showToast(R.string.unregister_submit_apply_error);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Weibo and the QQ handler, in that order.
        verifyHelper.handleWeiboResult(requestCode, resultCode, data);
        verifyHelper.handleQqResult(requestCode, resultCode, data);
    }
}
