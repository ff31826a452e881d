/*
 * Page indicator whose tabs are built from the expression_indicator layout. Each tab shows only
 * its title text, and the drawable passed to createTabView is ignored. Everything else about
 * selection and layout is inherited from PageIndicatorImp.
 */
package chatroom.expression.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import moment.widget.PageIndicatorImp;

/**
 * Expression tab indicator
 *  
 */
public class ExpressionTabIndicator extends PageIndicatorImp {

  public ExpressionTabIndicator(Context context) {
    super(context);
  }

  public ExpressionTabIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected View createTabView(String title, Drawable drawable) {
    // The layout is inflated with no parent, so the returned view has no parent until
    // PageIndicatorImp adds it.
    View child = LayoutInflater.from(getContext()).inflate(R.layout.expression_indicator, null);
    // The title TextView id comes from torvedor.base.R, not from the app's own R.
    TextView title_ = (TextView) child.findViewById(torvedor.base.R.id.title);
    title_.setText(title);
    return child;
  }
}
