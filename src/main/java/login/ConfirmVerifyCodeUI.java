/*
 * Hosts the verification-code confirmation screen and puts it together from presenters. start()
 * packs the account, account type, phone number and request type into the launching intent.
 * newPresenter builds a ConfirmVerifyCodePresenter and loads those extras into it.
 * buildSubPresenters then uses the presenter's request type to decide which sub-presenters to
 * attach. Once data is initialised, onInitData asks the presenter to show its bind tips.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.SubPresenter;
import common.ui.UIActivity;

import java.util.ArrayList;
import java.util.List;

import login.presenters.ConfirmVerifyCodePresenter;
import login.presenters.SmsLoginPresenter;

public class ConfirmVerifyCodeUI extends UIActivity {

    @Override
    protected List createSubPresenters(Presenter abstractPresenter) {
        return buildSubPresenters((ConfirmVerifyCodePresenter)abstractPresenter);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Passes an empty array to toList, so this screen declares no message handlers of its own.
        return toList(new Pair[0]);
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Stores each value under its extra_* key on the intent that newPresenter later hands to
     * readIntentArgs, so these keys and that reader must stay in step.
     */
    public static void start(Context context, String account, int accountType, String phoneNumber, int requestType) {
        Intent intent = new Intent(context, ConfirmVerifyCodeUI.class);
        intent.putExtra("extra_account", account);
        intent.putExtra("extra_account_type", accountType);
        intent.putExtra("extra_phone_number", phoneNumber);
        intent.putExtra("extra_request_type", requestType);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_confirm_verify_code);
    }

    protected ConfirmVerifyCodePresenter newPresenter() {
        ConfirmVerifyCodePresenter presenter = new ConfirmVerifyCodePresenter(this);
        // The intent arguments are read before the presenter is returned, so the request type is
        // already loaded when buildSubPresenters asks for it.
        presenter.readIntentArgs(getIntent());
        return presenter;
    }

    @Override
    protected void onInitData() {
        ((ConfirmVerifyCodePresenter)presenter).showBindTips();
    }


    /**
     * For any request type other than 4, the returned list is empty and no sub-presenter is
     * attached.
     */
    protected List<SubPresenter> buildSubPresenters(ConfirmVerifyCodePresenter presenter) {
        ArrayList<SubPresenter> presenters = new ArrayList<>();

        int requestType = presenter.getRequestType();
        // 仅请求类型 4 需要短信登录
        if (requestType == 4) {
            presenters.add(new SmsLoginPresenter(this));
        }

        return presenters;
    }
}
