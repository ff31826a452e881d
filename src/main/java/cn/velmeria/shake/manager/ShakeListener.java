/*
 * Handles a forwarded shake by starting the shake flow in ShakeManager, but only while the given
 * activity is still running.
 */
package cn.velmeria.shake.manager;

import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.shake.ShakePlugin;

import common.ui.BaseActivity;

public class ShakeListener implements ShakePlugin.IShakeListener {

    @Override
    public void onShake(BaseActivity activity) {
        if (ActivityHelper.isActivityRunning(activity)) {
            ShakeManager.shake(activity);
        }

    }

}
