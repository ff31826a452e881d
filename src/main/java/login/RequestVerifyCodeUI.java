/*
 * Hosts the verify-code request screen. Each start variant writes an extra_request_type (6, 0, 4
 * or 7) and, for some variants, account extras. buildPresenter passes the intent to
 * RequestVerifyCodePresenter, which reads those values. View setup is left to the presenter's
 * initView, called from onInitData, and the activity itself subscribes to no messages.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIActivity;

import java.util.List;

import login.presenters.RequestVerifyCodePresenter;

public class RequestVerifyCodeUI extends UIActivity {
    @Override
    protected Presenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Request type 6 carries the given account and its type.
     */
    public static void start(Context context, String account, int type) {
        Intent intent = new Intent(context, RequestVerifyCodeUI.class);
        intent.putExtra("extra_account", account);
        intent.putExtra("extra_account_type", type);
        intent.putExtra("extra_request_type", 6);
        context.startActivity(intent);
    }

    /**
     * 用户输入手机号后，申请发验证码的界面
     */
    public static void startWithoutAccount(Context context) {
        Intent intent = new Intent(context, RequestVerifyCodeUI.class);
        intent.putExtra("extra_request_type", 0);
        context.startActivity(intent);
    }

    public static void startForPhoneVerify(Context context) {
        Intent intent = new Intent(context, RequestVerifyCodeUI.class);
        intent.putExtra("extra_request_type", 4);
        context.startActivity(intent);
    }

    /**
     * The account extra is the current master id as a string, with account type 5 and request type
     * 7.
     */
    public static void startForCurrentMaster(Context context) {
        Intent intent = new Intent(context, RequestVerifyCodeUI.class);
        intent.putExtra("extra_account", String.valueOf(MasterManager.getMasterId()));
        intent.putExtra("extra_account_type", 5);
        intent.putExtra("extra_request_type", 7);
        context.startActivity(intent);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // The empty list means no message handlers are attached to this screen.
        return toList(
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_request_verify_code);
    }

    protected RequestVerifyCodePresenter buildPresenter() {
        RequestVerifyCodePresenter presenter = new RequestVerifyCodePresenter(this);
        // Arguments are read while the presenter is built, so they are in place before onInitData
        // calls initView.
        presenter.readIntentArgs(getIntent());
        return presenter;
    }

    @Override
    protected void onInitData() {
        ((RequestVerifyCodePresenter) presenter).initView();
    }
}
