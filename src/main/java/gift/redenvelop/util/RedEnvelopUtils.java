/*
 * Static helpers for the red envelope screen: opening the coin purchase screen, detaching text
 * watchers, tinting a rounded button and mapping error indexes to strings.
 */
package gift.redenvelop.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import shop.BuyCoinActUI;

public class RedEnvelopUtils {

    /**
     * 充值
     */
    public static void openBuyCoin(Context context) {
        // A null context is ignored instead of starting BuyCoinActUI.
        if (context == null) return;

        BuyCoinActUI.start(context);
    }


    /**
     * 解除监听
     */
    public static void removeWatcher(EditText editText, TextWatcher watcher) {
        if (editText != null && watcher != null) {
            editText.removeTextChangedListener(watcher);
        }
    }

    /**
     * 设置按钮颜色
     */
    public static void setRoundColor(View view, int color) {
        if(view == null) {
            return;
        }
        // The cast requires the view's background to be a GradientDrawable; any other background
        // throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setColor(color);
    }

    /**
     * 返回错误信息
     */
    public static String getErrorMessage(int errorType){
        // Indexes 0 to 3 map to the coin shortfall, over-100, zero-count and count-above-coins
        // texts; any other index returns the empty string.
        String message = "";
        switch(errorType){
            case 0:
                message = AppUtils.getContext().getString(R.string.red_envelop_warn2);
                break;
            case 1:
                message = AppUtils.getContext().getString(R.string.red_envelop_less_than_100);
                break;
            case 2:
                message = AppUtils.getContext().getString(R.string.red_envelop_more_than_1);
                break;
            case 3:
                message = AppUtils.getContext().getString(R.string.red_develop_distribute_people_num_must_higher_gift_worth);
                break;
        }
        return message;
    }

    // 2002 为红包的礼物 ID
    public static boolean isRedEnvelopSent(int notifyType) {
        // True only for 2002, the gift id that RedEnvelopSendUI passes to spreadGift.
        return notifyType == 2002;
    }
}
