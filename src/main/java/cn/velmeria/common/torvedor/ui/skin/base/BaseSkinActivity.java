package cn.velmeria.common.torvedor.ui.skin.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类 Activity.
 */
public class BaseSkinActivity extends FragmentActivity {
}
