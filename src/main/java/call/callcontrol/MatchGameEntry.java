/*
 * Registry provider for a match-game call: it is available only when MatchGameCallManager reports
 * that the talk has begun and a call is in progress; it shares the calling_name label and takes
 * order 7.
 */
package call.callcontrol;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import call.matchgame.controller.MatchGameCallManager;

import common.access.ProviderRegistry;

public class MatchGameEntry implements ProviderRegistry.Provider {

    @Override
    public boolean isAvailable() {
        return MatchGameCallManager.isTalkBegun() && MatchGameCallManager.isCalling();
    }

    @Override
    public String getLabel() {
        return AppUtils.getContext().getString(R.string.calling_name);
    }

    @Override
    public int getOrder() {
        return 7;
    }
}
