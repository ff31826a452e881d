/*
 * Measures as a RelativeLayout with unlimited space in each direction, unless some child asks to
 * match the parent in that direction. In that case the parent's own spec for that direction is
 * used.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.debug.AppLogger;

import com.tencent.bugly.crashreport.CrashReport;

public class UnspecifiedRelativeLayout extends RelativeLayout {

    public UnspecifiedRelativeLayout(Context context) {
        super(context);
    }

    public UnspecifiedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 默认以UNSPECIFIED测量，仅当有子视图为MATCH_PARENT时才使用父布局给定的尺寸
        int finalWidthMeasureSpec = 0;
        int finalHeightMeasureSpec = 0;

        try {
            // A spec of 0 is UNSPECIFIED with size 0. One child whose width is MATCH_PARENT (-1)
            // is enough to pass the width spec on, and height is decided separately.
            for (int index = 0; index < UnspecifiedRelativeLayout.this.getChildCount(); ++index) {
                View view = UnspecifiedRelativeLayout.this.getChildAt(index);
                if (view != null) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params.width == -1) {
                        finalWidthMeasureSpec = widthMeasureSpec;
                    }
                    if (params.height == -1) {
                        finalHeightMeasureSpec = heightMeasureSpec;
                    }
                }
            }

            super.onMeasure(finalWidthMeasureSpec, finalHeightMeasureSpec);
        } catch (Exception ex) {
            AppLogger.e("MatchGameUI", "RelativeLayout cast exception!");
            CrashReport.postCatchedException(ex);
        }
    }
}
