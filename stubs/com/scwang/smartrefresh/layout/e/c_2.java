// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): b(dp) turns dp into whole pixels.
package com.scwang.smartrefresh.layout.e;

import android.content.res.Resources;

public class c_2 {
    private final float density = Resources.getSystem().getDisplayMetrics().density;

    public int b(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
