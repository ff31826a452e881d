/*
 * Hosts a GiftDetailsFragment created with argument 2 under the giving-records title; the activity
 * itself handles no messages.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 礼物赠送记录
 */
public class GiftGiveDetailsUI extends BaseActivity {

    private GiftDetailsFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_send_record_wrapper);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.gift_giving_records);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added in onInitView and committed with commitAllowingStateLoss, so a
        // commit after the state has been saved does not throw.
        detailsFragment = GiftDetailsFragment.newInstance(2);
        fragmentTransaction.add(cn.velmeria.lmkit.R.id.container, detailsFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftGiveDetailsUI.class);
        context.startActivity(intent);
    }
}
