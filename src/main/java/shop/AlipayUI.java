/*
 * Runs one payment through the Alipay SDK and reports the outcome as this activity's result code.
 * start launches the activity for a result with the order string; onCreate hands that string to
 * payOrder, which calls the blocking payV2 on a new thread and posts the result map back to the
 * activity's handler. handleMessage then parses the status and finishes the activity.
 */
package shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import com.alipay.sdk.app.PayTask;

import common.ui.BaseActivity;

import java.util.Map;

import shop.pay.AlipayResult;

/***
 * 支付宝支付界面
 *
 */
public class AlipayUI extends BaseActivity {

    /**
     * The what value that tags the payment result message posted from the worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected boolean handleMessage(Message msg) {

        switch (msg.what) {
            case SDK_PAY_FLAG:
                AlipayResult alipayResult = new AlipayResult((Map<String, String>) msg.obj);
                AppLogger.e("alu-alipay", alipayResult.toString());
                // The status string is parsed as an int and becomes the result code seen in the
                // caller's onActivityResult; a status that is not numeric throws
                // NumberFormatException here.
                setResult(Integer.valueOf(alipayResult.getResultStatus()));
                finish();
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_alipay);
        String orderInfo = getIntent().getStringExtra("extra_order");
        // Without order text the activity finishes before paying, so the caller gets the default
        // RESULT_CANCELED.
        if (TextUtils.isEmpty(orderInfo)) {
            finish();
            return;
        }
        payOrder(orderInfo);
    }

    private void payOrder(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AlipayUI.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // Posts back through the handler so that setResult and finish run in handleMessage
                // rather than on the payment thread.
                getHandler().obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        };

        // 在子线程中发起支付
        Dispatcher.runOnNewThread(payRunnable);
    }

    public static void start(Activity activity, String order_id, double price, String orderInfo, int requestCode) {
        //抽象此方法用以调用支付宝支付
        Intent alipay = new Intent(activity, AlipayUI.class);
        alipay.putExtra("extra_order_id", order_id);
        alipay.putExtra("extra_price", price);
        alipay.putExtra("extra_order", orderInfo);
        activity.startActivityForResult(alipay, requestCode);
        // Zero enter and exit animations make the launch show no visible transition.
        activity.overridePendingTransition(0, 0);
    }
}
