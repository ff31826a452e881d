/*
 * Shows the account's bound phone number in masked form and gates changing it behind password
 * dialogs. Tapping the row opens VerifyPasswordDialogUI, unless code 1020011 was received within
 * the last 30 seconds; in that case PasswordIncorrectDialogUI opens instead. The registered
 * messages refresh the shown number, route results to the next dialog, and finish the screen after
 * a success toast.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.UserRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class ModifyAccountInfoUI extends BaseActivity implements View.OnClickListener {

    private TextView bindMobileText;
    private int[] messageIds = new int[] {
            40010009,
            40010007,
            40030016
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030016:
                refreshBindPhone();
                break;
            case 40010009:
                // arg1 0 leads on to VerifyBindPhoneDialogUI. Code 1020011 stamps the current time
                // in seconds, so onClick opens PasswordIncorrectDialogUI for the next 30 seconds.
                if (msg.arg1 == 0) {
                    VerifyBindPhoneDialogUI.start(this);
                } else if (msg.arg1 == 1020011) {
                    long nowTime = System.currentTimeMillis() / 1000;
                    UserCardManager.setRefreshTime(nowTime);
                    PasswordIncorrectDialogUI.start(this);
                } else {
                    showToast(getString(R.string.modify_account_network_fail));
                }
                break;
            case 40010007:
                if (msg.arg1 == 0) {
                    refreshBindPhone();
                    showToast(getString(R.string.modify_password_success_state));
                    finish();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_modify_account_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
    }


    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.profile_bind_account);

        bindMobileText = (TextView)findViewById(R.id.bind_mobile_number);

        findViewById(R.id.modify_bind_mobile).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        requestAccountInfo();
        // Shows the cached number at once, before any reply to queryAccountInfo arrives.
        refreshBindPhone();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modify_bind_mobile) {
            final long nowTime = System.currentTimeMillis() / 1000;
            // Times are in seconds, and the difference must exceed 30. For example, a stamp at
            // 1000 blocks taps up to and including 1030.
            if ((nowTime - UserCardManager.getRefreshTime()) > 30L) {
                VerifyPasswordDialogUI.start(this);
            } else {
                PasswordIncorrectDialogUI.start(this);
            }
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ModifyAccountInfoUI.class));
    }

    private void refreshBindPhone() {
        Master master = MasterManager.getMaster();
        // A null master, a null number or an empty number all show the not-bound text.
        if(master != null && master.getBindPhone() != null && (master.getBindPhone().length() > 0)) {
            final String mobileNumber = master.getBindPhone();
            bindMobileText.setText(maskPhone(mobileNumber));
        } else {
            bindMobileText.setText(getString(R.string.modify_not_bind_number));
        }
    }

    public static String maskPhone(String number) {
        // Keeps the prefix and the tail around six stars. For example, "+8612345678901" becomes
        // "+86123******01", and "12345678901" becomes "123******901". Needs at least 12 characters
        // with the +86 prefix and 8 without, or substring throws.
        if (number.startsWith("+86")) {
            return number.substring(0, 6) + "******" + number.substring(12);
        } else {
            return number.substring(0, 3) + "******" + number.substring(8);
        }
    }

    private void requestAccountInfo() {
        // Queries only when connected; offline, the screen shows only the cached number.
        if (NetworkHelper.isConnected(getContext())) {
            UserRequest.queryAccountInfo();
        }
    }
}
