/*
 * Registry provider for random matching: it is available while MatchGameManager reports a match in
 * progress, is labeled random_match_more_name, and takes order 5.
 */
package call.callcontrol;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import call.matchgame.controller.MatchGameManager;

import common.access.ProviderRegistry;

/**
 * @description：随机匹配，更多页面
 */
public class RandomMatchMoreEntry implements ProviderRegistry.Provider {

    @Override
    public boolean isAvailable() {
        return MatchGameManager.isMatchInProgress();
    }

    @Override
    public String getLabel() {
        // The label is read from the application context on each call, so it follows the current
        // string resources.
        return AppUtils.getContext().getString(R.string.random_match_more_name);
    }

    @Override
    public int getOrder() {
        return 5;
    }
}
