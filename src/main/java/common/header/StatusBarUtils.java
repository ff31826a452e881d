/*
 * Gives a view top padding equal to the status bar height minus 4 dp, a value computed once at
 * class load.
 */
package common.header;

import android.os.Build;
import android.view.View;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.BarUtils;

public class StatusBarUtils {

    public static final int statusBarOffset = BarUtils.getStatusBarHeight() - ViewHelper.dp2px(AppUtils.getContext(), 4.0F);

    /**
     * Does nothing below API 23. Both methods also reset left, right and bottom padding to 0.
     */
    public static void applyStatusBarPaddingSdk23(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setPadding(0, statusBarOffset, 0, 0);
            }
        }
    }

    public static void applyStatusBarPadding(View view) {
        if (view != null) {
            view.setPadding(0, statusBarOffset, 0, 0);
        }
    }

}
