/*
 * Registry provider for single random matching: it is available while SingleMatchManager is either
 * in a call or still matching, is labeled random_match_single_name, and takes order 4.
 */
package call.callcontrol;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import call.singlematch.manager.SingleMatchManager;

import common.access.ProviderRegistry;

public class SingleMatchEntry implements ProviderRegistry.Provider {

    @Override
    public boolean isAvailable() {
        return SingleMatchManager.isInCall() || SingleMatchManager.isMatching();
    }

    @Override
    public String getLabel() {
        return AppUtils.getContext().getString(R.string.random_match_single_name);
    }

    @Override
    public int getOrder() {
        return 4;
    }
}
